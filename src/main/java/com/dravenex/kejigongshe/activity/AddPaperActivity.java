/*
 * Android form screen that creates a new paper record or edits an existing one, then saves or
 * deletes it through the server. In edit mode, the paper comes either from the "paper" extra,
 * which initView applies, or from the "code" extra, which getPaperData loads over the network;
 * both routes then call initIntentData. savePaper checks the inputs in a fixed order and builds a
 * UserPaperEntity, which uploadData posts as JSON. The field tags live both as views in
 * tabsContainer and as strings in allTab, and newDelSlefText keeps the two in step. alertShow
 * compares the current text against snapshot strings and the isUpdate flag to decide whether
 * leaving needs confirmation.
 */
package com.dravenex.kejigongshe.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.dravenex.kejigongshe.entity.PaperDetailDate;
import com.dravenex.kejigongshe.entity.UserPaperEntity;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * Form for adding a paper, or editing one when a "paper" extra is passed (or a "code" extra, whose
 * paper is loaded first); edit mode also shows the delete button and divider.
 */
public class AddPaperActivity extends BaseActivity implements OnClickListener {
    @ViewInject(R.id.miivo_paper)
    private MySelfInfoItemNoSkipView paper;
    @ViewInject(R.id.miivo_author)
    private MySelfInfoItemNoSkipView author;
    @ViewInject(R.id.miivo_journalname)
    private MySelfInfoItemNoSkipView journalname;
    @ViewInject(R.id.miivo_journalnum)
    private MySelfInfoItemNoSkipView journalnum;
    @ViewInject(R.id.miivo_grade)
    private MySelfInfoItemNoSkipView grade;
    @ViewInject(R.id.et_content)
    private EditText etTab;
    @ViewInject(R.id.fl_tabs)
    private BGAFlowLayout tabsContainer;
    @ViewInject(R.id.btn_save)
    private Button btnSave;
    @ViewInject(R.id.btn_delete)
    private Button btnDelete;
    @ViewInject(R.id.btn_ok)
    private Button btnOK;
    /**
     * Field tags in the order they were added, one entry per DeleteSelfTextView in tabsContainer.
     * Duplicates are allowed, and removing a tag drops the first equal string.
     */
    private List<String> allTab = new ArrayList<String>();

	@ViewInject(R.id.miiv_scieiref)
	private MySelfInfoItemView scieiref;
	@ViewInject(R.id.tv_line)
	private TextView tvLine;
	/**
	 * Display labels for the SCIEI index picker, rebuilt from DigSelDatas.scieirefMap each time
	 * the picker opens.
	 */
	public ArrayList<String> scieirefDatas = new ArrayList<String>();
    
    @ViewInject(parentId = R.id.hv_header, value = R.id.tv_head_left)
    private TextView cancel;
    @ViewInject(parentId = R.id.hv_header, value = R.id.tv_head_right)
    private TextView tvSave;

    /**
     * Paper being edited. When it is null, the save request carries no "code" and the delete
     * button stays hidden.
     */
    private UserPaperEntity intentPaper;
    /**
     * Values captured when the form is filled, or empty for a new paper. alertShow compares the
     * trimmed current text against them.
     */
    private String paperStr = "";// 论文
    private String authorStr = "";// 作者
    private String journalnameStr = "";// 期刊名称
    private String journalnumStr = "";
    private String gradeStr = "";// 论文等级
    /**
     * When non-null, initData fetches the paper by this code instead of using a "paper" extra.
     */
    private String code;// 论文编号
    /**
     * Marks changes the text comparison in alertShow cannot see: tag additions or removals and
     * index picks. Nothing resets it to false.
     */
    private boolean isUpdate = false;

    @Override
    protected void init() {
        intentPaper = (UserPaperEntity) getIntent().getSerializableExtra("paper");
        // 从论文页面编辑时只带论文编号
        code = getIntent().getStringExtra("code");
    }

    @Override
    protected void initData() {
        // Only the code path uses the network; a paper passed directly is applied in initView.
        if (code != null) {
            getPaperData();
        }
    }

