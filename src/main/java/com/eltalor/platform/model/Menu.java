/*
 * Bean for one menu entry: display name, icon path, and the activity to open, held as a string.
 * Since a parser fills it through the get/set pairs, renaming any of them changes which property
 * it writes.
 */
package com.eltalor.platform.model;

/**
 * 菜单项(XmlParser按get/set反射读写)
 */
public class Menu {
	// 菜单名称
	private String menuName;
	// 图标路径
	private String path;
	// 打开的Activity
	private String menuActivity;

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getMenuActivity() {
		return menuActivity;
	}

	public void setMenuActivity(String menuActivity) {
		this.menuActivity = menuActivity;
	}
}
