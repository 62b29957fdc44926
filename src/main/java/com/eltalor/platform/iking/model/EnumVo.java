/*
 * Immutable holder for a description string, four integer codes and a name string, all fixed by
 * the constructor; the description is stored but has no getter.
 */
package com.eltalor.platform.iking.model;

public class EnumVo {

	private String desc = "";
	
	private int funcAdd = 0;
	private int funcMod = 0;
	private int funcQry = 0;
	
	private int funcEnum = 0;
	private String funcAddName = "";
	

	/**
	 * Arguments are matched by position, so callers must pass them in the order desc, add, modify,
	 * query, enum, add-name.
	 */
	public EnumVo(String desc,int fadd,int fmod,int fqry,int fenum,String faddname){
		this.funcAddName = faddname;
		this.funcEnum = fenum;
		this.funcAdd =fadd;
		this.funcQry = fqry;
		this.desc =desc;
		this.funcMod = fmod;
	}
	
	
	
	public int getFuncQry() {
		return funcQry;
	}



	public int getFuncAdd() {
		return funcAdd;
	}



	public int getFuncEnum() {
		return funcEnum;
	}



	public int getFuncMod() {
		return funcMod;
	}



	public String getFuncAddName() {
		return funcAddName;
	}



	
	
	
	
}
