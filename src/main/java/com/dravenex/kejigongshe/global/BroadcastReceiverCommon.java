/*
 * Defines the action strings for the app's broadcasts: app exit, login, project search and its
 * results, loss of network, navigation and user-info updates, select-all and clear-all, and
 * dismissing the splash dialog and loading indicator. A sender and a receiver must use the same
 * constant, because the action string is what matches an intent to a receiver's filter. Most
 * actions share one prefix, but BUTTON_FOOT_GROUP leaves out the kjgs segment, so a filter that
 * matches on the shared prefix will not catch it.
 */
package com.dravenex.kejigongshe.global;

/**
 * Fields of an interface are static and final, so any class can read these without implementing
 * it.
 */
public interface BroadcastReceiverCommon {
	/**退出 app广播*/
	public static final String CORDOVA_APP_FINISH = "com.dravenex.kjgs.cordova_app_finish";
	/**登录或恢复*/
	public static final String EMCC_LOGIN = "com.dravenex.kjgs.login";
	/**搜索*/
	public static final String PROJECT_SEARCH = "com.dravenex.kjgs.project_search";
	/**搜索成功*/
	public static final String PROJECT_SEARCH_SUCCESS = "com.dravenex.kjgs.project_search_success";
	/**设置搜索结果*/
	public static final String SET_SEARCH_RESULT = "com.dravenex.kjgs.set_search_result";
	/**无网络*/
	public static final String NO_NETWORK = "com.dravenex.kjgs.no_network";
	/**更新导航栏目*/
	public static final String UPDATE_NAV_FIELDS = "com.dravenex.kjgs.update_nav_fields";
	/**修改用户信息*/
	public static final String UPDATE_USER_INFO = "com.dravenex.kjgs.update_user_info";
	/**修改大头图广播*/
	public static final String CHANGE_USER_IMAGE = "com.dravenex.kjgs.change_user_image";
	/**绑定手机号*/
	public static final String BINDING_PHONENUM = "com.dravenex.kjgs.binding_phone_num";
	/**删除我的科研广播*/
	public static final String DELETE_MY_PROJECT = "com.dravenex.kjgs.delete_my_project";
	/**全选广播*/
	public static final String ALL_CHECKED = "com.dravenex.kjgs.all_checked";
	/**全不选广播*/
	public static final String ALL_UN_CHECKED = "com.dravenex.kjgs.all_un_checked";
	/**splash_scrren dialog 消失广播*/
	public static final String SPLASH_SCRREN_DIALOG_HIDE = "com.dravenex.kjgs.splash_scrren_dialog_hide";
	/**loading消失广播*/
	public static final String DISMISS_LOADING = "com.dravenex.kjgs.dismiss_loading";
	/**隐藏资讯标题*/
	public static final String HIDE_ADVISORY_TITLE = "com.dravenex.kjgs.hide_advisory_title";
	/**底部菜单按钮组*/
	public static final String BUTTON_FOOT_GROUP = "com.dravenex.button_footer_group";
}
