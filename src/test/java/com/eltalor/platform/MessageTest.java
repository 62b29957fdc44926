/*
 * Drives the message centre as admin. This covers conversation and notice rows with unread counts,
 * and the chat screen for text, emoticons, photos and locations. It also covers deleting selected
 * or all entries, and notice details with comments, likes and replies. Other users' messages come
 * from host.server.push or a raw server call, and the test polls the screen with host.until until
 * they show. List rows are found by their visible text through rowOf, and pictures are judged by
 * one pixel compared with known colours. Sent messages are checked in the server's sys_message
 * table, whose keytype the tests expect to be 1 for text, 2 for a location and 3 for a photo.
 */
package com.eltalor.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** Message centre, chat with photos and locations, notices with comments, against the server stand-in. */
@RunWith(AppTestRunner.class)
public class MessageTest {
	/**
	 * PHOTO fills the test photo, and MAP is the colour a loaded map picture must have. pixel()
	 * returns 0 for a missing picture, so neither constant can match by accident.
	 */
	static final int PHOTO = 0xFF3366CC, MAP = 0xFFC8DDB5;
	static final String WELCOME = "欢迎使用，消息中心可查看公告和会话。";
	Host host = new Host().serve();

	@After
	public void close() {
		host.close();
	}

	@Test
	public void centreShowsConversationsAndNoticesWithUnreadCounts() {
		final Activity centre = centre();
		// Two pushes from user 2 to admin, user 1; the row shows the unread count 2 and the newest
		// text.
		host.server.push(2, 1, "你好");
		host.server.push(2, 1, "在吗");
		host.until("two unread from 张三", () -> row(centre, "张三").contains("2") && row(centre, "张三").contains("在吗"));
		open(centre, "张三");
		MessageDetail chat = host.until(MessageDetail.class);
		assertTrue(Host.texts(chat).containsAll(List.of("张三", "你好", "在吗")));
		chat.findViewById(R.id.messageBack).performClick();
		// Reading the chat clears its count, while the notice row keeps 1 for the welcome notice.
		host.until("the chat read", () -> host.top() instanceof CJMainActivityGroup && !row(centre, "张三").contains("2"));
		assertTrue(row(centre, "系统公告").contains("1"));
		assertFalse(Host.texts(centre).contains("系统"));
	}

	@Test
	public void chatSendsTextWithEmoticons() {
		final MessageDetail chat = chat();
		chat.findViewById(R.id.bq).performClick();
		host.until("faces", () -> Host.find(chat.findViewById(R.id.face_layout), GridView.class) != null);
		// Item 0 of the face grid writes the token [f000] into the input, ahead of the typed
		// words.
		Host.find(chat.findViewById(R.id.face_layout), GridView.class).performItemClick(null, 0, 0);
		((EditText) chat.findViewById(R.id.et_sendmessage)).append("好的");
		chat.findViewById(R.id.iv_sending).performClick();
		// Both the screen and the server's row must show the message; sent() lists newest first.
		host.until("sent", () -> Host.texts(chat).contains("[f000]好的") && !sent().isEmpty());
		Map<String, Object> m = sent().get(0);
		assertEquals("[f000]好的", m.get("brief"));
		assertEquals("2", m.get("to_user_id"));
		assertEquals("1", m.get("keytype"));
	}

