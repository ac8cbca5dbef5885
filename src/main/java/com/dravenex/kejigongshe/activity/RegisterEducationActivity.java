/*
 * Collects the education step of registration, checks it, posts it as JSON to the
 * "sys/regUserEducation" endpoint, and then opens RegisterExperienceActivity. initView binds the
 * views and sends clicks to onClick. There, each of the three picker rows opens a dialog that
 * writes the choice back into the row's text, and the school-time picker also stores its two ends
 * in strSchoolTime and strGraduation. saveEducation reads those fields and the text inputs, stops
 * at the first missing required value, and passes the entity to uploadData. The back key and the
 * header arrow both go through alertShow, which asks for confirmation only when something was
 * entered.
 */
package com.dravenex.kejigongshe.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.dravenex.kejigongshe.entity.UserEducationEntity;
import com.dravenex.kejigongshe.http.ApiClient;
import com.dravenex.kejigongshe.tools.LogUtils;
import com.dravenex.kejigongshe.tools.SharedPreferencesUtils;
import com.dravenex.kejigongshe.tools.StringUtils;
import com.dravenex.kejigongshe.ui.HeadView;
import com.dravenex.kejigongshe.ui.MySelfInfoItemNoSkipView;
import com.dravenex.kejigongshe.ui.MySelfInfoItemView;
import com.dravenex.kejigongshe.ui.RegisterIndexHeadView;
import com.dravenex.kejigongshe.ui.widget.ChangeSingleSelectDialog;
import com.dravenex.kejigongshe.ui.widget.ChangeTime2TimeDialog;
import com.dravenex.kejigongshe.ui.widget.MyAlertDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 注册-教育经历
 */
