// Stand-in for the ThinkChat SDK (com.cynora.thinkchatsdk, not served): a system, friend or group notify.
package com.cynora.thinkchatsdk.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * type: 1 system; 10001-10006 friend (apply, agree, refuse, delete, user changed); 202-211 group (apply, agreed, refused,
 * invite, invite agreed, invite refused, kicked, member left, dissolved, member kicked); 300-304 temp chat;
 * 10010 group changed (content is the group's JSON); 20001 system notice, 20002 comment (content is JSON).
 * processed: 0 pending, 1 agreed, 2 refused. notifyReadState: 0 unread, 1 read.
 */
public class TCNotifyVo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String notifyID;
	private int type;
	private String content;
	/** The other party (who applied, invited, agreed ...). */
	private TCUser user;
	private String userId = "";
	private String roomID = "";
	private TCGroup room;
	private long time;
	private int processed;
	private int notifyReadState;

	public TCNotifyVo() {
	}

	/** From the server's JSON: {notifyId, type, content, user:{uid,name,head}, roomId, room:{group}, time}. */
	public TCNotifyVo(JSONObject json) throws JSONException {
		notifyID = json.getString("notifyId");
		type = json.getInt("type");
		content = json.optString("content");
		JSONObject u = json.optJSONObject("user");
		if (u != null) {
			user = new TCUser(u);
			userId = user.getUserID();
		}
		roomID = json.optString("roomId");
		JSONObject r = json.optJSONObject("room");
		if (r != null) {
			room = new TCGroup(r);
		}
		time = json.optLong("time", System.currentTimeMillis());
	}

	public String getNotifyID() {
		return notifyID;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public TCUser getUser() {
		return user;
	}

	public void setUser(TCUser user) {
		this.user = user;
	}

	public String getUserId() {
		return userId;
	}

	public String getRoomID() {
		return roomID;
	}

	public TCGroup getRoom() {
		return room;
	}

	public long getTime() {
		return time;
	}

	public int getProcessed() {
		return processed;
	}

	public void setProcessed(int processed) {
		this.processed = processed;
	}

	public int getNotifyReadState() {
		return notifyReadState;
	}

	public void setNotifyReadState(int notifyReadState) {
		this.notifyReadState = notifyReadState;
	}
}
