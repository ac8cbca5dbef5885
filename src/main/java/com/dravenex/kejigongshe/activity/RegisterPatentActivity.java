/*
 * Collects one patent entry during registration: the title and owner are typed in, the type and
 * status are picked from dialogs, the abstract comes back from PatentAbstractEditActivity, and any
 * number of field tags are added as removable chips. The values checked by savePatent are packed
 * by uploadData into a JSON POST to sys/regUserPatent. On success the screen closes and
 * RegisterAwardActivity opens. allTab and content are shared between the click handlers,
 * onActivityResult and savePatent, and alertShow guards every way back so unsaved input is not
 * dropped silently.
 */
package com.dravenex.kejigongshe.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.dravenex.kejigongshe.entity.UserPatentEntity;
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
import com.dravenex.kejigongshe.ui.widget.ChangeSingleSelectDialog2.OnSelectCListener2;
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

public class RegisterPatentActivity extends BaseActivity implements OnClickListener {

	@ViewInject(R.id.hv_header)
	private HeadView headView;
	/**
	 * Not annotated, so ViewUtils.inject does not fill it; initView looks it up with findViewById
	 * after injection.
	 */
	private RegisterIndexHeadView indexHead;

	@ViewInject(R.id.miivo_title)
	private MySelfInfoItemNoSkipView title;
	@ViewInject(R.id.miiv_type)
	private MySelfInfoItemView type;
	@ViewInject(R.id.miiv_status)
	private MySelfInfoItemView status;
	@ViewInject(R.id.miivo_owner)
	private MySelfInfoItemNoSkipView owner;
	@ViewInject(R.id.miiv_patentAbstract)
	private MySelfInfoItemView patentAbstract;
	@ViewInject(R.id.fl_tabs)
	private BGAFlowLayout tabsContainer;
	@ViewInject(R.id.et_content)
	private EditText etTab;
	@ViewInject(R.id.btn_next)
	private Button btnNext;
	@ViewInject(R.id.btn_ok)
	private Button btnOK;

	/**
	 * Tag texts in the order they were added, kept alongside the chip views in tabsContainer;
	 * savePatent joins them into the field value and alertShow treats a non-empty list as unsaved
	 * input.
	 */
	private List<String> allTab = new ArrayList<String>();
	/**
	 * Last abstract returned under request code 6; it is sent back to the editor so the editor
	 * opens prefilled.
	 */
	private String content;

