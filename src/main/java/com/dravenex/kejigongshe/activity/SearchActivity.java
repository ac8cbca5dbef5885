/*
 * Lets the user type project keywords, opens the search result page with them, and keeps a
 * recent-search list below the box. The history is the in-memory list behind the ArrayAdapter. It
 * is saved as one app property, newline-separated with the newest first. initData loads it, and
 * every search or clear rewrites the property and refreshes the list. A search can start from the
 * search icon, the keyboard's search or Enter key, or a tap on a history row.
 */
package com.dravenex.kejigongshe.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.dravenex.kejigongshe.tools.LogUtils;
import com.dravenex.kejigongshe.tools.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目搜索：输入关键字后打开搜索结果页 (SearchResultActivity, extra keywords)，下面列出搜索历史
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

	/** 搜索历史存在 AppContext 的属性里，一行一条，最新的在前 */
	private static final String HISTORY_KEY = "project.search.history";
	/**
	 * At most ten keywords are kept; older ones drop off the end.
	 */
	private static final int HISTORY_MAX = 10;

	@ViewInject(R.id.et_search)
	private EditText etSearch;
	@ViewInject(R.id.ivDeleteText)
	private ImageView ivDelete;
	@ViewInject(R.id.iv_search)
	private ImageView ivSearch;
	@ViewInject(R.id.tv_cancel)
	private TextView tvCancel;
	@ViewInject(R.id.lv_history)
	private ListView lvHistory;

	private View cleanHistory;
	private List<String> history = new ArrayList<String>();
	private ArrayAdapter<String> historyAdapter;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_search);
		ViewUtils.inject(this);

		cleanHistory = View.inflate(mActivity, R.layout.search_clean_history_item, null);
		// The clear-history footer is added before setAdapter, which older ListView versions
		// require.
		lvHistory.addFooterView(cleanHistory);
		historyAdapter = new ArrayAdapter<String>(mActivity, R.layout.search_list_item, R.id.search_name_tv, history);
		lvHistory.setAdapter(historyAdapter);

		ivSearch.setOnClickListener(this);
		ivDelete.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
		cleanHistory.setOnClickListener(this);

		lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer row sits at position history.size(), so this check keeps it from
				// indexing the list; the footer's own click listener handles clearing.
				if (position >= 0 && position < history.size()) {
					String keywords = history.get(position);
					etSearch.setText(keywords);
					search(keywords);
				}
			}
		});

		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// Enter fires both a down event and an up event. Acting only on down, or on a
					// null event from the IME action, starts a single search, while returning true
					// consumes both events.
					if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
						search(etSearch.getText().toString());
					}
					return true;
				}
				return false;
			}
		});

		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear-text icon shows only while the box has text.
				ivDelete.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
			}
		});
	}

	@Override
	protected void initData() {
		String saved = appContext.getProperty(HISTORY_KEY);
		if (!StringUtils.isEmpty(saved)) {
			// Blank pieces are skipped, so stray empty lines in the stored value add no rows.
			for (String keywords : saved.split("\n")) {
				if (!StringUtils.isEmpty(keywords)) {
					history.add(keywords);
				}
			}
		}
		showHistory();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_search:
			search(etSearch.getText().toString());
			break;
		case R.id.ivDeleteText:
			etSearch.setText("");
			break;
		case R.id.tv_cancel:
			finish();
			break;
		case R.id.clean_history_layout:
			history.clear();
			saveHistory();
			showHistory();
			break;
		default:
			break;
		}
	}

	/**
	 * 记下关键字并打开搜索结果页
	 */
	private void search(String text) {
		String keywords = text == null ? "" : text.trim();
		if (StringUtils.isEmpty(keywords)) {
			Toast.makeText(mActivity, "请输入搜索内容", Toast.LENGTH_SHORT).show();
			return;
		}
		LogUtils.i("搜索项目：" + keywords);
		// A repeated keyword moves to the front instead of being added again: with [a, b, c],
		// searching b gives [b, a, c]. An eleventh distinct keyword pushes the oldest one out.
		history.remove(keywords);
		history.add(0, keywords);
		while (history.size() > HISTORY_MAX) {
			history.remove(history.size() - 1);
		}
		saveHistory();
		showHistory();
		Intent intent = new Intent(mActivity, SearchResultActivity.class);
		intent.putExtra("keywords", keywords);
		startActivity(intent);
	}

	private void saveHistory() {
		StringBuilder sb = new StringBuilder();
		for (String keywords : history) {
			// Every entry, the last one included, ends with a newline; the split and empty check
			// in initData undo this.
			sb.append(keywords).append("\n");
		}
		appContext.setProperty(HISTORY_KEY, sb.toString());
	}

	private void showHistory() {
		historyAdapter.notifyDataSetChanged();
		// With no history the clear-history text hides, though the footer view itself stays in the
		// list.
		cleanHistory.findViewById(R.id.tv_clear_search_history)
				.setVisibility(history.isEmpty() ? View.GONE : View.VISIBLE);
	}
}
