/*
 * Static helper layer that builds form definitions, sends requests built by RequestUtil, and
 * chooses where each answer comes from: a live post through ARCorrespond, the CacheManager query
 * cache, or the local stores in ItemManager and LxrManager. Item and barcode lookups switch on
 * CacheManager's online/offline mode, and some fall back to reloading the local item store from a
 * remote SQL query. Enumeration responses, which are id/name pairs with the id in column 0 and the
 * name in column 1, are read for name lookups and rewritten in the cache by the save*Response
 * methods after an add, modify or delete. All shared state lives in CacheManager, so every caller
 * reads and writes the same caches.
 */
package com.eltalor.platform.iking.buz;

import android.content.Context;

import com.eltalor.platform.buz.CacheManager;
import com.eltalor.platform.buz.dao.DBController;
import com.eltalor.platform.buz.dic.impl.Field;
import com.eltalor.platform.buz.dic.impl.Table;
import com.eltalor.platform.conn.ARCorrespond;
import com.eltalor.platform.conn.ARRequest;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.conn.ARResponseTool;
import com.eltalor.platform.iking.model.EnumVo;
import com.eltalor.platform.iking.model.ListParam;
import com.eltalor.platform.iking.uitl.IConfig;
import com.eltalor.platform.log.CJLog;
import com.eltalor.platform.model.Menu;
import com.eltalor.platform.util.ActivityUtil;
import com.eltalor.platform.util.ConfigData;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields; every method is static, and what persists between calls sits in CacheManager
 * and the local stores.
 */
public class BZFunction {
	
	/**
	 * Builds the registration form locally instead of fetching field metadata through
	 * fn100007getTable.
	 */
	public static Table getRegisterAcountTable(){
		Table table = new Table();
		table.addField(new Field("sjhm","商户手机号",1,1,0,0));
		table.addField(new Field("sjyzm","验证码",2,1,8,0));
		table.addField(new Field("szfwmm","登录密码",3,6,0,0));
		return table;
	}
	
	public static Table getHelpTable(){
		Table table = new Table();
		table.addField(new Field("i_id","流水号",1,1,0,0));
		table.addField(new Field("i_title","主题",2,2,0,0));
		return table;
	}
	
	/**
	 * Produces one row whose four columns all start empty; qrfwmm has no matching Field in
	 * getRegisterAcountTable.
	 */
	public static ARResponse getRegisterAcountResponse(){
		
		String[] fieldListRegister=new String[]{"sjhm","sjyzm","szfwmm","qrfwmm"};
		String[] valueListRegister=new String[]{"","","",""}; 
		ARResponse response=ARResponseTool.toResponse(fieldListRegister, valueListRegister);			
		
		return response;
		
	}
	
	
	
	public static  String getCurrVendorName(Context context){
		// The vendor id is read from the CacheManager value i_vendor_id, so it reflects whatever
		// was stored there last.
		return getVendorName(context, CacheManager.getValue("i_vendor_id"));
	}
	
	public static  String  getVendorName(Context context,String vendor_id){
		// Resolved through the enumeration of function 920022 via getEnumName.
		return  getEnumName(context, 920022, vendor_id);
		
	}
	
	public static  String getCurrStorageName(Context context){
		// Same pattern as getCurrVendorName, using the stored i_storage_id and function 920011.
		return getStorageName(context, CacheManager.getValue("i_storage_id"));
	}
	
	public static  String  getStorageName(Context context,String storage_id){
		return  getEnumName(context, 920011, storage_id);
		
	}
	
	/**
	 * Walks the enumeration for funNo and returns column 1 of the first row whose column 0 equals
	 * id. With no match the id itself is returned as text, e.g. id "17" with no row "17" gives
	 * "17". id must be non-null because equals is called on it.
	 */
	public static  String  getEnumName(Context context,int funNo,String id){
	  
		String retname="";

	 
		ARResponse res=getEnumeration(context,funNo);
		while(res.next()){
			if(id.equals(res.getValue(0))){
				 retname= res.getValue(1);
				return retname;
			}
		}
		// Only the no-match path calls step(-1) before returning; on a match the cursor is left on
		// the found row.
		res.step(-1);
		return new StringBuilder(String.valueOf(id)).toString();
			
	}
	
