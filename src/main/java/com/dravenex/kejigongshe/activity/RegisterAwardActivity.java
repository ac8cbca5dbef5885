/*
 * Collects one award record during registration, checks it, and posts it as JSON to the
 * "sys/regUserAward" endpoint. initView binds the injected views and sends every click to onClick,
 * which routes to saving, the year picker, adding a field tag, or leaving. saveAward checks the
 * fields in form order and stops at the first one that fails, then passes the filled entity to
 * uploadData. A successful response ends the registration flow through finishActivityToHome, the
 * same exit as the header's right button. The allTab list and the tag views in tabsContainer are
 * kept in step by newDelSlefText, and both are read when saving and by the back-press check.
 */
package com.dravenex.kejigongshe.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.dravenex.kejigongshe.app.AppManager;
import com.dravenex.kejigongshe.cordova.entity.LoginInfo;
import com.dravenex.kejigongshe.entity.UserAwardEntity;
import com.dravenex.kejigongshe.http.ApiClient;
import com.dravenex.kejigongshe.tools.LogUtils;
import com.dravenex.kejigongshe.tools.StringUtils;
import com.dravenex.kejigongshe.ui.BGAFlowLayout;
import com.dravenex.kejigongshe.ui.DeleteSelfTextView;
import com.dravenex.kejigongshe.ui.HeadView;
import com.dravenex.kejigongshe.ui.MySelfInfoItemNoSkipView;
import com.dravenex.kejigongshe.ui.MySelfInfoItemView;
import com.dravenex.kejigongshe.ui.RegisterIndexHeadView;
import com.dravenex.kejigongshe.ui.widget.ChangeYearDialog;
import com.dravenex.kejigongshe.ui.widget.MyAlertDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 注册-奖项信息
 */
