/*
 * Lets the user pick up to five project classifications from two pools of tags and returns the
 * choice as an activity result. The pools come either from the launching intent or from a GET to
 * the classify list endpoint, which parseData splits by parent code into industryList and
 * disciplineList. Tapping a tag in otherClassifys moves its item from the pool into
 * seleclassifyList and adds a deletable chip to userClassifys, and deleting the chip moves the
 * item back. showClassify records the shown pool in parentCode, which the delete handlers read to
 * decide whether a tag reappears on screen. Saving or backing out puts the selection and both
 * pools into the result intent.
 */
package com.dravenex.kejigongshe.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.dravenex.kejigongshe.app.AppContext;
import com.dravenex.kejigongshe.entity.ClassifyData;
import com.dravenex.kejigongshe.entity.ProjectClassify;
import com.dravenex.kejigongshe.http.ApiClient;
import com.dravenex.kejigongshe.tools.LogUtils;
import com.dravenex.kejigongshe.tools.NetworkUtils;
import com.dravenex.kejigongshe.tools.StringUtils;
import com.dravenex.kejigongshe.ui.BGAFlowLayout;
import com.dravenex.kejigongshe.ui.DeleteSelfTextView;
import com.dravenex.kejigongshe.ui.HeadView;
import com.dravenex.kejigongshe.ui.widget.MyAlertDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ClassifyEditActivity2 extends BaseActivity implements
		OnClickListener, OnCheckedChangeListener {

	private ImageView back;
	private TextView tvSave;

	private RadioGroup classifys_button_group;
	private RadioButton btnIndustry;
	private RadioButton btnDiscipline;

	/**
	 * 用户选的项目领域
	 */
	private List<ProjectClassify> seleclassifyList = new ArrayList<ProjectClassify>();

	private BGAFlowLayout userClassifys;
	private BGAFlowLayout otherClassifys;
	/**
	 * Parsed server response; left null when no request has succeeded.
	 */
	private ClassifyData classifyData;
	/**
	 * Full server list, kept so that selected items passed in without a parent code can borrow one
	 * from the entry with the same classify code.
	 */
	private List<ProjectClassify> classifyList;
	/**
	 * 行业领域
	 */
	private List<ProjectClassify> industryList;
	/**
	 * 学科领域
	 */
	private List<ProjectClassify> disciplineList;
	/**
	 * Defaults to true when the extra is absent, which makes initData fetch the pools from the
	 * server.
	 */
	private Boolean requested;
	/**
	 * When non-empty, the incoming selection is read from the intent and its items are removed
	 * from the freshly loaded pools.
	 */
	private String code;
	/**
	 * 父类的ID
	 */
	private String parentCode;

	@Override
	protected void initView() {
		// The layout must be set before any findViewById call below, or each lookup returns null.
		setContentView(R.layout.activity_classify_edit);
		userClassifys = (BGAFlowLayout) findViewById(R.id.fl_user_classifys);
		// Both header views are handled by this activity's onClick, which branches on their ids.
		back = ((HeadView) findViewById(R.id.hv_header)).iv_Head_Left;
		tvSave = ((HeadView) findViewById(R.id.hv_header)).text_Head_Right;

		classifys_button_group = (RadioGroup) findViewById(R.id.classifys_button_group);
		btnIndustry = (RadioButton) findViewById(R.id.btn_industry);
		btnDiscipline = (RadioButton) findViewById(R.id.btn_discipline);

		back.setOnClickListener(this);
		tvSave.setOnClickListener(this);
		btnIndustry.setOnClickListener(this);
		btnDiscipline.setOnClickListener(this);

		// The radio group only recolours the two buttons; switching the shown pool happens in
		// onClick.
		classifys_button_group.setOnCheckedChangeListener(this);

	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initData() {
		Intent intent = getIntent();
		requested = intent.getBooleanExtra("requested", true);
		code = intent.getStringExtra("code");
		// With no code, seleclassifyList stays the empty list made at construction, so only the
		// pools come from the server.
		if (requested) {
			if (!StringUtils.isEmpty(code)) {
				seleclassifyList = (List<ProjectClassify>) intent
						.getSerializableExtra("seleclassifyList");
			}

			getDataFromServer();
		} else {
			// No network call is made on this path: the pools and selection are taken as passed
			// and the industry pool is shown first.
			industryList = (List<ProjectClassify>) intent
					.getSerializableExtra("industryList");
			disciplineList = (List<ProjectClassify>) intent
					.getSerializableExtra("disciplineList");
			showClassify(industryList);
			seleclassifyList = (List<ProjectClassify>) intent
					.getSerializableExtra("seleclassifyList");
			// Runs after the selection is assigned so that one chip is drawn per passed item.
			printUserSelectClassify();
		}

	}

	/**
	 * //loading数据
	 */
	private void getDataFromServer() {
		// Without a connection only a toast appears; both pools stay null, so the pool buttons in
		// onClick do nothing.
		if (NetworkUtils.isNetworkConnected(mActivity)) {
			String url = ApiClient.getLoginUrl(AppContext.getApplication(),
					"/project/classify/listByParent");
			// A null URL skips the request without any message.
			if (url != null) {
				loading.show();
				LogUtils.i(url);
				AppContext.getApplication().getHttpUtils()
						.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String result = responseInfo.result;
								// Parsing happens before the loading dialog is dismissed, so the
								// pools are already drawn when it closes.
								parseData(result);
								if (loading.isShowing()) {
									loading.dismiss();
								}
							}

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
		} else {
			Toast.makeText(mActivity, "请检查网络连接是否正常", Toast.LENGTH_SHORT).show();
		}

	}

	@SuppressWarnings("unchecked")
	protected void parseData(String result) {
		LogUtils.i("result:" + result);
		classifyData = AppContext.getApplication().getGson()
				.fromJson(result, ClassifyData.class);

		// If parsing gives null, classifyList keeps its earlier value, which starts as null.
		if (classifyData != null) {
			classifyList = classifyData.getClassifyList();
		}

		// Each item goes to the pool whose parent code it matches; an item matching neither parent
		// code lands in no pool and is never shown.
		if (classifyList != null) {
			industryList = new ArrayList<ProjectClassify>();
			disciplineList = new ArrayList<ProjectClassify>();
			for (ProjectClassify proClassify : classifyList) {
				if (proClassify.getClassifyParentCode().equals(
						"144730255109202374")) {
					industryList.add(proClassify);
				}
				if (proClassify.getClassifyParentCode().equals(
						"144730252617402373")) {
					disciplineList.add(proClassify);
				}
			}
		}

		// Chips are drawn from the selection before the loop below copies parent codes onto it, so
		// each chip's tag holds the parent code the item had on arrival.
		printUserSelectClassify();
		// First pass: each selected item takes its parent code from the server entry with the same
		// classify code. Second pass: that entry is removed from its pool. For example, a selected
		// item whose server entry sits in industryList gets the industry parent code and then
		// disappears from the industry tags, so it is not offered twice.
		if (!StringUtils.isEmpty(code) && classifyList != null) {
			for (ProjectClassify pr : seleclassifyList) {
				for (ProjectClassify all : classifyList) {
					if (pr.getClassifyCode().equals(all.getClassifyCode())) {
						pr.setClassifyParentCode(all.getClassifyParentCode());
						break;
					}
				}
			}

			for (ProjectClassify pr : seleclassifyList) {
				if ("144730255109202374".equals(pr.getClassifyParentCode())) {
					for (ProjectClassify in : industryList) {
						if (pr.getClassifyCode().equals(in.getClassifyCode())) {
							// Breaking right after remove keeps the for-each from advancing over a
							// modified list, which would throw ConcurrentModificationException.
							industryList.remove(in);
							break;
						}
					}
				} else if ("144730252617402373".equals(pr.getClassifyParentCode())) {
					for (ProjectClassify di : disciplineList) {
						if (pr.getClassifyCode().equals(di.getClassifyCode())) {
							disciplineList.remove(di);
							break;
						}
					}
				}
			}
		}

		// The industry pool is shown first, which also sets parentCode to the industry code.
		showClassify(industryList);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The pools are null until data arrives, so these taps are ignored until then.
		case R.id.btn_industry:
			if (industryList != null) {
				showClassify(industryList);
			}
			break;
		case R.id.btn_discipline:
			if (disciplineList != null) {
				showClassify(disciplineList);
			}
			break;
		// The back icon takes the same path as the hardware back key.
		case R.id.iv_head_left:
			clearSeleclassifyList();
			break;
		case R.id.tv_head_right:
			// Saving needs at least one selection. The casts to Serializable rely on each list
			// being a Serializable implementation, such as the ArrayLists created in this class.
			if (seleclassifyList != null && seleclassifyList.size() > 0) {
				Intent intent = new Intent();
				intent.putExtra("seleclassifyList",
						(Serializable) seleclassifyList);
				intent.putExtra("industryList",
						(Serializable) industryList);
				intent.putExtra("disciplineList",
						(Serializable) disciplineList);
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				Toast.makeText(mActivity, "您还没有选择领域！", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds one chip per selected item, tagged with the item's current parent code. Deleting a
	 * chip removes the item from the selection and adds it back to the pool its parent code
	 * selects, where any code other than the industry code counts as discipline. If that pool is
	 * the one on screen, showClassify redraws it.
	 */
	private void printUserSelectClassify() {
		if (seleclassifyList != null) {
			for (final ProjectClassify proClassify : seleclassifyList) {
				final DeleteSelfTextView dt = new DeleteSelfTextView(mActivity);
				dt.setTag(proClassify.getClassifyParentCode());
				dt.setTab(proClassify.getClassifyName());
				dt.ivDelete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						userClassifys.removeView(dt);

						// The matching item is removed and the loop breaks at once, so the
						// for-each never continues over the changed list.
						for (ProjectClassify s : seleclassifyList) {
							if (s.getClassifyCode().equals(
									proClassify.getClassifyCode())) {
								seleclassifyList.remove(proClassify);
								break;
							}
						}

						final TextView tvClassify = new TextView(mActivity);
						tvClassify
								.setBackgroundResource(R.drawable.tab_circular_border_layout_style);
						tvClassify.setText(proClassify.getClassifyName());
						String dtParentCode = (String) dt.getTag();
						// The chip's tag is compared with the pool currently shown, so the name
						// reappears only when the user is looking at the item's own pool.
						if (parentCode.equals(dtParentCode)) {
							otherClassifys.addView(tvClassify);
							LogUtils.e("我回来了。。。。。。");
						}

						if (proClassify.getClassifyParentCode().equals(
								"144730255109202374")) {
							industryList.add(proClassify);
							if ("144730255109202374".equals(parentCode)) {
								showClassify(industryList);
							}
						} else {
							disciplineList.add(proClassify);
							if ("144730252617402373".equals(parentCode)) {
								showClassify(disciplineList);
							}
						}
					}
				});
				userClassifys.addView(dt);
			}
		}
	}

	/**
	 * The pool is identified by reference: only the industryList object selects the industry code,
	 * and any other list, disciplineList included, selects the discipline code. The tag area is
	 * cleared and refilled with one clickable tag per item.
	 */
	private void showClassify(final List<ProjectClassify> list) {

		if (list == industryList) {
			parentCode = "144730255109202374";
		} else {
			parentCode = "144730252617402373";
		}
		otherClassifys.removeAllViews();

		for (final ProjectClassify proClassify : list) {
			final TextView tvClassify = new TextView(mActivity);
			tvClassify.setBackgroundResource(R.drawable.tab_circular_border_layout_style);
			tvClassify.setText(proClassify.getClassifyName());
			tvClassify.setClickable(true);
			tvClassify.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The limit is checked before adding: with five items already selected, size()
					// is 5, so the tap only shows a toast.
					if (seleclassifyList.size() < 5) {
						otherClassifys.removeView(tvClassify);
						// The item is removed from the captured pool and not from whichever pool
						// is shown later; the iteration above has finished, so removal is allowed
						// here.
						list.remove(proClassify);

						final DeleteSelfTextView dt = new DeleteSelfTextView(
								mActivity);
						dt.setTag(proClassify.getClassifyParentCode());
						dt.setTab(proClassify.getClassifyName());
						dt.ivDelete.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								userClassifys.removeView(dt);
								for (ProjectClassify s : seleclassifyList) {
									if (s.getClassifyCode().equals(
											proClassify.getClassifyCode())) {
										seleclassifyList.remove(proClassify);
										break;
									}
								}

								// The same tag view is added back only if its pool is the one on
								// screen. Unlike the chips from printUserSelectClassify, this
								// handler does not redraw the pool.
								String dtParentCode = (String) dt.getTag();
								if (parentCode.equals(dtParentCode)) {
									otherClassifys.addView(tvClassify);
									LogUtils.e("我回来了。。。。。。");
								}

								if (proClassify.getClassifyParentCode().equals(
										"144730255109202374")) {
									industryList.add(proClassify);
								} else {
									disciplineList.add(proClassify);
								}

							}
						});
						// The selection grows here, and the chip appears after the item is
						// counted.
						seleclassifyList.add(proClassify);
						userClassifys.addView(dt);
					} else {
						Toast.makeText(mActivity, "最多只能添加5个领域",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			otherClassifys.addView(tvClassify);

		}

	}

	@Override
	public void onBackPressed() {
		// The default finish is replaced, so leaving goes through the confirmation and result
		// logic.
		clearSeleclassifyList();
	}

	private void clearSeleclassifyList() {
		// The selection can be null when the intent carried no such extra; an empty list lets the
		// size check below run.
		if (seleclassifyList == null) {
			seleclassifyList = new ArrayList<ProjectClassify>();
		}
		if (seleclassifyList.size() > 0) {
			new MyAlertDialog(mActivity)
					.builder()
					.setMsg("您确定要放弃保存吗？")
					.setPositiveButton("放弃", new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Each selected item goes back to the pool its parent code selects,
							// and a null pool is created first. An item with neither parent code
							// is dropped when the selection is cleared.
							for (final ProjectClassify pr : seleclassifyList) {
								if ("144730255109202374".equals(pr
										.getClassifyParentCode())) {
									if (industryList == null) {
										industryList = new ArrayList<ProjectClassify>();
									}
									industryList.add(pr);
								} else if ("144730252617402373".equals(pr
										.getClassifyParentCode())) {
									if (disciplineList == null) {
										disciplineList = new ArrayList<ProjectClassify>();
									}
									disciplineList.add(pr);
								}
							}
							// The result still reports RESULT_OK, but with an empty selection and
							// the restored pools.
							seleclassifyList.clear();
							Intent intent = new Intent();
							intent.putExtra("seleclassifyList",
									(Serializable) seleclassifyList);
							intent.putExtra("industryList",
									(Serializable) industryList);
							intent.putExtra("disciplineList",
									(Serializable) disciplineList);
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
					})
					.setNegativeButton("继续", new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}).show();
		} else {
			// With nothing selected, the activity finishes at once with the same three extras and
			// no dialog.
			Intent intent = new Intent();
			intent.putExtra("seleclassifyList", (Serializable) seleclassifyList);
			intent.putExtra("industryList", (Serializable) industryList);
			intent.putExtra("disciplineList", (Serializable) disciplineList);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The checked button gets white text and the other gets other_bule, swapping on each
		// change.
		if (checkedId == btnDiscipline.getId()) {
			btnDiscipline.setTextColor(getResources().getColor(R.color.white));
			btnIndustry.setTextColor(getResources().getColor(R.color.other_bule));
		} else if (checkedId == btnIndustry.getId()) {
			btnDiscipline.setTextColor(getResources().getColor(R.color.other_bule));
			btnIndustry.setTextColor(getResources().getColor(R.color.white));
		}
	}

}
