/*
 * Checks the five main tabs and the home screen against a Host whose server is started for each
 * test. The tests cover the tiles each tab shows and where a tile leads, the home header's badge,
 * shopping and logout buttons, the help browser, the banner and the version check. Tests log in,
 * reach the home tab through home(), which waits for its tiles, and poll with host.until for
 * asynchronous results. Several tests first change server rows or static state, such as the
 * company level, sys_version, ConfigData.ISCHECKUPDATE through wifi(), or the icon folder. That
 * change has to come before login, or home loads without it.
 */
package com.eltalor.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.eltalor.platform.buz.dao.DBController;
import com.eltalor.platform.iking.HelpInfo;
import com.eltalor.platform.iking.HelpListReview;
import com.eltalor.platform.iking.IKLogin;
import com.eltalor.platform.iking.InfoListReview;
import com.eltalor.platform.iking.InfoMod;
import com.eltalor.platform.iking.model.ListParam;
import com.eltalor.platform.set.IKClearCache;
import com.eltalor.platform.set.IKSet;
import com.eltalor.platform.util.ConfigData;
import com.eltalor.platform.widget.CJDialog;

/** The main tabs, their tiles from the stand-in's menu rows, the home header, help, banner and update check. */
@RunWith(AppTestRunner.class)
public class TabsTest {
	/**
	 * Only serve() is called here. The one test that needs registered() calls it itself before
	 * logging in.
	 */
	Host host = new Host().serve();

	@After
	public void close() {
		host.close();
	}

	/**
	 * Opens the tab at index 2 and returns it once the contact centre tile is listed, because
	 * tiles arrive after the tab opens. Calling it again switches back to the same tab.
	 */
	Activity home() {
		final Activity home = host.openTab(2);
		host.until("home tiles", () -> Host.texts(home).contains("联系人中心"));
		return home;
	}

	@Test
	public void tabsSwitch() {
		host.login("admin", "123456");
		home();
		Activity po = host.openTab(0);
		host.until("purchasing tiles", () -> Host.texts(po).contains("采购退货"));
		// The message tab is checked only by its class.
		assertTrue(host.openTab(1) instanceof MessageActivity);
		Activity inv = host.openTab(3);
		host.until("inventory tiles", () -> Host.texts(inv).contains("库存盘点"));
		Activity more = host.openTab(4);
		host.until("more tiles", () -> Host.texts(more).containsAll(List.of("我的设置", "修改密码", "同步缓存", "统计报表")));
		// Switching back to home after the other tabs must still show its tiles.
		assertTrue(Host.texts(home()).contains("服务资讯"));
	}

	@Test
	public void tileOpensItsScreenFromALaterPage() {
		host.login("admin", "123456");
		home();
		Activity a = host.openMenu("充值记录"); // 13th tile: page 3 of the home grid
		assertTrue(a instanceof InfoListReview);
		// The tile passes its screen a ListParam in the intent. Its query function number and
		// title must match the menu row.
		ListParam p = (ListParam) a.getIntent().getSerializableExtra("listParam");
		assertEquals(203006, p.getQryFunNo());
		assertEquals("充值记录", p.getTitle());
	}

	@Test
	public void tilesFollowTheUsersRoles() {
		// registered() must run before login. The staff user then sees the inventory and More
		// tiles, but not the role rights tile.
		host.registered();
		host.login("zhangsan", "123456");
		Activity inv = host.openTab(3);
		host.until("inventory tiles", () -> Host.texts(inv).contains("库存盘点"));
		Activity po = host.openTab(0);
		Activity more = host.openTab(4);
		host.until("more tiles", () -> Host.texts(more).contains("在线帮助"));
		assertFalse(Host.texts(more).toString(), Host.texts(more).contains("角色权限"));
		// Tab 0 must show exactly this one text for this user.
		assertEquals(List.of("采购管理"), Host.texts(po));
	}

	@Test
	public void menuRowsNameScreensOfTheApp() {
		Context app = RuntimeEnvironment.getApplication();
		for (Map<String, Object> row : host.server.query("select activity from sys_menu_item")) {
			// A menu row's activity may carry a query after "?", which is dropped here. The rest,
			// prefixed with the package name, must resolve to an activity of the app.
			String c = ConfigData.PACKAGENAME + row.get("activity").toString().split("\\?")[0];
			assertNotNull(c, app.getPackageManager().resolveActivity(new Intent().setClassName(app, c), 0));
		}
	}

