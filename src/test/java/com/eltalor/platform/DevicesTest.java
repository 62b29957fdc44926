/*
 * Exercises the Bluetooth printer, the barcode scanner and the camera through Robolectric shadows
 * and the JQ_BT_CTL output stream. Print tests switch on a print setting, submit an order, wait
 * until the printer stream holds bytes, decode them as GBK and check the lines. Scan tests feed
 * CaptureActivity NV21 frames drawn with ZXing: first a blank one, which must not be read, then
 * one with the wanted EAN-13 code. The camera test creates the preview surface itself and checks
 * that a picture file is written.
 */
package com.eltalor.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import com.eltalor.platform.buz.CacheManager;
import com.eltalor.platform.iking.IKCamara;
import com.eltalor.platform.iking.IKDialog;
import com.eltalor.platform.iking.ItemMod;
import com.eltalor.platform.iking.uitl.IConfig;
import com.eltalor.platform.util.ConfigData;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.zh.jqtek.JQ_BT_CTL;

/** The devices: the Bluetooth printer, the barcode scanner and the camera, on their stand-ins. */
@RunWith(AppTestRunner.class)
public class DevicesTest {
	Host host = new Host().serve();

	@After
	public void close() {
		host.close();
	}

	/** What the printer received, as its GBK text. */
	static String printed() throws Exception {
		// The printer gets GBK bytes, so any other charset would garble the Chinese lines.
		return new String(JQ_BT_CTL.OUT.toByteArray(), "GBK");
	}

	/** My settings, print page: turns this print switch on. */
	Activity printSettings(int id) {
		host.login("admin", "123456");
		host.openTab(4);
		final Activity set = host.openMenu("我的设置");
		((com.eltalor.platform.widget.CJSlider) set.findViewById(R.id.competenceSlider)).checkItem(1);
		// Choosing slider item 1 brings up the print page; the wait ends once its sale-print label
		// shows.
		host.until("print page", () -> Host.texts(set).contains("销售单打印"));
		Host.slide(set.findViewById(id), 70);
		return set;
	}

	/** Sells one water. */
	Activity sellWater() {
		final Activity order = host.saleForm("销售开单", "王小明", "门店仓");
		host.addItem(order, "矿泉水550ml");
		// Submits without waiting; callers wait for the print themselves.
		Host.tap(order, "提  交");
		return order;
	}

	@Test
	public void printsSubmittedSale() throws Exception {
		host.back(printSettings(R.id.sale_print_switchview));
		final Activity order = sellWater();
		// The wait ends only when the order screen is back on top and the printer has received
		// bytes.
		host.until("printed", () -> host.top() == order && JQ_BT_CTL.OUT.size() > 0);
		String text = printed();
		String name = host.server.query("select sale_name from om_sale").get(0).get("sale_name").toString();
		for (String line : new String[] { "体验商户", "商品销售单号", name, "名称    数量    单价    金额", "1.矿泉水550ml",
				"        1.0     1.35     1.35", "合计：                    1.35", "客户名称:王小明", "应收金额:1.35",
				"实收金额:1.35", "客户签名:", "谢谢惠顾，欢迎再次光临！" })
			assertTrue(line + " in " + text, text.contains(line));
		// Splitting on the title gives one piece more than its occurrences, so this checks that
		// exactly one copy was printed.
		assertEquals(1, text.split("商品销售单号").length - 1);
		// the picked printer is remembered
		assertEquals("00:11:22:33:44:55", CacheManager.getValue(IConfig.default_blue_teeth_addr));
	}

	@Test
	public void reprintsWhenThePrinterIsNotFound() throws Exception {
		Activity set = printSettings(R.id.po_order_print_switchview);
		// the printer remembered from an earlier day is not around
		CacheManager.setValue(IConfig.default_blue_teeth_addr, "00:11:22:33:44:66");
		host.back(set);
		host.openTab(0);
		final Activity form = host.openMenu("采购进货");
		host.until("form", () -> Host.texts(form).contains("选择商品"));
		host.pick(form, "供应商", "康达饮料");
		host.pick(form, "仓库名称", "门店仓");
		host.addItem(form, "橙汁1L");
		Host.tap(form, "提  交");
		Activity ask = host.until(IKDialog.class);
		// With the remembered device missing, nothing is printed and a dialog offers a reprint.
		assertTrue(Host.texts(ask).contains("没有监测到有效蓝牙设备，请检查设备就绪后，再点击“重打”完成打印。"));
		assertEquals(0, JQ_BT_CTL.OUT.size());
		Host.tap(ask, "重打");
		host.until("printed", () -> host.top() == form && JQ_BT_CTL.OUT.size() > 0);
		String text = printed();
		assertTrue(text, text.contains("商品采购单号") && text.contains("1.橙汁1L") && text.contains("供应商名称:康达饮料"));
		// After the reprint, the address of the printer that was found replaces the remembered
		// one.
		assertEquals("00:11:22:33:44:55", CacheManager.getValue(IConfig.default_blue_teeth_addr));
	}

