/*
 * Builds a whole receipt for a sale, sale return, purchase or purchase return as one ESC command
 * buffer and sends it to a Bluetooth printer in a single write. Layout is text-based: column
 * strings are padded to a character width held in the static len, with each Chinese character
 * counted as two. The header is either plain padded text or a centred, enlarged company name with
 * an optional CODE128 barcode. After the header come the detail rows, a total, and optional footer
 * lines chosen by "0" flags in row 0 of printLst.
 */
package com.eltalor.platform.iking.uitl;

import android.content.Context;

import com.eltalor.platform.buz.CacheManager;
import com.eltalor.platform.buz.dic.impl.Table;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.iking.buz.BZFunction;
import com.eltalor.platform.util.StringUtil;
import com.zh.jqtek.JQ_BT_CTL;
import com.zh.jqtek.JQ_ESC_CMD;
import com.zh.jqtek.JQ_TYPE;

import java.util.Date;

public class Printer {

	/**
	 * Line width in display characters; it is static and set on each printOrder call, so
	 * concurrent prints would share it.
	 */
	static int len = 30;

	public static void printOrder(Context ctx,JQ_BT_CTL prter,Table mTable,
			ARResponse mainLst, Table dTable, ARResponse dtlLst,
			ARResponse printLst, int bzType, int prtType) {
		try {

			// 打印宽度取自打印设置第一列，超出范围时恢复默认值
			len = printLst.getIntValue(0, 0);
			// Widths outside 20 to 60 are reset to 30 and written back into printLst, so the
			// corrected value is stored in the settings row.
			if (len < 20 || len > 60) {
				len = 30;
				printLst.update(0, 0, len+"");
			}
			
			String title = "商品销售单号";
			String c_name = "客户";
			String price = "i_sale_price";
			String cln_name = "";
			String comment = "销售";

			// bzType picks labels and the price column: 1 sale and 2 sale return use the client
			// name and i_sale_price, while 3 purchase and 4 purchase return use the current vendor
			// name and i_price; any other value keeps the sale defaults with an empty name.
			if (bzType == 1) {
				String c_id = mainLst.getValue(0, "i_client_id");
				cln_name = BZFunction.getEnumName(ctx, 920015, c_id);
			} else if (bzType == 2) {
				
				String c_id = mainLst.getValue(0, "i_client_id");
				cln_name = BZFunction.getEnumName(ctx, 920015, c_id);
				
				title = "商品退货单号";
				price = "i_sale_price";
				comment = "退货";
			} else if (bzType == 3) {
				cln_name = BZFunction.getCurrVendorName(ctx);
				title = "商品采购单号";
				c_name = "供应商";
				price = "i_price";
				comment = "采购";
			} else if (bzType == 4) {
				cln_name = BZFunction.getCurrVendorName(ctx);
				title = "商品退购单号";
				c_name = "供应商";
				price = "i_price";
				comment = "退购";
			}

			JQ_ESC_CMD obj = new JQ_ESC_CMD();
			obj.esc_init_printer();
			// prtType 2 prints a plain text header made only of padded strings; any other value
			// uses ESC formatting through printJqHead.
			if (prtType == 2) {

				// Three space fields right-aligned after a one-space lead give a blank leading
				// line of about the full width.
				String tail = getAlignRightStr(len, " ", " ", " ", " ");
				obj.esc_text_print("\n" + tail);

				String col = getLeftFillStr("", "_", len);
				obj.esc_text_print("\n" + col);

				// 公司名称与单据标题
				col = getCenterFillStr(CacheManager.getValue(IConfig.i_company_name), " ", len);
				obj.esc_text_print("\n" + col);
				col = getCenterFillStr(title, " ", len);
				obj.esc_text_print("\n" + col);

				// 单号
				col = mainLst.getValue(0, "i_sale_name");
				// The order number is centred by left padding only.
				col = getCenterFillStr(col, " ", len);
				obj.esc_text_print("\n" + col);

				col = getAlignRightStr(len,"名称", "数量", "单价", "金额");
				obj.esc_text_print("\n" + col);

				col = getLeftFillStr("", "_", len);
				obj.esc_text_print("\n" + col);

			} else {
				
				
				// printJqHead leaves alignment set to left, so the column header and rows that
				// follow start at the left margin.
				printJqHead(mainLst, printLst, title, obj);
				
				String col = getAlignRightStr(len,"名称", "数量", "单价", "金额");
				obj.esc_text_print("\n" + col);

				col = getLeftFillStr("", "_", len);
				obj.esc_text_print("\n" + col);
			}

			// 循环数据行
			int row=0;
			// Moves the cursor before the first detail row so that the first next() lands on row 0
			// and every row is visited.
			dtlLst.step(-1);
			while (dtlLst.next()) {
				row++;
				
				String item_name = dtlLst.getValue("i_item_id_");
				obj.esc_text_print("\n" + row+"." + item_name);

				// 明细行
				String row_name = getAlignRightStr(len, "  ", dtlLst.getValue("i_count"),
						dtlLst.getValue(price),  dtlLst.getValue("i_money"));
				obj.esc_text_print("\n" + row_name);
			}

			// 总计
			String col = getLeftFillStr("", "_", len);
			obj.esc_text_print("\n" + col);

			col = getAlignRightStr(len,"合计：","", "", mainLst.getValue(0, "i_money"));
			obj.esc_text_print("\n" + col);

			obj.esc_text_print("\n");

			// Each optional footer line is printed only when its flag in row 0 of printLst is the
			// string "0"; any other value, null included, skips it.
			if ("0".equals(printLst.getValue(0, "p_client_name"))) {
				// 客户
				col = c_name + "名称:" + cln_name;
				obj.esc_text_print("\n" + col);
			}
			
			if ("0".equals(printLst.getValue(0, "p_pay_money"))) {
				col = mTable.getField("i_money").getLabel()+":" + mainLst.getValue(0, "i_money");
				obj.esc_text_print("\n" + col);
			}
			
			if ("0".equals(printLst.getValue(0, "p_recieve_money"))) {
				col = mTable.getField("i_recieve_money").getLabel()+":" + mainLst.getValue(0, "i_recieve_money");
				obj.esc_text_print("\n" + col);
			}
			
			// Only the labels are printed here, with no amount after them.
			if ("0".equals(printLst.getValue(0, "p_acount_money"))) {
				col = "现金余额:";
				obj.esc_text_print("\n" + col);
			}
			if ("0".equals(printLst.getValue(0, "p_gift_money"))) {
				col = "赠送余额";
				obj.esc_text_print("\n" + col);
			}
			
			if ("0".equals(printLst.getValue(0, "p_sign"))) {
				// 签名
				col = c_name + "签名:\n";
				obj.esc_text_print("\n" + col);
			}

			if ("0".equals(printLst.getValue(0, "p_info"))) {

				// 打印信息
				obj.esc_text_print("\n" + CacheManager.getValue(IConfig.i_print_info));
			}

			col = comment+"时间:" + StringUtil.formatCNDate(new Date());
			obj.esc_text_print("\n" + col);

			obj.esc_text_print("\n\n ");

			// Nothing reaches the printer until this single write, so an exception earlier in the
			// method sends nothing; exceptions are printed and not rethrown.
			prter.bt_write(obj.esc_data_get(), obj.esc_length_get());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Writes a centred, double-height company name, then a bold title, then the order number,
	 * either as a CODE128 barcode or as text, and finally restores normal weight and left
	 * alignment.
	 */
	private static void printJqHead(ARResponse mainLst, ARResponse printLst, String title, JQ_ESC_CMD obj) {
		obj.esc_align_set(JQ_TYPE.MODE_ALIGN.ALIGN_CENTER);
		obj.esc_paper_feed(false, (byte) 0x00);
		// Enlargement is switched back to normal right after the company name, so only that line
		// is double height.
		obj.esc_char_enlarge(JQ_TYPE.MODE_ENLARGE.HEIGHT_DOUBLE);
		obj.esc_text_print(CacheManager.getValue(IConfig.i_company_name));
		obj.esc_char_enlarge(JQ_TYPE.MODE_ENLARGE.NORMAL);
		obj.esc_paper_feed(false, (byte) 0x00);
		JQ_TYPE.LINE_POINT[] Line = { new JQ_TYPE.LINE_POINT(), };
		Line[0].mmStartPoint = 0;// 线的起始位置
		Line[0].mmEndPoint = 72 * 8;// 线的结束位置
		
		obj.esc_enter();

		obj.esc_align_set(JQ_TYPE.MODE_ALIGN.ALIGN_CENTER);
		obj.esc_char_bold(true);
		obj.esc_text_print(title);
		obj.esc_enter();

		// Only the flag value "0" gives a barcode; any other value prints the order number as text
		// instead.
		if ("0".equals(printLst.getValue(0, "p_code_bar"))) {
			obj.esc_barcode_char_pos((byte) 0x02); // 条形码字符位置
			obj.esc_barcode_height((byte) 80); // 条形码高度
			obj.esc_barcode_1d(mainLst.getValue(0, "i_sale_name"), JQ_TYPE.BARCODE_1D_TYPE.CODE128); // 打印1d条形码
		} else {
			obj.esc_text_print(mainLst.getValue(0, "i_sale_name"));
		}

		obj.esc_enter();
		obj.esc_char_bold(false);
		obj.esc_enter();
		obj.esc_align_set(JQ_TYPE.MODE_ALIGN.ALIGN_LEFT);
	}

	/**
	 * Puts s1 first and then right-aligns s2, s3 and s4 in three equal columns built from the
	 * width left after s1. With len 30 and s1 "名称", whose width is 4, alen is 26 and each column
	 * is 26/3 = 8 wide, so the line is 28 wide.
	 */
	private static String getAlignRightStr(int len,String s1, String s2, String s3, String s4) {
		int alen = len - getCnLen(s1);
		// Integer division drops the remainder, so the line can be up to two characters shorter
		// than len.
		int pre_len = alen / 3;
		String fillStr = " ";

		return s1 + getLeftFillStr(s2, fillStr, pre_len)
				+ getLeftFillStr(s3, fillStr, pre_len)
				+ getLeftFillStr(s4, fillStr, pre_len);
	}

	/**
	 * Right-aligns src by prepending fillStr until its display width reaches len; text already
	 * that wide or wider is returned unchanged and never cut.
	 */
	private static String getLeftFillStr(String src, String fillStr, int len) {
		String ojbStr = src;
		int cn_len = getCnLen(src);
		if (cn_len < len) {
			// One copy of fillStr is added per missing column, so a fillStr longer than one
			// character would overshoot the width.
			for (int i = 0; i < (len - cn_len); i++) {
				ojbStr = fillStr + ojbStr;
			}
		}
		return ojbStr;
	}

	/**
	 * Centres by left padding only, adding half of the missing width with integer division: a
	 * width-10 string in a width-30 line gets 10 leading spaces and no trailing ones.
	 */
	private static String getCenterFillStr(String src, String fillStr, int len) {
		String ojbStr = src;
		int cn_len = getCnLen(src);
		if (cn_len < len) {
			for (int i = 0; i < (len - cn_len) / 2; i++) {
				ojbStr = fillStr + ojbStr;
			}
		}
		return ojbStr;
	}

	// 按GBK编码计算显示宽度，中文字符计为两个字符
	private static int getCnLen(String src) {
		String retVal = src;
		try {
			// GBK gives one byte per ASCII character and two per Chinese character, and decoding
			// those bytes as ISO8859_1 keeps one character per byte, so the length below equals
			// the GBK byte count.
			retVal = new String(src.getBytes("GBK"), "ISO8859_1");
		} catch (Exception e) {
		}
		// If the conversion throws, the plain character length of src is returned instead.
		return retVal.length();
	}

}