	public static ARResponse getEnumrerationByField(Context context,int functionNo,String fieldName){
		
		// Goes through cachePost, so the answer comes from CacheManager's query cache.
		return cachePost(context, RequestUtil.getEnumrerationByField(functionNo, fieldName));
		
	}
	
    public static ARResponse getEnumeration(Context context,int functionNo){
    	// Function 920004 is answered from ItemManager's local item store instead of the query
    	// cache. A nonzero errorNo starts SynchRequestLocal.forceRefresh, but the failed response
    	// is still returned to this caller.
    	if(functionNo==920004){
    		ARResponse response = ItemManager.getItemEnum(context);
    		if(response.errorNo!=0){
    			SynchRequestLocal.forceRefresh(context);
    		}
    		return response;
    	}else{
    		return cachePost(context, RequestUtil.getEnumeration(functionNo));
    	}
    	 
	}
	
	/**
	 * For each EnumVo whose modify function number equals the request's, every enumeration row
	 * whose column 0 equals oldid gets newid in column 0 and, in column 1, the request parameter
	 * named by getFuncAddName. rowno is counted alongside the cursor so update can address the row
	 * by index.
	 */
	private static void modEnumerationSubmitCache(Context context,ARRequest request,long oldid,long newid){
		for(EnumVo enuvo:CacheManager.getCache().enumVoMaps.values()){
			if(request.getFunctionNo() == enuvo.getFuncMod()){
				 ARResponse res = getEnumeration(context, enuvo.getFuncEnum());
				 String name = request.getParam().get(enuvo.getFuncAddName());
				 int rowno = 0;
				 while(res.next()){
					 if(res.getValue(0).equals(new StringBuilder(String.valueOf(oldid)).toString())){
						 res.update(rowno, 0,new StringBuilder(String.valueOf(newid)).toString());
						 res.update(rowno, 1,name);
					 }
					 rowno++;
				 }
			}
		}
	}
	/**
	 * 获取商品类别
	 * @param context
	 * @return
	 */
	public static ARResponse fn204045getItemType(Context context){
		// Queries function 204018 with id -1, rownum 0, skip 100 and an empty key, in the argument
		// order fnCommonFilterQry uses, straight through CacheManager.getQryResponse.
		ARRequest request = RequestUtil.getFilterPageRequest(204018, -1L, 0, 100, "");
		return CacheManager.getQryResponse(context, request
				);
	}
	
	/**
	 * 获取报表分类
	 * @param context
	 * @param i_type_id
	 * @return
	 */
	public static ARResponse fn204061getReportType(Context context,String i_type_id){
		ARRequest req = RequestUtil.fn204061getRtpType(i_type_id);
		// Served through cachePost, unlike the report queries below, which always post live.
		return cachePost(context, req);
	}
	
	
	
	/**
	 * 获取报表
	 * @param context
	 * @return
	 */
	public static ARResponse getReportQuery(Context context,int function_no,int i_report_id,String key,int rowNum,int skip){
		// Always posts live through realPost, so paged report rows are never served from the
		// cache.
		ARResponse res = realPost(context, RequestUtil.getRptMainRequest(function_no,i_report_id,key,rowNum,skip));
		return res;
	
	}
	
	/**
	 * 获取报表子明细
	 * @param context
	 * @return
	 */
	public static ARResponse getReportDetailQuery(Context context,int function_no,String report_type_id,String i_report_id,String default_key,String key,int rowNum,int skip) {
		// Detail rows are fetched live, like the main report pages.
		ARResponse res = realPost(context, RequestUtil.getRptDetailRequest( function_no,  report_type_id,  i_report_id,  default_key,  key,  rowNum,  skip));
		return res;
	
	}


	/**
	 * 获取合计信息
	 * @param context
	 * @return
	 */
	public static ARResponse getGroup(Context context,int total_fun_no,int i_report_id,String key) {
		// Totals are fetched live, like the report rows they summarise.
		return realPost(context, RequestUtil.getRptGroupRequest(total_fun_no,i_report_id,key));
	
	}
	
	
	// ////功能model相关。////////////
	public static Table fn100007getTable(Context context,int functionNo){
		// Field metadata for functionNo comes through the cache; getTable turns each row into a
		// Field.
		ARRequest request = RequestUtil.fn100007getFunctionParams(functionNo);
		ARResponse response = cachePost(context, request
				);
		return getTable(response,functionNo);
	}
	
