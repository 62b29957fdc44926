/*
 * Holds the parsed menu entries. The list starts empty, so it is null only if setMenuList is given
 * null.
 */
package com.eltalor.platform.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜单列表(XmlParser按get/set反射读写)
 */
public class Menus {
	private List<Menu> menuList = new ArrayList<Menu>();

	public List<Menu> getMenuList() {
		return menuList;
	}

	public void setMenuList(List<Menu> menuList) {
		this.menuList = menuList;
	}
}
