/*
 * Lets a user create, edit or delete one patent record. The screen starts with a patent object
 * passed in the intent, with only a patent code that is then fetched from the server, or with
 * neither for a new entry. Loaded values fill the form through initIntentData, while titleStr,
 * ownerStr, patentAbstractStr and isUpdate hold the starting state that alertShow compares against
 * when the user leaves. Saving checks the form in savePatent, turns the chosen type and status
 * labels back into map keys, and uploadData posts them as JSON; field tags live both as chip views
 * and in allTab, which must stay in step.
 */
package com.dravenex.kejigongshe.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.dravenex.kejigongshe.entity.PatentDetailDate;
import com.dravenex.kejigongshe.entity.UserPatentEntity;
import com.dravenex.kejigongshe.global.DigSelDatas;
import com.dravenex.kejigongshe.http.ApiClient;
import com.dravenex.kejigongshe.tools.LogUtils;
import com.dravenex.kejigongshe.tools.StringUtils;
import com.dravenex.kejigongshe.ui.BGAFlowLayout;
import com.dravenex.kejigongshe.ui.DeleteSelfTextView;
import com.dravenex.kejigongshe.ui.MySelfInfoItemNoSkipView;
import com.dravenex.kejigongshe.ui.MySelfInfoItemView;
import com.dravenex.kejigongshe.ui.widget.ChangeSingleSelectDialog2;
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