	/**
	 * Scans the cached list of function/activity rows for the first whose function_no equals
	 * functionNo and parses its activity through ActivityUtil. Returns null when nothing matches,
	 * so callers must check; the empty ListParam created first is never returned.
	 */
	public static ListParam fn102086getListParam(Context context,int functionNo){
		ARRequest request =RequestUtil.fn102086getNeedEnumRequest(); 
		ARResponse tempEnumMenuResponse = cachePost(context, request
				);
		ListParam listParam = new ListParam();
		while (tempEnumMenuResponse.next()) {
			int quotafunId = tempEnumMenuResponse.getIntValue("function_no");
			if (functionNo == quotafunId) {
				String mactivity = tempEnumMenuResponse.getValue("activity");
				listParam = ActivityUtil.getListParam(mactivity);
				return listParam;
			}
		}
		return null;
	}
	
	/**
	 * Changes the given Table in place and returns the same instance. Each field except i_id
	 * becomes non-editable, shown, nullable and show type 0, so i_id keeps its own settings.
	 */
	public static Table getReadOnlyTable(Table table){
		for(Field field : table.getFieldList()){
			if(!field.getFieldName().equals("i_id")){
				field.setEditable(false);
				field.setCanShow(true);
				field.setNullable(true);
				field.setShowType(0);
			}
		}
		return table;
	}
	
	/**
	 * Also changes the table in place, but only editable is reset; canShow, nullable and showType
	 * from getReadOnlyTable stay as they were.
	 */
	public static Table getWritAbleTable(Table table){
		for(Field field : table.getFieldList()){
			field.setEditable(true);
		}
		return table;
	}
	
	
	/**
	 * Maps each metadata row to a Field by column name. The flags editable, nullable and canshow
	 * are true only when the value is exactly 1, so 0, 2 or an empty value all give false. The
	 * label is the function number as text, e.g. 204016 becomes "204016".
	 */
	private static Table getTable(ARResponse response,int functionNo){
		Table table = new Table();
		table.setLable(new StringBuilder(String.valueOf(functionNo)).toString());
		while (response.next()) {
			Field field = new Field();
			field.setId(response.getIntValue("id"));
			field.setTableId(response.getLongValue("tableid"));
			field.setFieldName(response.getValue("fieldname"));
			field.setLabel(response.getValue("label"));
			field.setEditable(response.getIntValue("editable")==1);
			field.setNullable(response.getIntValue("nullable")==1);
			field.setLength(response.getIntValue("length"));
			field.setFieldType(response.getIntValue("fieldtype"));
			field.setFieldId(response.getLongValue("fieldid"));
			field.setFunctionNo(response.getIntValue("functionno"));
			field.setShowType(response.getIntValue("showtype"));
			field.setInputType(response.getIntValue("inputtype"));
			field.setInputStyle(response.getIntValue("inputstyle"));
			field.setGroupId(response.getIntValue("groupno"));
			field.setOrder(response.getIntValue("grouporder"));
			field.setCanShow(response.getIntValue("canshow")==1);
			field.setLayoutLen(response.getIntValue("layoutlen"));
			table.addField(field);
		}
		return table;
	}
	
	public static ARResponse getAddResponse(Table table) {
		// The blank row takes its columns from the table's fields, which is what add forms start
		// from.
		return ARResponseTool.getBlankRowResponse(table);
	}
	
	// ///////End
	
	// ////sql直接查询相关。////////////
	public static ARResponse dynsQry(Context context,int sqlId) {
		// Both dynsQry overloads post function 100006 live; one names the query by id, the other
		// passes SQL text.
		ARRequest request = RequestUtil.fn100006Query(sqlId);
		return realPost(context, request
				);
	}
	
	public static ARResponse dynsQry(Context context,String sql){
		ARRequest request =RequestUtil.fn100006Query(sql);
		return realPost(context, request
				);
	}
	// ////End
	
