/*
 * Callback contract that passes a Recommend and a separate id string to delRcommend.
 */
package com.dravenex.kejigongshe.listener;

import com.dravenex.kejigongshe.entity.Recommend;

public interface ProjectIistener {
	public void delRcommend(Recommend bean,String recommendId);
}
