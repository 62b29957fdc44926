package com.eltalor.platform.util;

/**
 * A plain holder. Every field is a String, starts as null and is stored without any check.
 */
public class MenuObject {
	private String app_id;
	private String menu_id;
	private String menu_name;
	private String parent_menu;
	/**
	 * The level is kept as text, so callers must parse it themselves before comparing or ordering.
	 */
	private String tree_level;
	private String rotate;
	private String dll_name;
	private String url;
	private String menu_type;
	/**
	 * Setters assign the value as given. Empty strings and nulls are kept unchanged.
	 */
	private String url_id;

	/**
	 * @return the app_id
	 */
	public String getApp_id() {
		return app_id;
	}

	/**
	 * @param appId the app_id to set
	 */
	public void setApp_id(String appId) {
		app_id = appId;
	}

	/**
	 * @return the menu_id
	 */
	public String getMenu_id() {
		return menu_id;
	}

	/**
	 * @param menuId the menu_id to set
	 */
	public void setMenu_id(String menuId) {
		menu_id = menuId;
	}

	/**
	 * @return the menu_name
	 */
	public String getMenu_name() {
		return menu_name;
	}

	/**
	 * @param menuName the menu_name to set
	 */
	public void setMenu_name(String menuName) {
		menu_name = menuName;
	}

	/**
	 * @return the parent_menu
	 */
	public String getParent_menu() {
		return parent_menu;
	}

	/**
	 * @param parentMenu the parent_menu to set
	 */
	public void setParent_menu(String parentMenu) {
		parent_menu = parentMenu;
	}

	/**
	 * @return the tree_level
	 */
	public String getTree_level() {
		return tree_level;
	}

	/**
	 * @param treeLevel the tree_level to set
	 */
	public void setTree_level(String treeLevel) {
		tree_level = treeLevel;
	}

	/**
	 * @return the rotate
	 */
	public String getRotate() {
		return rotate;
	}

	/**
	 * @param rotate the rotate to set
	 */
	public void setRotate(String rotate) {
		this.rotate = rotate;
	}

	/**
	 * @return the dll_name
	 */
	public String getDll_name() {
		return dll_name;
	}

	/**
	 * @param dllName the dll_name to set
	 */
	public void setDll_name(String dllName) {
		dll_name = dllName;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return the menu_type
	 */
	public String getMenu_type() {
		return menu_type;
	}

	/**
	 * @param menuType the menu_type to set
	 */
	public void setMenu_type(String menuType) {
		menu_type = menuType;
	}

	/**
	 * @return the url_id
	 */
	public String getUrl_id() {
		return url_id;
	}

	/**
	 * @param urlId the url_id to set
	 */
	public void setUrl_id(String urlId) {
		url_id = urlId;
	}
}
