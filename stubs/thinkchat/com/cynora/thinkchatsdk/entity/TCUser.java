// Stand-in for the ThinkChat SDK (com.cynora.thinkchatsdk, not served): a chat user (the uid is the app's user code).
package com.cynora.thinkchatsdk.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class TCUser implements Serializable {
	private static final long serialVersionUID = 1L;

	private String userID;
	private String name;
	private String head;

	public TCUser() {
	}

	/** From the server's JSON: {uid, name, head}. */
	public TCUser(JSONObject json) {
		userID = json.optString("uid");
		name = json.optString("name");
		head = json.optString("head");
	}

	public String getUserID() {
		return userID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHead() {
		return head;
	}
}
