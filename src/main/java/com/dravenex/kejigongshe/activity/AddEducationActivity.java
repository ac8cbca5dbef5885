/*
 * Lets the user add a new education entry or edit or delete an existing one, chosen by whether the
 * launching intent carries an "education" extra. Field edits come from two free-text views and
 * from picker dialogs, and the pickers mark the form as changed. All buttons go through one
 * onClick switch. Saving checks the fields in a fixed order and then posts them as JSON, while
 * deleting posts only the entry's code. Either request closes the screen with RESULT_OK once it
 * finishes, and back or cancel first compares the form against the values it started from.
 */
package com.dravenex.kejigongshe.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.dravenex.kejigongshe.entity.UserEducationEntity;
import com.dravenex.kejigongshe.entity.base.MessagesEntity;
import com.dravenex.kejigongshe.http.ApiClient;
import com.dravenex.kejigongshe.tools.LogUtils;
import com.dravenex.kejigongshe.tools.StringUtils;
import com.dravenex.kejigongshe.ui.MySelfInfoItemNoSkipView;
import com.dravenex.kejigongshe.ui.MySelfInfoItemView;
import com.dravenex.kejigongshe.ui.widget.ChangeSingleSelectDialog;
import com.dravenex.kejigongshe.ui.widget.ChangeSingleSelectDialog.OnSelectCListener;
import com.dravenex.kejigongshe.ui.widget.ChangeTime2TimeDialog;
import com.dravenex.kejigongshe.ui.widget.MyAlertDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class AddEducationActivity extends BaseActivity implements OnClickListener{
    @ViewInject(R.id.miivo_school)
    private MySelfInfoItemNoSkipView school;
    @ViewInject(R.id.miivo_major)
    private MySelfInfoItemNoSkipView major;
    @ViewInject(R.id.miiv_background)
    private MySelfInfoItemView background;
    @ViewInject(R.id.miiv_degree)
    private MySelfInfoItemView degree;
    @ViewInject(R.id.miiv_schoolTime)
    private MySelfInfoItemView schoolTime;
    @ViewInject(R.id.tv_line)
    private TextView tvLine;
    @ViewInject(R.id.btn_delete)
    private Button btnDelete;
    @ViewInject(R.id.btn_save)
    private Button btnSave;
    @ViewInject(parentId = R.id.hv_header, value = R.id.tv_head_left)
    private TextView cancel;
    @ViewInject(parentId = R.id.hv_header, value = R.id.tv_head_right)
    private TextView tvSave;

    /**
     * Null means add mode and non-null means edit mode; its code is sent with both the save and
     * the delete request.
     */
    private UserEducationEntity intentEducation;
    /**
     * Only the picker callbacks set this; changes to the school and major text are caught
     * separately by comparing with schoolStr and majorStr.
     */
    private boolean isUpdate = false;
    /**
     * Raw start and end values from the time dialog; save reads these rather than the shown text,
     * so in add mode they stay null until a range is picked, which blocks saving.
     */
    String strSchoolTime;
    String strGraduation;
    /**
     * Baselines for the unsaved-changes check; the empty default means untouched fields in add
     * mode count as unchanged.
     */
    private String schoolStr = "";
    private String majorStr = "";
    @Override
    protected void init() {
        // initView reads this field to decide the mode, so this must run before it.
        intentEducation = (UserEducationEntity) getIntent().getSerializableExtra("education");
    }
    @Override
    protected void initView() {
        setContentView(R.layout.activity_add_education);
        // Injection must come after setContentView because the annotated views are looked up in
        // the inflated layout.
        ViewUtils.inject(this);
        cancel.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        background.setOnClickListener(this);
        degree.setOnClickListener(this);
        schoolTime.setOnClickListener(this);
        // Only an existing entry can be deleted, so the delete button and its divider appear in
        // edit mode only.
        if (intentEducation != null) {
            btnDelete.setVisibility(View.VISIBLE);
            tvLine.setVisibility(View.VISIBLE);
            initIntentData(intentEducation);
        }
    }
    /**
     * Copies the entry into the views and also records the school and major as baselines, so
     * opening an entry unchanged then leaving does not prompt.
     */
    private void initIntentData(UserEducationEntity education) {
        schoolStr = education.getSchool();
        majorStr = education.getMajor();
        school.etHint.setText(education.getSchool());
        major.etHint.setText(education.getMajor());
        background.tvHint.setText(education.getBackground());
        degree.tvHint.setText(education.getDegree());
        // Kept in fields as well as shown, because saveEducation requires both values even if the
        // user never opens the time dialog.
        strSchoolTime = education.getSchoolTime();
        strGraduation = education.getGraduation();
        schoolTime.tvHint.setText(strSchoolTime+"-"+strGraduation);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_delete:
                // Deletion runs only from the dialog's confirm button; the negative button just
                // closes the dialog.
                MyAlertDialog deleteDialog = new MyAlertDialog(mActivity).builder()
                        .setMsg("确定删除此教育背景？").setPositiveButton("确定",new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteEducation();
                            }
                        })
                        .setNegativeButton("取消", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                deleteDialog.show();
                break;
            // The bottom button and the header save text share one save path.
            case R.id.btn_save:
            case R.id.tv_head_right:
                saveEducation();
                break;
            case R.id.miiv_background:
                String[] bgDatas = new String[]{"专科", "本科", "硕士研究生", "博士研究生", "其他"};
                final ChangeSingleSelectDialog mBackgroundDialog = new ChangeSingleSelectDialog(
                        mActivity, bgDatas, "本科", 1);
                mBackgroundDialog.setSelectDialogPosition();
                mBackgroundDialog.show();
                // A pick replaces the shown text and sets isUpdate, so leaving afterwards asks for
                // confirmation.
                mBackgroundDialog.setOnSelectCListener(new OnSelectCListener() {
                    @Override
                    public void onClick(String select) {
                        isUpdate = true;
                        background.tvHint.setText(select);
                    }
                });
                break;
            case R.id.miiv_degree:
                String[] degreeDatas = new String[]{"学士学位", "硕士学位", "博士学位", "其他"};
                final ChangeSingleSelectDialog mDegreeDialog = new ChangeSingleSelectDialog(
                        mActivity, degreeDatas, "学士学位", 0);
                mDegreeDialog.setSelectDialogPosition();
                mDegreeDialog.show();
                mDegreeDialog.setOnSelectCListener(new OnSelectCListener() {
                    @Override
                    public void onClick(String select) {
                        isUpdate = true;
                        degree.tvHint.setText(select);
                    }
                });
                break;
            case R.id.miiv_schoolTime:
                final ChangeTime2TimeDialog mYear2Dialog = new ChangeTime2TimeDialog(mActivity);
                mYear2Dialog.setDialogPosition(mActivity);
                mYear2Dialog.show();
                mYear2Dialog.setOnDBSelectKListener(new ChangeTime2TimeDialog.OnDBSelectKListener() {
                    @Override
                    public void onClick(String first, String second) {
                        isUpdate = true;
                        // The shown text and the stored values are updated together; picking
                        // "2012" and "2016" shows "2012-2016" and later sends the two halves
                        // separately.
                        schoolTime.tvHint.setText(first + "-" + second);
                        strSchoolTime = first;
                        strGraduation = second;
                    }
                });
                break;
            case R.id.tv_head_left:
                alertShow();
                break;
            default:
                break;
        }
    }
    /**
     * Reachable only through the delete button, which is visible only in edit mode, so
     * intentEducation is non-null here.
     */
    private void deleteEducation() {
        loading.show();
        String url = ApiClient.getLoginUrl(appContext, "sys/userEducationDel");
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("code", intentEducation.getCode());// 上传的参数
        loadData(HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                LogUtils.i(result);
                if (loading.isShowing()) {
                    loading.dismiss();
                }
                mActivity.setResult(Activity.RESULT_OK);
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
     * Checks in order: school not empty and passing verifyTextNum, then the same for major, then
     * at least one of background or degree, then both school-time values. The first failure stops
     * the save; an empty field gets a toast here, and a verifyTextNum failure returns with no
     * toast from this method.
     */
    public void saveEducation() {
        UserEducationEntity educationEntity = new UserEducationEntity();
        String strSchool = school.etHint.getText().toString();
        if (!StringUtils.isEmpty(strSchool)) {
            if (school.verifyTextNum(mActivity)) {
                educationEntity.setSchool(strSchool);
                String strMajor = major.etHint.getText().toString();
                if (!StringUtils.isEmpty(strMajor)) {
                    if (major.verifyTextNum(mActivity)) {
                        educationEntity.setMajor(strMajor);
                        String strBackground = background.tvHint.getText().toString();
                        String strDegree = degree.tvHint.getText().toString();
                        // Only the both-empty case is rejected; if just one is filled, the other
                        // is sent as an empty string.
                        if (StringUtils.isEmpty(strBackground) && StringUtils.isEmpty(strDegree)) {
                            Toast.makeText(mActivity, "学历、学位二者至少填写一个！", Toast.LENGTH_SHORT).show();
                        } else {
                            educationEntity.setBackground(strBackground);
                            educationEntity.setDegree(strDegree);
                            if (!StringUtils.isEmpty(strSchoolTime) && !StringUtils.isEmpty(strGraduation)) {
                                educationEntity.setSchoolTime(strSchoolTime);
                                educationEntity.setGraduation(strGraduation);
                                try {
                                    uploadData(educationEntity);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(mActivity, "在校时间必填", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } else {
                    Toast.makeText(mActivity, "专业不能为空", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(mActivity, "学校不能为空", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Builds a plain map rather than serializing the entity, so the JSON keys are fixed here; the
     * loading dialog is shown before the request and dismissed in both callbacks.
     */
    public void uploadData(UserEducationEntity educationEntity) throws UnsupportedEncodingException {
        loading.show();
        String url = ApiClient.getLoginUrl(appContext, "sys/saveUserEducation");
        RequestParams params = new RequestParams("UTF-8");
        Map<String,Object> userEducationMap = new HashMap<String, Object>();
        // The "code" key is present only when editing; add requests leave it out.
        if(intentEducation != null) {
            userEducationMap.put("code", intentEducation.getCode());
        }
        userEducationMap.put("school",educationEntity.getSchool());
        userEducationMap.put("major",educationEntity.getMajor());
        userEducationMap.put("background",educationEntity.getBackground());
        userEducationMap.put("degree", educationEntity.getDegree());
        userEducationMap.put("schoolTime", educationEntity.getSchoolTime());
        userEducationMap.put("graduation",educationEntity.getGraduation());
        params.setContentType("application/json;charset=UTF-8");
        // The map is sent as a UTF-8 JSON body that matches the content type set above, instead of
        // as form fields.
        params.setBodyEntity(new StringEntity(appContext.getGson().toJson(userEducationMap), "UTF-8"));

        loadData(HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                LogUtils.i(result);
                // Unlike delete, save inspects the reply and finishes only when the parsed message
                // reports success.
                MessagesEntity saveData = appContext.getGson().fromJson(result, MessagesEntity.class);
                if (loading.isShowing()) {
                    loading.dismiss();
                }
                if (saveData != null && saveData.isSuccess()) {
                    mActivity.setResult(Activity.RESULT_OK);
                    mActivity.finish();
                } else {
                    // When parsing gives null, for example on an empty body, the raw result is
                    // shown instead of a message.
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
    public void onBackPressed() {
        alertShow();
    }
    /**
     * Leaves at once if no picker was used and the trimmed texts still equal the baselines;
     * otherwise asks first. In add mode, a school field holding only spaces trims to "" and
     * matches the empty baseline, so it counts as unchanged.
     */
    private void alertShow() {
        if (!isUpdate
                && school.etHint.getText().toString().trim()
                .equals(schoolStr)
                && major.etHint.getText().toString().trim()
                .equals(majorStr)) {
            Intent intent = new Intent();
            // RESULT_OK is returned even though nothing was saved, so the caller gets the same
            // result code for leaving as for saving.
            mActivity.setResult(Activity.RESULT_OK, intent);
            mActivity.finish();
        } else {
            new MyAlertDialog(mActivity).builder().setMsg("您编辑的信息还没有保存，确认放弃编辑吗？")
                    .setPositiveButton("放弃", new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Discarding closes the screen the same way as the no-change path, and
                            // the negative button keeps the form open as it is.
                            Intent intent = new Intent();
                            mActivity.setResult(Activity.RESULT_OK,
                                    intent);
                            mActivity.finish();
                        }
                    }).setNegativeButton("继续编辑", new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).show();
        }
    }
}
