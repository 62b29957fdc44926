/*
 * Plain data holder for one fund's display values: an int icon, the fund's name and code, its
 * latest net value and its one-month return, each read and written through its own getter and
 * setter with no checks.
 */
package com.eltalor.platform.model;

public class CJFoundation {

	private int foundationIcon;//基金图标
	private String foundationName;//基金名称
	private String foundationCode;//基金代码
	/**
	 * Net value and return are kept as strings, so no number parsing or formatting happens here.
	 */
	private String lastValue;//最新净值
	private String monthIncome;//近一月收益率

	public int getFoundationIcon() {
		return foundationIcon;
	}
	
	public void setFoundationIcon(int foundationIcon) {
		this.foundationIcon = foundationIcon;
	}
	
	public String getFoundationName() {
		return foundationName;
	}
	
	public void setFoundationName(String foundationName) {
		this.foundationName = foundationName;
	}
	
	public String getFoundationCode() {
		return foundationCode;
	}
	
	public void setFoundationCode(String foundationCode) {
		this.foundationCode = foundationCode;
	}
	
	public String getLastValue() {
		return lastValue;
	}
	
	public void setLastValue(String lastValue) {
		this.lastValue = lastValue;
	}
	
	public String getMonthIncome() {
		return monthIncome;
	}
	
	public void setMonthIncome(String monthIncome) {
		this.monthIncome = monthIncome;
	}
	
}
