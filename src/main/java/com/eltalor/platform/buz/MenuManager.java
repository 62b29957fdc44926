/*
 * Builds hard-coded menu lists for the home screen, the trading room and a further page. Each Menu
 * carries a display name, an icon file and an activity class name under ConfigData.PACKAGENAME.
 * getMenus also saves its list as XML to storage, and getMenusFromXml reads that file back, so it
 * needs that file to exist. getTradeMenusFromXml parses a separate trading-room file the same way.
 */
package com.eltalor.platform.buz;

import com.eltalor.platform.model.Menu;
import com.eltalor.platform.model.Menus;
import com.eltalor.platform.util.ConfigData;
import com.eltalor.platform.util.FileUtil;
import com.eltalor.platform.util.XmlParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MenuManager
{

	/**
	 * Shared list holding the latest trading-room menu. getTradeRoomMenus replaces it on each call
	 * and returns it directly, so all callers share the same list object.
	 */
	private static List<Menu> lInfos = new ArrayList<Menu>();

	public static Menus getMenus() throws Exception
	{
		Menu mMenu = null;
		Menus menus = new Menus();
		List<Menu> menusList = new ArrayList<Menu>();
		// The loop index picks each fixed entry, and the index order becomes the list order.
		for (int i = 0; i < 6; i++)
		{
			mMenu = new Menu();
			if (i == 0)
			{
				mMenu.setMenuName("超越理财");
				mMenu.setPath("cj_fin_icon_financialmanagement.png");
				mMenu.setMenuActivity(ConfigData.PACKAGENAME + ".Customer");
			} else if (i == 1)
			{
				mMenu.setMenuName("开放式基金");
				mMenu.setPath("cj_fin_icon_openfund.png.png");
				mMenu.setMenuActivity(ConfigData.PACKAGENAME + ".demo.CJListOpenFoundation");
			} else if (i == 2)
			{
				mMenu.setMenuName("货币管家");
				mMenu.setPath("cj_fin_icon_moneymanager.png");
				mMenu.setMenuActivity(ConfigData.PACKAGENAME + ".CJContract");
			} else if (i == 3)
			{
				mMenu.setMenuName("稳得利");
				mMenu.setPath("cj_fin_icon_steadyprofit.png");
				mMenu.setMenuActivity(ConfigData.PACKAGENAME + ".demo.CJSliderActivity");
			} else if (i == 4)
			{
				mMenu.setMenuName("分级基金");
				mMenu.setPath("cj_fin_icon_classificationfund.png");
				mMenu.setMenuActivity(ConfigData.PACKAGENAME + ".demo.CJRowActivity");
			} else if (i == 5)
			{
				mMenu.setMenuName("基金定投");
				mMenu.setPath("cj_fin_icon_investmentplan.png");
				mMenu.setMenuActivity(ConfigData.PACKAGENAME + ".demo.CJPasswordModity");
			}
			menusList.add(mMenu);
		}
		menus.setMenuList(menusList);
		// The XmlParser.obj2Xml output is wrapped in a <CJ> root and written as UTF-8 bytes to
		// STORAGE_PATH + HOME_MENUXMLNAME.
		FileUtil.byteToFile(("<CJ>" + XmlParser.obj2Xml(menus) + "</CJ>").getBytes("utf-8"), ConfigData.STORAGE_PATH + ConfigData.HOME_MENUXMLNAME);
		return menus;
	}

	public static Menus getMenusFromXml() throws FileNotFoundException, Exception
	{
		Menus menus = new Menus();
		File file = new File(ConfigData.STORAGE_PATH + ConfigData.HOME_MENUXMLNAME);
		// A missing file throws FileNotFoundException. The stream is passed to XmlParser.xml2Obj
		// to fill a new Menus.
		InputStream in = new FileInputStream(file);
		menus = (Menus) XmlParser.xml2Obj(in, menus, 1);

		return menus;
	}

	public static List<Menu> getTradeRoomMenus() throws Exception
	{
		Menu mMenu = null;
		// A new list is assigned before filling, so entries from an earlier call are not carried
		// over.
		lInfos = new ArrayList<Menu>();
		for (int i = 0; i < 8; i++)
		{
			mMenu = new Menu();
			if (i == 0)
			{
				mMenu.setMenuName("预约开户");
				mMenu.setPath("cj_fin_icon_steadyprofit.png");
				mMenu.setMenuActivity(ConfigData.PACKAGENAME + ".CJRowOpenAccount");
			} else if (i == 1)
			{
				mMenu.setMenuName("个人资料修改");
				mMenu.setPath("cj_icon8.png");
				mMenu.setMenuActivity(ConfigData.PACKAGENAME + ".CJRowPersonalInformation");
			} else if (i == 2)
			{
				mMenu.setMenuName("密码服务");
				mMenu.setPath("cj_icon4.png");
				mMenu.setMenuActivity(ConfigData.PACKAGENAME + ".CJRowPasswordModity");
			} else if (i == 3)
			{
				mMenu.setMenuName("基金账户开通");
				mMenu.setPath("cj_hall_icon_openfund.png");
				mMenu.setMenuActivity(ConfigData.PACKAGENAME + ".CJFoundAccountOpen");
			} else if (i == 4)
			{
				mMenu.setMenuName("电子合同签署");
				mMenu.setPath("cj_icon3.png");
				mMenu.setMenuActivity(ConfigData.PACKAGENAME + ".CJElectronicContracts");
			} else if (i == 5)
			{
				mMenu.setMenuName("业务权限设置");
				mMenu.setPath("cj_icon5.png");
				mMenu.setMenuActivity(ConfigData.PACKAGENAME + ".CJCompetenceSettings");
			} else if (i == 6)
			{
				mMenu.setMenuName("隔日委托");
				mMenu.setPath("cj_icon7.png");
				mMenu.setMenuActivity(ConfigData.PACKAGENAME + ".CJConditionListActivity");
			} else if (i == 7)
			{
				mMenu.setMenuName("ETF定投");
				mMenu.setPath("cj_icon8.png");
				mMenu.setMenuActivity(ConfigData.PACKAGENAME + ".CJETFSetActivity");
			}
			lInfos.add(mMenu);
		}
		return lInfos;
	}

	public static List<Menu> getMoreMenus() throws Exception
	{
		Menu mMenuInfo = null;
		// This local list shadows the static lInfos, so getMoreMenus leaves the trading-room list
		// alone.
		List<Menu> lInfos = new ArrayList<Menu>();
		for (int i = 0; i < 4; i++)
		{
			mMenuInfo = new Menu();
			// Only index 0 gets a name, icon and activity. Indices 1 to 3 add Menu objects with
			// nothing set, giving four entries in total.
			if (i == 0)
			{
				mMenuInfo.setMenuName("短信工具");
				mMenuInfo.setPath("cj_fin_icon_financialmanagement.png");
				mMenuInfo.setMenuActivity(ConfigData.PACKAGENAME + ".Customer");
			}
			lInfos.add(mMenuInfo);
		}
		return lInfos;
	}

	public static Menus getTradeMenusFromXml() throws FileNotFoundException, Exception
	{
		Menus lastIMenuInfos = new Menus();
		File file = new File(ConfigData.STORAGE_PATH + ConfigData.TRADEROOMXML);
		// Throws FileNotFoundException when the trading-room file at STORAGE_PATH + TRADEROOMXML
		// is absent. Parsing uses the same xml2Obj call as getMenusFromXml.
		InputStream in = new FileInputStream(file);
		lastIMenuInfos = (Menus) XmlParser.xml2Obj(in, lastIMenuInfos, 1);
		return lastIMenuInfos;
	}
}