	@Test
	public void chatShowsPushAtOnceAndSendsNoEmptyMessage() {
		final MessageDetail chat = chat();
		host.server.push(2, 1, "还在吗");
		host.until("the push shown", () -> Host.texts(chat).contains("还在吗"));
		// Sending with an empty input only shows a toast after a step, and no row reaches the
		// server.
		chat.findViewById(R.id.iv_sending).performClick();
		host.step();
		assertEquals("消息不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(sent().isEmpty());
	}

	@Test
	public void chatSendsAndShowsPhotos() throws Exception {
		final MessageDetail chat = chat();
		chat.findViewById(R.id.more).performClick();
		chat.findViewById(R.id.photon).performClick();
		host.step();
		// The camera intent the chat started is recorded in host.asked. The photo must be written
		// to its output URI before the result is answered.
		Uri out = host.asked.get(0).intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap b = Bitmap.createBitmap(480, 300, Bitmap.Config.ARGB_8888);
		b.eraseColor(PHOTO);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, png);
		byte[] photo = png.toByteArray();
		Files.write(new File(out.getPath()).toPath(), photo);
		host.answer("android.media.action.IMAGE_CAPTURE", Activity.RESULT_OK, null);
		host.until("uploaded and sent", () -> !sent().isEmpty());
		String url = (String) sent().get(0).get("brief");
		assertEquals("3", sent().get(0).get("keytype"));
		// The sent brief is the upload's URL, and the server's file at that path matches the photo
		// byte for byte.
		assertArrayEquals(photo, host.server.getFile(Uri.parse(url).getPath()));
		host.until("my photo shown", () -> shown(chat, R.id.right_cjstatic_img, PHOTO));
		// a photo from 张三: downloaded on a tap, then a tap views it
		String his = host.server.putFile("/p.png", photo);
		// A server call with these parameters delivers a photo message from user 2 that points at
		// the stored file.
		host.server.call("181100", "i_src", "2", "i_client_id", "1", "i_type", "2", "i_keytype", "3", "i_abstract", his,
				"i_create_person", "张三");
		host.until("his photo", () -> visible(chat, R.id.left_cjstatic_img) != null);
		visible(chat, R.id.left_cjstatic_img).performClick();
		host.until("his photo shown", () -> shown(chat, R.id.left_cjstatic_img, PHOTO));
		visible(chat, R.id.left_cjstatic_img).performClick();
		host.step();
		Intent view = host.asked.get(host.asked.size() - 1).intent;
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/*", view.getType());
	}

	@Test
	public void chatSendsMyLocationAndShowsItsMap() {
		final MessageDetail chat = chat();
		chat.findViewById(R.id.more).performClick();
		chat.findViewById(R.id.position).performClick();
		// With no location, the first tap is expected to give this toast. After a GPS fix, the
		// same tap opens the map screen with the point as (longitude,latitude).
		host.toast("无法获取当前位置");
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(116.397);
		here.setLatitude(39.909);
		shadowOf((LocationManager) host.app.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(here);
		chat.findViewById(R.id.position).performClick();
		MyMapActivity map = host.until(MyMapActivity.class);
		assertTrue(Host.texts(map).contains("(116.397,39.909)"));
		map.findViewById(R.id.send).performClick();
		host.until("sent", () -> !sent().isEmpty());
		assertEquals("(116.397,39.909)", sent().get(0).get("brief"));
		assertEquals("2", sent().get(0).get("keytype"));
		// The chat shows the sent location as a map picture, and tapping it opens the map screen
		// again on the same point.
		host.until("the map shown", () -> host.top() == chat && shown(chat, R.id.right_cjstaticmap, MAP));
		visible(chat, R.id.right_cjstaticmap).performClick();
		final MyMapActivity shared = host.until(MyMapActivity.class);
		assertTrue(Host.texts(shared).contains("(116.397,39.909)"));
		host.until("its map", () -> pixel((ImageView) shared.findViewById(R.id.bmapsView)) == MAP);
	}

	@Test
	public void chatDeletesSelectedThenAll() {
		final MessageDetail chat = chat();
		host.server.push(2, 1, "第二条");
		host.until("two", () -> Host.texts(chat).contains("第二条"));
		chat.findViewById(R.id.eidtMessage).performClick();
		ListView list = (ListView) chat.findViewById(R.id.guwen_listview);
		// In edit mode, tapping row 0 selects it. iv_sel deletes the selected rows and iv_del
		// deletes all of them, each after the popup's OK.
		list.getChildAt(0).performClick();
		chat.findViewById(R.id.iv_sel).performClick();
		confirm();
		host.until("one left", () -> !Host.texts(chat).contains("你好") && Host.texts(chat).contains("第二条"));
		chat.findViewById(R.id.eidtMessage).performClick();
		chat.findViewById(R.id.iv_del).performClick();
		confirm();
		host.until("none left", () -> !Host.texts(chat).contains("第二条"));
		// Deleting in the chat leaves the server's rows: both chat messages are still there.
		assertEquals(2, host.server.query("select * from sys_message where msg_type = '2'").size());
	}

	@Test
	public void noticesMarkReadDeleteSelectedAndClear() {
		final Activity centre = centre();
		// Adds a second notice, so the notices row counts 2 unread.
		host.server.call("181100", "i_src", "0", "i_client_id", "1", "i_type", "1", "i_subtype", "1", "i_title", "盘点通知",
				"i_abstract", "周五盘点", "i_create_person", "系统");
		host.until("two notices", () -> row(centre, "系统公告").contains("2"));
		open(centre, "系统公告");
		Activity list = host.until(CJMessageInformation.class);
		host.until("listed", () -> Host.texts(list).containsAll(List.of("今天", "周五盘点")));
		click(list, "周五盘点");
		Activity detail = host.until(CJMessageInformationDetail.class);
		// The detail shows the title and the body, indented by five spaces.
		assertTrue(Host.texts(detail).containsAll(List.of("盘点通知", "     周五盘点")));
		detail.findViewById(R.id.head_back).performClick();
		final Activity again = host.until(CJMessageInformation.class);
		// The opened notice loses its unread dot, while the welcome notice keeps it.
		host.until("read", () -> dot(again, "周五盘点") == View.INVISIBLE && dot(again, WELCOME) == View.VISIBLE);
		again.findViewById(R.id.head_editIcon).performClick();
		// A step after entering edit mode lets each row show its select box.
		host.step();
		rowOf(again, "周五盘点").findViewById(R.id.iv_select).performClick();
		again.findViewById(R.id.iv_sel).performClick();
		confirm();
		host.until("one left", () -> !Host.texts(again).contains("周五盘点") && Host.texts(again).contains(WELCOME));
		again.findViewById(R.id.head_editIcon).performClick();
		again.findViewById(R.id.iv_del).performClick();
		confirm();
		host.until("none left", () -> !Host.texts(again).contains(WELCOME));
	}

	@Test
	public void noticeTakesCommentsRepliesAndLikes() {
		Activity centre = centre();
		open(centre, "系统公告");
		Activity list = host.until(CJMessageInformation.class);
		host.until("listed", () -> Host.texts(list).contains(WELCOME));
		click(list, WELCOME);
		final Activity detail = host.until(CJMessageInformationDetail.class);
		// The comment count shows 0 before the first comment and 1 after it.
		host.until("no comments", () -> Host.texts(detail).contains("0"));
		((EditText) detail.findViewById(R.id.et_sendmessage)).setText("很好");
		detail.findViewById(R.id.iv_sending).performClick();
		host.until("one comment", () -> Host.texts(detail).contains("1"));
		Map<String, Object> c = host.server.query("select * from sys_message where msg_type = '100'").get(0);
		// The comment is stored with msg_type 100, reserve1 1 and the typed text as brief.
		assertEquals("1", c.get("reserve1"));
		assertEquals("很好", c.get("brief"));
		detail.findViewById(R.id.pinglunRelative).performClick();
		final Activity comments = host.until(CJMessageComment.class);
		host.until("listed", () -> Host.texts(comments).containsAll(List.of("管理员", "0顶", "          很好")));
		ListView lv = (ListView) comments.findViewById(R.id.cjCommentList);
		// The long-click listener is called directly on row 0, which opens a popup with like and
		// reply.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
		View tip = popup();
		assertTrue(shadowOf(host.app).getLatestPopupWindow().getHeight() > 0);
		tip.findViewById(R.id.imgDing).performClick();
		// A like raises the row's count to 1 and adds a msg_like row for admin.
		host.until("liked", () -> Host.texts(comments).contains("1顶"));
		assertEquals(1, host.server.query("select * from msg_like where msg_id = ? and user_id = 1", c.get("id")).size());
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
		popup().findViewById(R.id.imgHuifu).performClick();
		host.step();
		EditText reply = (EditText) comments.findViewById(R.id.et_sendmessage);
		// Reply focuses the shared input; the sent reply is then listed with the same ten-space
		// indent as comments.
		assertTrue(reply.hasFocus());
		reply.setText("同意");
		comments.findViewById(R.id.iv_sending).performClick();
		host.until("the reply listed", () -> Host.texts(comments).contains("          同意"));
	}

	/** Logs in as admin and opens the messages tab; the re-push after login brings the welcome notice. */
	Activity centre() {
		host.login("admin", "123456");
		final Activity centre = host.openTab(1);
		host.until("the welcome notice", () -> row(centre, "系统公告").contains("1"));
		return centre;
	}

	/** 张三 writes to admin, who opens the chat from the message centre. */
	MessageDetail chat() {
		final Activity centre = centre();
		host.server.push(2, 1, "你好");
		host.until("张三", () -> row(centre, "张三").contains("你好"));
		open(centre, "张三");
		final MessageDetail chat = host.until(MessageDetail.class);
		host.until("his message", () -> Host.texts(chat).contains("你好"));
		return chat;
	}

	/** Chat messages admin sent, newest first. */
	List<Map<String, Object>> sent() {
		return host.server.query("select * from sys_message where src_user_id = '1' and msg_type = '2' order by id desc");
	}

	/**
	 * Scans only the children the first ListView has laid out and returns the first whose texts
	 * include this text, or null.
	 */
	static View rowOf(Activity a, String text) {
		ListView lv = Host.find(a.getWindow().getDecorView(), ListView.class);
		for (int i = 0; lv != null && i < lv.getChildCount(); i++)
			if (Host.texts(lv.getChildAt(i)).contains(text))
				return lv.getChildAt(i);
		return null;
	}

	static List<String> row(Activity a, String text) {
		View v = rowOf(a, text);
		// Returning an empty list instead of null keeps polling conditions from throwing before
		// the row appears.
		return v == null ? new ArrayList<String>() : Host.texts(v);
	}

	static void open(Activity a, String text) {
		ListView lv = Host.find(a.getWindow().getDecorView(), ListView.class);
		View v = rowOf(a, text);
		// Goes through the list's item click, as a tap on a row would; the row must already be
		// laid out.
		lv.performItemClick(v, lv.getPositionForView(v), 0);
	}

	static void click(Activity a, String text) {
		rowOf(a, text).performClick();
	}

	static int dot(Activity a, String text) {
		// Returns the visibility of the unread dot in the row with this text.
		return rowOf(a, text).findViewById(R.id.circle_img).getVisibility();
	}

	/** The first shown view of this id in the chat, or null. */
	static View visible(Activity chat, int id) {
		ListView lv = (ListView) chat.findViewById(R.id.guwen_listview);
		for (int i = 0; i < lv.getChildCount(); i++) {
			View v = lv.getChildAt(i).findViewById(id);
			// A view counts only if both it and its grandparent are visible; the first such row
			// wins.
			if (v.getVisibility() == View.VISIBLE && ((View) v.getParent().getParent()).getVisibility() == View.VISIBLE)
				return v;
		}
		return null;
	}

	/** Whether a shown picture (photo or map) of this id holds the image of this colour from the stand-in. */
	static boolean shown(Activity chat, int id, int color) {
		View v = visible(chat, id);
		// The picture sits in a static_map child of the found view.
		return v != null && pixel((ImageView) v.findViewById(R.id.static_map)) == color;
	}

	static int pixel(ImageView img) {
		// Reads pixel (1,1) of a bitmap drawable; any other drawable, or none, gives 0.
		return img.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) img.getDrawable()).getBitmap().getPixel(1, 1) : 0;
	}

	View popup() {
		// One step lets the popup show before its content view is read.
		host.step();
		return shadowOf(host.app).getLatestPopupWindow().getContentView();
	}

	void confirm() {
		// Taps OK in the latest popup, then steps so the deletion takes effect.
		popup().findViewById(R.id.btnOK).performClick();
		host.step();
	}
}