	public static ARResponse fn204044(Context context,long po_storage_id,long i_item_type,String key,int rownum,int skip){
		// Chosen by !isOnlineModel(), while fn204043 and fn204059 test isOfflineModel(). Offline,
		// items are looked up in ItemManager. On failure with no type filter (i_item_type == -1),
		// the whole store is reloaded from ItemManager.item_remote_sql and the lookup is repeated;
		// with a type filter the failed result is returned as is.
		ARRequest request = RequestUtil.fn204044getPoItemRequest(po_storage_id, i_item_type, key, rownum,skip);
		ARResponse res = new ARResponse();
		if (!CacheManager.isOnlineModel()) {
			res = ItemManager.getPoItems(context, request);
			if (res.getErroNo() != 0
					&& i_item_type == -1) {
				res = dynsQry(context,
						ItemManager.item_remote_sql);
				if (res.getErroNo() == 0 && res.getRowNum() > 0) {
					// Local items are replaced only when the download succeeded with at least one
					// row. The second lookup runs even if the reload failed, so its result is what
					// the caller gets.
					ItemManager.del(context);
					ItemManager.save(context, res);
				}
				res = ItemManager.getPoItems(context, request);
			}
		}else{
			res = realPost(context, request
					);
		}
		return res;
	}
	
	public static ARResponse getPoResponseByBarCode(Context context,String barCode){
		ARRequest request = RequestUtil.fn204058getPoResponseByBarCode(barCode);
		ARResponse res = new ARResponse();
		// Offline, a barcode is looked up only in the local store; there is no remote reload here.
		if (!CacheManager.isOnlineModel()) {
			res = ItemManager.getPoItems(context, request);
			if(res.getErroNo()!=0){
				// On a local miss the message becomes the current storage name, via
				// getStorageName, followed by a fixed not-found text; errorNo keeps the value
				// ItemManager set.
				res.errorMsg = new StringBuilder(String.valueOf(getStorageName(context, CacheManager.getValue("i_storage_id")))).append("仓库中无此条码对应商。").toString();
			}
		}else{
			res = realPost(context, request
					);
		}
		
		
		
		return res;
	}
	
	
	/**
	 * Same flow as fn204044, using ItemManager.getOmItems and the isOfflineModel() test.
	 */
	public static ARResponse fn204043(Context context,long po_storage_id,long i_item_type,String key,int rownum,int skip){
		ARRequest request = RequestUtil.fn204043getOmSaleItemRequest(po_storage_id, i_item_type, key, rownum,skip);
		ARResponse res = new ARResponse();
		if (CacheManager.isOfflineModel()) {
			res = ItemManager.getOmItems(context, request);
			if (res.getErroNo() != 0
					&& i_item_type == -1) {
				res = dynsQry(context,
						ItemManager.item_remote_sql);
				if (res.getErroNo() == 0 && res.getRowNum() > 0) {
					ItemManager.del(context);
					ItemManager.save(context, res);
				}
				res = ItemManager.getOmItems(context, request);
			}
		}else{
			res = realPost(context, request
					);
		}
		return res;
	}
	
	public static ARResponse getOmResponseByBarCode(Context context,String barCode){
		// Same as getPoResponseByBarCode, for the getOmItems lookup under isOfflineModel().
		ARRequest request = RequestUtil.fn204057getOmResponseByBarCode(barCode);
		
		ARResponse res = new ARResponse();
		if (CacheManager.isOfflineModel()) {
			res = ItemManager.getOmItems(context, request);
			if(res.getErroNo()!=0){
				res.errorMsg = new StringBuilder(String.valueOf(getStorageName(context, CacheManager.getValue("i_storage_id")))).append("仓库中无此条码对应商。").toString();
			}
		}else{
			res = realPost(context, request
					);
		}
		return res;
	}
	
	
	/**
	 * Same reload-and-retry flow as fn204044, using ItemManager.getInvItems.
	 */
	public static ARResponse fn204059(Context context,long po_storage_id,long i_item_type,String key,int rownum,int skip){
		ARRequest request = RequestUtil.fn204059getInvItemsRequst(po_storage_id, i_item_type, key, rownum,skip);
		ARResponse res = new ARResponse();
		if (CacheManager.isOfflineModel()) {
			res = ItemManager.getInvItems(context, request);
			if (res.getErroNo() != 0
					&& i_item_type == -1) {
				res = dynsQry(context,
						ItemManager.item_remote_sql);
				if (res.getErroNo() == 0 && res.getRowNum() > 0) {
					ItemManager.del(context);
					ItemManager.save(context, res);
				}
				res = ItemManager.getInvItems(context, request);
			}
		}else{
			res = realPost(context, request
					);
		}
		return res;
	}
	
