/*
 * Serializable parameter bundle for a list view: three function numbers, a numeric flag, a title
 * and a row number, each read and written through plain getters and setters.
 */
package com.eltalor.platform.iking.model;

import java.io.Serializable;

public class ListParam implements Serializable{

	private static final long serialVersionUID = 7175509903202693796L;
	
	/**
	 * The three function numbers start at -1 rather than 0, so a caller can tell an unset number
	 * from any real value of zero or more.
	 */
	private int qryFunNo = -1;
	private int modFunNo = -1;
	private int addFunNo = -1;
	
	private long flag = 0;
	private String title = "";
	
	/**
	 * Row number defaults to 0 until a caller sets it.
	 */
	private int rowno = 0;
	

	public long getFlag() {
		return flag;
	}

	public void setFlag(long flag) {
		this.flag = flag;
	}

	public int getQryFunNo() {
		return qryFunNo;
	}

	public void setQryFunNo(int qryFunNo) {
		this.qryFunNo = qryFunNo;
	}

	public int getModFunNo() {
		return modFunNo;
	}

	public void setModFunNo(int modFunNo) {
		this.modFunNo = modFunNo;
	}

	public int getAddFunNo() {
		return addFunNo;
	}

	public void setAddFunNo(int addFunNo) {
		this.addFunNo = addFunNo;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getRowno() {
		return rowno;
	}

	public void setRowno(int rowno) {
		this.rowno = rowno;
	}

	

}
