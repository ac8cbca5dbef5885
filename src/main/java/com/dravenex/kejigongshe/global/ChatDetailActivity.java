/*
 * Extends IndexActivity to add constants: a request code for renaming a discussion group, and
 * intent actions that refresh or close the chat detail screen.
 */
package com.dravenex.kejigongshe.global;

import com.dravenex.kejigongshe.chat.activity.base.IndexActivity;

public class ChatDetailActivity extends IndexActivity {
	
	/**
	 * 修改讨论组群名称
	 */
	public static final int INPUT_TEMP_CHAT_NAME_REQUEST = 0x11111;
	/** 刷新聊天详情界面 */
	public final static String ACTION_REFRESH_CHAT_DETAIL_PAGE = "com.cynora.thinkchat.intent.action.ACTION_REFRESH_CHAT_DETAIL_PAGE";
	/** 销毁聊天详情界面 */
	public final static String ACTION_DESTROY_CHAT_DETAIL_PAGE = "com.cynora.thinkchat.intent.action.ACTION_DESTROY_CHAT_DETAIL_PAGE";
	
}
