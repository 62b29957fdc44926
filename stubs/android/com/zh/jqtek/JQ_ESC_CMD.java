// Stand-in for the JQ printer SDK's ESC/POS command buffer (com.zh.jqtek.JQ_ESC_CMD).
// Each esc_* call appends standard ESC/POS bytes; text is encoded in GBK.
package com.zh.jqtek;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public class JQ_ESC_CMD {
	private final ByteArrayOutputStream buf = new ByteArrayOutputStream();

	void put(int... bytes) {
		for (int b : bytes) {
			buf.write(b);
		}
	}

	/** ESC @ */
	public void esc_init_printer() {
		put(0x1B, 0x40);
	}

	public void esc_text_print(String text) {
		try {
			byte[] b = text.getBytes("GBK");
			buf.write(b, 0, b.length);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/** LF */
	public void esc_enter() {
		put(0x0A);
	}

	/** ESC a n: 0 left, 1 centre */
	public void esc_align_set(JQ_TYPE.MODE_ALIGN align) {
		put(0x1B, 0x61, align == JQ_TYPE.MODE_ALIGN.ALIGN_CENTER ? 1 : 0);
	}

	/** ESC E n */
	public void esc_char_bold(boolean bold) {
		put(0x1B, 0x45, bold ? 1 : 0);
	}

	/** GS ! n: 0x00 normal, 0x01 double height */
	public void esc_char_enlarge(JQ_TYPE.MODE_ENLARGE enlarge) {
		put(0x1D, 0x21, enlarge == JQ_TYPE.MODE_ENLARGE.HEIGHT_DOUBLE ? 0x01 : 0x00);
	}

	/** Feed n lines (ESC d n) or n dots (ESC J n). */
	public void esc_paper_feed(boolean lines, byte n) {
		put(0x1B, lines ? 0x64 : 0x4A, n & 0xFF);
	}

	/** GS H n: position of the human readable barcode text (2 = below) */
	public void esc_barcode_char_pos(byte pos) {
		put(0x1D, 0x48, pos & 0xFF);
	}

	/** GS h n */
	public void esc_barcode_height(byte height) {
		put(0x1D, 0x68, height & 0xFF);
	}

	/** GS k 73 n {B data: CODE128, code set B */
	public void esc_barcode_1d(String data, JQ_TYPE.BARCODE_1D_TYPE type) {
		byte[] b = ("{B" + data).getBytes();
		put(0x1D, 0x6B, 73, b.length);
		buf.write(b, 0, b.length);
	}

	/** GS v 0: one raster row, two dots high, with the given segments black */
	public void esc_drawline(JQ_TYPE.LINE_POINT[] lines) {
		int width = 0;
		for (JQ_TYPE.LINE_POINT l : lines) {
			width = Math.max(width, l.mmEndPoint);
		}
		int bytes = (width + 7) / 8;
		byte[] row = new byte[bytes];
		for (JQ_TYPE.LINE_POINT l : lines) {
			for (int x = l.mmStartPoint; x < l.mmEndPoint; x++) {
				row[x / 8] |= 0x80 >> (x % 8);
			}
		}
		put(0x1D, 0x76, 0x30, 0, bytes & 0xFF, bytes >> 8, 2, 0);
		buf.write(row, 0, bytes);
		buf.write(row, 0, bytes);
	}

	public byte[] esc_data_get() {
		return buf.toByteArray();
	}

	public int esc_length_get() {
		return buf.size();
	}
}
