// Stand-in for the ThinkChat SDK (com.cynora.thinkchatsdk, not served): a chat message with its body.
package com.cynora.thinkchatsdk.entity;

import java.io.Serializable;
import java.util.HashMap;

/**
 * chatType: 100 one-to-one, 200 group, 300 temp group. messageType: 1 text, 2 picture, 3 voice, 4 location, 5 file,
 * 100 share card. sendState: 0 failed, 1 sent, 2 sending. readState / voiceReadState: 0 unread, 1 read.
 * autoId: the row in the SDK's local store (0 until stored).
 */
public class TCMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	private int autoId;
	private String messageTag;
	private String fromId;
	private String fromName;
	private String fromHead;
	private String toId;
	private String toName;
	private String toHead;
	private int chatType;
	private int messageType;
	private long sendTime;
	private int sendState;
	private int readState;
	private int voiceReadState;
	private HashMap<String, String> fromExtendMap = new HashMap<String, String>();
	private TextMessageBody textMessageBody;
	private ImageMessageBody imageMessageBody;
	private VoiceMessageBody voiceMessageBody;
	private LocationMessageBody locationMessageBody;
	private FileMessageBody fileMessageBody;

	public int getAutoId() {
		return autoId;
	}

	public void setAutoId(int autoId) {
		this.autoId = autoId;
	}

	public String getMessageTag() {
		return messageTag;
	}

	public void setMessageTag(String messageTag) {
		this.messageTag = messageTag;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public String getFromHead() {
		return fromHead;
	}

	public void setFromHead(String fromHead) {
		this.fromHead = fromHead;
	}

	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public String getToName() {
		return toName;
	}

	public void setToName(String toName) {
		this.toName = toName;
	}

	public String getToHead() {
		return toHead;
	}

	public void setToHead(String toHead) {
		this.toHead = toHead;
	}

	public int getChatType() {
		return chatType;
	}

	public void setChatType(int chatType) {
		this.chatType = chatType;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public int getSendState() {
		return sendState;
	}

	public void setSendState(int sendState) {
		this.sendState = sendState;
	}

	public int getReadState() {
		return readState;
	}

	public void setReadState(int readState) {
		this.readState = readState;
	}

	public int getVoiceReadState() {
		return voiceReadState;
	}

	public void setVoiceReadState(int voiceReadState) {
		this.voiceReadState = voiceReadState;
	}

	/** Never null. */
	public HashMap<String, String> getFromExtendMap() {
		if (fromExtendMap == null) {
			fromExtendMap = new HashMap<String, String>();
		}
		return fromExtendMap;
	}

	public void setFromExtendMap(HashMap<String, String> fromExtendMap) {
		this.fromExtendMap = fromExtendMap;
	}

	public void addBody(TextMessageBody body) {
		textMessageBody = body;
	}

	public void addBody(ImageMessageBody body) {
		imageMessageBody = body;
	}

	public void addBody(VoiceMessageBody body) {
		voiceMessageBody = body;
	}

	public void addBody(LocationMessageBody body) {
		locationMessageBody = body;
	}

	public void addBody(FileMessageBody body) {
		fileMessageBody = body;
	}

	public TextMessageBody getTextMessageBody() {
		return textMessageBody;
	}

	public void setTextMessageBody(TextMessageBody textMessageBody) {
		this.textMessageBody = textMessageBody;
	}

	public ImageMessageBody getImageMessageBody() {
		return imageMessageBody;
	}

	public void setImageMessageBody(ImageMessageBody imageMessageBody) {
		this.imageMessageBody = imageMessageBody;
	}

	public VoiceMessageBody getVoiceMessageBody() {
		return voiceMessageBody;
	}

	public void setVoiceMessageBody(VoiceMessageBody voiceMessageBody) {
		this.voiceMessageBody = voiceMessageBody;
	}

	public LocationMessageBody getLocationMessageBody() {
		return locationMessageBody;
	}

	/** The file body, or the picture or voice body (both are files). */
	public FileMessageBody getFileMessageBody() {
		if (fileMessageBody != null) {
			return fileMessageBody;
		}
		if (imageMessageBody != null) {
			return imageMessageBody;
		}
		return voiceMessageBody;
	}
}
