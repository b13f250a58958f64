/*
 * Declares a serializable media attachment that reports its kind as one of the integer type
 * constants, its pixel width and height, and a creation-type string such as the listed constants.
 */
package com.ss.android.media.base.common;

import java.io.Serializable;

public interface Attachment extends Serializable{
	int ATTACHMENT_IMAGE_TYPE = 1;
	int ATTACHMENT_VIDEO_TYPE = 2;
	String CREATE_TYPE_SHOOTING = "shooting";
	String CREATE_TYPE_LOCALFILE = "localfile";
	String CREATE_TYPE_SHARE = "share";
	String CREATE_TYPE_OTHER = "other";
	public static final long serialVersionUID = -6884343021017173501L;
	public int getAttachmentType();
	public int getWidth();
	public int getHeight();
	public String getCreateType();
}
