/*
 * Edits a project's list of technology tags, up to five, which arrives and is returned through the
 * intent extra techList. Each tag is a DeleteSelfTextView in the flow layout, and clicking it
 * removes both the view and its ProjectTech. showAddgjjs hides the add_gjjs block whenever the
 * list is empty. Saving returns the current list with RESULT_OK. Back and the header's back icon
 * both go through alertShow, which returns at once only when nothing was edited and the list is
 * empty; otherwise it asks first and, on discard, returns the list that was passed in.
 */
package com.dravenex.kejigongshe.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.dravenex.kejigongshe.entity.ProjectTech;
import com.dravenex.kejigongshe.tools.StringUtils;
import com.dravenex.kejigongshe.ui.BGAFlowLayout;
import com.dravenex.kejigongshe.ui.DeleteSelfTextView;
import com.dravenex.kejigongshe.ui.HeadView;
import com.dravenex.kejigongshe.ui.widget.MyAlertDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TechnologyEditActivity extends BaseActivity implements
		View.OnClickListener {
	// 显示已经有的技术标签的ViewGroup
	private BGAFlowLayout tabsContainer;
	// 输入技术标签的编辑框
	private EditText etAddingTab;
	// 添加技术名称
	private ImageView ivAdd;
	/**
	 * Filled by ViewUtils.inject in initView, so it can only be used after that call.
	 */
	@ViewInject(R.id.add_gjjs)
	private LinearLayout add_gjjs;
	// 头布局上的返回按钮
	private ImageView back;
	// 头布局上保存按钮
	private TextView tvSave;
	/**
	 * Replaced in initView by the list passed in the techList extra.
	 */
	private List<ProjectTech> techList = new ArrayList<ProjectTech>();
	// 判断是否对页面有过编辑性的操作
	private boolean isUpdate = false;
	// 传入时的技术标签，放弃编辑时原样返回
	private ArrayList<ProjectTech> originalTechList;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_technology_edit);
		ViewUtils.inject(mActivity);
		tabsContainer = (BGAFlowLayout) findViewById(R.id.fl_tabs);
		etAddingTab = (EditText) findViewById(R.id.et_adding_tab);
		ivAdd = (ImageView) findViewById(R.id.iv_add);

		back = ((HeadView) findViewById(R.id.hv_header)).iv_Head_Left;
		tvSave = ((HeadView) findViewById(R.id.hv_header)).text_Head_Right;
		techList = (ArrayList<ProjectTech>) (getIntent()
				.getSerializableExtra("techList"));
		if (techList != null) {
			// A shallow copy taken before any edit. Removing tags from techList does not change
			// it, so discarding can return the tags that were passed in.
			originalTechList = new ArrayList<ProjectTech>(techList);
			showTechList();
			showAddgjjs();
		}

		back.setOnClickListener(this);
		tvSave.setOnClickListener(this);
		ivAdd.setOnClickListener(this);

	}

	/**
	 * Builds one tag view for each tag passed in. Removing one of these tags, unlike a tag added
	 * in this session, does not set isUpdate.
	 */
	private void showTechList() {
		if (techList != null) {

			for (final ProjectTech projectTech : techList) {
				final DeleteSelfTextView dt = new DeleteSelfTextView(mActivity);
				dt.setTab(projectTech.getTechName());
				// The delete icon is hidden; tapping anywhere on the tag removes it.
				dt.ivDelete.setVisibility(View.GONE);
				dt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tabsContainer.removeView(dt);
						techList.remove(projectTech);
						showAddgjjs();
					}
				});
				tabsContainer.addView(dt);

			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_add:
			// 添加标签
			if (techList.size() < 5) {
				String tab = etAddingTab.getText().toString().trim();
				// Input is trimmed first, so blank or whitespace-only text shows the empty-content
				// toast.
				if (!StringUtils.isEmpty(tab)) {
					final DeleteSelfTextView dt = new DeleteSelfTextView(
							mActivity);
					final ProjectTech projectTech = new ProjectTech();
					dt.setTab(tab);
					projectTech.setTechName(tab);
					dt.ivDelete.setVisibility(View.GONE);
					dt.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							isUpdate = true;
							tabsContainer.removeView(dt);
							techList.remove(projectTech);
							showAddgjjs();
						}
					});
					// Marks the page as edited so that leaving goes through the discard dialog.
					isUpdate = true;
					tabsContainer.addView(dt);
					techList.add(projectTech);
					etAddingTab.setText("");
					showAddgjjs();
				} else {
					Toast.makeText(mActivity, "内容不能为空！", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(mActivity, "最多添加5个技术标签！",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.iv_head_left:
			// 点击返回按钮的操作
			alertShow();
			break;
		case R.id.tv_head_right:
			// 进行保存标签的操作
			Intent intent = new Intent();
			// The cast works because techList holds an ArrayList, which is Serializable.
			intent.putExtra("techList", (Serializable) techList);
			this.setResult(RESULT_OK, intent);
			this.finish();
			break;
		}

	}

	@Override
	// 对返回键的覆盖方法
	public void onBackPressed() {
		alertShow();
	}

	// 弹出对话框的操作
	private void alertShow() {
		// Leaves without asking only when isUpdate is false and the list is empty. Example: opened
		// with two preloaded tags, both removed: isUpdate stays false and size is 0, so the empty
		// list is returned with RESULT_OK.
		if (!isUpdate && techList.size() <= 0) {
			Intent intent = new Intent();
			intent.putExtra("techList", (Serializable) techList);
			this.setResult(RESULT_OK, intent);
			this.finish();
		} else {
			new MyAlertDialog(mActivity)
					.builder()
					.setMsg("您编辑的信息还没有保存，确认放弃编辑吗？")
					.setPositiveButton("放弃", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Discarding returns the tags that were passed in, still
							// with RESULT_OK.
							Intent intent = new Intent();
							intent.putExtra("techList",
									originalTechList != null ? originalTechList
											: new ArrayList<ProjectTech>());
							setResult(RESULT_OK, intent);
							finish();
						}
					})
					.setNegativeButton("继续编辑", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}).show();
		}
	}

	/**
	 * Called after each add or remove so that add_gjjs follows whether any tag remains.
	 */
	private void showAddgjjs() {
		if (techList.size() == 0) {
			add_gjjs.setVisibility(View.GONE);
		} else {
			add_gjjs.setVisibility(View.VISIBLE);
		}
	}

}
