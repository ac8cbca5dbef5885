/*
 * Collects one paper entry during registration, checks it, posts it as JSON and moves to
 * RegisterPatentActivity. The entry includes an index category picked from a list and free-form
 * field tags. onClick adds a tag, opens a single-select dialog for the category, saves, asks
 * before leaving, or skips to the patent step without saving. Tags are held twice, as
 * DeleteSelfTextView children of tabsContainer and as strings in allTab; newDelSlefText adds and
 * removes both together so savePaper can join allTab into the field value. Back presses and the
 * header back icon both go through alertShow.
 */
package com.dravenex.kejigongshe.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.dravenex.kejigongshe.entity.UserPaperEntity;
import com.dravenex.kejigongshe.global.DigSelDatas;
import com.dravenex.kejigongshe.http.ApiClient;
import com.dravenex.kejigongshe.tools.LogUtils;
import com.dravenex.kejigongshe.tools.StringUtils;
import com.dravenex.kejigongshe.ui.BGAFlowLayout;
import com.dravenex.kejigongshe.ui.DeleteSelfTextView;
import com.dravenex.kejigongshe.ui.HeadView;
import com.dravenex.kejigongshe.ui.MySelfInfoItemNoSkipView;
import com.dravenex.kejigongshe.ui.MySelfInfoItemView;
import com.dravenex.kejigongshe.ui.RegisterIndexHeadView;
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

