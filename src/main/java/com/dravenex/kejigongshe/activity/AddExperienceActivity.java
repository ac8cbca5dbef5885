/*
 * Shows a form for creating or editing one work-experience record. If an "experience" extra is
 * passed in, init stores it and initView fills the fields from it and shows the delete button; it
 * also keeps the original company, dept and position so alertShow can tell whether anything
 * changed. Saving first checks the fields in saveEducation, then uploadData posts them as a JSON
 * body. Deleting posts the record's code. The work-time range comes from a range dialog, and the
 * description comes back from WorkExperienceEditActivity under request code 6. initView reads
 * intentExperience, so it depends on init having run first.
 */
package com.dravenex.kejigongshe.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.dravenex.kejigongshe.entity.UserExperienceEntity;
import com.dravenex.kejigongshe.entity.base.MessagesEntity;
import com.dravenex.kejigongshe.http.ApiClient;
import com.dravenex.kejigongshe.tools.LogUtils;
import com.dravenex.kejigongshe.tools.StringUtils;
import com.dravenex.kejigongshe.ui.MySelfInfoItemNoSkipView;
import com.dravenex.kejigongshe.ui.MySelfInfoItemView;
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
import org.apache.http.protocol.HTTP;

/**
 * One click listener serves every button and row; onClick picks the action from the view id.
 */