	@Test
	public void categoriesLoadOnHomeStart() {
		host.login("admin", "123456");
		Activity home = home();
		// Categories are written to the local database after home starts, so the test polls the
		// query rather than reading it once.
		host.until("categories", () -> DBController.query(home, "select typeName from category where categoryId=1001",
				null).getValue(0, 0).equals("系统公告"));
		host.until("category map", () -> DBController.query(home, "select categoryId from relationship where prodId=1"
				+ " and subtypeId=1", null).getValue(0, 0).equals("1001"));
	}

	/**
	 * Deletes depth-first, because File.delete fails on a non-empty directory. A plain file has no
	 * children and is deleted directly.
	 */
	static void delete(File f) {
		for (File c : f.isDirectory() ? f.listFiles() : new File[0])
			delete(c);
		f.delete();
	}

	@Test
	public void menuIconsUnpackOnFirstStart() throws Exception {
		File dir = new File(ConfigData.STORAGE_PATH);
		// Removing the storage folder makes the app unpack its menu icons again on this start.
		delete(dir);
		host.login("admin", "123456");
		Activity home = home();
		for (Map<String, Object> row : host.server.query("select icon from sys_menu_item"))
			assertTrue(row.toString(), new File(dir, row.get("icon") + ".png").exists());
		// Every menu row's icon must exist as a png, and the zip must not remain afterwards.
		assertFalse(new File(dir, "asclient.zip").exists());
		assertNotNull(((ImageView) home.findViewById(R.id.gallery_image)).getDrawable());
	}

	@Test
	public void headerWelcomeBadgeAndLogout() {
		host.login("admin", "123456");
		Activity home = home();
		assertTrue(Host.texts(home).contains("欢迎“管理员”来到“体验商户”主站"));
		// Waits until user 1 is online before pushing, so the message has a client to reach.
		host.until("bound", () -> host.server.isOnline(1));
		// push returns the new message's id, which the query below looks up.
		int id = host.server.push(2, 1, "到货了");
		// The message must be stored with state 1. The badge must show the sum of state over user
		// 1's messages.
		host.until("unread badge", () -> DBController.query(home, "select state from message where msgId=?",
				new String[] { "" + id }).getValue(0, 0).equals("1") && Host.texts(home.findViewById(R.id.homeMessage))
				.contains(DBController.query(home, "select sum(state) from message where userId=1", null).getValue(0, 0)));
		home.findViewById(R.id.homeMessage).performClick();
		// Finishing the message screen must bring back the tab group.
		host.until(MessageActivity.class).finish();
		host.until(CJMainActivityGroup.class);
		home.findViewById(R.id.homeShopping).performClick();
		// With nothing in the task cart, the shopping button reports that everything was already
		// submitted.
		assertEquals("您的任务车中缓存数据已全部提交到服务器。", ShadowToast.getTextOfLatestToast());
		home.findViewById(R.id.mLogo).performClick();
		host.until(IKLogin.class);
		assertEquals(1, host.stack.size()); // the tabs are gone
	}

	@Test
	public void helpCategoriesSearchAndRead() {
		host.login("admin", "123456");
		home().findViewById(R.id.homeSearch).performClick();
		final HelpListReview help = host.until(HelpListReview.class);
		// a user taps a category once the first page is listed and the loading dialog is gone
		host.until("first page", () -> Host.texts(help).contains("采购") && !ShadowDialog.getLatestDialog().isShowing());
		Host.tap(help, "采购");
		host.until("purchasing help", () -> Host.texts(help).contains("采购退货"));
		assertFalse(Host.texts(help).contains("销售开单"));
		Host.tap(help, "更多");
		host.until("more help", () -> Host.texts(help).contains("修改密码"));
		assertFalse(Host.texts(help).contains("旧版说明"));
		((EditText) help.findViewById(R.id.keyWord)).setText("");
		Host.tap(help, "所有");
		((EditText) help.findViewById(R.id.keyWord)).setText("销售");
		help.findViewById(R.id.find).performClick();
		host.until("found", () -> Host.texts(help).containsAll(List.of("销售开单", "销售对账")));
		Host.tap(help, "销售开单");
		HelpInfo info = host.until(HelpInfo.class);
		assertTrue(Host.texts(info).contains("选择客户和仓库，添加商品，价格按客户级别折扣计算，提交后生成销售单。"));
		Host.tap(info, "联系客服");
		host.until("call", () -> !host.asked.isEmpty());
		// host.asked holds the intents the app asked to start. The support button must ask to dial
		// this number.
		assertEquals("tel:02700000000", host.asked.get(0).intent.getDataString());
	}

