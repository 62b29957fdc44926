/*
 * Bean for where a notification leads when tapped. The target activity is held as a class name
 * string, not a Class, and the title and body are resource ids that must be resolved to text
 * before display.
 */
package com.eltalor.platform.model;

/**
 * 通知栏提示的跳转目标
 */
public class CJJump {
	// 点击通知打开的Activity
	private String className;
	// 标题(字符串资源id)
	private int tipName;
	// 内容(字符串资源id)
	private int tipContext;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public int getTipName() {
		return tipName;
	}

	public void setTipName(int tipName) {
		this.tipName = tipName;
	}

	public int getTipContext() {
		return tipContext;
	}

	public void setTipContext(int tipContext) {
		this.tipContext = tipContext;
	}
}