public class RegisterEducationActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.hv_header)
    private HeadView headView;                                          //      头部
    private RegisterIndexHeadView indexHead;                            //      注册流程
    @ViewInject(R.id.btn_next)
    private Button btnNext;                                             //      保存
    @ViewInject(R.id.miivo_school)
    private MySelfInfoItemNoSkipView school;                            //      学校
    @ViewInject(R.id.miivo_major)
    private MySelfInfoItemNoSkipView major;                             //      专业
    @ViewInject(R.id.miiv_background)
    private MySelfInfoItemView background;                              //      学历
    @ViewInject(R.id.miiv_degree)
    private MySelfInfoItemView degree;                                  //      学位
    @ViewInject(R.id.miiv_schoolTime)
    private MySelfInfoItemView schoolTime;                              //      在校时间
    /**
     * This and strGraduation are set only by the school-time dialog. saveEducation checks these
     * two fields, not the row's text, and both must be non-empty.
     */
    String strSchoolTime;                                               //      在校时间 startTime
    String strGraduation;                                               //      在校时间 endTime

    @Override
    protected void initView() {
        setContentView(R.layout.activity_register_education);
        ViewUtils.inject(this);

        indexHead = (RegisterIndexHeadView) findViewById(R.id.index_head);
        // This one indicator view is found by id after setContentView, like the other
        // non-annotated field.
        indexHead.selectState(R.id.tv_1, R.id.title_1, R.id.line2_left, R.id.line1_right);

        headView.iv_Head_Left.setOnClickListener(this);
        headView.text_Head_Right.setOnClickListener(this);
        btnNext.setOnClickListener(this);

        background.setOnClickListener(this);
        degree.setOnClickListener(this);
        schoolTime.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head_left:
                alertShow();
                break;
            case R.id.tv_head_right:
                // The header's right button moves to the next step without saving; this activity
                // is not finished, so back returns here.
                Intent intent = new Intent(mActivity, RegisterExperienceActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_next:
                saveEducation();
                break;
            case R.id.miiv_background:
                String[] bgDatas = {"专科", "本科", "硕士研究生", "博士研究生", "其他"};
                // The default "本科" and index 1 match that entry's position in bgDatas; the degree
                // dialog below passes "学士学位" with index 0 in the same way.
                ChangeSingleSelectDialog mBackgroundDialog = new ChangeSingleSelectDialog(mActivity, bgDatas, "本科", 1);
                mBackgroundDialog.setSelectDialogPosition();
                mBackgroundDialog.show();
                mBackgroundDialog.setOnSelectCListener(new ChangeSingleSelectDialog.OnSelectCListener() {
                    @Override
                    public void onClick(String select) {
                        background.tvHint.setText(select);
                    }
                });
                break;
            case R.id.miiv_degree:
                String[] degreeDatas = {"学士学位", "硕士学位", "博士学位", "其他"};
                ChangeSingleSelectDialog mDegreeDialog = new ChangeSingleSelectDialog(mActivity, degreeDatas, "学士学位", 0);
                mDegreeDialog.setSelectDialogPosition();
                mDegreeDialog.show();
                mDegreeDialog.setOnSelectCListener(new ChangeSingleSelectDialog.OnSelectCListener() {
                    @Override
                    public void onClick(String select) {
                        degree.tvHint.setText(select);
                    }
                });
                break;
            case R.id.miiv_schoolTime:
                ChangeTime2TimeDialog mYear2Dialog = new ChangeTime2TimeDialog(mActivity);
                mYear2Dialog.setDialogPosition(mActivity);
                mYear2Dialog.show();
                mYear2Dialog.setOnDBSelectKListener(new ChangeTime2TimeDialog.OnDBSelectKListener() {
                    @Override
                    public void onClick(String first, String second) {
                        // The display text joins the two picks with a hyphen, so "2010" and "2014"
                        // show as "2010-2014", while the two ends are kept separately for the
                        // request.
                        schoolTime.tvHint.setText(first + "-" + second);
                        strSchoolTime = first;
                        strGraduation = second;
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 保存并提交
     */
    public void saveEducation() {
        UserEducationEntity educationEntity = new UserEducationEntity();
        // Text fields are checked in form order, and the first empty or over-length one ends the
        // save with no request sent.
        String strSchool = school.etHint.getText().toString();
        //      非空验证
        if (StringUtils.isEmpty(strSchool)) {
            Toast.makeText(mActivity, "学校不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else {
            //      textNum 验证
            if (!school.verifyTextNum(mActivity)) {
                return;
            }
        }
        //      若正确 赋值
        educationEntity.setSchool(strSchool);

        String strMajor = major.etHint.getText().toString();
        //      非空验证
        if (StringUtils.isEmpty(strMajor)) {
            Toast.makeText(mActivity, "专业不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else {
            //      textNum 验证
            if (!major.verifyTextNum(mActivity)) {
                return;
            }
        }
        //      若正确 赋值
        educationEntity.setMajor(strMajor);

        // Background and degree are optional: an empty row leaves the entity value unset.
        String strBackground = background.tvHint.getText().toString();
        if (!StringUtils.isEmpty(strBackground)) {
            educationEntity.setBackground(strBackground);
        }
        String strDegree = degree.tvHint.getText().toString();
        if (!StringUtils.isEmpty(strDegree)) {
            educationEntity.setDegree(strDegree);
        }

        // Fails when either end was never picked, and shows a single message for both cases.
        if (StringUtils.isEmpty(strSchoolTime) || StringUtils.isEmpty(strGraduation)) {
            Toast.makeText(mActivity, "在校时间必填", Toast.LENGTH_SHORT).show();
            return;
        }
        educationEntity.setSchoolTime(strSchoolTime);
        educationEntity.setGraduation(strGraduation);

        // UnsupportedEncodingException from building the request body is only printed, so the save
        // ends without telling the user.
        try {
            uploadData(educationEntity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交
     */
    public void uploadData(UserEducationEntity educationEntity) throws UnsupportedEncodingException {
        loading.show();
        //      上传个人信息
        String url = ApiClient.getLoginUrl(appContext, "sys/regUserEducation");
        RequestParams params = new RequestParams("UTF-8");

        Map<String, Object> map = new HashMap<>();
        // Name and sex are read from shared preferences under "regName" and "regSex", with an
        // empty string when absent, and the education map is nested under "userEducation" in this
        // outer map.
        map.put("name", SharedPreferencesUtils.initSharedPreferences(mActivity).get("regName", ""));
        map.put("sex", SharedPreferencesUtils.initSharedPreferences(mActivity).get("regSex", ""));

        Map<String, Object> userEducationMap = new HashMap<>();
        userEducationMap.put("school", educationEntity.getSchool());
        userEducationMap.put("major", educationEntity.getMajor());
        userEducationMap.put("background", educationEntity.getBackground());
        userEducationMap.put("degree", educationEntity.getDegree());
        userEducationMap.put("schoolTime", educationEntity.getSchoolTime());
        userEducationMap.put("graduation", educationEntity.getGraduation());
        map.put("userEducation", userEducationMap);
        params.setContentType("application/json;charset=UTF-8");
        // The body is the flat education map turned into JSON by Gson, sent as UTF-8 with a
        // matching content type.
        params.setBodyEntity(new StringEntity(appContext.getGson().toJson(userEducationMap), "UTF-8"));

        loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The response is only logged and never checked, so any response that reaches
                // onSuccess moves on to the next step.
                String result = responseInfo.result;
                LogUtils.i(result);
                if (loading.isShowing()) {
                    loading.dismiss();
                }
                // The next step starts without finishing this one, so returning shows this form
                // with its input still in place.
                Intent intent = new Intent(mActivity, RegisterExperienceActivity.class);
                startActivity(intent);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (loading.isShowing()) {
                    loading.dismiss();
                }
                // On failure the form stays as it is and the error message from the HTTP library
                // is shown, so the user can submit again.
                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                error.printStackTrace();
            }
        });
    }

    @Override
    public void onBackPressed() {
        alertShow();
    }

    private void alertShow() {
        // Only the five rows are checked; when all of them are blank, the activity finishes
        // without asking.
        if (school.etHint.getText().toString().trim().equals("")
                && major.etHint.getText().toString().trim().equals("")
                && background.tvHint.getText().toString().trim().equals("")
                && degree.tvHint.getText().toString().trim().equals("")
                && schoolTime.tvHint.getText().toString().trim().equals("")) {
            mActivity.finish();
        } else {
            // The keep-editing button's listener is empty, so choosing it leaves the form
            // unchanged.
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
