/*
 * Two read-only strings, num and name, that this code never assigns.
 */
package com.dravenex.kejigongshe.entity;

/**
 * 测试数据的一行（TestActivity）
 */
public class B {
	private String num;
	private String name;

	public String getNum() {
		return num;
	}

	public String getName() {
		return name;
	}
}
