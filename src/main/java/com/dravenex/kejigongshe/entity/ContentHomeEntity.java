/*
 * Holds one content item for a feed: code, headline, timestamps, source, type code and name,
 * summary, tag names, two image lists of ContentHomeAttEntity, plain attachment addresses and
 * per-user state. The like, interest and collect states are ints using 0 and 1. pic_state,
 * att_state, add_type and readState are strings, and nothing here checks their values. This type
 * is the element type of the paged home-feed holder and of the collect list.
 */
package com.dravenex.kejigongshe.entity;

import com.dravenex.kejigongshe.entity.base.BaseEntity;

import java.util.List;

public class ContentHomeEntity extends BaseEntity{
	private static final long serialVersionUID = 1L;
	private String code;
	private String headline;
	/**
	 * publishtime and pushtime are raw strings; nothing here parses a format, so any ordering or
	 * comparison needs parsing first.
	 */
	private String publishtime;
	private String pushtime;
	private String source;
	private String typecode;
	private String typename;
	private String url;
	private String summary;
	private List<String> classify_name;//新闻标签
	private List<ContentHomeAttEntity> picList;//新闻关注图集
	private List<ContentHomeAttEntity> smypicList;//新闻小图
	/**
	 * Plain address strings, unlike picList and smypicList, whose ContentHomeAttEntity entries
	 * each carry several address variants.
	 */
	private List<String> att_addr;
	private String pic_state;
	private String att_state;
	/**
	 * No method here keeps like_count in step with content_like_state; setting the state to 1 does
	 * not raise the count.
	 */
	private int like_count;
	/**
	 * These three flags default to 0 when never set, so an unset value cannot be told apart from
	 * an explicit 0.
	 */
	private int content_like_state;//当前登录用户或系统用户是否点赞该内容：0：无效 1:有效
	private int content_interest_state;//当前登录用户或系统用户是否关注该内容：0：无效 1:有效
	private int content_collect_state;//当前登录用户或系统用户是否收藏该内容：0：无效 1:有效
	private String add_type;
	/**
	 * A free string rather than a boolean; nothing here restricts it to the two values named in
	 * its comment.
	 */
	private String readState;//已读：已看 未读：没看
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getHeadline() {
		return headline;
	}
	public void setHeadline(String headline) {
		this.headline = headline;
	}
	public String getPublishtime() {
		return publishtime;
	}
	public void setPublishtime(String publishtime) {
		this.publishtime = publishtime;
	}
	public String getPushtime() {
		return pushtime;
	}
	public void setPushtime(String pushtime) {
		this.pushtime = pushtime;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getTypecode() {
		return typecode;
	}
	public void setTypecode(String typecode) {
		this.typecode = typecode;
	}
	public String getTypename() {
		return typename;
	}
	public void setTypename(String typename) {
		this.typename = typename;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	/**
	 * The getter keeps the underscore, so the bean property is classify_name, not classifyName.
	 */
	public List<String> getClassify_name() {
		return classify_name;
	}
	public void setClassify_name(List<String> classify_name) {
		this.classify_name = classify_name;
	}
	public List<ContentHomeAttEntity> getPicList() {
		return picList;
	}
	public void setPicList(List<ContentHomeAttEntity> picList) {
		this.picList = picList;
	}
	public List<ContentHomeAttEntity> getSmypicList() {
		return smypicList;
	}
	public void setSmypicList(List<ContentHomeAttEntity> smypicList) {
		this.smypicList = smypicList;
	}
	public List<String> getAtt_addr() {
		return att_addr;
	}
	public void setAtt_addr(List<String> att_addr) {
		this.att_addr = att_addr;
	}
	public String getPic_state() {
		return pic_state;
	}
	public void setPic_state(String pic_state) {
		this.pic_state = pic_state;
	}
	public String getAtt_state() {
		return att_state;
	}
	public void setAtt_state(String att_state) {
		this.att_state = att_state;
	}
	public int getLike_count() {
		return like_count;
	}
	public void setLike_count(int like_count) {
		this.like_count = like_count;
	}
	public int getContent_like_state() {
		return content_like_state;
	}
	public void setContent_like_state(int content_like_state) {
		this.content_like_state = content_like_state;
	}
	public int getContent_interest_state() {
		return content_interest_state;
	}
	public void setContent_interest_state(int content_interest_state) {
		this.content_interest_state = content_interest_state;
	}
	public int getContent_collect_state() {
		return content_collect_state;
	}
	public void setContent_collect_state(int content_collect_state) {
		this.content_collect_state = content_collect_state;
	}
	public String getAdd_type() {
		return add_type;
	}
	public void setAdd_type(String add_type) {
		this.add_type = add_type;
	}
	public String getReadState() {
		return readState;
	}
	public void setReadState(String readState) {
		this.readState = readState;
	}
	
}
