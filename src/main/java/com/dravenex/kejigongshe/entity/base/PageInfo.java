package com.dravenex.kejigongshe.entity.base;

/**
 * 
 * @Description 分页显示 模型类
 */

public class PageInfo {
	public int total;// 总页数
	public int page;// 当前第几页
	public int hasMore;// 判断是否有更多数据 0:false 1：true
	public int pageCount;// 一页几条信息
	public int count;// 总有几条信息


}
