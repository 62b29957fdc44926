/*
 * Holds static helpers that either fetch data or build fixed data for display. Most remote queries
 * copy a few values from the caller's ARRequest into a new ARRequest, send it with
 * ARCorrespond.post and return the ARResponse as received. getKH instead runs a local query
 * through DBController. The remaining helpers build fixed row lists, fixed ARResponse objects
 * through ARResponseTool, and Table field definitions whose field names match those responses'
 * columns. The class has no fields, so methods share no state and need no call order.
 */
package com.eltalor.platform.buz;

import android.content.Context;

import com.eltalor.platform.buz.dao.DBController;
import com.eltalor.platform.buz.dic.impl.Field;
import com.eltalor.platform.buz.dic.impl.Table;
import com.eltalor.platform.conn.ARCorrespond;
import com.eltalor.platform.conn.ARRequest;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.conn.ARResponseTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyTaskManager {

	/**
	 * 客户信息
	 * @param context
	 * @param khbh
	 * @return
	 */
	public static ARResponse getKH(final Context context, String khbh) {//客户信息查询
		// The key is given as a bind argument for the ? placeholder rather than joined into the
		// SQL text.
		String sql = "select * from lxr where zjzh=?";
		// The result of DBController.query is returned unchanged, so an empty result reaches the
		// caller as is.
		ARResponse res = DBController.query(context, sql, new String[] {khbh});
		
		return res;
	}
	
	/**
	 * 根据交易所信息获取client信息
	 * 
	 * @param context
	 * @param arrequest
	 * @return
	 */
	public static ARResponse getByJx(final Context context, ARRequest arrequest) {
		// A new request is built rather than reusing arrequest, so the caller's object is only
		// read. Every remote method here sets v_p_gnbh to "86" followed by its function number,
		// here 242600 and "86242600".
		ARRequest req = new ARRequest();
		req.setFunctionNo(242600);
		// arrequest must be non-null because getParam is called on it; its v_p_gybh is copied into
		// both v_p_gybh and v_ygbh.
		req.setParam("v_p_gybh", arrequest.getParam().get("v_p_gybh"));
		req.setParam("v_p_gymm", "");
		req.setParam("v_p_czzd", "");
		req.setParam("v_p_gnbh", "86242600");
		req.setParam("v_p_kzcs", "107");
		req.setParam("v_ygbh", arrequest.getParam().get("v_p_gybh"));
		req.setParam("v_khny", "201304");

		ARResponse res = ARCorrespond.post(context, req);

		return res;
	}
	
	/**
	 * 获取普发列表
	 * 
	 * @param context
	 * @param arrequest
	 * @return
	 */
	public static ARResponse getPF(final Context context, ARRequest arrequest) {//普发任务查询
		// Function 242224 pairs with v_p_gnbh "86242224".
		ARRequest req = new ARRequest();
		req.setFunctionNo(242224);
		req.setParam("v_p_gybh", arrequest.getParam().get("v_p_gybh"));
		req.setParam("v_p_gymm", "");
		req.setParam("v_p_czzd", "60");
		req.setParam("v_p_gnbh", "86242224");
		req.setParam("v_p_kzcs", "");
		// v_khbh takes the caller's v_p_gybh value, the same value sent as v_p_gybh.
		req.setParam("v_khbh", arrequest.getParam().get("v_p_gybh"));
		req.setParam("v_suid", "");
		req.setParam("v_gxlx", "1");
		ARResponse res = ARCorrespond.post(context, req);

		return res;
	}
	
	/**
	 * 任务列表
	 * 
	 * @param context
	 * @param arrequest 
	 * @return
	 */
	public static ARResponse getRwList(final Context context, ARRequest arrequest) {//任务查询
		// Only v_p_gybh is read from the caller, and it fills both v_p_gybh and v_ygbh.
		ARRequest req = new ARRequest();
		req.setFunctionNo(242000);
		req.setParam("v_p_gybh", arrequest.getParam().get("v_p_gybh"));
		req.setParam("v_p_gymm", "");
		req.setParam("v_p_czzd", "");
		req.setParam("v_p_gnbh", "86242000");
		req.setParam("v_p_kzcs", "");
		req.setParam("v_ygbh", arrequest.getParam().get("v_p_gybh"));
		req.setParam("v_suid", "");
		ARResponse res = ARCorrespond.post(context, req);

		return res;
	}
	
	/**
	 * 任务明细
	 * 
	 * @param context
	 * @param arrequest
	 * @return
	 */
	public static ARResponse getRwMx(final Context context, ARRequest arrequest) {//任务明细查询
		// Unlike getRwList, this request also forwards v_khzzh, v_fyhs and v_rwlx from the caller.
		ARRequest req = new ARRequest();
		req.setFunctionNo(242001);
		req.setParam("v_p_gybh", arrequest.getParam().get("v_p_gybh"));
		req.setParam("v_p_gymm", "");
		req.setParam("v_p_czzd", "");
		req.setParam("v_p_gnbh", "86242001");
		req.setParam("v_p_kzcs", "107");
		req.setParam("v_ygbh", arrequest.getParam().get("v_p_gybh"));
		req.setParam("v_suid", "");
		req.setParam("v_khzzh", arrequest.getParam().get("v_khzzh"));
		req.setParam("v_rwscksrq", "");
		req.setParam("v_rwscjzrq", "");
		req.setParam("v_rwmc", "");
		// v_fyqs is always "0" while v_fyhs comes from the caller, so each call starts from the
		// same fixed value and only v_fyhs varies.
		req.setParam("v_fyqs", "0");
		req.setParam("v_fyhs", arrequest.getParam().get("v_fyhs"));
		req.setParam("v_rwlx", arrequest.getParam().get("v_rwlx"));
		ARResponse res = ARCorrespond.post(context, req);

		return res;
	}
	
	/**
	 * 计划查询
	 * 
	 * @param context
	 * @param arrequest
	 * @return
	 */
	public static ARResponse getJh(final Context context, ARRequest arrequest) {//计划查询
		// Only v_p_gybh comes from the caller; all the other parameters are fixed literals.
		ARRequest req = new ARRequest();
		req.setFunctionNo(242002);
		req.setParam("v_p_gybh", arrequest.getParam().get("v_p_gybh"));
		req.setParam("v_p_gymm", "");
		req.setParam("v_p_czzd", "");
		req.setParam("v_p_gnbh", "86242002");
		req.setParam("v_p_kzcs", "");
		req.setParam("v_jhmc", "");
		req.setParam("v_jhlx", "-1");
		req.setParam("v_jhzxzt", "");
		req.setParam("v_jhxdrq", "-1");
		req.setParam("v_jhksrq", "-1");
		req.setParam("v_jhjsrq", "-1");
		req.setParam("v_dwbh", "-1");
		ARResponse res = ARCorrespond.post(context, req);

		return res;
	}
	
	/**
	 * MOT查询
	 * 
	 * @param context
	 * @param arrequest
	 * @return
	 */
	public static ARResponse getMot(final Context context, ARRequest arrequest) {//MOT查询
		ARRequest req = new ARRequest();
		req.setFunctionNo(242003);
		// This method reads the caller's key "gybh", not "v_p_gybh" as the methods above do, so a
		// request carrying only "v_p_gybh" supplies nothing here.
		req.setParam("v_p_gybh", arrequest.getParam().get("gybh"));
		req.setParam("v_p_gymm", "");
		req.setParam("v_p_czzd", "");
		req.setParam("v_p_gnbh", "86242003");
		req.setParam("v_p_kzcs", "");
		req.setParam("v_motmc", "");
		req.setParam("v_motrwlx", "");
		req.setParam("v_motzt", "");
		ARResponse res = ARCorrespond.post(context, req);

		return res;
	}
	
	/**
	 * 商机查询
	 * 
	 * @param context
	 * @param arrequest
	 * @return
	 */
	public static ARResponse getSj(final Context context, ARRequest arrequest) {//商机查询
		// arrequest is never read, so every call sends the same parameters whatever the caller
		// passes.
		ARRequest req = new ARRequest();
		req.setFunctionNo(242004);
		req.setParam("v_p_gybh", "19044");
		req.setParam("v_p_gymm", "");
		req.setParam("v_p_czzd", "");
		req.setParam("v_p_gnbh", "86242004");
		req.setParam("v_p_kzcs", "");
		req.setParam("v_ygbh", "19044");
		req.setParam("v_suid", "");
		req.setParam("v_sjlx", "");
		req.setParam("v_cpdm", "");
		req.setParam("v_cplx", "");
		req.setParam("v_shzt", "");
		req.setParam("v_cjyg", "");
		req.setParam("v_shyg", "");
		ARResponse res = ARCorrespond.post(context, req);

		return res;
	}
	
	/**
	 * 工作日志
	 * 
	 * @param context
	 * @param arrequest
	 * @return
	 */
	public static ARResponse getGzRz(final Context context, ARRequest arrequest) {//工作日志
		// arrequest is never read; every parameter is a literal, so the request is identical on
		// each call.
		ARRequest req = new ARRequest();
		req.setFunctionNo(242005);
		req.setParam("v_p_gybh", "19044");
		req.setParam("v_p_gymm", "");
		req.setParam("v_p_czzd", "");
		req.setParam("v_p_gnbh", "86242005");
		req.setParam("v_p_kzcs", "");
		req.setParam("v_ygbh", "19044");
		req.setParam("v_suid", "");
		req.setParam("v_khbh", "");
		req.setParam("v_zycd", "");
		req.setParam("v_sjlx", "");
		req.setParam("v_gtqd", "");
		req.setParam("v_yjksclrq", "");
		req.setParam("v_yjjsclrq", "");
		req.setParam("v_wczt ", "");
		req.setParam("v_cjyg ", "");
		req.setParam("v_ygzbh", "");
		req.setParam("v_cjksrq", "");
		req.setParam("v_cjjsrq", "");
		req.setParam("v_gjzd", "");
		ARResponse res = ARCorrespond.post(context, req);

		return res;
	}
	
	/**
	 * 任务明细查询
	 * 
	 * @param context
	 * @param arrequest
	 * @return
	 */
	public static ARResponse getRwMxCx(final Context context, ARRequest arrequest) {//任务明细查询
		// arrequest is never read; function 242006 is sent with fixed parameters only.
		ARRequest req = new ARRequest();
		req.setFunctionNo(242006);
		req.setParam("v_p_gybh", "19044");
		req.setParam("v_p_gymm", "");
		req.setParam("v_p_czzd", "");
		req.setParam("v_p_gnbh", "86242006");
		req.setParam("v_p_kzcs", "");
		req.setParam("v_rwlx", "");
		req.setParam("v_rwlxbh", "");
		ARResponse res = ARCorrespond.post(context, req);

		return res;
	}
	
	
	
	/**
	 * Builds four fixed rows keyed img, name, content, unRead and time, all values as strings.
	 */
	public static List<Map<String, String>> getTestData() {
		
		List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
		// A new HashMap is made on each pass so no two rows share a map; the if-chain covers i
		// from 0 to 3, so every row gets its keys.
		for (int i = 0; i < 4; i++) {
			Map<String, String> map = new HashMap<String, String>();
			if (i == 0) {
				map.put("img", "cj_some_moneyinto");
				map.put("name", "王敏");
				map.put("content", "王敏  欧小晴  莫航  吴先天  张小……");
				map.put("unRead", "105");
				map.put("time", "2013-04-12 11:30:52");
			} else if(i == 1) {
				map.put("img", "cj_some_remind");
				map.put("name", "孙霞");
				map.put("content", "孙小霞");
				map.put("unRead", "8");
				map.put("time", "2013-04-16 11:30:52");
			} else if(i == 2) {
				map.put("img", "cj_some_moneytransfer");
				map.put("name", "欧晴");
				map.put("content", "王敏  欧小晴");
				map.put("unRead", "3");
				map.put("time", "2013-04-15 11:30:52");
			} else if(i == 3) {
				map.put("img", "cj_some_birthday");
				map.put("name", "吴先");
				map.put("content", "王敏");
				map.put("unRead", "22");
				map.put("time", "2013-04-16 11:30:52");
			}
			maps.add(map);
		}
		
		return maps;
	}
	
	/**
	 * Builds nine fixed filter entries keyed img, name and type, in loop order.
	 */
	public static List<Map<String, String>> getFiterData() {
		
		List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
		// Type codes by index: 0 to 3 give "1", then 4 gives "2", 5 gives "3", 6 gives "4", 7
		// gives "5", and 8 gives "-1", so the entry with code "-1" is last.
		for (int i = 0; i < 9; i++)  {
			Map<String, String> map = new HashMap<String, String>();
			if(i == 0) {//生日
				map.put("img", "cj_sr");
				map.put("name", "生日提醒");
				map.put("type", "1");
			} else if(i == 1) {//大额转入
				map.put("img", "cj_zr");
				map.put("name", "客户资金大额转入");
				map.put("type", "1");
			} else if(i == 2) {//大额转出
				map.put("img", "cj_zc");
				map.put("name", "客户资金大额转出");
				map.put("type", "1");
			} else if(i == 3) {//客户亏损单只股票亏损提示
				map.put("img", "cj_ksts");
				map.put("name", "客户亏损单只股票亏损提示");
				map.put("type", "1");
			} else if(i == 4) {//商机
				map.put("img", "cj_sj");
				map.put("name", "商机");
				map.put("type", "2");
			} else if(i == 5) {//计划任务
				map.put("img", "cj_jhrw");
				map.put("name", "计划任务");
				map.put("type", "3");
			} else if(i == 6) {//潜在客户
				map.put("img", "cj_qzkh");
				map.put("name", "潜在客户开发");
				map.put("type", "4");
			} else if(i == 7) {//自定义任务
				map.put("img", "cj_zdyrw");
				map.put("name", "自定义任务");
				map.put("type", "5");
			} else if(i == 8) {//默认
				map.put("img", "cj_mr");
				map.put("name", "全部");
				map.put("type", "-1");
			}
			maps.add(map);
		}
		return maps;
	}
	
	/**
	 * Builds two fixed rows keyed name, state and time; the rows share the same name and differ in
	 * state, "1" for the first and "0" for the second.
	 */
	public static List<Map<String, String>> getTestMotData() {
		
		List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
		for (int i = 0; i < 2; i++)  {
			Map<String, String> map = new HashMap<String, String>();
			if(i == 0) {
				map.put("name", "转入10万完至证券账户");
				map.put("state", "1");
				map.put("time", "2013.02.13 08:5228");
			} else if(i == 1) {
				map.put("name", "转入10万完至证券账户");
				map.put("state", "0");
				map.put("time", "2013.04.16 11:30:52");
			}
			maps.add(map);
		}
		return maps;
	}
	
	
	/**
	 * Builds four fixed rows with the same img and unRead "0"; only title, content and time
	 * differ.
	 */
	public static List<Map<String, String>> getTestJiHuaData() {
		
		List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
		for (int i = 0; i < 4; i++){
			Map<String, String> map = new HashMap<String, String>();
			if(i == 0) {
				map.put("img", "cj_some_plan");
				map.put("title", "长江17计划");
				map.put("content", "王敏  欧小晴  莫航  吴先天  张小……");
				map.put("unRead", "0");
				map.put("time", "2013-04-22 11:30:52");
			} else if(i == 1) {
				map.put("img", "cj_some_plan");
				map.put("title", "金长江理财");
				map.put("content", "孙小霞");
				map.put("unRead", "0");
				map.put("time", "2013-04-21 11:30:52");
			} else if(i == 2) {
				map.put("img", "cj_some_plan");
				map.put("title", "计划名称2");
				map.put("content", "王敏  欧小晴");
				map.put("unRead", "0");
				map.put("time", "2013-04-15 11:30:52");
			} else if(i == 3) {
				map.put("img", "cj_some_plan");
				map.put("title", "计划名称3");
				map.put("content", "王敏");
				map.put("unRead", "0");
				map.put("time", "2013-04-16 11:30:52");
			}
			maps.add(map);
		}
		
		return maps;
	}
	
	/**
	 * Adds six fields to the caller's table and returns that same object, so the argument is
	 * changed in place. The third argument runs 1 to 6 in the order the fields are added.
	 */
	public static Table getTaskInfo(Table table) {
		table.addField(new Field("mc", "计划名称", 1, 0, 0, 0, false, true));
		table.addField(new Field("zt", "计划状态", 2, 0, 0, 0, false, true));
		table.addField(new Field("fzr", "负责人", 3, 0, 0, 0, false, true));
		table.addField(new Field("xdrq", "下达日期", 4, 0, 0, 0, false, true));
		table.addField(new Field("ksrq", "开始日期", 5, 0, 0, 0, false, true));
		table.addField(new Field("jsrq", "结束日期", 6, 0, 0, 0, false, true));
		return table ; 
	}
	
	/**
	 * 计划详细信息接口返回数据
	 * @param valueList1
	 * @return
	 */
	public static ARResponse addPlanDetailResponse(String[] valueList1)
	{	
		// These names match the fields added by getTaskInfo, so each value in valueList1 is read
		// by position: index 0 is mc, and so on up to index 5 for jsrq.
		String[] fieldList = {"mc", "zt", "fzr", "xdrq", "ksrq", "jsrq"};
		ArrayList<String[]> valueList = new ArrayList<String[]>();
		
		// The caller's array is added as the only row, so the response holds exactly one row.
		valueList.add(valueList1);
		
		ARResponse arResponse = ARResponseTool.toResponse(fieldList, valueList);
			
		return arResponse;
	}
	
	
	/**
	 * 商机接口返回数据
	 * @return
	 */
	public static ARResponse getTestShangJiData()
	{
		// Four columns; each row below gives four values in this order.
		String[] fieldList = {"circle", "title", "data", "showTime"};
	
		// The first column holds the same string in all four rows; only title, data and showTime
		// differ.
		String[] valueList1 = {"2130837893", "商机名称1", "王敏  欧小晴  莫航  吴先天", "2013-04-22 11:30:52"};
		String[] valueList2 = {"2130837893", "商机名称2", "王敏  欧小晴  莫航 ", "2013-04-21 11:30:53"};
		String[] valueList3 = {"2130837893", "商机名称3", "王敏  欧小晴 ", "2013-04-12 11:30:54"};
		String[] valueList4 = {"2130837893", "商机名称4", "王敏  ", "2013-04-12 11:30:55"};
		
		// Rows are added in order 1 to 4, and ARResponseTool.toResponse receives them in that
		// order.
		ArrayList<String[]> valueList = new ArrayList<String[]>();
		
		valueList.add(valueList1);
		valueList.add(valueList2);
		valueList.add(valueList3);
		valueList.add(valueList4);
		
		ARResponse arResponse = ARResponseTool.toResponse(fieldList, valueList);
			
		return arResponse;
	}
	
	/**
	 * 获取日志接口返回数据
	 * @return
	 */
	
	public static ARResponse getTestRiZhiData() {
		
		// Six column names are listed, while each row below holds four values, for status, rzlx,
		// gjc and kssj.
		String[] fieldList = {"status", "rzlx", "gjc", "kssj", "jssj", "zy"};
		String[] valueList1 = {"1", "2", "日志关键字 关键字", "2013-04-22 11:30:52"};
		String[] valueList2 = {"1", "2", "日志关键字 ", "2013-04-21 11:30:53"};
		String[] valueList3 = {"0", "1", "关键字 ", "2013-04-12 11:30:54"};
		String[] valueList4 = {"1", "0", "字  ", "2013-04-12 11:30:55"};
		
		ArrayList<String[]> valueList = new ArrayList<String[]>();
		
		valueList.add(valueList1);
		valueList.add(valueList2);
		valueList.add(valueList3);
		valueList.add(valueList4);
		
		ARResponse arResponse = ARResponseTool.toResponse(fieldList, valueList);
			
		return arResponse;
	}
	
	/*日志详细信息*/
	public static Table getDiaryInfo() {
		// Builds a new Table on each call, so callers can change it without affecting later calls.
		Table table = new Table();
		// The rzlx field uses the nine-argument Field constructor with the extra int 900004; every
		// other field here uses the eight-argument form.
		table.addField(new Field("rzlx", "日志类型", 1, 0, 9, 2, 900004, true, true));
		table.addField(new Field("gjc", "关键词", 2, 0, 0, 0, false, true));
		table.addField(new Field("kssj", "开始时间", 3, 1, 7, 3, true, true));
		table.addField(new Field("jssj", "结束时间", 4, 1, 7, 3, true, true));
		table.addField(new Field("zy", "摘要", 6, 0, -2, 0, true, true));
		
		// The status field gets order 5 but is added after zy, which has order 6, so insertion
		// order and the third argument differ.
		Field f = (new Field("status", "状态", 5, 0, 0, 0, true, true));
		// Unlike getDetailDiaryInfo, status is hidden here through setCanShow(false).
		f.setCanShow(false);
		table.addField(f);
		return table;
	}
	
	/*日志明细信息*/
	public static Table getDetailDiaryInfo() {
		// Same field names as getDiaryInfo, but the fourth to sixth int arguments differ and the
		// first boolean is false for every field.
		Table table = new Table();
		table.addField(new Field("rzlx", "日志类型", 1, 0, 0, 0, 900004, false, true));
		table.addField(new Field("gjc", "关键词", 2, 0, 0, 0, false, true));
		table.addField(new Field("kssj", "开始时间", 3, 0, -1, 0, false, true));
		table.addField(new Field("jssj", "结束时间", 4, 0, -1, 0, false, true));
		table.addField(new Field("zy", "摘要", 6, 0, -1, 0, false, true));
		
		// status is again added last with order 5, and here setCanShow(true) makes it visible.
		Field f = (new Field("status", "状态", 5, 0, -1, 0, false, true));
		f.setCanShow(true);
		table.addField(f);
		return table;
	}
	/**
	 * 日志为空数据
	 * @return
	 */
	
	public static ARResponse getTestRiZhiNullData() {
		
		// Uses the same six columns as getTestRiZhiData but with one complete row of six values.
		String[] fieldList = {"status", "rzlx", "gjc", "kssj", "jssj", "zy"};
		// status and rzlx are "0" and every other column is an empty string.
		String[] valueList1 = {"0", "0", "", "", "", ""};
		
		
		ArrayList<String[]> valueList = new ArrayList<String[]>();
		
		valueList.add(valueList1);
		
		ARResponse arResponse = ARResponseTool.toResponse(fieldList, valueList);
			
		return arResponse;
	}
	
	/**
	 * 日志类型
	 */
	public static ARResponse getRiZhiLeixingData() {
	
		// Two columns, ID and NAME; the three rows use IDs "0", "1" and "2" in that order.
		String[] fieldList = {"ID", "NAME"};
		String[] valueList0 = {"0", "日志类型一"};
		String[] valueList1 = {"1", "日志类型er"};
		String[] valueList2 = {"2", "日志类型san"};
		
		ArrayList<String[]> valueList = new ArrayList<String[]>();
		
		valueList.add(valueList0);
		valueList.add(valueList1);
		valueList.add(valueList2);
		
		// The three rows go to ARResponseTool.toResponse together with the two column names, in
		// the order they were added.
		ARResponse arResponse = ARResponseTool.toResponse(fieldList, valueList);
			
		return arResponse;
	}
	
	
	
}
