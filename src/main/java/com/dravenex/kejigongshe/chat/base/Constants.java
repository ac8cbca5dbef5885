/*
 * Holds app-wide constants: integer message codes for activities, a page size and a timeout
 * default, action strings that identify broadcasts, and a pattern for emoji tokens. Senders and
 * receivers must use the same constant for a match.
 */
package com.dravenex.kejigongshe.chat.base;

public class Constants {
    /**
     * Activity 需要用到的Message
     */
    public static final int MSG_NETWORK_ERROR = 1;
    /**
     * Codes 1 through 9 are all distinct, so a receiver switching on the code can tell each apart;
     * any new code needs an unused value.
     */
    public static final int MSG_TICE_OUT_EXCEPTION = 2;
    public static final int MSG_LOAD_ERROR = 3;
    public static final int MSG_SHOW_PROGRESS_DIALOG = 4;
    public static final int MSG_HIDE_PROGRESS_DIALOG = 5;
    public static final int MSG_BASE_SHOW_PROGRESS_DIALOG = 6;
    public static final int MSG_BASE_HIDE_PROGRESS_DIALOG = 7;
    public static final int MSG_SHOW_SCROLLREFRESH = 8;
    public static final int MSG_HIDE_SCROLLREFRESH = 9;

    public static final int NOTIFY_TYPE = 0;


    public static final int PAGE_SIZE = 20;
    /**
     * Evaluates to 30000 at compile time.
     */
    public static final int DEFAULT_TIMEOUT = 30 * 1000;


    /**
     * Each action string is unique, so a receiver filtering on one gets only that event.
     */
    public static final String REFRESH_FRIEND_CHECK_TOTAL = "com.dravenex.kejigongshe.action.REFRESH_FRIEND_CHECK_TOTAL";

    public static final String UPDATE_SESSION_COUNT_ACTION = "com.dravenex.kejigongshe.action.UPDATE_SESSION_COUNT_ACTION";
    public static final String REFRESH_FRIEND_ACTION = "com.dravenex.kejigongshe.action.REFRESH_FRIEND_ACTION";
    public static final String REFRESH_CONTACT_GROUP_ACTION = "com.dravenex.kejigongshe.action.REFRESH_CONTACT_GROUP_ACTION";
    public static final String SYSTEM_EXIT = "com.dravenex.kejigongshe.action.SYSTEM_EXIT";
    public static final String ACTION_KICK_GROUP = "com.dravenex.kejigongshe.action.ACTION_KICK_GROUP";
    public static final String ACTION_AGREE_ADD_GROUP = "com.dravenex.kejigongshe.action.ACTION_AGREE_ADD_GROUP";
    public static final String ACTION_DELETE_GROUP = "com.dravenex.kejigongshe.action.ACTION_DELETE_GROUP";
    public static final String ACTION_REFRESH_GROUP_INFO = "com.dravenex.kejigongshe.action.ACTION_REFRESH_GROUP_INFO";
    public static final String ACTION_DELETE_FRIEND = "com.dravenex.kejigongshe.action.ACTION_DELETE_FRIEND";
    public static final String ACTION_UPDATE_USER_INFO = "com.dravenex.kejigongshe.action.ACTION_UPDATE_USER_INFO";


    public static final String ACTION_DELETE_MY_GROUP = "com.dravenex.kejigongshe.action.ACTION_DELETE_MY_GROUP";
    public static final String ACTION_REFRESH_USER_INFO = "com.dravenex.kejigongshe.action.ACTION_REFRESH_USER_INFO";

    /**
     * Matches "emoji_" followed by zero to three digits, so "emoji_7" and "emoji_123" match, and
     * so does a bare "emoji_".
     */
    public static final String EMOJIREX="emoji_[\\d]{0,3}";
    /**
     * This action uses a different prefix from the others, so receivers must use this exact
     * string.
     */
    public static final String ACTION_AGREE_FRIEND = "com.cynora.thinkchat.intent.action.ACTION_AGREE_FRIEND";
}
