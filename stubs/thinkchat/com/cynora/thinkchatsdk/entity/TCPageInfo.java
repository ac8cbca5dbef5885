// Stand-in for the ThinkChat SDK (com.cynora.thinkchatsdk, not served): the page of a paged server list.
package com.cynora.thinkchatsdk.entity;

import java.io.Serializable;

/** Pages are 1-based. */
public class TCPageInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public int currentPage;
	public int totalPage;

	public TCPageInfo() {
	}

	public TCPageInfo(int currentPage, int totalPage) {
		this.currentPage = currentPage;
		this.totalPage = totalPage;
	}
}
