// Stand-in for the ThinkChat SDK (com.cynora.thinkchatsdk, not served): the body of a voice message.
package com.cynora.thinkchatsdk.entity;

/** voiceUrl is the local path until the recording is uploaded, then the server's http:// URL. */
public class VoiceMessageBody extends FileMessageBody {
	private static final long serialVersionUID = 1L;

	private String voiceUrl;
	/** Seconds. */
	private int voiceTime;

	public VoiceMessageBody(String localPath, int voiceTime) {
		super(localPath);
		this.voiceUrl = localPath;
		this.voiceTime = voiceTime;
	}

	public String getVoiceUrl() {
		return voiceUrl;
	}

	public void setVoiceUrl(String voiceUrl) {
		this.voiceUrl = voiceUrl;
	}

	public int getVoiceTime() {
		return voiceTime;
	}
}
