// Stand-in for the ThinkChat SDK (com.cynora.thinkchatsdk, not served): an error reported by the SDK.
package com.cynora.thinkchatsdk.entity;

import java.io.Serializable;

/** errorCode: 1 request failed, 2 not logged in or logged in elsewhere, 3 the group is gone or I am not a member. */
public class TCError implements Serializable {
	private static final long serialVersionUID = 1L;

	public int errorCode;
	public String errorMessage;

	public TCError() {
	}

	public TCError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
}
