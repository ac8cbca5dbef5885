/*
 * Wraps one page of records of any type. results stays null until filled, so callers must check it
 * before iterating.
 */
package com.dravenex.kejigongshe.entity.base;

import java.io.Serializable;
import java.util.List;

/**
 * @Description 分页数据：results 为当前页的记录
 */
public class Page<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<T> results;

	public List<T> getResults() {
		return results;
	}
}
