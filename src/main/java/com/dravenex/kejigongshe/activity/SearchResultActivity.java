/*
 * Shows search results for a keyword across four category tabs, each backed by its own
 * SearchListPager in a ViewPager. The tab RadioGroup and the pager drive each other: checking a
 * tab moves the pager, and selecting a page re-checks and centers the tab and reloads that pager
 * with the current keywords. A new search from the text box is sent out as a broadcast. Broadcasts
 * coming back either refresh the pager pages or carry per-category counts that setCount writes
 * into the result-count label.
 */
package com.dravenex.kejigongshe.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.dravenex.kejigongshe.entity.SearchResultDate;
import com.dravenex.kejigongshe.pager.impl.SearchListPager;
import com.dravenex.kejigongshe.tools.LogUtils;
import com.dravenex.kejigongshe.tools.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果页
 * 
 */
public class SearchResultActivity extends BaseActivity {

	/**
	 * Created in initViewPager; the receiver uses it to refresh pages when a search succeeds.
	 */
	private SearchListAdapter adapter = null; // 输出内容页适配器
	/** 输入文本框 */
	@ViewInject(R.id.et_search)
	private EditText etSearch;
	// 取消按钮
	@ViewInject(R.id.tv_cancel)
	private TextView tvCancel;
	// 删除文本按钮
	@ViewInject(R.id.ivDeleteText)
	private ImageView ivDelete;
	// 栏目标签控件
	@ViewInject(R.id.rgChannel)
	private RadioGroup rgChannel;
	// 栏目hscrllview
	@ViewInject(R.id.hvChannel)
	private HorizontalScrollView hvChannel;
	// 输出内容页
	@ViewInject(R.id.vp_result)
	public ViewPager viewPager;

	/**
	 * The tab index is used everywhere as the shared key: it is the RadioButton id, the pager
	 * position, and the index into fragmentList.
	 */
	private static final String[] strTabs = { "全部", "项目", "论文", "专利" };
	/**
	 * The same list object is handed to SearchListAdapter, so the activity and the adapter read
	 * the same pagers.
	 */
	private List<SearchListPager> fragmentList = new ArrayList<SearchListPager>();
	/**
	 * Holds the latest search text: first from the launching intent, then replaced by each
	 * submitted search; onPageSelected passes it to the pager being shown.
	 */
	public String keywords;

	@ViewInject(R.id.tv_result_count)
	public TextView resultCont;

	private SetResultBroadcastReceiver setResultBroadcastReceiver;