	public static ARResponse getInvResponseByBarCode(Context context,String barCode){
		// Same as getPoResponseByBarCode, using the getInvItems lookup.
		ARRequest request = RequestUtil.fn204060getInvResponseByBarCode(barCode);
		ARResponse res = new ARResponse();
		if (!CacheManager.isOnlineModel()) {
			res = ItemManager.getInvItems(context, request);
			if(res.getErroNo()!=0){
				res.errorMsg = new StringBuilder(String.valueOf(getStorageName(context, CacheManager.getValue("i_storage_id")))).append("仓库中无此条码对应商。").toString();
			}
		}else{
			res = realPost(context, request
					);
		}
		return res;
	}
	
	
	public static ARResponse fn10208xGetRoleList(Context context,int functionNo,int roleId,int rownum,int skip){
		// autoPost chooses between a live post and the cache from the mode and the request's i_key
		// parameter.
		ARResponse responseForUser = autoPost(context, RequestUtil.fn10208getRoleRequest(functionNo, roleId, rownum, skip)
				);
		return responseForUser;
	}
	
	
	public static ARResponse fnCommonFilterQry(Context context,int functionNo,int id,int rownum,int skip,String key){
		// The key goes into the request, so whether it reaches the i_key check in autoPost depends
		// on how RequestUtil names it.
		ARRequest request = RequestUtil.getFilterPageRequest(functionNo, id, rownum, skip, key);
		return autoPost(context, request);
	}
	/**
	 * Menus are cached per group under tkey_102072_ plus the group id. When that entry is missing
	 * or empty, the full menu list for the logged-in user (i_user_id, i_login) is fetched once and
	 * split by group into temp entries. The requested group is then read back, and an unknown
	 * group gives an empty list.
	 */
	public static List<Menu> fn102072getMenuList(Context context,int menuGroupId){
		
		List<Menu> lInfos = new ArrayList<Menu>();
		ARResponse tempResponse = null;
		String temp_key = "tkey_102072_";
		String menuGroupKey = new StringBuilder(temp_key).append(menuGroupId).toString();
		
		tempResponse = CacheManager.getTempResponse(menuGroupKey);
		if(tempResponse==null||tempResponse.getRowNum()==0){
			ARRequest request = RequestUtil.getPagedRequest(0, IConfig.getOffLinePerNum());
			request.setFunctionNo(102072);
			request.setParam("i_user_id",CacheManager.getValue("i_user_id"));
			request.setParam("i_key",CacheManager.getValue("i_login"));
			
			//判断是否在线模式
			if (CacheManager.isOnlineModel()) {
				tempResponse = realPost(context, request
						);
				if (tempResponse.getErroNo() == 0) {
					
					// Only a successful live result is written to the query cache, under
					// query-data key 2 followed by the function number.
					CacheManager.setQryResponse(context, 
							tempResponse,
							new StringBuilder(String.valueOf(IConfig.getQueryDataKey(2))).append(request.getFunctionNo()).toString());
					
				}
				
				}else{
					tempResponse = cachePost(context, request
							);
				}
			
			String i_order_no_pre = "";
			String i_order_no_next = "";
			int index = 0;
			
			ARResponse subtempResponse = null;
			// 按 i_group_id 分组缓存菜单记录
			while(tempResponse.next()){
				i_order_no_next = tempResponse.getValue("i_group_id");
				if (i_order_no_next!=null&&i_order_no_next.equals(i_order_no_pre)) {
					subtempResponse = ARResponseTool.getAppendResponse(subtempResponse, ARResponseTool.getRecordResponse(tempResponse,index));
					if(subtempResponse.getRowNum()>0)
					CacheManager.setTempResponse(new StringBuilder(temp_key).append(i_order_no_next).toString(), subtempResponse);
					
				}else{
					subtempResponse = ARResponseTool.getRecordResponse(tempResponse,index);
					if(subtempResponse.getRowNum()>0)
					CacheManager.setTempResponse(new StringBuilder(temp_key).append(i_order_no_next).toString(), subtempResponse);
					}
				
				i_order_no_pre = i_order_no_next;
				index++;
			}
			
			
			
			
		}
		
	
		
		// Read back after the split, so both the cache-hit and freshly built paths return from the
		// same temp entry.
		tempResponse = CacheManager.getTempResponse(menuGroupKey);
			if(tempResponse!=null){
				tempResponse.step(-1);
				while (tempResponse.next()) {
					// The icon path is i_icon plus ".png", and getMenu prefixes the activity with
					// ConfigData.PACKAGENAME.
					lInfos.add(getMenu(tempResponse.getValue("i_name"), 
							new StringBuilder(String.valueOf(tempResponse.getValue("i_icon"))).append(".png").toString(), tempResponse.getValue("i_activity")));
				}
				return lInfos;
			}
		
		return lInfos;
	}
	
