/*
 * Chat message bean: the text, a boolean telling which side sent it, and a send time string. The
 * time is written with setMsgDate and read back with getTimeStr, since there is no getMsgDate.
 */
package com.eltalor.platform.model;

/**
 * 开户顾问聊天消息
 */
public class CJMsgAdviser {
	private String msg;
	// true:客户消息 false:顾问消息
	private boolean msgType;
	// 发送时间
	private String msgDate;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public boolean getMsgType() {
		return msgType;
	}

	public void setMsgType(boolean msgType) {
		this.msgType = msgType;
	}

	/** 发送时间(即msgDate) */
	public String getTimeStr() {
		return msgDate;
	}

	public void setMsgDate(String msgDate) {
		this.msgDate = msgDate;
	}
}
