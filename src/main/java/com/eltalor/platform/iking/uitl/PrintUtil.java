/*
 * Builds printer command buffers for four receipt types (sale order, sale return, purchase order
 * and purchase return) and sends each one to jqPrinter in a single bt_write call. It also supplies
 * the settings table and the stored settings that switch receipt sections on and off. Each print
 * method reads the document number and totals from row 0 of mainResponse and walks every row of
 * detailResponse for the item table. It checks the p_ flags in the settings response, shaped like
 * the one getPrintResponse returns, where "0" means a section is shown. All four methods share one
 * layout and the static column positions.
 */
package com.eltalor.platform.iking.uitl;

import android.content.Context;

import com.eltalor.platform.buz.CacheManager;
import com.eltalor.platform.buz.dic.impl.Field;
import com.eltalor.platform.buz.dic.impl.Table;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.conn.ARResponseTool;
import com.eltalor.platform.iking.buz.BZFunction;
import com.eltalor.platform.util.StringUtil;
import com.zh.jqtek.JQ_BT_CTL;
import com.zh.jqtek.JQ_ESC_CMD;
import com.zh.jqtek.JQ_ESC_METHOD;
import com.zh.jqtek.JQ_TYPE;

import java.util.ArrayList;
import java.util.Date;

/**
 * Every member is static, and the position fields below are shared by all four print methods, so
 * changing one moves that column on every receipt type.
 */
public class PrintUtil {

	/**
	 * Column x-positions passed as the first position argument of JQ_ESC_METHOD.pos_set, both for
	 * the header captions and for each detail row, so captions and values line up. For example,
	 * quantities go at 80, prices at 160 and amounts at 260.
	 */
	private static int item_name_pos = 0;
	private static int quantity_pos = 80;
	private static int price_pos = 160;
	private static int money_pos = 260;
	/**
	 * Passed as the second pos_set argument for the header and detail columns. The total line
	 * passes a literal 0 instead, which gives the same result only while this field stays 0.
	 */
	private static int cell_width_space = 0;// 单元格间隔
	private static int cell_height_space = 26;// 单行高度

