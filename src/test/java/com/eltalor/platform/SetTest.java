package com.eltalor.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import com.eltalor.platform.buz.CacheManager;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.set.IKSet;
import com.eltalor.platform.widget.CJSlider;

/** Service feed, my settings, merchant profile, reports and roles. */
@RunWith(AppTestRunner.class)
public class SetTest {
	Host host = new Host().serve();

	@After
	public void close() {
		host.close();
	}

	/** Waits for the text on the screen on top, then taps it. */
	void pick(final String text) {
		host.until(text, () -> Host.texts(host.top()).contains(text));
		Host.tap(host.top(), text);
	}

	/** The row (of a form or list) that shows this label. */
	static View row(Activity a, String label) {
		for (View v : Host.all(a.getWindow().getDecorView(), View.class, new ArrayList<View>()))
			if (v.getParent() instanceof com.eltalor.platform.widget.CJRow && v.isShown() && Host.texts(v).contains(label))
				return v;
		throw new AssertionError("no row " + label + " in " + Host.texts(a));
	}

	static void type(Activity a, String label, String value) {
		EditText e = Host.find(row(a, label), EditText.class);
		e.requestFocus();
		e.setText(value);
	}

	static void choose(Activity a, String label, String option) {
		for (RadioButton b : Host.all(row(a, label), RadioButton.class, new ArrayList<RadioButton>()))
			if (b.getText().toString().equals(option))
				b.performClick();
	}

	/** My settings on this slider page. */
	Activity settings(String user, final int page, final String shown) {
		host.login(user, "123456");
		host.openTab(4);
		final Activity set = host.openMenu("我的设置");
		((CJSlider) set.findViewById(R.id.competenceSlider)).checkItem(page);
		host.until(shown, () -> Host.texts(set).contains(shown));
		return set;
	}

	static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void serviceFeedOpensArticle() {
		host.login("admin", "123456");
		host.openTab(2);
		Activity feed = host.openMenu("服务资讯");
		host.until("feed", () -> Host.texts(feed).containsAll(java.util.Arrays.asList("视点", "之前", "股指点睛:主力合约重回升水状态")));
		pick("股指点睛:主力合约重回升水状态");
		Activity article = host.until(CJInfoDetailActivity.class);
		assertTrue(Host.texts(article).containsAll(java.util.Arrays.asList("公司机构", "2012-12-28 09:05:58")));
	}

	@Test
	public void baseSettingsAreStoredLocally() {
		Activity set = settings("admin", 0, "在线页数");
		type(set, "在线页数", "20");
		choose(set, "自动登录", "是");
		back(set);
		ARResponse saved = IKSet.getBaseSetResponse();
		assertEquals("20", saved.getValue(0, "b_online_page_num"));
		assertEquals("1", saved.getValue(0, "b_auto_login"));
		assertEquals("0", saved.getValue(0, "b_offline"));
	}

	@Test
	public void printSwitchesAndFieldsAreStored() {
		Activity set = settings("admin", 1, "采购单打印");
		View sw = set.findViewById(R.id.po_order_print_switchview);
		long t = SystemClock.uptimeMillis();
		sw.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 70, 18, 0));
		sw.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 70, 18, 0));
		assertEquals("1", CacheManager.getValue("switch_po_order"));
		assertEquals("0", CacheManager.getValue("switch_sale_order").equals("1") ? "1" : "0");
		choose(set, "条码", "不打印");
		((EditText) set.findViewById(R.id.company_info)).setText("欢迎光临");
		back(set);
		assertEquals("1", IKSet.getBaseSetResponse().getValue(0, "p_code_bar"));
		assertEquals("0", IKSet.getBaseSetResponse().getValue(0, "p_client_name"));
		assertEquals("欢迎光临", CacheManager.getValue("i_print_info"));
	}

	@Test
	public void merchantProfileIsEditedByAdmin() {
		Activity set = settings("admin", 3, "体验商户");
		assertTrue(Host.texts(set).contains("2099-12-31"));
		type(set, "联系人", "王经理");
		Host.tap(set, "保存");
		host.until("saved", () -> "商户信息保存成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("王经理", host.server.query("select contact from sys_company where id = 1").get(0).get("contact"));
	}

	@Test
	public void notesAndAboutPages() {
		Activity set = settings("admin", 2, "充值说明");
		assertTrue(Host.texts(set).toString().contains("套餐标准"));
		((CJSlider) set.findViewById(R.id.competenceSlider)).checkItem(4);
		host.until("about", () -> Host.texts(set).toString().contains("客服电话"));
	}
}