public class RegisterAwardActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.hv_header)
    private HeadView headView;                                                  //      头部
    /**
     * This field has no annotation, so initView looks it up with findViewById after
     * setContentView.
     */
    private RegisterIndexHeadView indexHead;                                    //      注册流程
    @ViewInject(R.id.btn_next)
    private Button btnNext;                                                     //      保存
    @ViewInject(R.id.miivo_awardName)
    private MySelfInfoItemNoSkipView awardName;                                 //      奖项名称
    @ViewInject(R.id.miivo_degree)
    private MySelfInfoItemNoSkipView degree;                                    //      奖项等级
    @ViewInject(R.id.miivo_project)
    private MySelfInfoItemNoSkipView project;                                   //      获奖项目
    @ViewInject(R.id.miivo_awardOrder)
    private MySelfInfoItemNoSkipView awardOrder;                                //      获奖排名
    @ViewInject(R.id.miiv_awardDate)
    private MySelfInfoItemView awardDate;                                       //      获奖时间
    @ViewInject(R.id.miivo_awardOrg)
    private MySelfInfoItemNoSkipView awardOrg;                                  //      授予机构

    @ViewInject(R.id.btn_ok)
    private Button btnOK;                                                         //        确定
    @ViewInject(R.id.et_content)
    private EditText etTab;                                                       //        领域内容
    @ViewInject(R.id.fl_tabs)
    private BGAFlowLayout tabsContainer;                                          //        专业领域hobby
    /**
     * Holds the field tag texts in the order they were added and mirrors the DeleteSelfTextView
     * children of tabsContainer; the same text can appear more than once because nothing checks
     * for duplicates.
     */
    private List<String> allTab = new ArrayList<>();
    private UserAwardEntity intentAward;
    String content;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_register_award);
        // Injection must come after setContentView, because it resolves the ids against the
        // inflated layout.
        ViewUtils.inject(this);

        indexHead = (RegisterIndexHeadView) findViewById(R.id.index_head);
        indexHead.selectState(R.id.tv_5, R.id.title_5, 1, 1);

        headView.iv_Head_Left.setOnClickListener(this);
        headView.text_Head_Right.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnOK.setOnClickListener(this);
        awardDate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head_left:
                // The header back arrow behaves like the system back key: if anything was entered,
                // it asks before discarding.
                alertShow();
                break;
            case R.id.tv_head_right:
                // Leaves the whole registration flow without saving, through the same exit used
                // after a successful upload.
                finishActivityToHome();
                break;
            case R.id.btn_next:
                saveAward();
                break;
            case R.id.miiv_awardDate:
                // A new dialog is built on each tap, and the picked year is only written into the
                // row's text; saveAward later reads that text back as the award date.
                ChangeYearDialog mChangeYearDialog = new ChangeYearDialog(this);
                mChangeYearDialog.setDialogPosition(mActivity);
                mChangeYearDialog.show();
                mChangeYearDialog.setOnYearSelectKListener(new ChangeYearDialog.OnYearSelectKListener() {
                    @Override
                    public void onClick(String first) {
                        awardDate.tvHint.setText(first);
                    }
                });
                break;
            case R.id.btn_ok:
                // The input is trimmed first, so text made only of spaces counts as empty in
                // newDelSlefText.
                String tab = etTab.getText().toString().trim();
                newDelSlefText(tab);
                break;
            default:
                break;
        }
    }
    /**
     * 保存
     */
    public void saveAward() {
        // The entity is filled step by step as each check passes; any early return discards it,
        // and no request is sent.
        final UserAwardEntity awardEntity = new UserAwardEntity();

        String strAwardName = awardName.etHint.getText().toString();
        //      非空验证
        if (StringUtils.isEmpty(strAwardName)) {
            Toast.makeText(mActivity, "奖项名称不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else {
            //      textNum 验证
            if (!awardName.verifyTextNum(mActivity)) {
                return;
            }
        }
        //      若正确 赋值
        awardEntity.setAwardName(strAwardName);

        String strDegree = degree.etHint.getText().toString();
        //      非空验证
        if (StringUtils.isEmpty(strDegree)) {
            Toast.makeText(mActivity, "奖项等级不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else {
            //      textNum 验证
            if (!degree.verifyTextNum(mActivity)) {
                return;
            }
        }
        //      若正确 赋值
        awardEntity.setDegree(strDegree);

        String strProject = project.etHint.getText().toString();
        //      非空验证
        if (StringUtils.isEmpty(strProject)) {
            Toast.makeText(mActivity, "获奖项目不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else {
            //      textNum 验证
            if (!project.verifyTextNum(mActivity)) {
                return;
            }
        }
        //      若正确 赋值
        awardEntity.setProject(strProject);

        // Award order is optional. Empty input leaves it unset on the entity, and only non-empty
        // input goes through the length check.
        String strAwardOrder = awardOrder.etHint.getText().toString();
        //      非空验证
        if (!StringUtils.isEmpty(strAwardOrder)) {
            //      textNum 验证
            if (!awardOrder.verifyTextNum(mActivity)) {
                return;
            }
            //      若正确 赋值
            awardEntity.setAwardOrder(strAwardOrder);
        }
        String strAwardOrg = awardOrg.etHint.getText().toString();
        //      非空验证
        if (StringUtils.isEmpty(strAwardOrg)) {
            Toast.makeText(mActivity, "授予机构不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else {
            //      textNum 验证
            if (!awardOrg.verifyTextNum(mActivity)) {
                return;
            }
        }
        //      若正确 赋值
        awardEntity.setAwardOrg(strAwardOrg);

        // The date is read from the picker row's display text rather than from an edit field, so
        // it can only be set through ChangeYearDialog.
        String strAwardDate = awardDate.tvHint.getText().toString();
        //      非空验证
        if (StringUtils.isEmpty(strAwardDate)) {
            Toast.makeText(mActivity, "获奖时间不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        //      若正确 赋值
        awardEntity.setAwardDate(strAwardDate);
        //      hobby
        if (allTab.size() > 0) {
            // Joins the tags with commas. For tags "AI" and "IoT" the buffer becomes "AI,IoT," and
            // the substring drops the trailing comma, giving "AI,IoT". With no tags, the field is
            // never set.
            StringBuffer sbField = new StringBuffer();
            for (String str : allTab) {
                sbField.append(str + ",");
            }
            String substring = sbField.substring(0, sbField.length() - 1);
            awardEntity.setField(substring);
        }

        // The StringEntity built in uploadData declares this exception; it is only printed, so the
        // save ends without a message to the user.
        try {
            uploadData(awardEntity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交
     */
    public void uploadData(UserAwardEntity awardEntity) throws UnsupportedEncodingException {
        // The loading dialog is dismissed in both callbacks, each time guarded by isShowing.
        loading.show();
        //      上传个人信息
        String url = ApiClient.getLoginUrl(appContext,"sys/regUserAward");
        RequestParams params = new RequestParams("UTF-8");

        // The keys are the JSON property names sent to the server; userCode comes from the app's
        // stored "user.code" property rather than from the form.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userCode", appContext.getProperty("user.code"));
        map.put("awardName",awardEntity.getAwardName());
        map.put("degree",awardEntity.getDegree());
        map.put("project",awardEntity.getProject());
        map.put("awardOrder",awardEntity.getAwardOrder());
        map.put("awardDate",awardEntity.getAwardDate());
        map.put("awardOrg",awardEntity.getAwardOrg());
        map.put("field",awardEntity.getField());

        params.setContentType("application/json;charset=UTF-8");
        // Gson turns the map into the request body, which is sent as UTF-8 JSON with a matching
        // content type.
        params.setBodyEntity(new StringEntity(appContext.getGson().toJson(map), "UTF-8"));

        loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The response body is only logged and never parsed, so any response that reaches
                // onSuccess ends the flow.
                String result = responseInfo.result;
                LogUtils.i(result);
                if(loading.isShowing()){
                    loading.dismiss();
                }
                finishActivityToHome();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if(loading.isShowing()){
                    loading.dismiss();
                }
                // On failure the activity stays open with its input, so the user can try saving
                // again.
                Toast.makeText(mActivity,msg,Toast.LENGTH_SHORT).show();
                error.printStackTrace();
            }
        });
    }

    /**
     * 专业领域
     * @param tab
     */
    public void newDelSlefText(String tab) {
        // Empty input and input over 10 characters only show a message, and the edit text keeps
        // what was typed.
        if (!StringUtils.isEmpty(tab)) {
            if (tab.length() > 10) {
                Toast.makeText(mActivity, "不能超过10字符", Toast.LENGTH_SHORT).show();
            } else {
                // Padding is added while at least one tag exists and is reset to zero when the
                // delete handler removes the last one.
                tabsContainer.setPadding(15, 15, 15, 15);

                /*
                *   添加可点击删除的领域标签
                */
                final DeleteSelfTextView dt = new DeleteSelfTextView(mActivity);
                dt.setTextColor(getResources().getColor(R.color.white));
                dt.setBackground(R.drawable.tab_circular_border_blue_layout_style);
                dt.setTab(tab);
                // Deleting removes this view and the first string in allTab equal to the tag. With
                // duplicate tags, which equal entry is removed does not matter, because only their
                // text is used.
                dt.ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tabsContainer.removeView(dt);
                        allTab.remove(tab);
                        if(allTab.size()==0){
                            tabsContainer.setPadding(0,0,0,0);
                        }
                    }
                });

                tabsContainer.addView(dt);
                allTab.add(tab);

                // The input is cleared only after a tag is actually added.
                etTab.setText("");
            }
        } else {
            Toast.makeText(mActivity, "请输入领域！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 当前用户信息完善结束状态,回到完善之前的页面
     */
    private void finishActivityToHome() {
        // Closes the registration step activities listed here through AppManager, this one
        // included, so the user returns to the screen that started the flow.
        AppManager.getAppManager().finishActivity(RegisterPersonInfoActivity.class
                ,RegisterEducationActivity.class
                ,RegisterExperienceActivity.class
                ,RegisterPaperActivity.class
                ,RegisterPatentActivity.class
                ,RegisterAwardActivity.class);
        //      成功完善之后，发送登录广播
        Intent loginReceiver = new Intent("com.dravenex.kjgs.login");
        // Limiting the intent to this package keeps the broadcast inside the app. Receivers of the
        // "com.dravenex.kjgs.login" action get the logged-in status, session id and user code as
        // JSON under the "user" extra.
        loginReceiver.setPackage(getPackageName());
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setStatus(true);
        loginInfo.setSessionId(appContext.getProperty("user.sessionId"));
        loginInfo.setUserCode(appContext.getProperty("user.code"));
        loginReceiver.putExtra("user", appContext.getGson().toJson(loginInfo));
        sendBroadcast(loginReceiver);
    }

    @Override
    public void onBackPressed() {
        alertShow();
    }

    private void alertShow() {
        // Finishes at once only when every row, the tag input and the tag list are empty; anything
        // entered leads to the confirmation dialog instead.
        if (awardName.etHint.getText().toString().trim().equals("")
                && degree.etHint.getText().toString().trim().equals("")
                && project.etHint.getText().toString().trim().equals("")
        && awardOrder.etHint.getText().toString().trim().equals("")
        && awardDate.tvHint.getText().toString().trim().equals("")
        && awardOrg.etHint.getText().toString().trim().equals("")
        && allTab.size()==0
        && etTab.getText().toString().trim().equals("") ) {
            mActivity.finish();
        } else {
            // The negative button's listener does nothing, so choosing to keep editing leaves the
            // form as it was.
            MyAlertDialog alertDialog = new MyAlertDialog(mActivity)
                    .builder()
                    .setMsg("您编辑的信息还没有保存，确认放弃编辑吗？")
                    .setPositiveButton("放弃", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActivity.finish();
                        }
                    })
                    .setNegativeButton("继续编辑", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
            alertDialog.show();
        }
    }
}
