package com.dravenex.kejigongshe.activity;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;


import android.widget.AbsListView;
import android.widget.ListView;

import com.dravenex.kejigongshe.AppTestBase;
import com.dravenex.kejigongshe.ui.RefreshListView;
import com.dravenex.stubserver.ProjectApi;
import com.dravenex.stubserver.Users;

/** Helpers of the project area's tests (项目 tab, hot list, search, sharing, detail, follows, collections). */
public abstract class ProjectTestBase extends AppTestBase {

	protected ProjectApi projects() {
		return ProjectApi.of(server);
	}

	/** Shares a project for the user on the server: the fields project/addProject needs, a field and key technologies. */
	protected String share(Users.User u, String name, String field, String... techs) {
		return projects().share(u.code, project(name, field, techs));
	}

	/** A project's fields as AddShareProjectActivity sends them. */
	protected Map<String, Object> project(String name, String field, String... techs) {
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		p.put("name", name);
		p.put("coreFunctions", name + "的核心功能");
		p.put("appProspect", name + "的应用前景");
		p.put("components", name + "的构成模块");
		List<Map<String, Object>> classifies = new ArrayList<Map<String, Object>>();
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("classifyCode", "x" + field.hashCode());
		c.put("classifyName", field);
		c.put("classifyParentCode", ProjectApi.INDUSTRY);
		classifies.add(c);
		p.put("classifyList", classifies);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (String t : techs) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("techName", t);
			list.add(m);
		}
		p.put("techList", list);
		p.put("isCreateGroup", 1);
		return p;
	}

	/** The data rows a list's adapter holds (headers and footers left out). */
	protected int rows(ListView list) {
		return list.getAdapter() == null ? -1
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The row view of a data position, laid out through the list's adapter. */
	protected android.view.View row(ListView list, int position) {
		shadowOf(list).populateItems();
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	/** Clicks a data row as the user does. */
	protected void clickRow(ListView list, int position) {
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(position + list.getHeaderViewsCount());
	}

	/** Scrolls a RefreshListView to its end and lets it stop there, which asks for the next page. */
	protected void scrollToEnd(RefreshListView list) {
		for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(list.getHeight());
		}
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
