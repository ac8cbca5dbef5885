/*
 * Holds the server address parts and the relative endpoint paths for user, friend and group
 * requests as interface constants.
 */
package com.dravenex.kejigongshe.chat.http;

public interface NetApi {
    String HOST = "203.0.113.10";
    String PORT = "9090";
    String RESOURSE_NAME = "iZ25z846vhmZ";

    /**
     * Base URL built from HOST with plain http and a PHP entry script; PORT is not part of it.
     */
    String LOGISTIC_SERVER = "http://" + HOST + "/tj_sdk/index.php";

    /**
     * These paths are relative and carry no leading slash.
     */
    String USER_LOGIN = "user/api/login";                           // 用户登录
    String USER_REGISTER = "user/api/regist";                   // 用户注册

     String GET_USER_INFO = "user/api/detail";                       // 获取用户信息
    String GET_FRIEND_LIST = "user/api/friendList";                 // 获取好友列表
    String DEL_GROUP_BYID = "user/api/delGroupById";
    String GET_GROUP_LATESTNEWS = "user/api/getLatestNews";
    String SEARCH_USER = "user/api/search";
      String DELETE_FRIEND= "user/api/deleteFriend";
    String APPLY_FRIEND = "user/api/applyAddFriend";
    String AGREE_ADD_FRIEND = "user/api/agreeAddFriend";
    String REFUSE_ADD_FRIEND = "user/api/refuseAddFriend";
    String IS_FRIEND = "user/api/isFriend";
}
