/*
 * Holds app-wide constants: maximum lengths for plain text, tab and text-area input, and the key
 * used for smart column recommendation data.
 */
package com.dravenex.kejigongshe.global;

public class AppGlobalConfig {
	/**
	 * 输入的最大数
	 */
	public static final int TEXT_NUM_MAX = 50;
	/**
	 * 输入的最大数
	 */
	public static final int TEXTTAB_NUM_MAX = 10;
	/**
	 * 输入的最大数
	 */
	public static final int TEXTAREA_NUM_MAX = 500;
	
	/**
	 * 栏目智能推荐的key
	 */
	public static final String CLICK_DZ = "clickDZ_data";
}