	/***
	 * 打印销售定单
	 * 
	 * @param context
	 * @param jqPrinter
	 * @param mainTable
	 * @param mainResponse
	 * @param detailTable
	 * @param detailResponse
	 * @param response
	 */
	public static void printSaleOrder(Context context, JQ_BT_CTL jqPrinter,
			Table mainTable, ARResponse mainResponse, Table detailTable,
			ARResponse detailResponse, ARResponse response) {
		// Every step below only appends to the EscCmd buffer, and bt_write at the end is the last
		// statement in the try block, so any exception thrown earlier means nothing is sent to the
		// printer and the error only reaches the stack trace.
		try {
			// A new command buffer is made for each call, so no formatting carries over between
			// receipts. The printer-init command goes first so that the alignment and size
			// settings after it are not reset.
			JQ_ESC_CMD EscCmd = new JQ_ESC_CMD();

			// =========================== 打印消息======================
			// 需要打印的内容
			EscCmd.esc_init_printer(); // 打印机初始化
			JQ_ESC_METHOD.pos_set(EscCmd, 16, 0); // 设置起始位置

			// 公司名称
			EscCmd.esc_align_set(JQ_TYPE.MODE_ALIGN.ALIGN_CENTER); // 中间对齐
			// Double height is turned on only for the company name from CacheManager and switched
			// back to normal right after it, so the rest of the receipt prints at normal size.
			EscCmd.esc_char_enlarge(JQ_TYPE.MODE_ENLARGE.HEIGHT_DOUBLE); // 倍高
			EscCmd.esc_text_print(CacheManager.getValue("i_company_name")); // 打印内容
			EscCmd.esc_char_enlarge(JQ_TYPE.MODE_ENLARGE.NORMAL); // 正常字体
			EscCmd.esc_paper_feed(false, (byte) 0); // 不走纸

			// 用来规范实线啊之类的坐标位置
			JQ_TYPE.LINE_POINT[] Line = new JQ_TYPE.LINE_POINT[1];
			// This single segment from 0 to 576 is reused for every separator on the receipt.
			// esc_drawline is called with it three times in a row here, once before the total and
			// four times before the footer.
			Line[0] = new JQ_TYPE.LINE_POINT();
			Line[0].mmStartPoint = 0; // 起点
			Line[0].mmEndPoint = 576; // 终点
			for (int i = 0; i < 3; i++) {
				EscCmd.esc_drawline(Line);
			}

			// 单号
			EscCmd.esc_enter();
			EscCmd.esc_align_set(JQ_TYPE.MODE_ALIGN.ALIGN_CENTER); // 中间对齐
			EscCmd.esc_char_bold(true); // 打开黑体
			EscCmd.esc_text_print("商品销售单号"); // 打印内容
			EscCmd.esc_enter(); // 进入下一行

			// The settings flags are strings. Only the exact value "0" selects the CODE128
			// barcode; any other value, or null, sends the document number to the else branch,
			// where it prints as plain bold text.
			if ("0".equals(response.getValue(0, "p_code_bar"))) {
				EscCmd.esc_barcode_char_pos((byte) 0x02);
				EscCmd.esc_barcode_height((byte) 80);
				// The barcode content is the document number from row 0 of the header response,
				// with a fixed bar height and character position set just before it.
				EscCmd.esc_barcode_1d(mainResponse.getValue(0, "i_sale_name"),
						JQ_TYPE.BARCODE_1D_TYPE.CODE128);
			} else {
				EscCmd.esc_text_print(mainResponse.getValue(0,
						"i_sale_name")); // 打印内容
			}

			EscCmd.esc_enter(); // 进入下一行

			// Bold stays on across the title and the number and is cleared here, before the column
			// header. This method also adds a blank line after it, which the other three methods
			// do not.
			EscCmd.esc_char_bold(false); // 关闭黑体
			EscCmd.esc_enter();
			EscCmd.esc_align_set(JQ_TYPE.MODE_ALIGN.ALIGN_LEFT); // 左对齐

			// 品名 数量 单价 小计
			JQ_ESC_METHOD.pos_set(EscCmd, item_name_pos, cell_width_space);
			EscCmd.esc_text_print("品名");
			JQ_ESC_METHOD.pos_set(EscCmd, quantity_pos, cell_width_space);
			EscCmd.esc_text_print("数量");
			JQ_ESC_METHOD.pos_set(EscCmd, price_pos, cell_width_space);
			EscCmd.esc_text_print("单价");
			JQ_ESC_METHOD.pos_set(EscCmd, money_pos, cell_width_space);
			EscCmd.esc_text_print("小计");
			EscCmd.esc_enter();

			for (int i = 0; i < 3; i++) {
				EscCmd.esc_drawline(Line);
			}

			// cnt numbers the detail rows from 1 in the order the response returns them.
			int cnt = 0;
			// Moves the row cursor back before the first row so the next() loop starts at the
			// beginning. With no detail rows the loop body never runs, and the header and total
			// still print.
			detailResponse.step(-1);
			while (detailResponse.next()) {
				cnt++;
				JQ_ESC_METHOD.pos_set(EscCmd, item_name_pos, cell_width_space);
				// Each detail row takes two printed lines: the numbered item id on its own line,
				// such as "1." followed by the id, then quantity, sale price and amount at their
				// three columns.
				EscCmd.esc_text_print(cnt
						+ "."
						+ detailResponse.getValue("i_item_id_"));
				EscCmd.esc_enter();
				JQ_ESC_METHOD.pos_set(EscCmd, quantity_pos, cell_width_space);
				EscCmd.esc_text_print(detailResponse.getValue("i_count"));
				JQ_ESC_METHOD.pos_set(EscCmd, price_pos, cell_width_space);
				EscCmd.esc_text_print(detailResponse.getValue("i_sale_price"));
				JQ_ESC_METHOD.pos_set(EscCmd, money_pos, cell_width_space);
				EscCmd.esc_text_print(detailResponse.getValue("i_money"));
				EscCmd.esc_enter();
			}

			// 合计
			EscCmd.esc_enter();
			EscCmd.esc_drawline(Line);
			// The total line reuses the item and amount columns, with an empty string at the
			// quantity column. The amount is the header row's i_money and is not summed from the
			// detail rows.
			JQ_ESC_METHOD.pos_set(EscCmd, item_name_pos, 0);
			EscCmd.esc_text_print("合计:");
			JQ_ESC_METHOD.pos_set(EscCmd, quantity_pos, 0);
			EscCmd.esc_text_print("");
			JQ_ESC_METHOD.pos_set(EscCmd, money_pos, 0);
			EscCmd.esc_text_print(mainResponse.getValue(0, "i_money"));
			EscCmd.esc_enter();

			// The footer starts again at position 0, and each footer text begins with a newline,
			// so the enabled lines stack in the order of these checks.
			JQ_ESC_METHOD.pos_set(EscCmd, 0, 0);
			// The client id from the header row is turned into a name through
			// BZFunction.getEnumName, using the fixed code 920015 and the context.
			if ("0".equals(response.getValue(0, "p_client_name"))) {
				// 客户名称
				EscCmd.esc_text_print("\n客户名称:"
						+ BZFunction.getEnumName(context, 920015,
								mainResponse.getValue(0, "i_client_id")));

			}

			if ("0".equals(response.getValue(0, "p_pay_money"))) {
				// The caption is the label of mainTable's i_money field, so mainTable must define
				// that field. The value is the same i_money already printed on the total line.
				EscCmd.esc_text_print("\n"
						+ mainTable.getField("i_money").getLabel()
						+ ":"
						+ mainResponse.getValue(0, "i_money"));
			}

			// The label comes from mainTable's i_recieve_money field and the value from the header
			// row's column of the same name.
			if ("0".equals(response.getValue(0, "p_recieve_money"))) {
				EscCmd.esc_text_print("\n"
						+ mainTable.getField("i_recieve_money").getLabel()
						+ ":"
						+ mainResponse.getValue(0, "i_recieve_money"));
			}
			if ("0".equals(response.getValue(0, "p_acount_money"))) {
				EscCmd.esc_text_print("\n现金余额:");
			}
			if ("0".equals(response.getValue(0, "p_gift_money"))) {
				EscCmd.esc_text_print("\n赠送余额:");
			}
			if ("0".equals(response.getValue(0, "p_sign"))) {
				// The two trailing newlines leave blank space under the signature caption.
				EscCmd.esc_text_print("\n客户签名:\n\n");
			}
			for (int i = 0; i < 4; i++) {
				EscCmd.esc_drawline(Line);
			}
			if ("0".equals(response.getValue(0, "p_info"))) {
				// The company info text comes from CacheManager, not from any of the responses.
				EscCmd.esc_text_print("\n" + CacheManager.getValue("i_print_info"));
			}

			// 销售时间
			EscCmd.esc_text_print("\n销售时间:"
					+ StringUtil.formatLongDate(new Date()));

			// The time printed above is the clock time at printing, from new Date(), not a stored
			// sale time. A feed of 80 follows, and then the whole buffer is sent with the length
			// reported by esc_length_get.
			EscCmd.esc_paper_feed(false, (byte) 80);
			// 发送打印制定
			jqPrinter.bt_write(EscCmd.esc_data_get(), EscCmd.esc_length_get());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}// End 打印销售订

	/***
	 * 打印销售退货
	 * 
	 * @param context
	 * @param jqPrinter
	 * @param mainTable
	 * @param mainResponse
	 * @param detailTable
	 * @param detailResponse
	 * @param response
	 */
	public static void printSaleReturn(Context context, JQ_BT_CTL jqPrinter,
			Table mainTable, ARResponse mainResponse, Table detailTable,
			ARResponse detailResponse, ARResponse response) {
		// Uses the same layout, columns and flag rules as printSaleOrder. Only the title, the time
		// caption and the missing blank line after the bold number differ.
		try {
			JQ_ESC_CMD EscCmd = new JQ_ESC_CMD();
			// =========================== 打印消息======================
			// 需要打印的内容
			EscCmd.esc_init_printer(); // 打印机初始化
			JQ_ESC_METHOD.pos_set(EscCmd, 16, 0); // 设置起始位置

			// 公司名称
			EscCmd.esc_align_set(JQ_TYPE.MODE_ALIGN.ALIGN_CENTER); // 中间对齐
			EscCmd.esc_char_enlarge(JQ_TYPE.MODE_ENLARGE.HEIGHT_DOUBLE); // 倍高
			EscCmd.esc_text_print(CacheManager.getValue("i_company_name")); // 打印内容
			EscCmd.esc_char_enlarge(JQ_TYPE.MODE_ENLARGE.NORMAL); // 正常字体
			EscCmd.esc_paper_feed(false, (byte) 0); // 不走纸

			// 用来规范实线啊之类的坐标位置
			JQ_TYPE.LINE_POINT[] Line = new JQ_TYPE.LINE_POINT[1];
			Line[0] = new JQ_TYPE.LINE_POINT();
			Line[0].mmStartPoint = 0; // 起点
			Line[0].mmEndPoint = 576; // 终点
			for (int i = 0; i < 3; i++) {
				EscCmd.esc_drawline(Line);
			}
			// 单号
			EscCmd.esc_enter();
			EscCmd.esc_align_set(JQ_TYPE.MODE_ALIGN.ALIGN_CENTER); // 中间对齐
			EscCmd.esc_char_bold(true); // 打开黑体
			EscCmd.esc_text_print("销售退货单号"); // 打印内容
			EscCmd.esc_enter(); // 进入下一行

			if ("0".equals(response.getValue(0, "p_code_bar"))) {
				EscCmd.esc_barcode_char_pos((byte) 0x02);
				EscCmd.esc_barcode_height((byte) 80);
				// The document number is again the header row's i_sale_name, the same field the
				// sale order uses.
				EscCmd.esc_barcode_1d(mainResponse.getValue(0,
						"i_sale_name"), JQ_TYPE.BARCODE_1D_TYPE.CODE128);
			} else {
				EscCmd.esc_text_print(mainResponse.getValue(0,
						"i_sale_name")); // 打印内容
			}

			EscCmd.esc_enter(); // 进入下一行

			EscCmd.esc_char_bold(false); // 关闭黑体
			EscCmd.esc_align_set(JQ_TYPE.MODE_ALIGN.ALIGN_LEFT); // 左对齐

			// 品名 数量 单价 小计
			JQ_ESC_METHOD.pos_set(EscCmd, item_name_pos, cell_width_space);
			EscCmd.esc_text_print("品名");
			JQ_ESC_METHOD.pos_set(EscCmd, quantity_pos, cell_width_space);
			EscCmd.esc_text_print("数量");
			JQ_ESC_METHOD.pos_set(EscCmd, price_pos, cell_width_space);
			EscCmd.esc_text_print("单价");
			JQ_ESC_METHOD.pos_set(EscCmd, money_pos, cell_width_space);
			EscCmd.esc_text_print("小计");
			EscCmd.esc_enter();
			// =========== 主表部分结束 ===========
			for (int i = 0; i < 3; i++) {
				EscCmd.esc_drawline(Line);
			}

			// ======== 从表部分 ==========
			int cnt = 0;
			// As in printSaleOrder, the cursor is reset before the loop, and the rows print in the
			// response's row order, each on two lines.
			detailResponse.step(-1);
			while (detailResponse.next()) {
				cnt++;
				JQ_ESC_METHOD.pos_set(EscCmd, item_name_pos, cell_width_space);
				EscCmd.esc_text_print(cnt
						+ "."
						+ detailResponse.getValue("i_item_id_"));
				EscCmd.esc_enter();
				JQ_ESC_METHOD.pos_set(EscCmd, quantity_pos, cell_width_space);
				EscCmd.esc_text_print(detailResponse.getValue("i_count"));
				JQ_ESC_METHOD.pos_set(EscCmd, price_pos, cell_width_space);
				EscCmd.esc_text_print(detailResponse.getValue("i_sale_price"));
				JQ_ESC_METHOD.pos_set(EscCmd, money_pos, cell_width_space);
				EscCmd.esc_text_print(detailResponse.getValue("i_money"));
				EscCmd.esc_enter();
			}

			// 合计
			EscCmd.esc_enter();
			EscCmd.esc_drawline(Line);
			JQ_ESC_METHOD.pos_set(EscCmd, item_name_pos, 0);
			EscCmd.esc_text_print("合计:");
			JQ_ESC_METHOD.pos_set(EscCmd, quantity_pos, 0);
			EscCmd.esc_text_print("");
			JQ_ESC_METHOD.pos_set(EscCmd, money_pos, 0);
			// The total comes from the header row's i_money, not from adding up the detail
			// amounts.
			EscCmd.esc_text_print(mainResponse.getValue(0, "i_money"));
			EscCmd.esc_enter();

			JQ_ESC_METHOD.pos_set(EscCmd, 0, 0);
			// The client name is looked up from i_client_id with the same fixed code as on the
			// sale order.
			if ("0".equals(response.getValue(0, "p_client_name"))) {
				// 客户名称
				EscCmd.esc_text_print("\n客户名称:"
						+ BZFunction.getEnumName(context, 920015,
								mainResponse.getValue(0, "i_client_id")));

			}

			if ("0".equals(response.getValue(0, "p_pay_money"))) {
				EscCmd.esc_text_print("\n"
						+ mainTable.getField("i_money").getLabel()
						+ ":"
						+ mainResponse.getValue(0, "i_money"));
			}

			if ("0".equals(response.getValue(0, "p_recieve_money"))) {
				EscCmd.esc_text_print("\n"
						+ mainTable.getField("i_recieve_money").getLabel()
						+ ":"
						+ mainResponse.getValue(0, "i_recieve_money"));
			}
			if ("0".equals(response.getValue(0, "p_acount_money"))) {
				EscCmd.esc_text_print("\n现金余额:");
			}
			if ("0".equals(response.getValue(0, "p_gift_money"))) {
				EscCmd.esc_text_print("\n赠送余额:");
			}
			if ("0".equals(response.getValue(0, "p_sign"))) {
				EscCmd.esc_text_print("\n客户签名:\n\n");
			}
			for (int i = 0; i < 4; i++) {
				EscCmd.esc_drawline(Line);
			}
			if ("0".equals(response.getValue(0, "p_info"))) {
				EscCmd.esc_text_print("\n" + CacheManager.getValue("i_print_info"));
			}

			// 退货时间
			EscCmd.esc_text_print("\n退货时间:"
					+ StringUtil.formatLongDate(new Date()));

			// The time printed above is the current clock time, labelled as the return time,
			// followed by the same final feed and single write.
			EscCmd.esc_paper_feed(false, (byte) 80);
			// 发送打印制定
			jqPrinter.bt_write(EscCmd.esc_data_get(), EscCmd.esc_length_get());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}// End 打印销售退货

	/***
	 * 采购订单
	 * 
	 * @param context
	 * @param jqPrinter
	 * @param mainTable
	 * @param mainResponse
	 * @param detailTable
	 * @param detailResponse
	 * @param response
	 */
	public static void printPoOrder(Context context, JQ_BT_CTL jqPrinter,
			Table mainTable, ARResponse mainResponse, Table detailTable,
			ARResponse detailResponse, ARResponse response) {
		// Differs from the sale methods in three ways: the document number comes from
		// i_order_name, the price column uses i_price instead of i_sale_price, and the footer
		// shows a vendor name and vendor signature.
		try {
			JQ_ESC_CMD EscCmd = new JQ_ESC_CMD();
			// =========================== 打印消息======================
			// 需要打印的内容
			EscCmd.esc_init_printer(); // 打印机初始化
			JQ_ESC_METHOD.pos_set(EscCmd, 16, 0); // 设置起始位置

			// 公司名称
			EscCmd.esc_align_set(JQ_TYPE.MODE_ALIGN.ALIGN_CENTER); // 中间对齐
			EscCmd.esc_char_enlarge(JQ_TYPE.MODE_ENLARGE.HEIGHT_DOUBLE); // 倍高
			EscCmd.esc_text_print(CacheManager.getValue("i_company_name")); // 打印内容
			EscCmd.esc_char_enlarge(JQ_TYPE.MODE_ENLARGE.NORMAL); // 正常字体
			EscCmd.esc_paper_feed(false, (byte) 0); // 不走纸

			// 用来规范实线啊之类的坐标位置
			JQ_TYPE.LINE_POINT[] Line = new JQ_TYPE.LINE_POINT[1];
			Line[0] = new JQ_TYPE.LINE_POINT();
			Line[0].mmStartPoint = 0; // 起点
			Line[0].mmEndPoint = 576; // 终点
			for (int i = 0; i < 3; i++) {
				EscCmd.esc_drawline(Line);
			}

			// 单号
			EscCmd.esc_enter();
			EscCmd.esc_align_set(JQ_TYPE.MODE_ALIGN.ALIGN_CENTER); // 中间对齐
			EscCmd.esc_char_bold(true); // 打开黑体
			EscCmd.esc_text_print("商品采购单号"); // 打印内容
			EscCmd.esc_enter(); // 进入下一行

			if ("0".equals(response.getValue(0, "p_code_bar"))) {
				EscCmd.esc_barcode_char_pos((byte) 0x02);
				EscCmd.esc_barcode_height((byte) 80);
				// The barcode or text is the header row's i_order_name rather than i_sale_name.
				EscCmd.esc_barcode_1d(mainResponse.getValue(0,
						"i_order_name"), JQ_TYPE.BARCODE_1D_TYPE.CODE128);
			} else {
				EscCmd.esc_text_print(mainResponse.getValue(0,
						"i_order_name")); // 打印内容
			}

			EscCmd.esc_enter(); // 进入下一行

			EscCmd.esc_char_bold(false); // 关闭黑体
			EscCmd.esc_align_set(JQ_TYPE.MODE_ALIGN.ALIGN_LEFT); // 左对齐

			// 品名 数量 单价 小计
			JQ_ESC_METHOD.pos_set(EscCmd, item_name_pos, cell_width_space);
			EscCmd.esc_text_print("品名");
			JQ_ESC_METHOD.pos_set(EscCmd, quantity_pos, cell_width_space);
			EscCmd.esc_text_print("数量");
			JQ_ESC_METHOD.pos_set(EscCmd, price_pos, cell_width_space);
			EscCmd.esc_text_print("单价");
			JQ_ESC_METHOD.pos_set(EscCmd, money_pos, cell_width_space);
			EscCmd.esc_text_print("小计");
			EscCmd.esc_enter();

			for (int i = 0; i < 3; i++) {
				EscCmd.esc_drawline(Line);
			}

			int cnt = 0;
			detailResponse.step(-1);
			while (detailResponse.next()) {
				cnt++;
				JQ_ESC_METHOD.pos_set(EscCmd, item_name_pos, cell_width_space);
				EscCmd.esc_text_print(cnt
						+ "."
						+ detailResponse.getValue("i_item_id_"));
				EscCmd.esc_enter();
				JQ_ESC_METHOD.pos_set(EscCmd, quantity_pos, cell_width_space);
				EscCmd.esc_text_print(detailResponse.getValue("i_count"));
				JQ_ESC_METHOD.pos_set(EscCmd, price_pos, cell_width_space);
				// Purchase rows read their unit price from i_price. The quantity and amount
				// columns use the same fields as the sale receipts.
				EscCmd.esc_text_print(detailResponse.getValue("i_price"));
				JQ_ESC_METHOD.pos_set(EscCmd, money_pos, cell_width_space);
				EscCmd.esc_text_print(detailResponse.getValue("i_money"));
				EscCmd.esc_enter();
			}

			// 合计
			EscCmd.esc_enter();
			EscCmd.esc_drawline(Line);
			JQ_ESC_METHOD.pos_set(EscCmd, item_name_pos, 0);
			EscCmd.esc_text_print("合计:");
			JQ_ESC_METHOD.pos_set(EscCmd, quantity_pos, 0);
			EscCmd.esc_text_print("");
			JQ_ESC_METHOD.pos_set(EscCmd, money_pos, 0);
			EscCmd.esc_text_print(mainResponse.getValue(0, "i_money"));
			EscCmd.esc_enter();

			JQ_ESC_METHOD.pos_set(EscCmd, 0, 0);
			// The p_client_name flag also controls this vendor line. The name comes from
			// BZFunction.getCurrVendorName(context), not from the header row, so it does not
			// depend on mainResponse.
			if ("0".equals(response.getValue(0, "p_client_name"))) {
				// 供应商名称
				EscCmd.esc_text_print("\n供应商名称:" + BZFunction.getCurrVendorName(context));
			}

			if ("0".equals(response.getValue(0, "p_pay_money"))) {
				EscCmd.esc_text_print("\n"
						+ mainTable.getField("i_money").getLabel()
						+ ":"
						+ mainResponse.getValue(0, "i_money"));
			}

			if ("0".equals(response.getValue(0, "p_recieve_money"))) {
				EscCmd.esc_text_print("\n"
						+ mainTable.getField("i_recieve_money").getLabel()
						+ ":"
						+ mainResponse.getValue(0, "i_recieve_money"));
			}
			if ("0".equals(response.getValue(0, "p_acount_money"))) {
			}
			if ("0".equals(response.getValue(0, "p_gift_money"))) {
			}
			if ("0".equals(response.getValue(0, "p_sign"))) {
				// With p_sign set to "0", the caption asks for the vendor's signature and adds two
				// blank lines.
				EscCmd.esc_text_print("\n供应商签名:\n\n");
			}
			for (int i = 0; i < 4; i++) {
				EscCmd.esc_drawline(Line);
			}
			if ("0".equals(response.getValue(0, "p_info"))) {
				EscCmd.esc_text_print("\n" + CacheManager.getValue("i_print_info"));
			}

			// 采购时间
			EscCmd.esc_text_print("\n采购时间:"
					+ StringUtil.formatLongDate(new Date()));

			// Ends the same way as the sale receipts: a feed of 80, then one bt_write of the full
			// buffer.
			EscCmd.esc_paper_feed(false, (byte) 80);
			// 发送打印制定
			jqPrinter.bt_write(EscCmd.esc_data_get(), EscCmd.esc_length_get());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}// End 采购订单

	/***
	 * 采购退货
	 * 
	 * @param context
	 * @param jqPrinter
	 * @param mainTable
	 * @param mainResponse
	 * @param detailTable
	 * @param detailResponse
	 * @param response
	 */
	public static void printPoReturn(Context context, JQ_BT_CTL jqPrinter,
			Table mainTable, ARResponse mainResponse, Table detailTable,
			ARResponse detailResponse, ARResponse response) {
		// Has the same structure and fields as printPoOrder, with its own title and time caption.
		try {
			JQ_ESC_CMD EscCmd = new JQ_ESC_CMD();
			// =========================== 打印消息======================
			// 需要打印的内容
			EscCmd.esc_init_printer(); // 打印机初始化
			JQ_ESC_METHOD.pos_set(EscCmd, 16, 0); // 设置起始位置

			// 公司名称
			EscCmd.esc_align_set(JQ_TYPE.MODE_ALIGN.ALIGN_CENTER); // 中间对齐
			EscCmd.esc_char_enlarge(JQ_TYPE.MODE_ENLARGE.HEIGHT_DOUBLE); // 倍高
			EscCmd.esc_text_print(CacheManager.getValue("i_company_name")); // 打印内容
			EscCmd.esc_char_enlarge(JQ_TYPE.MODE_ENLARGE.NORMAL); // 正常字体
			EscCmd.esc_paper_feed(false, (byte) 0); // 不走纸

			// 用来规范实线啊之类的坐标位置
			JQ_TYPE.LINE_POINT[] Line = new JQ_TYPE.LINE_POINT[1];
			Line[0] = new JQ_TYPE.LINE_POINT();
			Line[0].mmStartPoint = 0; // 起点
			Line[0].mmEndPoint = 576; // 终点
			for (int i = 0; i < 3; i++) {
				EscCmd.esc_drawline(Line);
			}
			// 单号
			EscCmd.esc_enter();
			EscCmd.esc_align_set(JQ_TYPE.MODE_ALIGN.ALIGN_CENTER); // 中间对齐
			EscCmd.esc_char_bold(true); // 打开黑体
			EscCmd.esc_text_print("商品退购单号"); // 打印内容
			EscCmd.esc_enter(); // 进入下一行

			if ("0".equals(response.getValue(0, "p_code_bar"))) {
				EscCmd.esc_barcode_char_pos((byte) 0x02);
				EscCmd.esc_barcode_height((byte) 80);
				// The document number is the header row's i_order_name, as on the purchase order.
				EscCmd.esc_barcode_1d(mainResponse.getValue(0,
						"i_order_name"), JQ_TYPE.BARCODE_1D_TYPE.CODE128);
			} else {
				EscCmd.esc_text_print(mainResponse.getValue(0,
						"i_order_name")); // 打印内容
			}

			EscCmd.esc_enter(); // 进入下一行

			EscCmd.esc_char_bold(false); // 关闭黑体
			EscCmd.esc_align_set(JQ_TYPE.MODE_ALIGN.ALIGN_LEFT); // 左对齐

			// 品名 数量 单价 小计
			JQ_ESC_METHOD.pos_set(EscCmd, item_name_pos, cell_width_space);
			EscCmd.esc_text_print("品名");
			JQ_ESC_METHOD.pos_set(EscCmd, quantity_pos, cell_width_space);
			EscCmd.esc_text_print("数量");
			JQ_ESC_METHOD.pos_set(EscCmd, price_pos, cell_width_space);
			EscCmd.esc_text_print("单价");
			JQ_ESC_METHOD.pos_set(EscCmd, money_pos, cell_width_space);
			EscCmd.esc_text_print("小计");
			EscCmd.esc_enter();
			// =========== 主表部分结束 ===========
			for (int i = 0; i < 3; i++) {
				EscCmd.esc_drawline(Line);
			}

			// ======== 从表部分 ==========
			int cnt = 0;
			// The cursor is reset so that every detail row prints, numbered from 1.
			detailResponse.step(-1);
			while (detailResponse.next()) {
				cnt++;
				JQ_ESC_METHOD.pos_set(EscCmd, item_name_pos, cell_width_space);
				EscCmd.esc_text_print(cnt
						+ "."
						+ detailResponse.getValue("i_item_id_"));
				EscCmd.esc_enter();
				JQ_ESC_METHOD.pos_set(EscCmd, quantity_pos, cell_width_space);
				EscCmd.esc_text_print(detailResponse.getValue("i_count"));
				JQ_ESC_METHOD.pos_set(EscCmd, price_pos, cell_width_space);
				EscCmd.esc_text_print(detailResponse.getValue("i_price"));
				JQ_ESC_METHOD.pos_set(EscCmd, money_pos, cell_width_space);
				EscCmd.esc_text_print(detailResponse.getValue("i_money"));
				EscCmd.esc_enter();
			}

			// 合计
			EscCmd.esc_enter();
			EscCmd.esc_drawline(Line);
			JQ_ESC_METHOD.pos_set(EscCmd, item_name_pos, 0);
			EscCmd.esc_text_print("合计:");
			JQ_ESC_METHOD.pos_set(EscCmd, quantity_pos, 0);
			EscCmd.esc_text_print("");
			JQ_ESC_METHOD.pos_set(EscCmd, money_pos, 0);
			EscCmd.esc_text_print(mainResponse.getValue(0, "i_money"));
			EscCmd.esc_enter();

			JQ_ESC_METHOD.pos_set(EscCmd, 0, 0);
			// The vendor name comes from the context through BZFunction.getCurrVendorName, not
			// from the header row.
			if ("0".equals(response.getValue(0, "p_client_name"))) {
				// 供应商名称
				EscCmd.esc_text_print("\n供应商名称:" + BZFunction.getCurrVendorName(context));
			}

			if ("0".equals(response.getValue(0, "p_pay_money"))) {
				EscCmd.esc_text_print("\n"
						+ mainTable.getField("i_money").getLabel()
						+ ":"
						+ mainResponse.getValue(0, "i_money"));
			}

			if ("0".equals(response.getValue(0, "p_recieve_money"))) {
				EscCmd.esc_text_print("\n"
						+ mainTable.getField("i_recieve_money").getLabel()
						+ ":"
						+ mainResponse.getValue(0, "i_recieve_money"));
			}

			if ("0".equals(response.getValue(0, "p_acount_money"))) {
			}
			if ("0".equals(response.getValue(0, "p_gift_money"))) {
			}
			if ("0".equals(response.getValue(0, "p_sign"))) {
				EscCmd.esc_text_print("\n供应商签名:\n\n");
			}
			for (int i = 0; i < 4; i++) {
				EscCmd.esc_drawline(Line);
			}
			if ("0".equals(response.getValue(0, "p_info"))) {
				EscCmd.esc_text_print("\n" + CacheManager.getValue("i_print_info"));
			}

			EscCmd.esc_text_print("\n退购时间:"
					+ StringUtil.formatLongDate(new Date()));

			// As in the other print methods, a failure here is only printed as a stack trace.
			EscCmd.esc_paper_feed(false, (byte) 80);
			// 发送打印制定
			jqPrinter.bt_write(EscCmd.esc_data_get(), EscCmd.esc_length_get());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}// End 采购退货

	/***
	 * 获取打印设置表
	 * 
	 * @return
	 */
	public static Table getSetTable() {
		// Builds a Table describing the eleven print settings. Each Field gets its key, a caption
		// and an order from 1 to 11, and the keys are the same ones getPrintResponse puts in its
		// default row.
		Table table = new Table();
		table.addField(new Field("p_char_num", "行字符数", 1, 0,
				true, false));
		table.addField(new Field("p_time", "打印份数", 2, 0,
				true, false));
		table.addField(new Field("p_company", "公司简称",
				3, 0, true, false));

		table.addField(new Field("p_code_bar", "条码", 4,
				0, true, false));
		table.addField(new Field("p_client_name", "客户名称",
				5, 0, true, false));
		table.addField(new Field("p_pay_money", "应收金额",
				6, 0, true, false));
		table.addField(new Field("p_recieve_money", "实收金额",
				7, 0, true, false));
		table.addField(new Field("p_acount_money", "现金余额",
				8, 0, true, false));
		table.addField(new Field("p_gift_money", "赠送余额",
				9, 0, true, false));
		table.addField(new Field("p_sign", "预留签名",
				10, 0, true, false));
		table.addField(new Field("p_info", "公司信息",
				11, 0, true, false));
		// Applies the same function number, show type, input style, field type and input type to
		// every field first. The two fields handled after the loop then override parts of this, so
		// this loop must run before them.
		for (Field field : table.getFieldList()) {
			field.setFunctionNo(900011);
			field.setShowType(0);
			field.setInputStyle(1);
			field.setFieldType(1);
			field.setInputType(13);
		}
		// p_time keeps the loop's settings except for its function number.
		Field field = table.getField("p_time");
		field.setFunctionNo(900012);

		// p_char_num is set apart from the ten other fields: function number 0, field type 0 and
		// input type 0, with the same input style.
		field = table.getField("p_char_num");
		field.setFunctionNo(0);
		field.setInputStyle(1);
		field.setFieldType(0);
		field.setInputType(0);
		return table;
	}

	/***
	 * 获取打印的设置
	 * 
	 * @return
	 */
	public static ARResponse getPrintResponse() {
		// Returns the print settings stored in CacheManager under i_print_set, creating and
		// storing the defaults the first time.
		ARResponse response = new ARResponse();
		String resS = CacheManager.getValue("i_print_set");
		// An empty or null cached value counts as not set. "".equals(resS) is false for null, so
		// the null check after it still catches that case.
		if ("".equals(resS) || resS == null) {
			String[] fieldList = new String[] { "p_char_num", "p_time",
					"p_company", "p_code_bar", "p_client_name",
					"p_pay_money", "p_recieve_money", "p_acount_money",
					"p_gift_money", "p_sign", "p_info" };
			// In the defaults, p_char_num is "30" and every other setting is "0", so by default
			// the print methods show every optional section, including the barcode.
			String[] valueList0 = new String[] { "30", "0", "0", "0", "0", "0",
					"0", "0", "0", "0", "0" };
			ArrayList<String[]> valueList = new ArrayList<String[]>();
			valueList.add(valueList0);
			// Builds a one-row response, with field names from fieldList and values from the
			// single array, matched by position.
			response = ARResponseTool.toResponse(fieldList, valueList);
			// The settings are stored in their toString form, and later calls rebuild them with
			// setResponse, so those two formats must stay compatible.
			CacheManager.setValue("i_print_set", response.toString());
		} else {
			// Parses the cached string into the response, so changes saved by other code are seen
			// on the next call.
			response.setResponse(resS);
		}

		return response;
	}
}
