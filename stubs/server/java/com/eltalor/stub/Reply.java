package com.eltalor.stub;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stands in for the ERP server's answer packet (the client reads it in client/SocketPoster.getResponse):
 * body "errorNo SOH errorMsg [STX field SOH field ... (STX value SOH value ...)*]" in GBK behind a 45-byte
 * little-endian header (seq id at 6, packet type at 12, body length at 13, funcNo and branch after it).
 */
public class Reply {
	static final Charset GBK = Charset.forName("GBK");

	public int errorNo;
	public String msg;
	public List<String> fields = new ArrayList<String>();
	public List<List<String>> rows = new ArrayList<List<String>>();

	public Reply(int errorNo, String msg) {
		this.errorNo = errorNo;
		this.msg = msg;
	}

	public static Reply ok(String msg) {
		return new Reply(0, msg);
	}

	public static Reply error(String msg) {
		return new Reply(-1, msg);
	}

	/** One-row reply (id, message) as adds, mods and deletes give it. */
	public static Reply result(Object id, String msg) {
		Reply r = ok(msg);
		r.fields.add("error_no");
		r.fields.add("error_info");
		r.add(id, msg);
		return r;
	}

	public Reply add(Object... values) {
		List<String> row = new ArrayList<String>();
		for (Object v : values) {
			row.add(StubServer.text(v));
		}
		rows.add(row);
		return this;
	}

	/** Value of a column of a row, or null. */
	public String get(int row, String field) {
		int i = fields.indexOf(field);
		return row < rows.size() && i >= 0 ? rows.get(row).get(i) : null;
	}

	private static String clean(String s) {
		return s == null ? "" : s.replace('\001', ' ').replace('\002', ' ');
	}

	String body() {
		StringBuilder sb = new StringBuilder();
		String m = clean(msg).trim();
		sb.append(errorNo).append('\001').append(m.length() == 0 ? "ok" : m);
		if (rows.size() > 0) {
			sb.append('\002');
			for (int i = 0; i < fields.size(); i++) {
				sb.append(i > 0 ? "\001" : "").append(fields.get(i));
			}
			for (List<String> row : rows) {
				sb.append('\002');
				for (int i = 0; i < row.size(); i++) {
					sb.append(i > 0 ? "\001" : "").append(clean(row.get(i)));
				}
			}
		}
		return sb.toString();
	}

	byte[] packet(int type, int seq, int funcNo, int branch) {
		byte[] data = body().getBytes(GBK);
		ByteBuffer b = ByteBuffer.allocate(45 + data.length).order(ByteOrder.LITTLE_ENDIAN);
		b.put((byte) 'C').put((byte) 'J').putInt(0).putInt(seq);
		b.put((byte) 0).put((byte) 0).put((byte) type).putInt(data.length);
		b.putInt(funcNo).putInt(branch).putInt(0).putInt(0);
		b.position(45);
		b.put(data);
		return b.array();
	}

	public String toString() {
		StringBuilder sb = new StringBuilder(errorNo + " " + msg);
		if (rows.size() > 0) {
			sb.append(' ').append(fields);
			for (List<String> row : rows) {
				sb.append("\n  ").append(Arrays.toString(row.toArray()));
			}
		}
		return sb.toString();
	}
}