	@Test
	public void printSettingsChangeThePrint() throws Exception {
		Activity set = printSettings(R.id.sale_print_switchview);
		Host.type(set, "行字符数", "40");
		Host.choose(set, "打印份数", "二份");
		Host.choose(set, "条码", "不打印");
		Host.choose(set, "客户名称", "不打印");
		((EditText) set.findViewById(R.id.company_info)).setText("欢迎光临");
		host.back(set);
		final Activity order = sellWater();
		host.until("printed", () -> host.top() == order && JQ_BT_CTL.OUT.size() > 0);
		String text = printed();
		String name = host.server.query("select sale_name from om_sale").get(0).get("sale_name").toString();
		// two copies, the order number as text, no client line, the new header text, 40 columns
		assertEquals(2, text.split("商品销售单号").length - 1);
		// The order number stands alone on a line once per copy, so two such lines are expected.
		assertEquals(2, text.split("\\n" + name + "\\n").length - 1);
		assertTrue(text, !text.contains("{B") && !text.contains("客户名称") && text.contains("\n欢迎光临\n"));
		// A rule of 40 underscores shows that the line width setting was applied.
		assertTrue(text, text.contains("\n" + "_".repeat(40) + "\n"));
	}

	/** Adds the item from the order form's item list and submits the order. */
	void submit(final Activity form, final String item) {
		host.addItem(form, item);
		Host.tap(form, "提  交");
		// The wait ends when the form is back on top and the printer stream holds bytes.
		host.until("printed", () -> host.top() == form && JQ_BT_CTL.OUT.size() > 0);
	}

	@Test
	public void returnsPrintTheirOwnTitles() throws Exception {
		Activity set = printSettings(R.id.sale_return_print_swichview);
		Host.slide(set.findViewById(R.id.po_return_print_switchview), 70);
		host.back(set);
		final Activity back = host.saleForm("销售退货", "李华", "主仓库");
		submit(back, "橙汁1L");
		String text = printed();
		assertTrue(text, text.contains("商品退货单号") && text.contains("1.橙汁1L") && text.contains("客户名称:李华")
				&& text.contains("退货时间"));
		host.back(back);
		// The stream is cleared so the purchase return's print is checked on its own.
		JQ_BT_CTL.OUT.reset();
		host.openTab(0);
		final Activity po = host.openMenu("采购退货");
		host.until("form", () -> Host.texts(po).contains("选择商品"));
		host.pick(po, "供应商", "优洁日化");
		submit(po, "牙膏120g");
		text = printed();
		assertTrue(text, text.contains("商品退购单号") && text.contains("1.牙膏120g") && text.contains("供应商名称:优洁日化")
				&& text.contains("退购时间"));
	}

