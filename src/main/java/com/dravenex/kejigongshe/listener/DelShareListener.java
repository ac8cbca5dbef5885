/*
 * Callback contract: implementers receive a title string through delShareProject.
 */
package com.dravenex.kejigongshe.listener;

public interface DelShareListener {
	public void delShareProject(String title);
}