	/**
	 * e.g. a menuActivity of ".Main" becomes PACKAGENAME followed by ".Main"; no separator is
	 * added.
	 */
	public static Menu getMenu(String menuName,String iconName,String menuActivity){
		Menu mMenuInfo = new Menu();
		mMenuInfo.setMenuName(menuName);
		mMenuInfo.setPath(iconName);
		mMenuInfo.setMenuActivity(new StringBuilder(String.valueOf(ConfigData.PACKAGENAME)).append(menuActivity).toString());
		return mMenuInfo;
		
	}
	public static ARResponse getFilterResponse(ARResponse response,String fiedNames[],String key){
		// A null or empty key returns the same response object, unfiltered and with its cursor
		// untouched.
		if (key == null || key.toString().equals("")) {
			return response;
		}else{
			int rowno = 0;
			ARResponse tempResponse = new ARResponse();
			response.step(-1);
			// Keeps each row where any of the first four named fields contains key as a substring,
			// adding the row at most once. With five names, i reaches 4 before the fifth, so it is
			// never checked. rowno follows the cursor so getValue and getRecordResponse can
			// address the row by index.
			while (response!=null&&response.next()) {
				int i = 0;
				for (String fieldName : fiedNames) {
					if(i>3)break;
					i ++;
					if (response.getValue(rowno, fieldName).contains(key)) {
						ARResponse tmp = ARResponseTool.getRecordResponse(response, rowno);
						tempResponse = ARResponseTool.getAppendResponse(tempResponse, tmp);
						break;
					}
				}
				rowno++;
			}
			rowno = tempResponse.getRowNum();
			return tempResponse;
		}
		
	}
	/**
	 * 根据mFrom里面的字段过滤response
	 * @param response
	 * @param table
	 * @param mFrom  返回的dic字段
	 * @param key    过滤的内容
	 * @return
	 */
	public static ARResponse getFilterResponse(ARResponse response,Table table,String mFrom[], String key) {
		// Filters the same way as the overload that takes field names, with mFrom as the names;
		// only the first four are checked.
		if (key == null || key.toString().equals("")) {
			return response;
		}else{
			int rowno = 0;
			ARResponse tempResponse = new ARResponse();
			response.step(-1);
			while (response.next()) {
				int i = 0;
				for (String fieldName : mFrom) {
					if(i>3)break;
					i++;
					if (response.getValue(rowno, fieldName).contains(key)) {
						ARResponse tmp = ARResponseTool.getRecordResponse(response, rowno);
						tempResponse = ARResponseTool.getAppendResponse(tempResponse, tmp);
						break;
					}
				}
				rowno++;
			}
			rowno = tempResponse.getRowNum();
			return tempResponse;
		}
	}
	
	
	/**
	 * Deletes through ARCorrespond.del as function 101007, passing the target function as
	 * i_function_id and the record as i_id.
	 */
	public static ARResponse fn101007doDelete(Context context,int function_id,String id){
		ARRequest request = new ARRequest();
		request.setParam("i_function_id", function_id);
		request.setParam("i_id",id);
		request.setFunctionNo(101007);
		ARResponse res = ARCorrespond.del(context, request);
		return res;
	}
	
	/**
	 * Returns a new Table with clones of i_money and i_recieve_money made visible, so the main
	 * table's fields keep their settings. A missing field is left out, giving zero, one or two
	 * fields.
	 */
	public static Table getMoneyTable(Table mainTable) {
		Table table = new Table();
		Field field = mainTable.getField("i_money");
		if (field != null) {
			field = field.clone();
			field.setCanShow(true);
			table.addField(field);
		}
		field = mainTable.getField("i_recieve_money");
		if (field != null) {
			field = field.clone();
			field.setCanShow(true);
			table.addField(field);
		}
		return table;
	}
	