	/** The device: creates the screen's surface, as the window does when it shows. */
	static void surface(Activity a, int id) {
		// Robolectric's SurfaceView has no real surface, so the fake holder's callbacks are run
		// directly and a 480 by 640 change is then emitted.
		ShadowSurfaceView.FakeSurfaceHolder h = ((ShadowSurfaceView) Shadow.extract(a.findViewById(id))).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : h.getCallbacks())
			c.surfaceCreated(h);
		h.emitSurfaceChanged(PixelFormat.RGB_565, 480, 640);
	}

	/** A preview frame (NV21) of the camera's size that shows this EAN-13 code, or a white wall when null. */
	static byte[] frame(Camera camera, String code) throws Exception {
		Camera.Size s = camera.getParameters().getPreviewSize();
		// NV21 holds a full-size luma plane followed by an interleaved chroma plane half that
		// size, so a 640 by 480 frame needs 460800 bytes.
		byte[] yuv = new byte[s.width * s.height * 3 / 2];
		// 128 is neutral chroma, which keeps the picture grey; the loop below then writes only the
		// luma plane.
		java.util.Arrays.fill(yuv, (byte) 128);
		BitMatrix m = code == null ? null : new MultiFormatWriter().encode(code, BarcodeFormat.EAN_13, s.width, s.height);
		for (int y = 0; y < s.height; y++)
			for (int x = 0; x < s.width; x++)
				yuv[y * s.width + x] = m != null && m.get(x, y) ? 0 : (byte) 255;
		return yuv;
	}

	/** The camera shows the scanner a white wall, then this code; the scanner returns to the screen that asked. */
	void scan(String code) throws Exception {
		final CaptureActivity capture = host.until(CaptureActivity.class);
		surface(capture, R.id.preview_view);
		ShadowCamera camera = Shadow.extract(capture.camera);
		// A blank frame and five steps must leave the scanner open, so a frame without a code is
		// not taken for a read.
		camera.invokePreviewCallback(frame(capture.camera, null));
		for (int i = 0; i < 5; i++)
			host.step();
		assertTrue("nothing read yet", host.top() == capture);
		camera.invokePreviewCallback(frame(capture.camera, code));
		// The scanner leaving the top marks the code as decoded.
		host.until("scanned", () -> host.top() != capture);
	}

	@Test
	public void scanAddsItemToOrder() throws Exception {
		host.login("admin", "123456");
		final Activity order = host.saleForm("销售开单", "王小明", "门店仓");
		Host.tap(order, "扫  码");
		scan("6901000000035");
		// A code this warehouse does not stock gives a toast and no line; the second code adds the
		// matching item.
		host.toast("门店仓库存中没有找到对应的商品。");
		Host.tap(order, "扫  码");
		scan("6901000000028");
		host.until("line", () -> Host.texts(order).contains("可乐330ml"));
		assertTrue(Host.texts(order).toString(), Host.texts(order).contains("总计金额2.5  折扣：0.5  数量：1.0"));
	}

	@Test
	public void scannedCodesInStockTakeAndPurchase() throws Exception {
		host.login("admin", "123456");
		host.openTab(3);
		final Activity take = host.openMenu("库存盘点");
		host.until("form", () -> Host.texts(take).contains("仓库名称"));
		host.pick(take, "仓库名称", "主仓库");
		Host.tap(take, "扫描");
		scan("6901000000028");
		host.until("stock of the cola", () -> Host.texts(take).toString().contains("商 品 名 称：可乐330ml"));
		assertTrue(Host.texts(take).toString().contains("账面正常数量：150.0瓶"));
		host.back(take);
		// Leaving the stock take asks for confirmation, which is answered with OK.
		Host.tap(host.until(IKDialog.class), "确  定");
		host.openTab(0);
		final Activity po = host.openMenu("采购进货");
		host.until("form", () -> Host.texts(po).contains("选择商品"));
		host.pick(po, "供应商", "康达饮料");
		host.pick(po, "仓库名称", "门店仓");
		Host.tap(po, "扫  码");
		scan("6901000000035");
		host.until("line", () -> Host.texts(po).contains("橙汁1L"));
	}

	@Test
	public void scannedCodeFillsTheItemForm() throws Exception {
			host.login("admin", "123456");
		host.openTab(3);
		final ItemMod item = (ItemMod) host.openMenu("商品录入");
		host.shows(item, "请选择类别");
		Host.type(item, "商品名称", "挂面");
		host.pick(item, "类别", "粮油");
		host.keys(item, "售价", "6", ".", "8", "确定");
		// The get-code button is clicked directly to open the scanner.
		item.findViewById(R.id.getcode).performClick();
		scan("6904000000036");
		host.shows(item, "6904000000036");
		host.press(item, "保存");
		host.until("saved", () -> host.top() != item);
		// The scanned code reaches the database through the item form's save.
		assertEquals("6904000000036", host.server.query("select code from inv_item where item_name = '挂面'").get(0).get("code"));
	}

	@Test
	public void takesItemPhoto() throws Exception {
		host.login("admin", "123456");
		host.openTab(3);
		final ItemMod item = (ItemMod) host.openMenu("商品录入");
		final Gallery g = (Gallery) item.findViewById(R.id.gallery);
		host.until("gallery", () -> g.getChildCount() > 0);
		// long press on the picture, then "add a picture" in its menu
		g.showContextMenuForChild(g.getChildAt(0));
		// After a step, the context menu is found as the newest dialog's ListView and its
		// add-picture row is clicked.
		host.step();
		ListView menu = Host.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		for (int i = 0; i < menu.getChildCount(); i++)
			if (Host.texts(menu.getChildAt(i)).contains("增加图片"))
				menu.performItemClick(menu.getChildAt(i), i, i);
		IKCamara cam = host.until(IKCamara.class);
		// The preview surface is created before the capture button is tapped.
		surface(cam, R.id.surface_camera);
		Host.tap(cam, "拍照");
		// The shot should be saved as b.jpg under the configured SD card path, and the
		// captured-picture view should be visible.
		assertTrue(new File(ConfigData.SDCARD_PATH + "b.jpg").exists());
		assertEquals(View.VISIBLE, cam.findViewById(R.id.pictrue_capture).getVisibility());
		host.back(cam);
		assertEquals(2, g.getAdapter().getCount());
	}
}