	private UserPatentEntity intentPatent;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_register_patent);
		ViewUtils.inject(this);
		indexHead = (RegisterIndexHeadView) findViewById(R.id.index_head);
		indexHead.selectState(R.id.tv_4, R.id.title_4, R.id.line5_left,
				R.id.line4_right);
		headView.iv_Head_Left.setOnClickListener(this);
		headView.text_Head_Right.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		type.setOnClickListener(this);
		status.setOnClickListener(this);
		patentAbstract.setOnClickListener(this);
		btnOK.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// The trimmed text of etTab becomes a new chip; an empty string is rejected with a
			// toast inside newDelSlefText.
			String tab = etTab.getText().toString().trim();
			newDelSlefText(tab);
			break;
		case R.id.miiv_type:
			ChangeSingleSelectDialog2 mtypeDialog = new ChangeSingleSelectDialog2(
					mActivity, DigSelDatas.Map2StrList(DigSelDatas.patentStyeMap),
					"发明", 0);
			mtypeDialog.setSelectDialogPosition();
			mtypeDialog.show();
			mtypeDialog
					.setOnSelectCListener(new OnSelectCListener2() {

						@Override
						public void onClick(String select) {
							// Only the display label is stored in the view; savePatent turns it
							// back into a key with DigSelDatas.getMapKey on patentStyeMap.
							type.tvHint.setText(select);
						}
					});
			break;
		case R.id.miiv_status:
			ChangeSingleSelectDialog2 mstatusDialog = new ChangeSingleSelectDialog2(
					mActivity, DigSelDatas.Map2StrList(DigSelDatas.patentStateMap),
					"申请中",0);
			mstatusDialog.setSelectDialogPosition();
			mstatusDialog.show();
			mstatusDialog
					.setOnSelectCListener(new OnSelectCListener2() {

						@Override
						public void onClick(String select) {
							status.tvHint.setText(select);
						}
					});
			break;
		case R.id.miiv_patentAbstract:
			Intent intent = new Intent(mActivity, PatentAbstractEditActivity.class);
			if (!StringUtils.isEmpty(content)) {
				intent.putExtra("content", content);
			}
			// Request code 6 must match the case in onActivityResult, or the returned abstract is
			// ignored.
			startActivityForResult(intent, 6);
			break;
		case R.id.btn_next:
			savePatent();
			break;
		case R.id.iv_head_left:
			alertShow();
			break;
		case R.id.tv_head_right:
			// Moves on to the award step without saving, and this activity stays open underneath.
			Intent intent2 = new Intent(mActivity, RegisterAwardActivity.class);
			startActivity(intent2);
			break;
		}
	}

	/**
	 * Checks run in a fixed order (title, type, status, owner), and the first failure stops the
	 * save. A false result from verifyTextNum on title or owner ends the method without a toast
	 * from this code. The abstract and tags are optional.
	 */
	public void savePatent() {
		UserPatentEntity patentEntity = new UserPatentEntity();
		String strTitle = title.etHint.getText().toString();
		if (!StringUtils.isEmpty(strTitle)) {
			if (title.verifyTextNum(mActivity)) {
				patentEntity.setTitle(strTitle);
				String strType = type.tvHint.getText().toString();
				if (!StringUtils.isEmpty(strType)) {
					patentEntity.setType(DigSelDatas.getMapKey(
							DigSelDatas.patentStyeMap, strType));
					String strStatus = status.tvHint.getText().toString();
					if (!StringUtils.isEmpty(strStatus)) {
						patentEntity.setStatus(DigSelDatas.getMapKey(
								DigSelDatas.patentStateMap, strStatus));
						String strOwner = owner.etHint.getText().toString();
						if (!StringUtils.isEmpty(strOwner)) {
							if (owner.verifyTextNum(mActivity)) {
								patentEntity.setOwner(strOwner);
								patentEntity.setPatentAbstract(patentAbstract.tvHint
										.getText().toString());
								// Each tag gets a trailing comma and the last character is then
								// cut off, so ["A","B"] becomes "A,B,", which becomes "A,B". With
								// no tags, setField is not called.
								if (allTab.size() > 0) {
									StringBuffer sbField = new StringBuffer();
									for (String str : allTab) {
										sbField.append(str + ",");
									}
									String substring = sbField.substring(0,
											sbField.length() - 1);
									patentEntity.setField(substring);
								}
								try {
									// The checked exception can come only from building the
									// StringEntity in uploadData; here it is only printed.
									uploadData(patentEntity);
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
						} else {
							Toast.makeText(mActivity, "专利人不能为空", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(mActivity, "专利状态不能为空", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mActivity, "专利类型不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			Toast.makeText(mActivity, "标题不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	public void uploadData(UserPatentEntity patentEntity)
			throws UnsupportedEncodingException {
		// The null check means the request still goes out when no loading view exists.
		if (loading != null) {
			loading.setLoadText("正在保存...");
			loading.show();
		}
		String url = ApiClient
				.getLoginUrl(appContext, "sys/regUserPatent"); // 保存专利信息
		RequestParams params = new RequestParams("UTF-8");
		Map<String, Object> map = new HashMap<String, Object>();
		// When intentPatent holds an entity, its code goes into the request, so the server can
		// match an existing record.
		if (intentPatent != null) {
			map.put("code", intentPatent.getCode());
		}
		map.put("title", patentEntity.getTitle());
		// The user is identified by the "user.code" property stored in appContext, not by anything
		// on this screen.
		map.put("userCode", appContext.getProperty("user.code"));
		map.put("type", patentEntity.getType());
		map.put("status", patentEntity.getStatus());
		map.put("owner", patentEntity.getOwner());
		map.put("patentAbstract", patentEntity.getPatentAbstract());
		map.put("field", patentEntity.getField());
		params.setContentType("application/json;charset=UTF-8");
		// The map is sent as a raw UTF-8 JSON body built with the app's Gson, matching the content
		// type set just above.
		params.setBodyEntity(new StringEntity(appContext.getGson().toJson(map),
				"UTF-8"));
		loadData(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						LogUtils.i(result);
						if (loading.isShowing()) {
							loading.dismiss();
						}
						// This screen is finished before the next one starts, so Back from the
						// award screen does not return here.
						mActivity.finish();
						Intent intent = new Intent(mActivity,
								RegisterAwardActivity.class);
						startActivity(intent);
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
		switch (requestCode) {
		// 专利内容的返回值
		case 6:
			// Null data leaves the earlier content and hint unchanged.
			if (data == null) {
				break;
			}
			content = data.getStringExtra("content");
			patentAbstract.tvHint.setText(content);
			break;

		default:
			break;
		}
	}

	public void newDelSlefText(final String tab) {
		if (!StringUtils.isEmpty(tab)) {
			// Example: "人工智能" (4 chars) is accepted, while an 11-character string only raises the
			// toast and stays in etTab.
			if (tab.length() > 10) {
				Toast.makeText(mActivity, "领域不能超过10字符", Toast.LENGTH_SHORT).show();
			} else {
				// Padding is added when a chip is shown and reset to 0 once the last chip is
				// deleted, so an empty container takes no space.
				tabsContainer.setPadding(15, 15, 15, 15);
				final DeleteSelfTextView dt = new DeleteSelfTextView(mActivity);
				dt.setTextColor(getResources().getColor(R.color.white));
				dt.setBackground(R.drawable.tab_circular_border_blue_layout_style);
				dt.setTab(tab);
				dt.ivDelete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						tabsContainer.removeView(dt);
						// remove(Object) drops the first equal string, so two identical tags still
						// keep the list count equal to the number of chips.
						allTab.remove(tab);
						if (allTab.size() == 0) {
							tabsContainer.setPadding(0, 0, 0, 0);
						}
					}
				});
				tabsContainer.addView(dt);
				// Duplicates are not checked, so the same tag can be added more than once.
				allTab.add(tab);
				etTab.setText("");
			}
		} else {
			Toast.makeText(mActivity, "请输入领域！", Toast.LENGTH_SHORT).show();
		}
	}

	// 监听物理返回键
	public void onBackPressed() {
		alertShow();
	}

	private void alertShow() {
		// The screen closes at once only when every input, including the uncommitted tag text, is
		// blank; otherwise the user must confirm leaving.
		if(title.etHint.getText().toString().trim().equals("") &&type.tvHint.getText().toString().trim().equals("")&&status.tvHint.getText().toString().trim().equals("")
				&&owner.etHint.getText().toString().trim().equals("")&&patentAbstract.tvHint.getText().toString().trim().equals("")
				&&allTab.size() ==0 &&etTab.getText().toString().trim().equals("")){   
			mActivity.finish();				
		}else {
			new MyAlertDialog(mActivity).builder()
			.setMsg("您编辑的信息还没有保存，确认放弃编辑吗？")
			.setPositiveButton("放弃", new OnClickListener() {
				@Override
				public void onClick(View v) {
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
