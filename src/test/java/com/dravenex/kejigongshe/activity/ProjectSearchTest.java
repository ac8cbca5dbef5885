/*
 * Runs the search flow against the stub server: one signed-in user searches what another user
 * shared, three projects and one paper. The search screen trims the keywords, keeps them in its
 * history and passes them by Intent to the results screen. The results screen counts matches per
 * tab, highlights the keyword in titles and can search again from its keyboard action. The test
 * keeps the first tab's list view from before the second search, so that view dropping from three
 * rows to one shows the results were replaced in place.
 */
package com.dravenex.kejigongshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.pager.impl.SearchListPager;
import com.dravenex.kejigongshe.ui.RefreshListView;
import com.dravenex.stubserver.ProfileApi;
import com.dravenex.stubserver.Users;

/** Search: SearchActivity takes the keywords, SearchResultActivity shows the four tabs, counts and highlights. */
public class ProjectSearchTest extends ProjectTestBase {

	@Test
	public void searchesProjectsPapersAndPatents() throws Exception {
		login("搜索者");
		Users.User a = user("作者");
		// Two of the three project names contain the keyword 机器; the battery project does not.
		share(a, "智能机器人", "先进制造");
		share(a, "机器视觉平台", "电子信息");
		share(a, "固态电池", "新能源");
		Map<String, Object> paper = new LinkedHashMap<String, Object>();
		paper.put("paper", "机器学习综述");
		paper.put("field", "计算机科学");
		// The paper title also contains the keyword, so the all tab should count 3: two projects
		// plus this paper.
		ProfileApi.of(server).add(ProfileApi.PAPERS, a.code, paper);

		SearchActivity search = open(SearchActivity.class, null);
		search.findViewById(R.id.iv_search).performClick();
		// With the box empty, the click only shows the prompt toast.
		assertEquals("请输入搜索内容", toast());
		((EditText) search.findViewById(R.id.et_search)).setText(" 机器 ");
		search.findViewById(R.id.iv_search).performClick();
		Intent found = next();
		assertEquals(SearchResultActivity.class.getName(), found.getComponent().getClassName());
		// The padded input " 机器 " arrives trimmed.
		assertEquals("机器", found.getStringExtra("keywords"));
		ListView history = (ListView) search.findViewById(R.id.lv_history);
		// The search screen records the search once in its history list.
		assertEquals(1, rows(history));

		SearchResultActivity result = open(SearchResultActivity.class, found);
		assertEquals("机器", text(result, R.id.et_search));
		// The count text appears once the results have loaded, so the test polls for it rather
		// than asserting at once.
		waitFor("all results", () -> text(result, R.id.tv_result_count).equals("搜索结果(3)"));
		SearchListPager first = (SearchListPager) ((FragmentPagerAdapter) result.viewPager.getAdapter()).getItem(0);
		RefreshListView all = (RefreshListView) first.getView().findViewById(R.id.prlv_list_view);
		waitFor("rows", () -> rows(all) == 3);
		// The test expects the first shared project at data position 2 of the all tab.
		TextView title = (TextView) row(all, 2).findViewById(R.id.tv_title);
		assertEquals("智能机器人", title.getText().toString());
		// The title is five characters long, so 0..5 covers the whole title, and only one colour
		// span is expected.
		ForegroundColorSpan[] spans = ((Spanned) title.getText()).getSpans(0, 5, ForegroundColorSpan.class);
		assertEquals(1, spans.length);
		// In 智能机器人 the keyword sits at characters 2 and 3, so the span runs from 2 up to the end
		// index 4.
		assertEquals(2, ((Spanned) title.getText()).getSpanStart(spans[0]));
		assertEquals(4, ((Spanned) title.getText()).getSpanEnd(spans[0]));
		// Search result rows hide the delete icon.
		assertEquals(View.GONE, row(all, 2).findViewById(R.id.iv_delete_item).getVisibility());

		((RadioGroup) result.findViewById(R.id.rgChannel)).check(1);
		waitFor("project count", () -> text(result, R.id.tv_result_count).equals("搜索结果(2)"));
		// Checking the channel button with id 1 moves the pager to page 1, and the count becomes
		// 2: the projects without the paper.
		assertTrue(result.viewPager.getCurrentItem() == 1);

		// searching again from the results screen: the keyboard's search action
		EditText box = (EditText) result.findViewById(R.id.et_search);
		// Clears the box, so the next search action has no keywords.
		result.findViewById(R.id.ivDeleteText).performClick();
		// Clears the toast recorded by the first empty search, so the next assertion can only pass
		// on a new toast.
		ShadowToast.reset();
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请输入搜索内容", toast());
		box.setText("电池");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The list view taken before the new search now holds the single match.
		waitFor("new results", () -> rows(all) == 1);
		assertEquals("固态电池", text(row(all, 0), R.id.tv_title));
	}
}
