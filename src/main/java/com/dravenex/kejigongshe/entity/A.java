/*
 * Holds a list of B rows, and nothing here ever assigns it.
 */
package com.dravenex.kejigongshe.entity;

import java.util.List;

/**
 * 测试数据（TestActivity）
 */
public class A {
	private List<B> list;

	public List<B> getList() {
		return list;
	}
}