public class AddPatentActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(parentId = R.id.hv_header, value = R.id.tv_head_left)
    private TextView cancel;
    @ViewInject(parentId = R.id.hv_header, value = R.id.tv_head_right)
    private TextView tvSave;
    @ViewInject(R.id.btn_ok)
    private Button btnOK;
    @ViewInject(R.id.et_content)
    private EditText etTab;
    @ViewInject(R.id.fl_tabs)
    private BGAFlowLayout tabsContainer;
    @ViewInject(R.id.miivo_title)
    private MySelfInfoItemNoSkipView title;
    @ViewInject(R.id.miivo_owner)
    private MySelfInfoItemNoSkipView owner;
    @ViewInject(R.id.miiv_type)
    private MySelfInfoItemView type;
    @ViewInject(R.id.miiv_status)
    private MySelfInfoItemView status;
    @ViewInject(R.id.miiv_patentAbstract)
    private MySelfInfoItemView patentAbstract;
    @ViewInject(R.id.btn_delete)
    private Button btnDelete;
    @ViewInject(R.id.btn_save)
    private Button btnSave;
    @ViewInject(R.id.tv_line)
    private TextView tvLine;
    /**
     * Abstract text handed to PatentAbstractEditActivity and replaced by its result; savePatent
     * itself reads the abstract from the view, not from here.
     */
    private String content;
    /**
     * The patent being edited; null means a new patent. Its code goes into the save request and is
     * the key used for deletion.
     */
    private UserPatentEntity intentPatent;
    private String code;// 专利编号
    /**
     * Field tags in the order they were added; savePatent joins them with commas, so this list
     * must mirror the chips in tabsContainer.
     */
    private List<String> allTab = new ArrayList<String>();
    /**
     * Baseline values of the editable text fields, empty for a new patent, so alertShow can tell
     * whether the user typed anything.
     */
    private String titleStr = "", ownerStr = "", patentAbstractStr = "";
    /**
     * Set by changes the text comparison in alertShow cannot see: adding or removing tags and
     * choosing a type or status.
     */
    private boolean isUpdate = false;

    // 获取intent 数据 判断新增 编辑
    @Override
    protected void init() {
        // Present when opened from the list with a full patent; initView reads it, so init has to
        // run before initView.
        intentPatent = (UserPatentEntity) getIntent().getSerializableExtra("patent");
        // 从专利页面编辑时只带专利编号
        code = getIntent().getStringExtra("code");
    }

    @Override
    protected void initData() {
        // Only the code-only entry needs a network fetch; a passed-in patent is already shown by
        // initView.
        if (code != null) {
            getPatentData();
        }
    }

    private void getPatentData() {
        RequestParams params = new RequestParams();
        String url = ApiClient.getLoginUrl(appContext, "project/patent/queryPatentByCode");
        params.addQueryStringParameter("code", code);
        loadData(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Toast.makeText(mActivity, arg1, Toast.LENGTH_SHORT).show();
                // Without the patent the screen has nothing to edit, so a failed fetch closes it.
                mActivity.finish();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                PatentDetailDate patentData = appContext.getGson().fromJson(responseInfo.result, PatentDetailDate.class);
                if (patentData.isSuccess()) {
                    // 与列表进入的编辑相同: 回答中的专利即要编辑的专利
                    intentPatent = patentData.getPatent();
                    // The fetched patent is handled exactly like one passed in the intent: the
                    // delete button appears and the form is filled.
                    btnDelete.setVisibility(View.VISIBLE);
                    tvLine.setVisibility(View.VISIBLE);
                    initIntentData(intentPatent);
                } else {
                    // On a refusal intentPatent stays null, so the screen remains an empty form
                    // and a later save sends no code.
                    Toast.makeText(mActivity, patentData.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_add_patent);
        // Fills the @ViewInject fields; every listener below and initIntentData depend on this
        // having run.
        ViewUtils.inject(this);
        cancel.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        type.setOnClickListener(this);
        status.setOnClickListener(this);
        patentAbstract.setOnClickListener(this);
        btnOK.setOnClickListener(this);
        // The delete button and divider stay hidden for new patents, since deletePatent needs an
        // existing code.
        if (intentPatent != null) {
            btnDelete.setVisibility(View.VISIBLE);
            tvLine.setVisibility(View.VISIBLE);
            initIntentData(intentPatent);
        }
    }

    /**
     * @param patent 初始化intent传过来的数据.
     */
    private void initIntentData(UserPatentEntity patent) {
        titleStr = patent.getTitle();
        ownerStr = patent.getOwner();
        // The abstract falls back to an empty string so the equals check in alertShow compares two
        // strings.
        patentAbstractStr = patent.getPatentAbstract() == null ? "" : patent.getPatentAbstract();
        title.etHint.setText(patent.getTitle());
        // Type and status are stored as keys and shown through the lookup maps; an empty key
        // leaves the hint as it was.
        if (!StringUtils.isEmpty(patent.getType())) type.tvHint.setText(DigSelDatas.patentStyeMap.get(patent.getType()));
        if (!StringUtils.isEmpty(patent.getStatus())) status.tvHint.setText(DigSelDatas.patentStateMap.get(patent.getStatus()));
        owner.etHint.setText(patent.getOwner());
        patentAbstract.tvHint.setText(patent.getPatentAbstract());
        content = patent.getPatentAbstract();
        // Fields arrive comma-joined, e.g. "AI,5G" becomes two chips. Each piece passes the same
        // checks as a typed tag, so an empty middle piece from "AI,,5G" or one over 10 characters
        // only shows a toast and is skipped.
        String strFiled = patent.getField();
        if (!StringUtils.isEmpty(strFiled)) {
            String[] fileds = strFiled.split(",");
            for (String filed : fileds) {
                newDelSlefText(filed);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_head_left:// 取消
                alertShow();
                break;
            case R.id.tv_head_right:// 保存
                savePatent();
                break;
            case R.id.btn_save:// 保存
                savePatent();
                break;
            case R.id.btn_delete:// 删除
                // Deletion runs only after confirmation; the negative button just closes the
                // dialog.
                new MyAlertDialog(mActivity).builder()
                        .setMsg("确定删除此专利？")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deletePatent();
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
                break;
            case R.id.btn_ok:
                // Marked as changed before the tag is checked, so even a rejected empty or too
                // long tag counts as an edit for alertShow.
                isUpdate = true;
                String tab = etTab.getText().toString().trim();
                newDelSlefText(tab);
                break;
            // 类别
            case R.id.miiv_type:
                // Options come from the type map; the chosen text is the display label, which
                // savePatent maps back to its key.
                final ChangeSingleSelectDialog2 mtypeDialog = new ChangeSingleSelectDialog2(mActivity,
                        DigSelDatas.Map2StrList(DigSelDatas.patentStyeMap), "发明", 0);
                mtypeDialog.setSelectDialogPosition();
                mtypeDialog.show();
                mtypeDialog.setOnSelectCListener(new ChangeSingleSelectDialog2.OnSelectCListener2() {
                    @Override
                    public void onClick(String select) {
                        isUpdate = true;
                        type.tvHint.setText(select);
                    }
                });
                break;
            // 状态
            case R.id.miiv_status:
                // As with type, the label shown here is converted back to a status key on save.
                final ChangeSingleSelectDialog2 mstatusDialog = new ChangeSingleSelectDialog2(mActivity,
                        DigSelDatas.Map2StrList(DigSelDatas.patentStateMap), "申请中", 0);
                mstatusDialog.setSelectDialogPosition();
                mstatusDialog.show();
                mstatusDialog.setOnSelectCListener(new ChangeSingleSelectDialog2.OnSelectCListener2() {
                    @Override
                    public void onClick(String select) {
                        isUpdate = true;
                        status.tvHint.setText(select);
                    }
                });
                break;
            case R.id.miiv_patentAbstract://专利文摘
                Intent intent = new Intent(mActivity, PatentAbstractEditActivity.class);
                // An empty abstract is not passed, so the editor starts blank; request code 6 is
                // matched in onActivityResult.
                if (!StringUtils.isEmpty(content)) intent.putExtra("content", content);
                startActivityForResult(intent, 6);
                break;
        }
    }

    private void deletePatent() {
        loading.show();
        String url = ApiClient.getLoginUrl(appContext, "sys/userPatentDel");
        RequestParams params = new RequestParams("UTF-8");
        // intentPatent is non-null here because the delete button is only shown once a patent has
        // been loaded.
        params.addBodyParameter("code", intentPatent.getCode());
        loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The response body is only logged; any successful HTTP reply sets RESULT_OK so
                // the caller can react, and closes the screen.
                String result = responseInfo.result;
                LogUtils.i(result);
                if (loading.isShowing()) loading.dismiss();
                mActivity.setResult(RESULT_OK);
                mActivity.finish();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (loading.isShowing()) loading.dismiss();
                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                error.printStackTrace();
            }
        });
    }

    public void savePatent() {
        UserPatentEntity patentEntity = new UserPatentEntity();
        // Checks run in the order title, type, status, owner and stop at the first failure, so
        // nothing is sent until all four pass; title and owner must also pass verifyTextNum.
        String strTitle = title.etHint.getText().toString();
        if (!StringUtils.isEmpty(strTitle)) {
            if (title.verifyTextNum(mActivity)) {
                patentEntity.setTitle(strTitle);
            } else {
                return;
            }
        } else {
            Toast.makeText(mActivity, "标题不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        String strType = type.tvHint.getText().toString();
        if (!StringUtils.isEmpty(strType)) {
            patentEntity.setType(DigSelDatas.getMapKey(DigSelDatas.patentStyeMap, strType));
        } else {
            Toast.makeText(mActivity, "专利类型不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        String strStatus = status.tvHint.getText().toString();
        if (!StringUtils.isEmpty(strStatus)) {
            patentEntity.setStatus(DigSelDatas.getMapKey(DigSelDatas.patentStateMap, strStatus));
        } else {
            Toast.makeText(mActivity, "专利状态不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        String strOwner = owner.etHint.getText().toString();
        if (!StringUtils.isEmpty(strOwner)) {
            if (owner.verifyTextNum(mActivity)) {
                patentEntity.setOwner(strOwner);
            } else {
                return;
            }

        } else {
            Toast.makeText(mActivity, "专利人不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // The abstract is optional and taken from what the row shows.
        patentEntity.setPatentAbstract(patentAbstract.tvHint.getText().toString());

        // Example: tags ["AI", "5G"] build "AI,5G," and the substring drops the last comma, giving
        // "AI,5G". With no tags the field is left unset.
        if (allTab.size() > 0) {
            StringBuffer sbField = new StringBuffer();
            for (String str : allTab) {
                sbField.append(str + ",");
            }
            String substring = sbField.substring(0, sbField.length() - 1);
            patentEntity.setField(substring);
        }
        try {
            // An encoding failure while building the request body is only printed; no request is
            // sent in that case.
            uploadData(patentEntity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void uploadData(UserPatentEntity patentEntity) throws UnsupportedEncodingException {
        loading.show();
        String url = ApiClient.getLoginUrl(appContext, "sys/userPatentSave");
        RequestParams params = new RequestParams("UTF-8");
        Map<String, Object> map = new HashMap<String, Object>();
        // Only an existing patent sends its code; a new one goes without it. The user code is read
        // from stored app properties.
        if (intentPatent != null) map.put("code", intentPatent.getCode());
        map.put("title", patentEntity.getTitle());
        map.put("userCode", appContext.getProperty("user.code"));
        map.put("type", patentEntity.getType());
        map.put("status", patentEntity.getStatus());
        map.put("owner", patentEntity.getOwner());
        map.put("patentAbstract", patentEntity.getPatentAbstract());
        map.put("field", patentEntity.getField());
        // The body is the map as JSON rather than form parameters, hence the explicit content
        // type.
        params.setContentType("application/json;charset=UTF-8");
        params.setBodyEntity(new StringEntity(appContext.getGson().toJson(map), "UTF-8"));
        loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                LogUtils.i(result);
                PatentDetailDate saveData = appContext.getGson().fromJson(result, PatentDetailDate.class);
                if (loading.isShowing()) loading.dismiss();
                // Gson can return null, e.g. for an empty body, so the message then falls back to
                // the raw response text.
                if (saveData != null && saveData.isSuccess()) {
                    mActivity.finish();
                } else {
                    Toast.makeText(mActivity, saveData != null ? saveData.getMsg() : result, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (loading.isShowing()) loading.dismiss();
                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                error.printStackTrace();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 6:// 专利摘要
                // Cancelling the editor returns no data, so the current abstract is kept.
                if (data == null) {
                    break;
                }
                content = data.getStringExtra("content");
                patentAbstract.tvHint.setText(content);
                break;
        }
    }

    public void newDelSlefText(String tab) {
        // Tags must be 1 to 10 characters: "人工智能" (4) is accepted, an 11-character text is
        // rejected.
        if (StringUtils.isEmpty(tab)) {
            Toast.makeText(mActivity, "请输入领域！", Toast.LENGTH_SHORT).show();
            return;
        } else if (tab.length() > 10) {
            Toast.makeText(mActivity, "领域不能超过10字符", Toast.LENGTH_SHORT).show();
            return;
        }
        // Padding is applied only while chips exist and removed again when the last one is
        // deleted.
        tabsContainer.setPadding(15, 15, 15, 15);
        final DeleteSelfTextView dt = new DeleteSelfTextView(mActivity);
        dt.setTextColor(getResources().getColor(R.color.white));
        dt.setBackground(R.drawable.tab_circular_border_blue_layout_style);
        dt.setTab(tab);
        dt.ivDelete.setOnClickListener(new View.OnClickListener() { // 点击x删掉自己

            @Override
            public void onClick(View v) {
                isUpdate = true;
                tabsContainer.removeView(dt);
                // Removes the first equal string; duplicates are allowed, so deleting one of two
                // identical chips leaves one entry, matching the one chip left.
                allTab.remove(tab);
                if (allTab.size() == 0) tabsContainer.setPadding(0, 0, 0, 0);
            }
        });
        tabsContainer.addView(dt);
        allTab.add(tab);
        // Clears the input after each accepted tag, including tags restored by initIntentData.
        etTab.setText("");
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same unsaved-changes check as the cancel button.
        alertShow();
    }

    private void alertShow() {
        // Current title, owner and abstract are trimmed before the comparison, so spaces typed
        // after a loaded value do not count as an edit.
        if (isUpdate || !title.etHint.getText().toString().trim().equals(titleStr) || !owner.etHint.getText().toString().trim().equals(ownerStr)
                || !patentAbstract.tvHint.getText().toString().trim().equals(patentAbstractStr)) {
            new MyAlertDialog(mActivity).builder().setMsg("您编辑的信息还没有保存，确认放弃编辑吗？").setPositiveButton("放弃", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both leaving paths return RESULT_OK with an empty intent, whether or not
                    // anything was changed.
                    Intent intent = new Intent();
                    mActivity.setResult(RESULT_OK, intent);
                    mActivity.finish();
                }
            }).setNegativeButton("继续编辑", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();
        } else {
            Intent intent = new Intent();
            mActivity.setResult(RESULT_OK, intent);
            mActivity.finish();

        }
    }

}