public class AddExperienceActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(parentId = R.id.hv_header, value = R.id.tv_head_left)
    private TextView cancel;

    @ViewInject(parentId = R.id.hv_header, value = R.id.tv_head_right)
    private TextView tvSave;

    @ViewInject(R.id.miivo_company)
    private MySelfInfoItemNoSkipView company;

    @ViewInject(R.id.miivo_dept)
    private MySelfInfoItemNoSkipView dept;

    @ViewInject(R.id.miivo_position)
    private MySelfInfoItemNoSkipView position;

    @ViewInject(R.id.miiv_workTime)
    private MySelfInfoItemView workTime;

    @ViewInject(R.id.miiv_workExperience)
    private MySelfInfoItemView workExperience;

    @ViewInject(R.id.btn_delete)
    private Button btnDelete;

    @ViewInject(R.id.btn_save)
    private Button btnSave;

    @ViewInject(R.id.tv_line)
    private TextView tvLine;

    /**
     * Start and end of the work period, filled from the intent or from the range dialog;
     * saveEducation refuses to save while either is empty.
     */
    String strInTime;
    String strQuitTime;
    /**
     * Description text, passed to the editor screen and replaced by its result.
     */
    String content;
    /**
     * Set when a range is picked or the description editor is opened, even if nothing changes
     * there; once set, alertShow always asks before leaving.
     */
    private Boolean isUpdate = false;//修改信息标识
    /**
     * Baseline values compared in alertShow; they stay "" for a new record, so any non-blank text
     * typed in triggers the confirmation.
     */
    private String companyStr = "";
    private String deptStr = "";
    private String positionStr = "";

    /**
     * Null means create mode; non-null means edit mode, and its code is sent with both save and
     * delete.
     */
    private UserExperienceEntity intentExperience;

    @Override
    protected void init() {
        // Without the extra this is null and the screen starts empty.
        intentExperience = (UserExperienceEntity) getIntent().getSerializableExtra("experience");
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_add_experience);
        // Injection must follow setContentView because the annotated fields are looked up in the
        // inflated layout; before it they are null.
        ViewUtils.inject(this);
        //标题栏
        cancel.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        workTime.setOnClickListener(this);
        workExperience.setOnClickListener(this);

        // Delete and its divider appear only in edit mode.
        if (intentExperience != null) {
            btnDelete.setVisibility(View.VISIBLE);
            tvLine.setVisibility(View.VISIBLE);
            initIntentData(intentExperience);
        }
    }

    private void initIntentData(UserExperienceEntity intentExperience) {
        // If the entity returns null here, the equals check in alertShow never matches this field,
        // so leaving always asks for confirmation; the optional dept is taken as empty instead.
        companyStr = intentExperience.getCompany();
        deptStr = intentExperience.getDept() == null ? "" : intentExperience.getDept();
        positionStr = intentExperience.getPosition();
        company.etHint.setText(intentExperience.getCompany());
        dept.etHint.setText(intentExperience.getDept());
        position.etHint.setText(intentExperience.getPosition());
        strInTime = intentExperience.getInTime();
        strQuitTime = intentExperience.getQuitTime();
        // Plain concatenation: inTime "2015" and quitTime "2018" display as "2015-2018".
        workTime.tvHint.setText(strInTime + "-" + strQuitTime);
        workExperience.tvHint.setText(intentExperience.getWorkExperience());
        content = intentExperience.getWorkExperience();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The header cancel and the system back button both go through the same
            // unsaved-changes check.
            case R.id.tv_head_left:
                alertShow();
                break;
            // The header save and the bottom save button run the same validation.
            case R.id.tv_head_right:
                saveEducation();
                break;
            // The delete button is visible only in edit mode, so intentExperience is non-null when
            // deleteExperience reads its code.
            case R.id.btn_delete:
                new MyAlertDialog(mActivity)
                        .builder()
                        .setMsg("确定删除此工作经历？")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteExperience();
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
                break;
            case R.id.btn_save:
                saveEducation();
                break;
            case R.id.miiv_workTime://选择在职时间
                ChangeTime2TimeDialog mYear2Dialog = new ChangeTime2TimeDialog(mActivity);
                mYear2Dialog.setDialogPosition(mActivity);
                mYear2Dialog.show();
                mYear2Dialog.setOnDBSelectKListener(new ChangeTime2TimeDialog.OnDBSelectKListener() {
                    @Override
                    public void onClick(String beginTime, String endTime) {
                        // The picked range replaces both times as returned by the dialog and marks
                        // the form as changed.
                        isUpdate = true;
                        workTime.tvHint.setText(beginTime + "-" + endTime);
                        strInTime = beginTime;
                        strQuitTime = endTime;
                    }
                });
                break;
            case R.id.miiv_workExperience:
                // Marked as changed on opening, before it is known whether the text will be
                // edited.
                isUpdate = true;
                Intent intent = new Intent(mActivity,WorkExperienceEditActivity.class);
                // Existing text is passed only when non-empty, so the editor opens blank for a new
                // record.
                if(!StringUtils.isEmpty(content)){
                    intent.putExtra("content",content);
                }
                // Request code 6 is the one handled in onActivityResult.
                startActivityForResult(intent,6);
                break;
        }
    }

    /**
     * 删除经历
     */
    private void deleteExperience() {
        // The spinner is shown before the request and dismissed in both callbacks.
        loading.show();
        loading.setLoadText("正在删除...");
        String url = ApiClient.getLoginUrl(appContext, "sys/userExperienceDel");
        RequestParams params = new RequestParams(HTTP.UTF_8);
        params.addBodyParameter("code", intentExperience.getCode());
        loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                LogUtils.i(result);
                if (loading.isShowing()) {
                    loading.dismiss();
                }
                // Any HTTP success closes the screen with RESULT_OK without parsing the body.
                mActivity.setResult(RESULT_OK);
                mActivity.finish();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (loading.isShowing()) {
                    loading.dismiss();
                }
                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                error.printStackTrace();
            }
        });
    }

    /**
     * Checks run in order: company, dept, position, then work time. The first failure stops the
     * save, either with a toast or with a false verifyTextNum result that returns silently here.
     * Dept is optional: an empty dept is skipped, but a non-empty one must pass its length check.
     * The description is never validated.
     */
    public void saveEducation() {

        UserExperienceEntity experienceEntity = new UserExperienceEntity();
        //内容非空判断
        String strCompany = company.etHint.getText().toString();
        if (!StringUtils.isEmpty(strCompany)) {
            if (company.verifyTextNum(mActivity)) {
                experienceEntity.setCompany(strCompany);

                String strDept = dept.etHint.getText().toString();
                if (!StringUtils.isEmpty(strDept)) {
                    // A non-empty dept that fails its check aborts the whole save.
                    if (!dept.verifyTextNum(mActivity)) return;
                    experienceEntity.setDept(strDept);
                }

                String strPosition = position.etHint.getText().toString();
                if (!StringUtils.isEmpty(strPosition)) {
                    if (position.verifyTextNum(mActivity)) {
                        experienceEntity.setPosition(strPosition);
                        // Both ends of the period are required; one alone is rejected.
                        if (!StringUtils.isEmpty(strInTime) && !StringUtils.isEmpty(strQuitTime)) {
                            experienceEntity.setInTime(strInTime);
                            experienceEntity.setQuitTime(strQuitTime);
                            // The description is read from the row's displayed text rather than
                            // from content; the two match after init or after an editor result.
                            experienceEntity.setWorkExperience(workExperience.tvHint.getText().toString());
                            try {
                                uploadData(experienceEntity);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(mActivity, "在职时间必填", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(mActivity, "职位不能为空", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(mActivity, "单位不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The parameter carries the validated form values; identity and owner are added here from
     * intentExperience and the app properties.
     */
    public void uploadData(UserExperienceEntity educationEntity) throws UnsupportedEncodingException {
        loading.show();
        String url = ApiClient.getLoginUrl(appContext, "sys/userExperienceSave");
        RequestParams params = new RequestParams(HTTP.UTF_8);

        Map<String, Object> userExperienceMap = new HashMap<>();
        // The code key is added only when editing; for a new record the map has no code entry.
        if (intentExperience != null) {
            userExperienceMap.put("code", intentExperience.getCode());
        }
        // Ties the record to the logged-in user through an app-level property.
        userExperienceMap.put("userCode", appContext.getProperty("user.code"));
        userExperienceMap.put("company", educationEntity.getCompany());// 单位
        userExperienceMap.put("dept", educationEntity.getDept());// 部门
        userExperienceMap.put("position", educationEntity.getPosition());// 职位
        userExperienceMap.put("inTime", educationEntity.getInTime());// 开始时间
        userExperienceMap.put("quitTime", educationEntity.getQuitTime());// 结束时间
        userExperienceMap.put("workExperience", educationEntity.getWorkExperience());// 工作经历

        // The server receives a JSON body rather than form fields, so the content type is set to
        // match the entity.
        params.setContentType("application/json;charset=UTF-8");
        params.setBodyEntity(new StringEntity(appContext.getGson().toJson
                (userExperienceMap), HTTP.UTF_8));

        loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                LogUtils.i(result);
                // A success reply closes the screen without setting a result. On failure, the
                // toast shows the server's message, or the raw reply if it could not be parsed
                // into an object.
                MessagesEntity saveData = appContext.getGson().fromJson(result, MessagesEntity.class);
                if (loading.isShowing()) {
                    loading.dismiss();
                }
                if (saveData != null && saveData.isSuccess()) {
                    mActivity.finish();
                } else {
                    Toast.makeText(mActivity, saveData != null ? saveData.getMsg() : result, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (loading.isShowing()) {
                    loading.dismiss();
                }
                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                error.printStackTrace();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the description editor's request code is handled.
        switch (requestCode) {
            case 6:
                // the editor may be left without returning data
                if (data == null) {
                    break;
                }
                // Replaces both the stored text and the displayed row; isUpdate was already set
                // when the editor was opened.
                content = data.getStringExtra("content");
                workExperience.tvHint.setText(content);
                break;
        }

    }

    @Override
    public void onBackPressed() {
        alertShow();
    }

    private void alertShow() {
        // Leaves at once only if no range or editor change was flagged and the trimmed company,
        // dept and position equal their baselines. The baselines themselves are not trimmed, so a
        // baseline of "A" matches a field holding "A ".
        if (!isUpdate && company.etHint.getText().toString().trim().equals(companyStr) && dept.etHint.getText().toString().trim().equals(deptStr) && position.etHint.getText().toString().trim().equals(positionStr)) {
            Intent intent = new Intent();
            // Both exit paths return RESULT_OK with an empty intent, whether or not anything was
            // saved.
            mActivity.setResult(RESULT_OK, intent);
            mActivity.finish();
        } else {
            new MyAlertDialog(mActivity).builder().setMsg("您编辑的信息还没有保存，确认放弃编辑吗？")
                    .setPositiveButton("放弃", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            mActivity.setResult(RESULT_OK, intent);
                            mActivity.finish();
                        }
                    }).setNegativeButton("继续编辑", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();
        }
    }
}
