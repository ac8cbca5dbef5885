// Stand-in for the ThinkChat SDK (com.cynora.thinkchatsdk, not served): the body of a file message, and the base of
// the image and voice bodies (the file is uploaded before the message is sent).
package com.cynora.thinkchatsdk.entity;

import java.io.Serializable;

public class FileMessageBody implements Serializable {
	private static final long serialVersionUID = 1L;

	private String localPath;
	private String fileName;
	/** The server's URL once uploaded. */
	private String fileUrl;
	private long fileSize;
	/** 0 to 100. */
	private int uploadProgress;

	public FileMessageBody(String localPath) {
		this.localPath = localPath;
		if (localPath != null) {
			fileName = new java.io.File(localPath).getName();
			fileSize = new java.io.File(localPath).length();
		}
	}

	public String getLocalPath() {
		return localPath;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public int getUploadProgress() {
		return uploadProgress;
	}

	public void setUploadProgress(int uploadProgress) {
		this.uploadProgress = uploadProgress;
	}
}
