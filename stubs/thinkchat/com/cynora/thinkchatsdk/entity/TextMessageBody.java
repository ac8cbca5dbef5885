// Stand-in for the ThinkChat SDK (com.cynora.thinkchatsdk, not served): the body of a text message.
package com.cynora.thinkchatsdk.entity;

import java.io.Serializable;

public class TextMessageBody implements Serializable {
	private static final long serialVersionUID = 1L;

	private String content;

	public TextMessageBody(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
