/*
 * Serializable message record in which every field, counts and times included, is held as a
 * string, so callers must parse values such as unread themselves. The level, parent id, to id,
 * picture md5 and add time fields have setters only and cannot be read back through this class.
 */
package com.eltalor.platform.model;

import java.io.Serializable;

/**
 * 消息
 */
public class Msg implements Serializable {
	/**
	 * A fixed version lets serialized messages be read back while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	// 消息分类
	private String categoryId;
	// 产品类型(2聊天 1资讯 100评论)
	private String proId;
	private String level;
	private String parentId;
	private String typeName;
	// 内容
	private String context;
	private String imgPath;
	private String fromId;
	private String toId;
	// 未读数
	private String unread;
	private String picmd5;
	private String addTime;
	private String msgtime;

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getProId() {
		return proId;
	}

	public void setProId(String proId) {
		this.proId = proId;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public String getUnread() {
		return unread;
	}

	public void setUnread(String unread) {
		this.unread = unread;
	}

	public void setPicmd5(String picmd5) {
		this.picmd5 = picmd5;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getMsgtime() {
		return msgtime;
	}

	public void setMsgtime(String msgtime) {
		this.msgtime = msgtime;
	}
}
