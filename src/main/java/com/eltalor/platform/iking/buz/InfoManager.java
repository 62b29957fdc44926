/*
 * Keeps order drafts and order templates in the local infos table, with the type column telling
 * the kinds apart, and reads or deletes them by type. Drafts store the order header and details in
 * mains and details, the order id in infoid and a partner-name-and-price summary in demo.
 * Templates store item ids in details, item names in mains and the partner id in infoid.
 * getInfosList reads back what the insert methods write, newest id first.
 */
package com.eltalor.platform.iking.buz;

import android.content.Context;

import com.eltalor.platform.buz.dao.DBController;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.conn.ARResponseTool;
import com.eltalor.platform.log.CJLog;

public class InfoManager {
	/**
	 * 客户销售单临时存储
	 */
	public static String insertSaleDraft(Context context, String orderid,
			String orders, String details, String vendor, String money,
			String ordername) {
		// Type 2 marks customer drafts; the vendor argument is looked up as a customer to build
		// the summary, so money 100 gives demo "客  户：<name>   价格：100".
		String sql = "insert into infos(infoid,infoname,demo,mains,details,type) values(?,?,?,?,?,2)";
		String retMsg = DBController.update(context, sql, new String[] {
				orderid, ordername, "客  户：" + BZFunction.getEnumName(context, 920015, vendor)
						+ "   价格：" + money, orders, details });
		return retMsg;
	}

	/**
	 * 供应商销售单临时存储
	 */
	public static String insertOrderDraft(Context context, String orderid,
			String orders, String details, String vendor, String money,
			String ordername) {
		String sql = "insert into infos(infoid,infoname,demo,mains,details,type) values(?,?,?,?,?,1)";
		String retMsg = DBController.update(context, sql, new String[] {
				orderid, ordername, "供应商：" + BZFunction.getEnumName(context, 920022, vendor)
						+ "   价格：" + money, orders, details });
		return retMsg;
	}

	/**
	 * 删除指定类型的临时信息，ids 为逗号分隔的 id 列表
	 */
	public static String delInfos(Context context, String ids, int typeId) {
		// Each comma-separated id gets its own trimmed placeholder and typeId is bound last, so
		// ids "3, 5" with type 1 gives in(?,?) and args [3, 5, 1].
		String[] idList = ids == null ? new String[0] : ids.split(",");
		StringBuilder marks = new StringBuilder();
		String[] args = new String[idList.length + 1];
		for (int i = 0; i < idList.length; i++) {
			if (i > 0) {
				marks.append(",");
			}
			marks.append("?");
			args[i] = idList[i].trim();
		}
		args[idList.length] = typeId + "";
		String sql = "delete from infos where id in(" + marks + ") and type=?";
		String retMsg = DBController.update(context, sql, args);
		return retMsg;
	}

	public static String insertPoOrderTemplate(Context context, String vendorId,
			String ids, String names) {
		ARResponse arb = DBController.query(context,
				"select id from infos where details=? and infoid=?",
				new String[] { ids, vendorId });
		CJLog.e(arb.toString());
		// The template is inserted only when the lookup for the same item ids and supplier returns
		// a nonzero error number; either way the method returns an empty string.
		if(arb.getErroNo()!=0){
			String sql = "insert into infos(infoname,mains,details,infoid,type) values(?,?,?,?,4)";
			DBController.update(context, sql, new String[] {
					("供应商：" +BZFunction.getEnumName(context, 920022, vendorId)), names, ids,vendorId });
		}
		return "";
	}
	public static String  insertOmOrderTemplate(Context context, String clientId,
			String ids, String names) {
		ARResponse arb = DBController.query(context,
				"select id from infos where details=? and infoid=?",
				new String[] { ids, clientId });
		CJLog.e(arb.toString());
		// Same rule as the supplier template, but written as type 3 with the customer's name.
		if(arb.getErroNo()!=0){
			String sql = "insert into infos(infoname,mains,details,infoid,type) values(?,?,?,?,3)";
			DBController.update(context, sql, new String[] {
					("客  户："+BZFunction.getEnumName(context, 920015, clientId)), names, ids,clientId });
		}
		return "";
	}

	/**
	 * 得到临时主子信息  type = 1:供应商销售单，2:客户销售单，3:销售订单模板,4:采购订单模板
	 */
	public static ARResponse getInfosList(Context context, int type) {
		// The integer type is concatenated rather than bound, and every row gets a constant flag
		// column of 0.
		String fbsql = "select id,infoname,mains,infoid,demo,details,0 flag from infos where type="
				+ type + " order by id desc";
		ARResponse arb = DBController.query(context, fbsql, null);
		// With no rows, one placeholder row with id -1 and infoname 无数据 is returned so callers
		// still get a row; it has no flag column.
		if (arb.getRowNum() == 0) {
			arb = ARResponseTool.toResponse(
					"id,infoid,infoname,demo,mains,details".split(","),
					"-1, ,无数据, , , ".split(","));
		}
		return arb;
	}
}