	/**
	 * Both money fields must exist in mainTable, since getField on the new table is used without a
	 * null check.
	 */
	public static Table getRTMoneyTable(Table mainTable) {
		Table table = getMoneyTable(mainTable);
		table.getField("i_money").setLabel("应退金额");
		table.getField("i_recieve_money").setLabel("实退金额");
		return table;
	}
	
	
	/**
	 * Turns one of three local contact sources into a common 14-column contact response. groupId 1
	 * reads clients, 2 reads vendors and any other value reads users. Each template row supplies
	 * defaults for columns the source does not fill, and the source's i_id goes into both userId
	 * and zjzh. sjlx is "1" for clients and "2" otherwise.
	 */
	public static ARResponse getLxrList( Context context,int groupId){
		String fieldList[]={"userId","name","groups","sex","intoMan","phone","homePhone","email","imgPath","location","sjlx","qq","py","zjzh"};
		ArrayList<String[]> vlaueList = new ArrayList<String[]>();
		ARResponse response;
		if(groupId==1){
			response = LxrManager.getClient(context);
			while(response.next()){
				String vlaue[] = new String[]{"userId","name","groups","sex","1","phone","homePhone","email","","","1","0","","zjzh"};
				vlaue[0] = response.getValue("i_id");
				vlaue[1] = response.getValue("i_client_name");
				vlaue[2] = response.getValue("i_client_level_id");
				vlaue[3] = response.getValue("i_sex");
				vlaue[5] = response.getValue("i_mobile");
				vlaue[6] = response.getValue("i_tel");
				vlaue[7] = response.getValue("i_email");
				vlaue[13] = response.getValue("i_id");
				vlaueList.add(vlaue);
			}
		return ARResponseTool.toResponse(fieldList, vlaueList);
        }else if(groupId==2){
			response = LxrManager.getVendor(context);
			while(response.next()){
				String vlaue[] = new String[]{"userId","name","所有供应商","sex","1","phone","homePhone","email","","","2","0","","zjzh"};
				vlaue[0] = response.getValue("i_id");
				vlaue[1] = response.getValue("i_company_name");
				vlaue[3] = response.getValue("i_sex");
				vlaue[5] = response.getValue("i_mobile");
				vlaue[6] = response.getValue("i_tel");
				vlaue[7] = response.getValue("i_email");
				vlaue[13] = response.getValue("i_id");
				vlaueList.add(vlaue);
			}
		return ARResponseTool.toResponse(fieldList, vlaueList);
			
		}else{
			response = LxrManager.getUser(context);
			while(response.next()){
				String vlaue[] = new String[]{"userId","name","所有员工","sex","1","phone","homePhone","email","","","2","0","","zjzh"};
				vlaue[0] = response.getValue("i_id");
				vlaue[1] = response.getValue("i_user_name");
				vlaue[3] = response.getValue("i_sex");
				vlaue[5] = response.getValue("i_mobile");
				vlaue[6] = response.getValue("i_tel");
				vlaue[7] = response.getValue("i_email");
				vlaue[13] = response.getValue("i_id");
				vlaueList.add(vlaue);
			}
		return ARResponseTool.toResponse(fieldList, vlaueList);
			
		}
	}
	
	/**
	 * Acts only when listparam's add function number has an EnumVo. Removes the first enumeration
	 * row whose column 0 equals id, using the cursor row, then caches both that enumeration and
	 * the caller's response under query-data key 1 plus their function numbers. For add function
	 * 204016 the matching row is first deleted from the local item table.
	 */
	public static void saveDelResponse(Context context, ARResponse response,ListParam listparam,String id) {
		EnumVo enumVo = CacheManager.getCache().enumVoMaps.get(listparam.getAddFunNo());
		if(enumVo!=null){
			if(listparam.getAddFunNo()==204016){
				//删除子表数据。
				DBController.update(context, "delete from item where i_id=?", new String[]{id}); 
			}
			
			 ARResponse res = getEnumeration(context,enumVo.getFuncEnum());
			 	while(res.next()){
				 if(id.equals(res.getValue(0))){
					 res = ARResponseTool.getDelResponse(res, res.row);
					 break;
				 }
			}
			CacheManager.setQryResponse(context, 
					res, 
					new StringBuilder(String.valueOf(IConfig.getQueryDataKey(1))).append(enumVo.getFuncEnum()).toString());
			CacheManager.setQryResponse(context, 
					response, 
					new StringBuilder(String.valueOf(IConfig.getQueryDataKey(1))).append(enumVo.getFuncQry()).toString());
		}
		
	}
	
