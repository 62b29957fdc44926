/*
 * Mutable holder for one outgoing request packet: integer header values (packet type, sequence id,
 * client id, login status, branch, function number, field count) plus two raw lists, one of field
 * names and one of their values. It has only getters and setters, and nothing in it ties range to
 * the sizes of the two lists or checks that the lists are the same length.
 */
package com.eltalor.client;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求包
 */
public class ASClientRequest {
	//请求字段数量
	private int range = 0;
	//类别
	private int branch = 0;
	//功能号
	private int funcNo = 0;
	//请求字段列表
	private List reqFieldList = new ArrayList();
	//请求字段列表值
	private List reqValueList = new ArrayList();
	//包类型 1心跳 2请求
	private int packetType = 0;
	private int sequenceId = 0;
	private int clientId = 0;
	private int loginStatus = 0;

	public int getRange() {
		return range;
	}

	public void setRange(int range) {
		this.range = range;
	}

	public int getBranch() {
		return branch;
	}

	public void setBranch(int branch) {
		this.branch = branch;
	}

	public int getFuncNo() {
		return funcNo;
	}

	public void setFuncNo(int funcNo) {
		this.funcNo = funcNo;
	}

	/**
	 * Returns the live list, not a copy, so names added through it go straight into this request;
	 * the setter stores whatever reference it is given, null included.
	 */
	public List getReqFieldList() {
		return reqFieldList;
	}

	public void setReqFieldList(List reqFieldList) {
		this.reqFieldList = reqFieldList;
	}

	/**
	 * Same as the field list: the returned list is the one held, so values are appended in place.
	 */
	public List getReqValueList() {
		return reqValueList;
	}

	public void setReqValueList(List reqValueList) {
		this.reqValueList = reqValueList;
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

	public int getClientId() {
		return clientId;
	}

	public void setClientId(int clientId) {
		this.clientId = clientId;
	}

	public int getLoginStatus() {
		return loginStatus;
	}

	public void setLoginStatus(int loginStatus) {
		this.loginStatus = loginStatus;
	}
}
