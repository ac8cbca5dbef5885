/*
 * Serves as one user record across login results, profile data and chat user lists. Besides the
 * common result fields from MessagesEntity, it carries account data, profile data, chat identity
 * and two flags used only by list screens. code, sessionId, loginName, token and email have
 * getters only, so they are read-only through this class. Editable profile fields have
 * getter/setter pairs. Every field is a String except isfriend and show, so values such as sex or
 * openMobile are compared as text, not numbers.
 */
package com.dravenex.kejigongshe.entity;

import com.dravenex.kejigongshe.entity.base.MessagesEntity;

/**
 * @Description 用户：登录/注册返回、个人资料、聊天用户共用
 */
public class UserEntity extends MessagesEntity {
	private static final long serialVersionUID = 1L;
	private String code;// 用户code
	private String name;// 真实姓名
	private String sessionId;// session的标识ID
	private String loginName;// 登录名
	private String password;// 密码
	private String graphicUrl;// 头像地址
	private String token;// 令牌
	private String mobile;// 手机号
	private String email;// 邮箱
	private String sex;// 性别 1：男 2：女
	private String birthday;// 生日
	private String address;// 地址
	private String city;// 城市code
	private String cityName;// 城市名称
	private String provinceName;// 省份名称
	private String openMobile;// 是否公开手机 1：公开 0：不公开
	private String openEmail;// 是否公开邮箱 1：公开 0：不公开
	private String uid;// 聊天用户id
	private String nickname;// 昵称
	private String headsmall;// 小头像
	private String headlarge;// 大头像
	private String sign;// 签名
	private String homeplace;// 籍贯
	private String mToken;// 聊天令牌
	/**
	 * Being an int, isfriend reads as 0 (not a friend) on any object where it was never set.
	 */
	private int isfriend;// 是否好友 0：否
	/**
	 * Filled only through setSort; nothing in this class derives it from name or nickname, so it
	 * can be null.
	 */
	private String sort;// 首字母
	/**
	 * Pure list-selection state with no server meaning. It defaults to false, so newly built users
	 * start unselected.
	 */
	private boolean show;// 列表中是否选中

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getGraphicUrl() {
		return graphicUrl;
	}

	public void setGraphicUrl(String graphicUrl) {
		this.graphicUrl = graphicUrl;
	}

	public String getToken() {
		return token;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getOpenMobile() {
		return openMobile;
	}

	public void setOpenMobile(String openMobile) {
		this.openMobile = openMobile;
	}

	public String getOpenEmail() {
		return openEmail;
	}

	public void setOpenEmail(String openEmail) {
		this.openEmail = openEmail;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeadsmall() {
		return headsmall;
	}

	public void setHeadsmall(String headsmall) {
		this.headsmall = headsmall;
	}

	public void setHeadlarge(String headlarge) {
		this.headlarge = headlarge;
	}

	public String getSign() {
		return sign;
	}

	public String getHomeplace() {
		return homeplace;
	}

	/**
	 * The accessors keep the field's lower-case leading m, giving getmToken and setmToken rather
	 * than getMToken.
	 */
	public String getmToken() {
		return mToken;
	}

	public void setmToken(String mToken) {
		this.mToken = mToken;
	}

	public int getIsfriend() {
		return isfriend;
	}

	public void setIsfriend(int isfriend) {
		this.isfriend = isfriend;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}
}
