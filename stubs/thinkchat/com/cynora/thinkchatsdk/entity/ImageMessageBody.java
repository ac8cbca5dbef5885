// Stand-in for the ThinkChat SDK (com.cynora.thinkchatsdk, not served): the body of a picture message.
package com.cynora.thinkchatsdk.entity;

/** imageUrlS and imageUrlL are the local path until the picture is uploaded, then the server's http:// URL. */
public class ImageMessageBody extends FileMessageBody {
	private static final long serialVersionUID = 1L;

	private String imageUrlS;
	private String imageUrlL;

	public ImageMessageBody(String localPath) {
		super(localPath);
		imageUrlS = localPath;
		imageUrlL = localPath;
	}

	public String getImageUrlS() {
		return imageUrlS;
	}

	public void setImageUrlS(String imageUrlS) {
		this.imageUrlS = imageUrlS;
	}

	public String getImageUrlL() {
		return imageUrlL;
	}

	public void setImageUrlL(String imageUrlL) {
		this.imageUrlL = imageUrlL;
	}
}
