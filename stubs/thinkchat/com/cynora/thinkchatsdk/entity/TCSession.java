// Stand-in for the ThinkChat SDK (com.cynora.thinkchatsdk, not served): a conversation (one peer or one group).
package com.cynora.thinkchatsdk.entity;

import java.io.Serializable;

/** fromId: the peer's uid (chatType 100) or the group id (200, 300). */
public class TCSession implements Serializable {
	private static final long serialVersionUID = 1L;

	private String fromId;
	private int chatType;
	private String sessionName;
	private String sessionHead;
	private int unreadCount;
	private long lastMessageTime;
	private TCMessage tcMessage;
	private int searchCount;

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public int getChatType() {
		return chatType;
	}

	public void setChatType(int chatType) {
		this.chatType = chatType;
	}

	public String getSessionName() {
		return sessionName;
	}

	public void setSessionName(String sessionName) {
		this.sessionName = sessionName;
	}

	public String getSessionHead() {
		return sessionHead;
	}

	public void setSessionHead(String sessionHead) {
		this.sessionHead = sessionHead;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public long getLastMessageTime() {
		return lastMessageTime;
	}

	public void setLastMessageTime(long lastMessageTime) {
		this.lastMessageTime = lastMessageTime;
	}

	/** The last message of the conversation. */
	public TCMessage getTCMessage() {
		return tcMessage;
	}

	public void setTCMessage(TCMessage tcMessage) {
		this.tcMessage = tcMessage;
	}

	/** With getSessionList(keyword): how many messages match. */
	public int getSearchCount() {
		return searchCount;
	}

	public void setSearchCount(int searchCount) {
		this.searchCount = searchCount;
	}
}
