/*
 * Builds and posts check-in requests to the server through ARCorrespond, and shapes check-in type
 * data for display. getCheckInList and getCheckInType each create a fresh ARRequest, fill it with
 * fixed parameters (the list call also adds the cached ygbh value) and return the server's
 * ARResponse. doCheckIn instead completes and posts a request that the caller has already partly
 * filled. addCheckInResponse wraps one row of values as a single-column qdlx response, and
 * addCheckTypeDataOne appends a matching qdlx field to a Table.
 */
package com.eltalor.platform.buz;

import android.content.Context;

import com.eltalor.platform.buz.dic.impl.Field;
import com.eltalor.platform.buz.dic.impl.Table;
import com.eltalor.platform.conn.ARCorrespond;
import com.eltalor.platform.conn.ARRequest;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.conn.ARResponseTool;

import java.util.ArrayList;

/**
 * 操作：签到业务
 */
public class MyCheckInManager {

	/**
	 * 签到列表
	 * @param context
	 * @param req
	 * @return
	 */
	public static ARResponse getCheckInList(Context context, ARRequest req) {
		ARRequest request = new ARRequest();
		
		request.setFunctionNo(242601);	
		request.setParam("v_p_gybh", CacheManager.getValue("ygbh"));		
		request.setParam("v_p_gymm", "");		
		request.setParam("v_p_czzd", "");
		request.setParam("v_p_gnbh", "86242601");
		request.setParam("v_p_kzcs", "");		
		request.setParam("v_ygbh", CacheManager.getValue("ygbh"));		
		request.setParam("v_suid", "-1");
		ARResponse rp = ARCorrespond.post(context, request);
		
		
		return rp;
	}
	
	
	/**
	 * 签到类型
	 * @param context
	 * @return
	 */
	public static ARResponse getCheckInType(Context context){
		
		ARRequest request = new ARRequest();
		
		request.setFunctionNo(242603);	
		request.setParam("v_p_gybh", "");		
		request.setParam("v_p_gymm", "");		
		request.setParam("v_p_czzd", "");
		request.setParam("v_p_gnbh", "86242603");
		request.setParam("v_p_kzcs", "");		
		request.setParam("v_zdbh", "-1");		
		request.setParam("v_zdmc", "工作签到类型");
		request.setParam("v_ssmk", "-1");
		ARResponse rp = ARCorrespond.post(context, request);		
		
		return rp;
	}
	
	/**
	 * 增加签到
	 * @param context
	 * @param request
	 * @return
	 */
	public static ARResponse doCheckIn(Context context, ARRequest request){
		
		// The caller's own request object is changed and then posted. It must therefore already
		// carry the caller-specific parameters, such as v_p_gybh, because this method does not set
		// them.
		request.setFunctionNo(242602);	
		request.setParam("v_p_gymm", "");		
		request.setParam("v_p_czzd", "");
		request.setParam("v_p_gnbh", "86242602");
		request.setParam("v_p_kzcs", "");				
		request.setParam("v_qdfs", "1");
		request.setParam("v_qdfw", "100");
		request.setParam("v_mbjd", "-1");
		request.setParam("v_mbwd", "-1");
		
		
		ARResponse rp = ARCorrespond.post(context, request);
			
		return rp;
	}
	
	public static ARResponse addCheckInResponse(String[] valueList) {

		// Only one field name is given, so valueList is expected to hold one value, and it becomes
		// the only row.
		String[] fieldList = new String[] { "qdlx" };

		ArrayList<String[]> vl = new ArrayList<String[]>();

		vl.add(valueList);

		ARResponse r = ARResponseTool.toResponse(fieldList, vl);

		return r;
	}
	
	public static Table addCheckTypeDataOne(Table table){
		// The new field uses the name qdlx, the same name addCheckInResponse gives its column, so
		// a table extended here can describe that response.
		Field f = new Field("qdlx", "签到类型", 1, 0, 9, 2, 900005, true, true);
		table.addField(f);
		return table;
	}
	
}
