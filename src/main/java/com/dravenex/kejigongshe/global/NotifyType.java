/*
 * Defines integer codes for incoming notifications (friend requests and replies, group updates,
 * system and comment notices) and groups them into four display categories. getNotifyType maps a
 * raw code to a category, and that category's getName gives its label. isNotify tests a number
 * against the categories' enum positions.
 */
package com.dravenex.kejigongshe.global;

public class NotifyType {

	public static final int SYS_NOTIFY_TYPE = 0;// 系统
	// 好友通知
	public static final int APPLY_FRIEND = 10001;// 申请添加好友
	public static final int AGREE_ADD_FRIEND = 10002;// 同意添加好友
	public static final int REFUSE_ADD_FRIEND = 10003;// 拒绝添加好友
	public static final int DELETE_FRIEND = 10004;// 删除好友
	public static final int GROUP_USER_UPDATE = 10005;// 群聊中用户更新
	public static final int GROUP_INFO_UPDATE = 10010;//群聊中群信息更新
	// 系统及评论通知
	public static final int SYSTEM_NOTIFY = 20001;// 系统
	public static final int COMMENT_NOTIFY = 20002;// 评论
	
	public static final int SYSTEM_MSG = 1; // 系统通知
	
	/**
	 * Each category stores an int value and a display name, and getName exposes the name.
	 */
	public static enum NOTIFY_TYPE{
		NOTIFY_GROUP(11001,"群通知"),
		NOTIFY_FRIEND(11002,"好友通知"),
		NOTIFY_COMMENT(11003,"评论通知"),
		NOTIFY_OTHER(0,"系统通知");
		
		private int value;
	    private String name;
	    
		private NOTIFY_TYPE(int value,String name){
	        this.value=value;
	        this.name=name;
	    }
		public String getName() {
			return name;
		} 
	}
	
	public static boolean isNotify(int type){
		// This compares against ordinal() positions 0 to 3, not the value field. As a result
		// isNotify(1) is true and isNotify(11001) is false.
		return type == NOTIFY_TYPE.NOTIFY_GROUP.ordinal()
				|| type == NOTIFY_TYPE.NOTIFY_FRIEND.ordinal()
				|| type == NOTIFY_TYPE.NOTIFY_COMMENT.ordinal()
				|| type == NOTIFY_TYPE.NOTIFY_OTHER.ordinal();
	}
	
	
	/**
	 * Codes 202 to 211 map to NOTIFY_GROUP, the four friend codes 10001 to 10004 map to
	 * NOTIFY_FRIEND, and 20002 maps to NOTIFY_COMMENT. Every other code, including
	 * GROUP_USER_UPDATE (10005) and SYSTEM_NOTIFY (20001), stays NOTIFY_OTHER.
	 */
	public static NOTIFY_TYPE getNotifyType(int type){
		NOTIFY_TYPE notify = NOTIFY_TYPE.NOTIFY_OTHER;
		switch (type) {
		case 202:
		case 203:
		case 204:
		case 205:
		case 206:
		case 207:
		case 208:
		case 209:
		case 210:
		case 211:
			notify = NOTIFY_TYPE.NOTIFY_GROUP;
			break;
		case APPLY_FRIEND:
		case AGREE_ADD_FRIEND:
		case REFUSE_ADD_FRIEND:
		case DELETE_FRIEND:
			notify = NOTIFY_TYPE.NOTIFY_FRIEND;
			break;
		case COMMENT_NOTIFY:
			notify = NOTIFY_TYPE.NOTIFY_COMMENT;
			break;
		default:
			break;
		}
		return notify;
	}
	
	
}
