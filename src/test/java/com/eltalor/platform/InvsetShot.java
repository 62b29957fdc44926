package com.eltalor.platform;

import java.io.FileOutputStream;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.View.MeasureSpec;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import com.eltalor.platform.buz.CacheManager;
import com.eltalor.platform.widget.CJSlider;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InvsetShot {
	Host host = new Host().serve();

	static void shot(Activity a, String name) throws Exception {
		View d = a.getWindow().getDecorView();
		d.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		d.layout(0, 0, 480, 800);
		Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		d.draw(new Canvas(bmp));
		FileOutputStream o = new FileOutputStream("/tmp/invset/" + name + ".png");
		bmp.compress(Bitmap.CompressFormat.PNG, 100, o);
		o.close();
	}

	void pick(final String text) {
		host.until(text, () -> Host.texts(host.top()).contains(text));
		Host.tap(host.top(), text);
	}

	@Test
	public void shots() throws Exception {
		CacheManager.setValue("regist_company_id", "1");
		CacheManager.setValue("switch_sale_order", "1");
		host.login("admin", "123456");
		host.openTab(3);
		Activity form = host.openMenu("库存盘点");
		pick("仓库名称");
		pick("主仓库");
		host.until("f", () -> host.top() == form);
		pick("选择商品");
		host.until(com.eltalor.platform.inv.IKInvItemsInfo.class);
		host.until("items", () -> Host.texts(host.top()).contains("可乐330ml"));
		shot(host.top(), "items");
		pick("可乐330ml");
		host.until("f", () -> host.top() == form && Host.texts(form).toString().contains("账面"));
		shot(form, "check");
		System.out.println("DBG " + Host.texts(form));
		for (android.widget.Button b : Host.all(form.getWindow().getDecorView(), android.widget.Button.class, new java.util.ArrayList<android.widget.Button>()))
			System.out.println("DBG btn [" + b.getText() + "] " + b.isShown() + " " + b.getWidth() + "x" + b.getHeight() + " " + Integer.toHexString(b.getCurrentTextColor()));
		if (true) return;
		form.finish();
		host.until(CJMainActivityGroup.class);
		host.openTab(2);
		Activity sv = host.openMenu("服务资讯");
		host.until("feed", () -> Host.texts(sv).contains("之前"));
		shot(sv, "sv");
		pick("股指点睛:主力合约重回升水状态");
		shot(host.until(CJInfoDetailActivity.class), "article");
		host.top().finish(); host.step(); sv.finish();
		host.until(CJMainActivityGroup.class);
		host.openTab(4);
		Activity set = host.openMenu("我的设置");
		host.until("set", () -> Host.texts(set).contains("在线页数"));
		shot(set, "set0");
		((CJSlider) set.findViewById(R.id.competenceSlider)).checkItem(1);
		host.until("p", () -> Host.texts(set).contains("采购单打印"));
		shot(set, "set1");
		((CJSlider) set.findViewById(R.id.competenceSlider)).checkItem(3);
		host.until("p", () -> Host.texts(set).contains("体验商户"));
		shot(set, "set3");
		((CJSlider) set.findViewById(R.id.competenceSlider)).checkItem(4);
		host.until("p", () -> Host.texts(set).toString().contains("客服电话"));
		shot(set, "set4");
		set.finish();
		host.until(CJMainActivityGroup.class);
		Activity rpt = host.openMenu("统计报表");
		host.until("totals", () -> rpt.findViewById(R.id.total_layout).isShown());
		shot(rpt, "rpt");
		pick("20240515");
		host.until("d", () -> Host.texts(host.top()).contains("2024051502001"));
		shot(host.top(), "rptd");
		host.top().finish(); host.step(); rpt.finish();
		host.until(CJMainActivityGroup.class);
		Activity role = host.openMenu("角色权限");
		pick("销售员");
		host.step(); host.step();
		shot(role, "role");
	}
}
