/*
 * A response that adds a read-only list of Recommend entries to the fields inherited from
 * MessagesEntity.
 */
package com.dravenex.kejigongshe.entity;

import com.dravenex.kejigongshe.entity.base.MessagesEntity;
import java.util.List;

/**
 * @Description 热门榜单
 */
public class HotListData extends MessagesEntity {
	private static final long serialVersionUID = 1L;
	private List<Recommend> hotList;

	public List<Recommend> getHotList() {
		return hotList;
	}
}