	@Test
	public void promoBannerOnlyForLevel0() {
		host.login("admin", "123456");
		Gallery g = (Gallery) home().findViewById(R.id.blackboard_gallery);
		// Clicks the currently selected banner item, as a user's tap would.
		g.performItemClick(g.getSelectedView(), g.getSelectedItemPosition(), 0);
		host.until("browser", () -> !host.asked.isEmpty());
		assertEquals(Intent.ACTION_VIEW, host.asked.get(0).intent.getAction());
		// At level 0 the click must also be recorded in sys_click, exactly once.
		host.until("click reported", () -> host.server.query("select * from sys_click where company_id = '1'").size() == 1);
	}

	@Test
	public void noBannerClickAboveLevel0() {
		// The company level is raised before login, so home loads with level 1.
		host.server.update("update sys_company set company_level = 1 where id = 1");
		host.login("admin", "123456");
		Activity home = home();
		Gallery g = (Gallery) home.findViewById(R.id.blackboard_gallery);
		g.performItemClick(g.getSelectedView(), g.getSelectedItemPosition(), 0);
		// One step gives the app time to react. No intent may follow, and the web view stays
		// hidden.
		host.step();
		assertTrue(host.asked.isEmpty());
		assertEquals(View.GONE, home.findViewById(R.id.webView).getVisibility());
	}

	void wifi() {
		// Makes the active network a connected Wi-Fi one and resets ConfigData.ISCHECKUPDATE to
		// false. Tests can then wait for the flag to turn true as proof that the check ran.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ConfigData.ISCHECKUPDATE = false;
	}

	@Test
	public void noUpdateWhenNoNewerVersion() {
		wifi();
		// A version 1.0 row must not count as newer, so once the check has run no dialog may be
		// showing.
		host.server.update("insert into sys_version(os_type, version) values (2, '1.0')");
		host.login("admin", "123456");
		home();
		host.until("update checked", () -> ConfigData.ISCHECKUPDATE);
		assertTrue(CJDialog.pw == null || !CJDialog.pw.isShowing());
	}

	@Test
	public void newerVersionPromptsAndDownloadsFromTheStandIn() {
		wifi();
		host.server.update("insert into sys_version(os_type, version) values (2, '1.1')");
		// Serves a 4096-byte file at the path the update downloads from.
		host.server.putFile("/esale.apk", new byte[4096]);
		host.login("admin", "123456");
		home();
		host.until("update prompt", () -> CJDialog.pw != null && CJDialog.pw.isShowing()
				&& Host.texts(CJDialog.pw.getContentView()).contains("当前有新的程序版本请更新!"));
		CJDialog.pw.getContentView().findViewById(R.id.btnOK).performClick();
		// the whole file came: the install step checks its signature, which the stand-in's file lacks
		host.toast("下载失败");
		// After the failed install the downloaded file must be gone.
		assertFalse(new File(ConfigData.SDCARD_PATH, "esale.apk").exists());
	}

	@Test
	public void changeOwnPassword() {
		host.login("admin", "123456");
		host.openTab(4);
		final InfoMod form = (InfoMod) host.openMenu("修改密码");
		host.until("form", () -> Host.texts(form).contains("确认新密码"));
		// The three fields in layout order: old password, new password, confirmation.
		List<EditText> edits = Host.all(form.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>());
		Host.type(edits.get(0), "123456");
		Host.type(edits.get(1), "654321");
		Host.type(edits.get(2), "654322");
		Host.tap(form, "保存");
		// The mismatched confirmation is caught first, before the old password is checked against
		// the server.
		host.toast("两次输入的新密码不一致");
		Host.type(edits.get(0), "000000");
		Host.type(edits.get(2), "654321");
		Host.tap(form, "保存");
		host.toast("原密码错误");
		Host.type(edits.get(0), "123456");
		Host.tap(form, "保存");
		// A successful save closes the form, and sys_user then holds the new password.
		host.until("saved", () -> form.isFinishing());
		assertEquals("654321", host.server.query("select password from sys_user where id = 1").get(0).get("password"));
	}

	@Test
	public void moreOwnTiles() {
		host.login("admin", "123456");
		host.openTab(4);
		assertTrue(host.openMenu("我的设置") instanceof IKSet);
		// Finishes the settings screen directly and waits for the main group before the next tile
		// is opened.
		host.top().finish();
		host.until(CJMainActivityGroup.class);
		assertTrue(host.openMenu("同步缓存") instanceof IKClearCache);
	}
}
