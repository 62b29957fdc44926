/*
 * Mutable holder for one received packet: header values, raw answer text, an error number and
 * message, and a result table of field names with one Map per row, walked by an index cursor.
 * Neither list has a setter, so rows and fields can only be filled through the lists that the
 * getters return.
 */
package com.eltalor.client;

import java.util.ArrayList;
import java.util.List;

/**
 * 应答包
 */
public class ASClientResponse {
	//返回字段列表
	private List fieldList = new ArrayList();
	//返回字段列表值(每行一个Map,以字段名为键)
	private List valueList = new ArrayList();
	//返回字段列表值游标
	private int position = -1;
	//包类型 1心跳 2应答 3推送
	private int packetType = 0;
	private int sequenceId = 0;
	//返回信息
	private String strAnsData = "";
	private int errorNo = 0;
	private String errorMsg = "";

	public List getFieldList() {
		return fieldList;
	}

	public List getValueList() {
		return valueList;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getpacketType() {
		return packetType;
	}

	public void setpacketType(int packetType) {
		this.packetType = packetType;
	}

	public int getSequenceId() {
		return sequenceId;
	}

	public void setSequenceId(int sequenceId) {
		this.sequenceId = sequenceId;
	}

	public String getStrAnsData() {
		return strAnsData;
	}

	public void setStrAnsData(String strAnsData) {
		this.strAnsData = strAnsData;
	}

	/** 返回原始字符串 */
	public String getBuffer() {
		return strAnsData;
	}

	public int getErrorNo() {
		return errorNo;
	}

	public void setErrorNo(int errorNo) {
		this.errorNo = errorNo;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