    private void getPaperData(){
        RequestParams params = new RequestParams();
        String url = ApiClient.getLoginUrl(appContext, "project/paper/queryPaperByCode");
        params.addQueryStringParameter("code", code);
        loadData(HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // With nothing to edit, a failed load shows the message and closes the screen.
                Toast.makeText(mActivity, arg1, Toast.LENGTH_SHORT).show();
                mActivity.finish();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                PaperDetailDate paperData = appContext.getGson().fromJson(responseInfo.result, PaperDetailDate.class);
                if (paperData.isSuccess()) {
                    // 与列表进入的编辑相同: 回答中的论文即要编辑的论文
                    intentPaper = paperData.getPaper();
                    // Repeats initView's edit-mode setup, because this paper arrives after the
                    // views already exist.
                    btnDelete.setVisibility(View.VISIBLE);
                    tvLine.setVisibility(View.VISIBLE);
                    initIntentData(intentPaper);
                } else {
                    Toast.makeText(mActivity, paperData.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    

    @Override
    protected void initView() {
        setContentView(R.layout.activity_add_paper);
        // Must run after setContentView so the @ViewInject fields point at views of this layout;
        // the listener calls below depend on those fields.
        ViewUtils.inject(this);
        cancel.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        scieiref.setOnClickListener(this);
        btnOK.setOnClickListener(this);
        // Edit mode from a passed paper: shows delete and fills the form.
        if (intentPaper != null) {
            btnDelete.setVisibility(View.VISIBLE);
            tvLine.setVisibility(View.VISIBLE);
            initIntentData(intentPaper);
        }
    }

    private void initIntentData(UserPaperEntity userPaperEntity) {
        // Snapshot values first, so alertShow treats the unchanged loaded form as clean.
        paperStr = userPaperEntity.getPaper();
        authorStr = userPaperEntity.getAuthor();
        journalnameStr = userPaperEntity.getJournalname();
        journalnumStr = userPaperEntity.getJournalnum();
        gradeStr = userPaperEntity.getGrade();
        paper.etHint.setText(userPaperEntity.getPaper());
        author.etHint.setText(userPaperEntity.getAuthor());
        journalname.etHint.setText(userPaperEntity.getJournalname());
        journalnum.etHint.setText(userPaperEntity.getJournalnum());
        grade.etHint.setText(userPaperEntity.getGrade());
		// The stored scieiref is a key of scieirefMap, shown here as its label; savePaper turns
		// the label back into the key with getMapKey.
		scieiref.tvHint.setText(DigSelDatas.scieirefMap.get(userPaperEntity.getScieiref()));
        // Fields are stored comma-separated, so "AI,IoT" becomes two tags. Each goes through
        // newDelSlefText, which rejects entries over 10 characters and does not set isUpdate, so
        // loaded tags do not count as edits.
        String strFiled = userPaperEntity.getField();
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
        case R.id.tv_head_left:
            // The header's left text behaves like the back key.
            alertShow();
            break;
        case R.id.tv_head_right:
            savePaper();
            break;
        case R.id.btn_save:
            savePaper();// 保存做修改成功推出
            break;
        case R.id.btn_ok:
            // Set before newDelSlefText runs, so even rejected empty or long input marks the form
            // as changed.
            isUpdate = true;
            String tab = etTab.getText().toString().trim();
            newDelSlefText(tab);
            break;
        case R.id.btn_delete:
            // Deletion happens only from the positive button; the negative handler is empty.
            new MyAlertDialog(mActivity).builder().setMsg("确定删除此论文？")
            .setPositiveButton("确定", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    deletePaper();
                }
            }).setNegativeButton("取消", new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).show();
            break;
        case R.id.miiv_scieiref:// SCIEI索引
				// Picks a label from the map's values and writes it into tvHint. The choice is
				// stored as a key only when savePaper runs.
				scieirefDatas = DigSelDatas.Map2StrList(DigSelDatas.scieirefMap);
				ChangeSingleSelectDialog2 mBackgroundDialog = new ChangeSingleSelectDialog2(mActivity,
						scieirefDatas, "未索引", 0);
				mBackgroundDialog.setSelectDialogPosition();
				mBackgroundDialog.show();
				mBackgroundDialog.setOnSelectCListener(new ChangeSingleSelectDialog2.OnSelectCListener2() {
					@Override
					public void onClick(String select) {
						isUpdate = true;
						scieiref.tvHint.setText(select);
					}
				});
			break;
        default:
            break;
        }
    }

    private void deletePaper() {
        // Both callbacks dismiss the loading dialog if it is showing.
        loading.show();
        String url = ApiClient.getLoginUrl(appContext, "sys/userPaperDel");
        RequestParams params = new RequestParams("UTF-8");
        // Uses the edited paper's code; the button is visible only once intentPaper is set.
        params.addBodyParameter("code", intentPaper.getCode());
        loadData(HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                if (loading.isShowing()) {
                    loading.dismiss();
                }
                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                error.printStackTrace();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                LogUtils.i(result);
                if (loading.isShowing()) {
                    loading.dismiss();
                }
                // The success path does not parse the response and reports RESULT_OK before
                // closing.
                mActivity.setResult(RESULT_OK);
                mActivity.finish();
            }
        });
    }

    /**
     * The first failing check returns without any request. The paper and author must be non-empty
     * and pass verifyTextNum, and the index must be chosen. The journal name, number and grade
     * only need to pass verifyTextNum, so they may be empty.
     */
    public void savePaper() {
        UserPaperEntity userPaperEntity = new UserPaperEntity();
        // 论文名称
        String strPaper = paper.etHint.getText().toString();
        if (StringUtils.isEmpty(strPaper)) {
            Toast.makeText(mActivity, "专著/论文  不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // A false result from verifyTextNum stops the save.
        if(paper.verifyTextNum(mActivity)){
            userPaperEntity.setPaper(strPaper);
        }else{return;}
        // 作者
        String strAuthor = author.etHint.getText().toString();
        if (StringUtils.isEmpty(strAuthor)) {
            Toast.makeText(mActivity, "作者不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if(author.verifyTextNum(mActivity)){
            userPaperEntity.setAuthor(strAuthor);
        }else{return;}
        // SCIEI索引
		String strScieiref = scieiref.tvHint.getText().toString();
		if (StringUtils.isEmpty(strScieiref)) {
			Toast.makeText(mActivity, "索引不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// Converts the chosen label back into its map key for the server.
		userPaperEntity.setScieiref(DigSelDatas.getMapKey(DigSelDatas.scieirefMap, strScieiref));
        // 期刊名称
        if(journalname.verifyTextNum(mActivity)){
            userPaperEntity.setJournalname(journalname.etHint.getText().toString());
        }else{return;}
        if(journalnum.verifyTextNum(mActivity)){
            userPaperEntity.setJournalnum(journalnum.etHint.getText().toString());
        }else{return;}
        // 专著/论文等级
        if(grade.verifyTextNum(mActivity)){
            // Only the grade is trimmed before sending.
            userPaperEntity.setGrade(grade.etHint.getText().toString().trim());
        }else{return;}
        
        //领域
        if (allTab.size() > 0) {
            StringBuffer sbField = new StringBuffer();
            for (String str : allTab) {
                sbField.append(str + ",");
            }
            String substring = sbField.substring(0, sbField.length() - 1);
            userPaperEntity.setField(substring);
        }
        try {
            // StringEntity declares UnsupportedEncodingException; if it is thrown, the trace is
            // printed and nothing is sent.
            uploadData(userPaperEntity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void uploadData(UserPaperEntity userPaperEntity) throws UnsupportedEncodingException {
        loading.show();
        String url = ApiClient.getLoginUrl(appContext, "sys/userPaperSave");
        RequestParams params = new RequestParams("UTF-8");
        Map<String, Object> map = new HashMap<String, Object>();
        // Only an edited paper sends its code; a new paper is posted without one.
        if (intentPaper != null) {
            map.put("code", intentPaper.getCode());
        }
        // The owner is taken from the app property "user.code".
        map.put("userCode", appContext.getProperty("user.code"));
        map.put("paper", userPaperEntity.getPaper());
        map.put("author", userPaperEntity.getAuthor());
        // Publication is always sent as an empty string.
        map.put("publication", "");
        map.put("journalname", userPaperEntity.getJournalname());
        map.put("journalnum", userPaperEntity.getJournalnum());
        map.put("grade", userPaperEntity.getGrade());
        map.put("scieiref", userPaperEntity.getScieiref());
        map.put("field", userPaperEntity.getField());
        // The body is the map serialised by Gson as UTF-8 JSON, not form parameters.
        params.setContentType("application/json;charset=UTF-8");
        params.setBodyEntity(new StringEntity(appContext.getGson().toJson(map), "UTF-8"));
        loadData(HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                if (loading.isShowing()) {
                    loading.dismiss();
                }
                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                error.printStackTrace();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                LogUtils.i(result);
                PaperDetailDate saveData = appContext.getGson().fromJson(result, PaperDetailDate.class);
                if (loading.isShowing()) {
                    loading.dismiss();
                }
                // A null parse result falls back to showing the raw response text.
                if (saveData != null && saveData.isSuccess()) {
                    // A successful save closes without calling setResult, unlike delete and
                    // discard.
                    mActivity.finish();
                } else {
                    Toast.makeText(mActivity, saveData != null ? saveData.getMsg() : result, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Adds one field tag. Empty input gives a prompt, and input over 10 characters is refused, so
     * "Deep learning" (13 characters) is rejected. Otherwise the tag's view and string are added
     * together and the input box is cleared.
     */
    public void newDelSlefText(final String tab) {
        if (!StringUtils.isEmpty(tab)) {
            if (tab.length() > 10) {
                Toast.makeText(mActivity, "领域不能超过10字符", Toast.LENGTH_SHORT).show();
            } else {
                // The container is padded while it holds tags and set back to zero when the last
                // tag is removed.
                tabsContainer.setPadding(15, 15, 15, 15);
                final DeleteSelfTextView dt = new DeleteSelfTextView(mActivity);
                dt.setTextColor(getResources().getColor(R.color.white));
                dt.setBackground(R.drawable.tab_circular_border_blue_layout_style);
                dt.setTab(tab);
                // The handler captures this tab's text, so removing it drops the matching string
                // from allTab along with the view.
                dt.ivDelete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isUpdate = true;
                        tabsContainer.removeView(dt);
                        allTab.remove(tab);
                        if (allTab.size() == 0) {
                            tabsContainer.setPadding(0, 0, 0, 0);
                        }
                    }
                });
                tabsContainer.addView(dt);
                allTab.add(tab);
                // This also clears the input when tags are created during initIntentData.
                etTab.setText("");
            }
        } else {
            Toast.makeText(mActivity, "请输入领域！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same unsaved-changes check as the header button.
        alertShow();
    }
    
    private void alertShow() {
        // The text is trimmed before comparing, so "Deep Nets " still matches the snapshot "Deep
        // Nets" and no prompt appears. Index and tag changes are caught only through isUpdate.
        if (isUpdate || !paper.etHint.getText().toString().trim().equals(paperStr)
                || !author.etHint.getText().toString().trim().equals(authorStr)
                || !journalname.etHint.getText().toString().trim().equals(journalnameStr)
                || !journalnum.etHint.getText().toString().trim().equals(journalnumStr)
                || !grade.etHint.getText().toString().trim().equals(gradeStr)) 
        {
            new MyAlertDialog(mActivity).builder().setMsg("您编辑的信息还没有保存，确认放弃编辑吗？")
            .setPositiveButton("放弃", new OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Both discard and a clean exit return RESULT_OK with an empty intent.
                    mActivity.setResult(RESULT_OK, intent);
                    mActivity.finish();
                }
            }).setNegativeButton("继续编辑", new OnClickListener() {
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