	@Override
	protected void init() {
		Intent intent = getIntent();
		if (intent != null) {
			// Stays null if the intent has no "keywords" extra.
			keywords = intent.getStringExtra("keywords");
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in initView.
		unregisterReceiver(setResultBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_search_result);
		ViewUtils.inject(this);

		// Dismissed by the receiver when a "set_search_result" broadcast arrives.
		loading.show();

		etSearch.setText(keywords);

		// The text watcher is attached only further down, so setting the initial text does not
		// reach it; the delete icon is therefore made visible by hand here.
		ivDelete.setVisibility(View.VISIBLE);

		setResultBroadcastReceiver = new SetResultBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dravenex.kjgs.project_search_success");
		filter.addAction("com.dravenex.kjgs.set_search_result");
		// The receiver stays registered for the activity's whole life and is removed in onDestroy.
		registerReceiver(setResultBroadcastReceiver, filter);

		ivDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etSearch.setText("");
			}
		});

		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// A hardware Enter produces both a down and an up event; only the down event
					// runs the search and the other is consumed, so one press sends one search.
					if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
						return true;
					}
					String text = etSearch.getText().toString().trim();
					if (StringUtils.isEmpty(text)) {
						Toast.makeText(mActivity, "请输入搜索内容", Toast.LENGTH_SHORT).show();
						return true;
					}
					keywords = text;
					// The search is not run here. Other components receive the "project_search"
					// broadcast with the trimmed keywords, and results come back through this
					// activity's receiver.
					sendBroadcast(new Intent("com.dravenex.kjgs.project_search").putExtra("keywords", keywords));
					return true;
				}
				// Returning false lets other editor actions keep their default handling.
				return false;
			}
		});

		etSearch.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					ivDelete.setVisibility(View.GONE);
				} else {
					ivDelete.setVisibility(View.VISIBLE);
				}
			}
		});

		// RadioGroup选中状态改变监听器
		rgChannel
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// This works because initTab gives each RadioButton the id equal to its
						// tab index, so checkedId is also the pager position.
						viewPager.setCurrentItem(checkedId);
					}
				});

		// 页面变化时的监听器
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				setTab(position);
				SearchListPager listPager = fragmentList.get(position);
				// Reloads the selected pager with the latest keywords, so a search entered while
				// on another tab takes effect when switching tabs.
				listPager.initDataSearch(keywords);
			}
		});

		initTab();
		initViewPager();

		// Checking id 0 (the "全部" button) goes through the listener and selects pager position 0.
		rgChannel.check(0);

	}

	/** 初始化标签Tab页 */
	private void initTab() {
		for (int i = 0; i < strTabs.length; i++) {
			// Buttons are added in strTabs order, so getChildAt(i) in setTab returns the button
			// for tab i.
			RadioButton rb = (RadioButton) View.inflate(mActivity,
					R.layout.tab_rb, null);
			rb.setId(i);
			rb.setText(strTabs[i]);
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
					RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
			rgChannel.addView(rb, params);
		}
	}

	/** 初始化输出内容View */
	private void initViewPager() {
		for (int i = 0; i < strTabs.length; i++) {
			SearchListPager frag = new SearchListPager();
			Bundle bundle = new Bundle();
			// The type string depends only on the position: tab 0 gets "1001", 1 gets "1003", 2
			// gets "1004" and 3 gets "1005".
			if (i == 0) {
				bundle.putString("type", "1001");
			} else if (i == 1) {
				bundle.putString("type", "1003");
			} else if (i == 2) {
				bundle.putString("type", "1004");
			} else if (i == 3) {
				bundle.putString("type", "1005");
			}
			frag.setArguments(bundle);
			frag.initDataSearch(keywords);
			fragmentList.add(frag);

		}

		adapter = new SearchListAdapter(getSupportFragmentManager(),
				fragmentList);
		viewPager.setAdapter(adapter);
	}

	/** ViewPager适配器 */
	public class SearchListAdapter extends FragmentPagerAdapter {

		private FragmentManager fm;
		private List<SearchListPager> fragmentList;

		public SearchListAdapter(FragmentManager fm,
				List<SearchListPager> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
			this.fm = fm;
		}

		@Override
		public SearchListPager getItem(int idx) {
			// For any index below the list size the modulo returns the index unchanged; with 4
			// pagers, idx 3 gives 3.
			return fragmentList.get(idx % fragmentList.size());
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE reports every page as changed, so each notifyDataSetChanged call makes
			// the ViewPager rebuild its pages instead of keeping them.
			return POSITION_NONE;
		}
	}

	/** 顶部自动滚动的Tab标题 */
	private void setTab(int idx) {
		// Assumes idx is a valid tab index, because getChildAt returns null for any other value.
		RadioButton rb = (RadioButton) rgChannel.getChildAt(idx);
		rb.setChecked(true);
		int left = rb.getLeft();
		int width = rb.getMeasuredWidth();

		DisplayMetrics metrics = new DisplayMetrics();
		super.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		// This is the scroll offset that puts the tab's center at the screen's center: left 300,
		// width 120, screen 720 gives 300 + 60 − 360 = 0.
		int len = left + width / 2 - screenWidth / 2;
		hvChannel.smoothScrollTo(len, 0);// 滚动条滚动
	}

	/**
	 * 显示当前分类的搜索结果条数；“全部”页显示各分类条数之和
	 */
	private void setCount(List<SearchResultDate.SearchResultCount> list) {
		LogUtils.i(viewPager.getCurrentItem() + "");
		if (list == null) {
			// A missing list is treated as empty. Category pages then keep their old label, and
			// the "全部" page shows 0.
			list = new ArrayList<SearchResultDate.SearchResultCount>();
		}

		if (viewPager.getCurrentItem() != 0) {// 当前为单个分类页
			for (SearchResultDate.SearchResultCount resultCount : list) {
				int typeCode = resultCount.getTypeCode();
				// Category pages match an entry by typeCode + 1. Pager position 2 uses the entry
				// with typeCode 1; if nothing matches, the label is left unchanged.
				if (typeCode + 1 == viewPager.getCurrentItem()) {
					resultCont.setText("搜索结果(" + resultCount.getNum() + ")");
					return;
				}

				if (typeCode + 1 == viewPager.getCurrentItem()) {
					resultCont.setText("搜索结果(" + resultCount.getNum() + ")");
					return;
				}

				if (typeCode + 1 == viewPager.getCurrentItem()) {
					resultCont.setText("搜索结果(" + resultCount.getNum() + ")");
					return;
				}
			}
			return;
		}

		// 当前为“全部”页，累加所有分类条数
		int zCoun = 0;
		for (SearchResultDate.SearchResultCount rc : list) {
			// For example, counts 3, 5 and 0 produce "搜索结果(8)".
			zCoun += rc.getNum();
		}
		resultCont.setText("搜索结果(" + zCoun + ")");
	}

	/** 搜索结果 */
	public class SetResultBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.dravenex.kjgs.set_search_result".equals(action)) {
				if (loading.isShowing()) {
					loading.dismiss();
				}

				@SuppressWarnings("unchecked")
				List<SearchResultDate.SearchResultCount> list = (ArrayList<SearchResultDate.SearchResultCount>) intent
						.getSerializableExtra("typesCount");

				setCount(list);

			}

			else if ("com.dravenex.kjgs.project_search_success".equals(action)) {
				// Because getItemPosition returns POSITION_NONE, this rebuilds all pages.
				adapter.notifyDataSetChanged();
			}
		}
	}

}