public class RegisterPaperActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.hv_header)
	private HeadView headView;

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

	@ViewInject(R.id.miiv_scieiref)
	private MySelfInfoItemView scieiref;

	@ViewInject(R.id.fl_tabs)
	private BGAFlowLayout tabsContainer;

	@ViewInject(R.id.et_content)
	private EditText etTab;

	@ViewInject(R.id.btn_ok)
	private Button btnOK;

	@ViewInject(R.id.btn_next)
	private Button btnNext;

	/**
	 * Tag strings in the order they were added, kept in step with the views in tabsContainer;
	 * equal tags may appear more than once.
	 */
	private List<String> allTab = new ArrayList<String>();

	/**
	 * 页面头部布局
	 */
	private RegisterIndexHeadView indexHead;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_register_paper);
		ViewUtils.inject(this);

		indexHead = (RegisterIndexHeadView) findViewById(R.id.index_head);
		// Highlights the step indicator items with these ids to mark this step of registration.
		indexHead.selectState(R.id.tv_3, R.id.title_3, R.id.line4_left,
				R.id.line3_right);
		headView.iv_Head_Left.setOnClickListener(this);
		headView.text_Head_Right.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		scieiref.setOnClickListener(this);
		btnOK.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_ok:
			// Trimmed first, so input made only of spaces counts as empty and gets the prompt
			// instead of becoming a tag.
			String tab = etTab.getText().toString().trim();
			newDelSlefText(tab);
			break;
		case R.id.miiv_scieiref:
			// The option list is rebuilt from DigSelDatas.scieirefMap every time the dialog opens.
			scieirefDatas = DigSelDatas.Map2StrList(DigSelDatas.scieirefMap);
			final ChangeSingleSelectDialog2 mBackgroundDialog = new ChangeSingleSelectDialog2(
					mActivity, scieirefDatas, "未索引", 0);
			mBackgroundDialog.setSelectDialogPosition();
			mBackgroundDialog.show();
			mBackgroundDialog
					.setOnSelectCListener(new ChangeSingleSelectDialog2.OnSelectCListener2() {
						@Override
						public void onClick(String select) {
							// The row holds the display text; savePaper maps it back to its key
							// with getMapKey before upload.
							scieiref.tvHint.setText(select);
						}
					});
			break;
		case R.id.btn_next:
			savePaper();
			break;
		case R.id.iv_head_left:
			alertShow();
			break;
		case R.id.tv_head_right:
			intent = new Intent(mActivity, RegisterPatentActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Validation runs in order and stops at the first failure. Paper and author are required and
	 * must pass verifyTextNum, and an index category must be chosen. Journal name, journal number
	 * and grade are optional, but each still goes through verifyTextNum even when empty. Only
	 * grade is trimmed before it is stored.
	 */
	public void savePaper() {
		UserPaperEntity paperEntity = new UserPaperEntity();
		String strPaper = paper.etHint
				.getText().toString();
		if (!StringUtils.isEmpty(strPaper)) {
			if (paper.verifyTextNum(mActivity)) {
				paperEntity.setPaper(strPaper);
			} else {
				return;
			}
		} else {
			Toast.makeText(mActivity, "专著/论文  不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String strAuthor = author.etHint
				.getText().toString();
		if (!StringUtils.isEmpty(strAuthor)) {
			if (author.verifyTextNum(mActivity)) {
				paperEntity.setAuthor(strAuthor);
			} else {
				return;
			}
		} else {
			Toast.makeText(mActivity, "作者不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String strScieiref = scieiref.tvHint
				.getText().toString();
		if (!StringUtils.isEmpty(strScieiref)) {
			paperEntity.setScieiref(DigSelDatas.getMapKey(DigSelDatas.scieirefMap, strScieiref));
		} else {
			Toast.makeText(mActivity, "索引不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		if (journalname.verifyTextNum(mActivity)) {
			paperEntity.setJournalname(journalname.etHint
					.getText().toString());
		} else {
			return;
		}

		if (journalnum.verifyTextNum(mActivity)) {
			paperEntity.setJournalnum(journalnum.etHint
					.getText().toString());
		}else {
			return;
		}
		if (grade.verifyTextNum(mActivity)) {
				paperEntity.setGrade(grade.etHint
						.getText().toString().trim());
		}else {
			return;
		}
		
		// Joins tags with commas and drops the trailing one: ["AI", "robotics"] builds
		// "AI,robotics," and becomes "AI,robotics". With no tags the field is never set.
		if (allTab.size() > 0) {
			StringBuffer sbField = new StringBuffer();
			for (String str : allTab) {
				sbField.append(str + ",");
			}
			String substring = sbField.substring(0, sbField.length() - 1);
			paperEntity.setField(substring);
		}

		try {
			uploadData(paperEntity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void uploadData(UserPaperEntity paperEntity)
			throws UnsupportedEncodingException {
		// The message is set before showing, so the dialog reads as saving while the request runs.
		if (loading != null) {
			loading.setLoadText("正在保存...");
			loading.show();
		}
		String url = ApiClient.getLoginUrl(appContext, "sys/regUserPaper");
		RequestParams params = new RequestParams("UTF-8");
		Map<String, Object> userPaper = new HashMap<String, Object>();
		// userCode comes from the application context property; publication is always sent as an
		// empty string.
		userPaper.put("userCode", appContext.getProperty("user.code"));
		userPaper.put("paper", paperEntity.getPaper());
		userPaper.put("author", paperEntity.getAuthor());
		userPaper.put("publication", "");
		userPaper.put("journalname", paperEntity.getJournalname());
		userPaper.put("journalnum", paperEntity.getJournalnum());
		userPaper.put("grade", paperEntity.getGrade());
		userPaper.put("scieiref", paperEntity.getScieiref());
		userPaper.put("field", paperEntity.getField());

		params.setContentType("application/json;charset=UTF-8");
		// 设置自定义map的json到http中
		params.setBodyEntity(new StringEntity(appContext
				.getGson().toJson(userPaper), "UTF-8"));

		loadData(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The response is only logged; any response that reaches onSuccess counts
						// as saved.
						String result = responseInfo.result;
						LogUtils.i(result);
						if (loading.isShowing()) {
							loading.dismiss();
						}
						// Finishes this screen before opening the patent step, so going back from
						// there does not return to this form.
						mActivity.finish();
						Intent intent = new Intent(mActivity,
								RegisterPatentActivity.class);
						startActivity(intent);
					}

					// On failure the form stays as it is and the library's message is shown in a
					// toast.
					@Override
					public void onFailure(HttpException error, String msg) {
						if (loading.isShowing()) {
							loading.dismiss();
						}
						Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT)
								.show();
						error.printStackTrace();
					}
				});
	}

	/**
	 * Display strings for the index dialog, refilled from the map each time the dialog opens.
	 */
	public ArrayList<String> scieirefDatas = new ArrayList<String>();

	/**
	 * Rejects an empty tag, or one longer than 10 characters, with a toast; for example "machine
	 * learning" (16 characters) is refused. Otherwise it pads the container, adds a removable tag
	 * view, records the string and clears the input.
	 */
	public void newDelSlefText(final String tab) {
		if (!StringUtils.isEmpty(tab)) {
			if (tab.length() > 10) {
				Toast.makeText(mActivity, "领域不能超过10字符", Toast.LENGTH_SHORT)
						.show();
				return;
			} else {
				tabsContainer.setPadding(15, 15, 15, 15);
				final DeleteSelfTextView dt = new DeleteSelfTextView(mActivity);
				dt.setTextColor(getResources().getColor(R.color.white));
				dt.setBackground(R.drawable.tab_circular_border_blue_layout_style);
				dt.setTab(tab);
				// The delete handler captures this view and its string and removes both.
				// List.remove drops the first equal string, which is enough because equal tags
				// cannot be told apart. Padding is cleared when the last tag goes, so the
				// container is padded only while it holds tags.
				dt.ivDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tabsContainer.removeView(dt);
						allTab.remove(tab);
						if (allTab.size() == 0) {
							tabsContainer.setPadding(0, 0, 0, 0);
						}
					}
				});
				tabsContainer.addView(dt);
				allTab.add(tab);
				etTab.setText("");
			}
		} else {
			Toast.makeText(mActivity, "请输入领域！", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onBackPressed() {
		alertShow();
	}

	/**
	 * Closes directly only when every text row, the pending tag input and the tag list are all
	 * empty. Anything else asks for confirmation: the positive button finishes the activity and
	 * the negative one leaves the form untouched.
	 */
	private void alertShow() {
		if (paper.etHint
				.getText().toString().trim().equals("")
				&& author.etHint
						.getText().toString().trim().equals("")
				&& journalname.etHint
						.getText().toString().trim().equals("")
				&& journalnum.etHint
						.getText().toString().trim().equals("")
				&& grade.etHint
						.getText().toString().trim().equals("")
				&& scieiref.tvHint.getText().toString()
						.trim().equals("")
				&& etTab.getText().toString().trim()
						.equals("") && allTab.size() == 0) {
			mActivity.finish();
		} else {
			MyAlertDialog dialog = new MyAlertDialog(mActivity).builder()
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
			dialog.show();
		}
	}

}
