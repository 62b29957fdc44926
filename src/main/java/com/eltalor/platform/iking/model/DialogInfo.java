/*
 * Serializable bundle of a dialog's title, content, notice text, button names and their image
 * resource ids, which are set only through the constructor. The arrays are returned as stored, so
 * changes made through a getter show up in this object.
 */
package com.eltalor.platform.iking.model;

import java.io.Serializable;

/**
 * 对话框内容(IKDialog)
 */
public class DialogInfo implements Serializable {
	/**
	 * A fixed version lets serialized instances be read back as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String title;
	private String content;
	private String notice;
	// 按钮名称
	private String[] names;
	// 按钮图片
	private int[] imageIds;

	public DialogInfo(String title, String content, String notice, String[] names, int[] imageIds) {
		this.title = title;
		this.content = content;
		this.notice = notice;
		this.names = names;
		this.imageIds = imageIds;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getNotice() {
		return notice;
	}

	public String[] getNames() {
		return names;
	}

	public int[] getImageIds() {
		return imageIds;
	}
}