	/**
	 * Takes the id and display name from row listparam.getRowno() of response. Once the cursor is
	 * on the enumeration row with that id, it calls the two-argument update(1, name), then
	 * re-caches both responses as saveDelResponse does.
	 */
	public static void saveModResponse(Context context, ARResponse response,ListParam listparam) {
		
		EnumVo enumVo = CacheManager.getCache().enumVoMaps.get(listparam.getAddFunNo());
		if(enumVo!=null){
			int rowno = listparam.getRowno();
			String id = response.getValue(rowno,"i_id");
			String name = response.getValue(rowno,enumVo.getFuncAddName());
			ARResponse res = getEnumeration(context,enumVo.getFuncEnum());
			while(res.next()){
				 if(id.equals(res.getValue(0))){
					 res.update(1, name);
					 break;
				 }
			}
			CacheManager.setQryResponse(context, 
					res, 
					new StringBuilder(String.valueOf(IConfig.getQueryDataKey(1))).append(enumVo.getFuncEnum()).toString());
			CacheManager.setQryResponse(context, 
					response, 
					new StringBuilder(String.valueOf(IConfig.getQueryDataKey(1))).append(enumVo.getFuncQry()).toString());
		}
	}
	
	/**
	 * Treats the last row of response as the new record. Its i_id and display name fill a blank
	 * row appended to the enumeration: e.g. a 5-row response gives row 4, and a 3-row enumeration
	 * gains row 3. Both responses are then cached under query-data key 1.
	 */
	public static void saveAddResponse(Context context, ARResponse response,ListParam listparam) {
		
		EnumVo enumVo = CacheManager.getCache().enumVoMaps.get(listparam.getAddFunNo());
		
		if(enumVo!=null){
			
			String id = response.getValue(response.getRowNum()-1,"i_id");
			String name = response.getValue(response.getRowNum()-1,enumVo.getFuncAddName());
			ARResponse res = getEnumeration(context,enumVo.getFuncEnum());
			res = ARResponseTool.appendBlankRowResponse(res);
			int rowno = res.getRowNum() -1;
			res.update(rowno, 0, id);
			res.update(rowno, 1, name);
			CacheManager.setQryResponse(context, 
					res, 
					new StringBuilder(String.valueOf(IConfig.getQueryDataKey(1))).append(enumVo.getFuncEnum()).toString());
			CacheManager.setQryResponse(context, 
					response, 
					new StringBuilder(String.valueOf(IConfig.getQueryDataKey(1))).append(enumVo.getFuncQry()).toString());
		}
	}
	
	
	
	
	/**
	 * Reads live but stores the result under the key CacheManager derives for this request. Unlike
	 * the success check in fn102072getMenuList, it stores the result whatever its error number.
	 */
	public static ARResponse refreshPost(Context context,
			ARRequest request) {
		ARResponse response = realPost(context, request);
		String key = CacheManager.getRequestKey(context, request);
		CacheManager.setQryResponse(context, response,
				key);
		return response;
	}
	
	
	public static ARResponse realPost(Context context, ARRequest request) {
		// All live posts in this class come through here except fn101007doDelete, which calls
		// ARCorrespond.del.
		return ARCorrespond.post(context, request);

	}

	public static ARResponse cachePost(Context context, ARRequest request) {

		// Cached reads go through CacheManager.getQryResponse; fn204045getItemType calls it
		// directly.
		return CacheManager.getQryResponse(context, request
				);
	}
	
	/**
	 * Online mode always posts live. Offline, a non-empty i_key parameter still forces a live
	 * post, e.g. "abc" posts while "" or null reads the cache, as does a request without i_key. A
	 * null context is only logged and the call goes ahead.
	 */
	public static ARResponse autoPost(Context context, ARRequest request) {
		if (context == null) {
			CJLog.e(
					"********************* context 为空，请检查。********************" + request);
		}
		if (CacheManager.isOnlineModel()) {
			return realPost(context, request);
		}else{
			if (request.getParam().keySet().contains("i_key")) {
				if(!"".equals(request.getParam().get("i_key"))&&null!=request.getParam().get("i_key"))
					return realPost(context, request);
				else{
					return cachePost(context, request);
				}
			}else{
				return cachePost(context, request);
			}

		}

		
	}

}
