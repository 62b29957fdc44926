/*
 * News list item bean. Some items are category title rows, flagged by isTitle, and each has a read
 * flag. The id, category, body and time fields have setters only, so values written to them cannot
 * be read back through this class.
 */
package com.eltalor.platform.model;

/**
 * 资讯
 */
public class Info {
	private String infoId;
	// 是否为分类标题行
	private boolean isTitle;
	private String infoCategory;
	private String infoTitle;
	private String infoBody;
	private String infoDate;
	private String infoTime;
	// 来源
	private String infoComing;
	private boolean read;

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public boolean isTitle() {
		return isTitle;
	}

	/**
	 * The setter is named setIsTitle while the getter is isTitle, so any tool pairing them by bean
	 * naming sees two different property names.
	 */
	public void setIsTitle(boolean isTitle) {
		this.isTitle = isTitle;
	}

	public void setInfoCategory(String infoCategory) {
		this.infoCategory = infoCategory;
	}

	public String getInfoTitle() {
		return infoTitle;
	}

	public void setInfoTitle(String infoTitle) {
		this.infoTitle = infoTitle;
	}

	public void setInfoBody(String infoBody) {
		this.infoBody = infoBody;
	}

	public String getInfoDate() {
		return infoDate;
	}

	public void setInfoDate(String infoDate) {
		this.infoDate = infoDate;
	}

	public void setInfoTime(String infoTime) {
		this.infoTime = infoTime;
	}

	public String getInfoComing() {
		return infoComing;
	}

	public void setInfoComing(String infoComing) {
		this.infoComing = infoComing;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
