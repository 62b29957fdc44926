/*
 * Keeps a per-company local item table in step with server data and answers sale, purchase and
 * stock item lookups from it. save and del fill and clear that table. getOmItems, getPoItems and
 * getInvItems copy a SQL template and strip the type, bar-code and item-ID clauses that have no
 * filter value. They record the remaining named placeholders in a map and pass both to queryBound,
 * which turns each placeholder into a positional argument. getOmItems also walks three cached
 * query responses, from client to level to discount rate, before it picks the price expression,
 * and modItemAfterAddPost moves stock per storage after a document is posted. Several methods read
 * the company ID from CacheManager instead of from their arguments.
 */
package com.eltalor.platform.iking.buz;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;

import com.eltalor.platform.buz.CacheManager;
import com.eltalor.platform.buz.dao.DBController;
import com.eltalor.platform.conn.ARRequest;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.iking.uitl.IConfig;
import com.eltalor.platform.log.CJLog;

public class ItemManager {

	/**
	 * Stock lookup template for one storage; the type and bar-code clauses are cut out by exact
	 * text match in getInvItems, so their spacing here must stay as it is.
	 */
	public static String item_local_inv_sql = "select i_id,i_sale_price,i_price,i_code,i_cost,i_item_name,i_quantity,i_bad_quantity,i_code_bar,i_unit_id,i_unit_id_,i_flag,i_vendor_id,i_vendor_id_,i_type_id,i_type_id_,i_storage_id,i_storage_id_,i_has_specs,i_company_id from item where i_flag > 0 and i_company_id=:i_company_id and i_storage_id=:i_storage_id and i_code_bar=:i_code_bar and i_type_id=:i_type_id order by i_flag desc,i_storage_id,i_type_id_";
	
	
	/**
	 * Purchase template: the first branch returns items held in the given storage, and the second
	 * returns the vendor's other items with quantity 0 and storage -1. The :i_item_id slot has no
	 * "and" after it because itemIdCondition supplies one, and replaceAll removes the type and
	 * bar-code clauses from both branches at once.
	 */
	public static String item_local_po_sql = "select i_id,i_sale_price,i_cost i_price,i_code,i_cost,i_item_name,i_quantity,i_code_bar,i_unit_id,i_unit_id_,i_flag,i_vendor_id,i_type_id,i_type_id_, i_storage_id,i_storage_id_,i_has_specs,i_company_id from item where :i_item_id i_vendor_id=:i_vendor_id and i_company_id=:i_company_id and i_storage_id=:i_storage_id and i_code_bar=:i_code_bar and i_type_id=:i_type_id "
				+ "union all "
				+ "select i_id,i_sale_price,i_cost i_price,i_code,i_cost,i_item_name,0 i_quantity,i_code_bar,i_unit_id,i_unit_id_,i_flag,i_vendor_id,i_type_id,i_type_id_,-1 i_storage_id, ':i_storage_id_' i_storage_id_,i_has_specs,i_company_id from item where :i_item_id i_vendor_id=:i_vendor_id and i_company_id=:i_company_id and i_code_bar=:i_code_bar and i_type_id=:i_type_id and i_id not in(select i_id from item where i_vendor_id=:i_vendor_id and i_storage_id=:i_storage_id)";
	
	
	/**
	 * :i_sale_price is a column slot rather than a bind value; getOmItems replaces it with a price
	 * expression before the query runs.
	 */
	public static String item_local_sale_sql = "select i_id,:i_sale_price,i_off_sale_price,i_sale_price i_price,i_code,i_cost,i_item_name,i_quantity,i_code_bar,i_unit_id,i_unit_id_,i_flag,i_vendor_id,i_type_id,i_type_id_,i_storage_id,i_storage_id_,i_has_specs,i_company_id from item where :i_item_id i_company_id=:i_company_id and i_flag > 0 and i_storage_id=:i_storage_id and i_code_bar=:i_code_bar and i_type_id=:i_type_id order by i_flag desc,i_storage_id,i_type_id_";
	
	//查询商品的SQL
	public static String item_local_sql = "select distinct i_id,i_sale_price,i_price,i_off_sale_price,i_code,i_cost,i_item_name,i_code_bar,i_unit_id,i_unit_id_,i_flag,i_vendor_id,i_vendor_id_,i_type_id,i_type_id_,i_has_specs,i_company_id from item where i_company_id=:i_company_id order by i_flag desc,i_type_id_,i_item_name";
	//缓存商品的SQL
	public static String item_remote_sql = "select tt.id i_id,tt.sale_price i_sale_price,tt.off_sale_price i_off_sale_price, tt.sale_price i_price, tt.cost i_cost, tt.code i_code, tt.item_name i_item_name,s.bad_quantity i_bad_quantity,s.quantity i_quantity, tt.code i_code_bar, tt.unit_id i_unit_id, iu.unit_name i_unit_id_, tt.flag i_flag,tt.has_specs i_has_specs,tt.vendor_id i_vendor_id,pv.company_name i_vendor_id_, tt.type_id i_type_id, it.item_type_name i_type_id_, s.storage_id i_storage_id, vs.storage_name i_storage_id_ from inv_item  tt, inv_item_storage s, inv_storage vs, inv_item_type it, inv_unit iu,po_vendor pv where tt.vendor_id=pv.id(+) and tt.id = s.item_id(+) and tt.unit_id = iu.id(+) and tt.type_id = it.id(+) and s.storage_id = vs.id and tt.company_id = "+ CacheManager.getValue("i_company_id") +" order by tt.flag desc,s.storage_id,tt.type_id";
	
	/**
	 * 保存商品数据
	 * @param context
	 * @param response
	 */
	public static void save(Context context,ARResponse response){
		// A failed response leaves the local table untouched.
		if(response.getErroNo()!=0){
			return;
		}
		// Columns come from the response's field names, with the company ID added as a literal;
		// for example fields i_id,i_code give "insert into item(i_id,i_code,i_company_id)
		// values(?,?,<company>)".
		String sql="insert into item(";
		String sql_value=") values(";
		for (int i = 0; i < response.getFieldNum(); i++) {
			sql+=response.getFieldName(i)+",";
			sql_value+="?,";
		}
		sql+="i_company_id";//追加公司ID
		sql_value+=CacheManager.getValue("i_company_id")+")";
		
		sql+=sql_value;
		
		// One array is reused for every row, and each pass overwrites every slot before the
		// insert.
		String[] values =new String[response.getFieldNum()];
		while (response.next()) {
			for (int i = 0; i < response.getFieldNum(); i++) {
				values[i]=response.getValue(i);
			}
			// A failed row is logged with its first column and the loop moves on, so one bad row
			// does not stop the rest.
			String info=DBController.update(context, sql, values);
			if(!"ok".equals(info)){
				CJLog.d("缓存商品数据失败"+info+":"+values[0]);
			}
		}
		CJLog.d("缓存商品数据完成");
	}
	
	/**
	 * 删除已经缓存的数据
	 * @param context
	 */
	public static String del(Context context){
		// Returns DBController's status text, the same kind of value that save compares with "ok".
		String sql="delete from item where i_company_id=?";
		return DBController.update(context, sql, new String[]{CacheManager.getValue("i_company_id")});
	}
	
	/**
	 * Builds the sale item list for a client and storage, with each price adjusted by that
	 * client's discount.
	 */
	public static ARResponse getOmItems(Context context,ARRequest request){
		String i_company_id=request.getParam().get("i_company_id");//公司ID
		String i_storage_id=request.getParam().get("i_storage_id");
		String i_client_id=request.getParam().get("i_client_id");//客户ID
		
		String i_type_id=request.getParam().get("i_type_id");
		// A missing type becomes "-1", which means no type filter below.
		if(i_type_id==null){
			i_type_id="-1";
		}
		String i_bar_code=request.getParam().get("i_bar_code");
		if(i_bar_code==null){
			i_bar_code="";
		}
		String sql=item_local_sale_sql;
		Map<String, String> params=new HashMap<String, String>();
		
		if("-1".equals(i_type_id)){
			sql=sql.replaceAll(" and i_type_id=:i_type_id", "");
		}else{
			params.put("i_type_id", i_type_id);
		}
		
		if("".equals(i_bar_code)){
			sql=sql.replaceAll("and i_code_bar=:i_code_bar", "");
		}else{
			params.put("i_code_bar", i_bar_code);
		}
		
		//查找商品ID限制
		String i_item_id=request.getParam().get("i_item_id");
		if(i_item_id==null){
			i_item_id="";
		}
		if("".equals(i_item_id)){
			sql=sql.replace(":i_item_id", "");
		}else{
			sql=sql.replace(":i_item_id", itemIdCondition(i_item_id, params));
		}
		
		//最终替换
		params.put("i_company_id", i_company_id);
		params.put("i_storage_id", i_storage_id);
		
		
		int rowPerPage=CacheManager.getIntValue("list_per_page_num");
		
		// Function 203009 is read first; the same request object is then switched to 203012 and
		// 203027, and CacheManager supplies each response.
		ARRequest filterPageRequest = RequestUtil.getFilterPageRequest(203009, -1L, 0, rowPerPage, "");
		ARResponse response = CacheManager.getQryResponse(context, filterPageRequest);
		
		//第一步过滤客户所有的级别
		String i_client_level_id=getFieldValue(response, "i_id", i_client_id, "i_client_level_id");
		
		//第二步通过级别找折扣ID
		filterPageRequest.setFunctionNo(203012);
		response = CacheManager.getQryResponse(context, filterPageRequest);
		
		// A lookup that finds no match returns "", so a client with no level leads to an empty
		// discount value.
		String i_discount_id=getFieldValue(response, "i_id", i_client_level_id, "i_discount_id");
		
		//第三步通过折扣ID，找出折扣率
		filterPageRequest.setFunctionNo(203027);
		response = CacheManager.getQryResponse(context, filterPageRequest);
		
		String i_discount_value=getFieldValue(response, "i_id", i_discount_id, "i_discount_value");
		
		//最终替换折扣价格
		if(i_discount_value.equals("0")){
			// A discount value of "0" means the off-sale price is shown as the sale price.
			sql=sql.replaceAll(":i_sale_price", "i_off_sale_price i_sale_price");
		}else if("".equals(i_discount_value)){
			// No discount found, so the list sale price is used as it is.
			sql=sql.replaceAll(":i_sale_price", "i_sale_price");
		}else{
			// Any other value is put into the SQL as a multiplier; for example a sale price of 10
			// with a rate of 0.85 gives round(8.5,2) = 8.5.
			sql=sql.replaceAll(":i_sale_price", "round(i_sale_price*"+i_discount_value+",2) i_sale_price");
		}
		
		response=queryBound(context, sql, params);
		
		//再次调整：折扣商品按i_flag降序排在前面，遇到非折扣商品即停止
		while (response.next() && "2".equals(response.getValue("i_flag"))) {//折扣商品
			// Rows with flag "2" always show i_off_sale_price, which replaces any client discount
			// worked out above; because of the i_flag desc order, the loop stops at the first row
			// whose flag is not "2".
			int col=response.getFieldIndex("i_sale_price");
			response.update(col, response.getValue("i_off_sale_price"));
		}
		
		// next() in the loop condition has already moved the cursor on, including for the row that
		// ended the loop, so the cursor is moved with step(-1) before the response is returned.
		response.step(-1);
		
		return response;
	}
	
	
	/**
	 * Builds the purchase item list for a vendor and storage, using the union template so items
	 * missing from the storage are still offered.
	 */
	public static ARResponse getPoItems(Context context,ARRequest request){
		//条件参数：公司ID、仓库ID、供应商ID、商品类型、条码
		String i_company_id=request.getParam().get("i_company_id");
		String i_storage_id=request.getParam().get("i_storage_id");
		String i_vendor_id=request.getParam().get("i_vendor_id");
		
		String i_type_id=request.getParam().get("i_type_id");
		if(i_type_id==null){
			i_type_id="-1";
		}
		String i_bar_code=request.getParam().get("i_bar_code");
		if(i_bar_code==null){
			i_bar_code="";
		}
		String sql=item_local_po_sql;
		Map<String, String> params=new HashMap<String, String>();
		
		if("-1".equals(i_type_id)){
			sql=sql.replaceAll(" and i_type_id=:i_type_id", "");
		}else{
			params.put("i_type_id", i_type_id);
		}
		
		// i_bar_code was already defaulted to "" above, so the null test adds nothing.
		if("".equals(i_bar_code)||i_bar_code==null){
			sql=sql.replaceAll("and i_code_bar=:i_code_bar", "");
		}else{
			params.put("i_code_bar", i_bar_code);
		}
		
		//查找商品ID限制
		String i_item_id=request.getParam().get("i_item_id");
		if(i_item_id==null){
			i_item_id="";
		}
		if("".equals(i_item_id)){
			sql=sql.replace(":i_item_id", "");
		}else{
			sql=sql.replace(":i_item_id", itemIdCondition(i_item_id, params));
		}
		
		//最终替换
		params.put("i_vendor_id", i_vendor_id);
		params.put("i_company_id", i_company_id);
		// The storage name is quoted in the template; removing the quotes turns it into a
		// placeholder that queryBound binds, and the name comes from BZFunction.
		sql=sql.replace("':i_storage_id_'", ":i_storage_id_");
		// queryBound's \w+ match is greedy, so :i_storage_id_ and :i_storage_id are read as two
		// different names.
		params.put("i_storage_id_", BZFunction.getStorageName(context, i_storage_id));
		params.put("i_storage_id", i_storage_id);
		
		ARResponse response=queryBound(context, sql, params);
		
		return response;
	}
	
	
	/**
	 * Stock lookup for one storage; unlike the sale query it has no price or discount handling.
	 */
	public static ARResponse getInvItems(Context context,ARRequest request){
		//条件参数：公司ID、仓库ID、商品类型、条码
		String i_company_id=request.getParam().get("i_company_id");
		String i_storage_id=request.getParam().get("i_storage_id");
		
		String i_type_id=request.getParam().get("i_type_id");
		if(i_type_id==null){
			i_type_id="-1";
		}
		String i_bar_code=request.getParam().get("i_bar_code");
		if(i_bar_code==null){
			i_bar_code="";
		}
		String sql=item_local_inv_sql;
		Map<String, String> params=new HashMap<String, String>();
		
		if("-1".equals(i_type_id)){
			sql=sql.replaceAll(" and i_type_id=:i_type_id", "");
		}else{
			params.put("i_type_id", i_type_id);
		}
		
		if("".equals(i_bar_code)||i_bar_code==null){
			// The removal text starts with a space here, matching the spacing in
			// item_local_inv_sql.
			sql=sql.replaceAll(" and i_code_bar=:i_code_bar", "");
		}else{
			params.put("i_code_bar", i_bar_code);
		}
		
		//最终替换
		params.put("i_company_id", i_company_id);
		params.put("i_storage_id", i_storage_id);
		
		ARResponse response=queryBound(context, sql, params);
		
		return response;
	}
	/**
	 * 取出本地数据库商品信息
	 * @param context
	 * @return
	 */
	public static ARResponse getItemFromLocal(Context context){
		String i_company_id=CacheManager.getValue("i_company_id");
		// The company ID is put into the text directly and no bind arguments are passed.
		String sql=item_local_sql.replaceAll(":i_company_id", i_company_id);
		ARResponse response=DBController.query(context, sql, null);
		return response;
	}
	
	public static ARResponse getItemEnum(Context context){
		// Returns id/name pairs; distinct folds the item's rows for different storages into one.
		return DBController.query(context, "select distinct i_id id,i_item_name name from item where i_company_id="+CacheManager.getValue("i_company_id"), null);
	}
	
	/**
	 * Checks an edit: the code conflicts if two or more items use it, or if the one item that uses
	 * it is not the item being edited.
	 */
	public static ARResponse update(Context context,ARRequest request){
		boolean flag=false;//true 表示错误
		ARResponse response=DBController.query(context, "select distinct i_id from item where i_code=?", new String[]{request.getParam().get("i_code")});
		if (response.getRowNum()>1) {
			flag=true;
		}else if (response.getRowNum()==1) {
			// For example, editing item 7 with code A1 passes when the only match is "7", and
			// fails when the match is "9".
			if(response.getValue(0, 0).equals(request.getParam().get("i_id"))){
				flag=false;
			}else{
				flag=true;
			}
		}else{
			flag=false;
		}
		if(flag){
			response=new ARResponse();
			response.errorMsg="条码"+request.getParam().get("i_code")+"已占用";
		}else{
			// On success the query response itself is returned, with its error number forced to 0.
			response.errorNo=0;
		}
		return response;
	}
	
	/**
	 * Writes only the response's first row, and updates every storage row for that i_id because
	 * the where clause names no storage.
	 */
	public static void update(Context context,ARResponse response){
		if(response.next()){
			int cnt=response.getFieldNum();
			String sql="update item set ";
			String[] values=new String[cnt];
			String field=null;
			for (int i = 0; i < cnt; i++) {
				field=response.getFieldName(i);
				sql+=field+"=?,";
				if("i_code_bar".equals(field)){
					// i_code_bar is always written from i_code, so the two columns stay equal.
					values[i]=response.getValue("i_code");
				}else{
					values[i]=response.getValue(i);
				}
			}
			// Drops the trailing comma left by the loop.
			sql=sql.substring(0, sql.length()-1);
			sql+=" where i_id="+response.getValue("i_id");
			DBController.update(context, sql, values);
		}
	}
	
	
	/**
	 * Checks a new item's code: any existing row with that code is a conflict, and a query error
	 * is treated as no conflict.
	 */
	public static ARResponse insert(Context context,ARRequest request){
		boolean flag=false;//true 表示错误
		ARResponse response=DBController.query(context, "select distinct i_id from item where i_code=?", new String[]{request.getParam().get("i_code")});
		if (response.getErroNo()!=0) {
			flag=false;
		}else if (response.getRowNum()>=1) {
			flag=true;
		}else{
			flag=false;
		}
		if(flag){
			response=new ARResponse();
			response.errorMsg="条码"+request.getParam().get("i_code")+"已占用";
		}else{
			response.errorNo=0;
		}
		return response;
	}
	
	
	public static void insert(Context context,String id,ARRequest request){
		String sql="insert into item(i_id,i_sale_price,i_off_sale_price,i_price,i_code,i_cost,i_item_name,i_code_bar,i_unit_id,i_vendor_id,i_type_id,i_company_id) values(?,?,?,?,?,?,?,?,?,?,?,?)";
		
		// Values must follow the column order above; the new id also fills i_code and i_code_bar,
		// and the sale price fills all three price columns.
		String[] values ={
				id,
				request.getParam().get("i_sale_price"),
				request.getParam().get("i_sale_price"),
				request.getParam().get("i_sale_price"),
				id,
				request.getParam().get("i_cost"),
				request.getParam().get("i_item_name"),
				id,
				request.getParam().get("i_unit_id"),
				request.getParam().get("i_vendor_id"),
				request.getParam().get("i_type_id"),
				request.getParam().get("i_company_id")
		};
		// No storage or quantity columns are written, so the new row has none until stock is
		// posted.
		DBController.insert(context, sql, values);
	}
	
	/**
	 * Inserts only the first row, overriding some fields from the response so a new item starts in
	 * a consistent state.
	 */
	public static void insert(Context context,ARResponse response){
		if(response.next()){
			int cnt=response.getFieldNum();
			String sql="insert into item(";
			String value_sql=") values(";
			String[] values=new String[cnt];
			String field=null;
			for (int i = 0; i < cnt; i++) {
				field=response.getFieldName(i);
				sql+=field+",";
				value_sql+="?,";
				
				values[i]=response.getValue(i);
				if(field.equals("i_code")||field.equals("i_code_bar")){//条码相关字段
					// Code and bar code both take i_code, and fall back to i_id when the code is
					// "".
					values[i]=response.getValue("i_code");
					if("".equals(values[i])){
						values[i]=response.getValue("i_id");
					}
				}else if(field.equals("i_company_id")){
					values[i]=CacheManager.getValue("i_company_id");
				}else if(field.equals("i_off_sale_price")){
					values[i]=response.getValue("i_sale_price");
				}else if(field.equals("i_price")){
					values[i]=response.getValue("i_sale_price");
				}else if(field.equals("i_flag")){
					// i_flag is forced to "1" whatever the response holds.
					values[i]="1";
				}
			}
			// Both lists end in a comma from the loop; trimming them and then closing the bracket
			// gives valid SQL.
			sql=sql.substring(0, sql.length()-1);
			value_sql=	value_sql.substring(0, value_sql.length()-1);
			sql+=value_sql;
			sql+=")";
			DBController.insert(context, sql, values);
		}
	}
	
	/**
	 * 本地库商品及库存数量维护-add-post
	 * @param context
	 * @param request 此处用request传flag，为了方便，单据添加标记和修改标记
	 */
	public static void modItemAfterAddPost(Context context,ARRequest request){
		// Flag -1 (sale) subtracts i_count from the row for that item and storage; if no row
		// matches, nothing changes.
		if(request.flag==-1){//销售外露单据标记，都减少
			DBController.update(context, 
					"update item set i_quantity=i_quantity- ? where i_company_id=? and i_id=? and i_storage_id=?", 
					new String[]{request.getParam().get("i_count"),
								 request.getParam().get("i_company_id"),
								 request.getParam().get("i_item_id"),
								 request.getParam().get("i_storage_id")});
		}else if(request.flag==1){//采购外露单据标记，都增加
			//更新库存
			DBController.update(context, 
					"update item set i_quantity=i_quantity+ ? where i_company_id=? and i_id=? and i_storage_id=?", 
					new String[]{request.getParam().get("i_count"),
								 request.getParam().get("i_company_id"),
								 request.getParam().get("i_item_id"),
								 request.getParam().get("i_storage_id")});
			
			//更新商品数据
			ARResponse response=DBController.query(context, "select i_id from item where i_company_id=? and i_id=? and i_storage_id=?",new String[]{request.getParam().get("i_company_id"),
					request.getParam().get("i_item_id"),
					request.getParam().get("i_storage_id")});
			// A new row is added only when the lookup reports an error or a negative row count.
			if(response.getErroNo()!=0||response.getRowNum()<0){
				// Copies the descriptive columns from one existing row of the item, from any
				// storage, and sets quantity, storage ID and storage name from the request.
				String sql="insert into item(i_id,i_sale_price,i_price,i_off_sale_price,i_code,i_cost,i_item_name,i_code_bar,i_unit_id,i_unit_id_,i_flag,i_vendor_id,i_vendor_id_,i_type_id,i_type_id_,i_has_specs,i_company_id,i_quantity,i_storage_id,i_storage_id_) " +
						 "select i_id,i_sale_price,i_price,i_off_sale_price,i_code,i_cost,i_item_name,i_code_bar,i_unit_id,i_unit_id_,i_flag,i_vendor_id,i_vendor_id_,i_type_id,i_type_id_,i_has_specs,i_company_id,?,? i_storage_id,? i_storage_id_ from item where i_id=? limit 1";
				
				DBController.update(context, 
						sql, new String[]{request.getParam().get("i_count"),
								request.getParam().get("i_storage_id"),
								BZFunction.getStorageName(context, request.getParam().get("i_storage_id")),
								request.getParam().get("i_item_id")});

			}
		}else if(request.flag==2){//开仓单据仅增加
			// Flag 2 adds to i_quantity but sets i_bad_quantity to the given value rather than
			// adding to it.
			DBController.update(context, "update item set i_quantity=i_quantity+ ?,i_bad_quantity=? where i_company_id=? and i_id=? and i_storage_id=?", new String[]{request.getParam().get("i_quantity"),request.getParam().get("i_bad_quantity"),request.getParam().get("i_company_id"),request.getParam().get("i_item_id"),request.getParam().get("i_storage_id")});
		}else if(request.flag==3){//调仓单据，一个减少，一个增加,以良内品为准
			
			// Flag 3 (transfer) subtracts both good and bad quantities from the source storage
			// first.
			DBController.update(context, 
					"update item set i_quantity=i_quantity- ?,i_bad_quantity=i_bad_quantity-? where i_company_id=? and i_id=? and i_storage_id=?", 
					new String[]{request.getParam().get("i_quantity"),
								 request.getParam().get("i_bad_quantity"),
								 request.getParam().get("i_company_id"),
								 request.getParam().get("i_item_id"),
								 request.getParam().get("i_src_storage_id")});
			
			// Then adds the same amounts to the target storage; if the target has no row yet, only
			// the copy below records the stock.
			DBController.update(context, "update item set i_quantity=i_quantity+ ?,i_bad_quantity=i_bad_quantity+? where i_company_id=? and i_id=? and i_storage_id=?", new String[]{request.getParam().get("i_quantity"),request.getParam().get("i_bad_quantity"),request.getParam().get("i_company_id"),request.getParam().get("i_item_id"),request.getParam().get("i_obj_storage_id")});
			
			
			//更新商品数据
			ARResponse response=DBController.query(context, "select i_id from item where i_company_id=? and i_id=? and i_storage_id=?",new String[]{request.getParam().get("i_company_id"),
					request.getParam().get("i_item_id"),
					request.getParam().get("i_obj_storage_id")});
			// The same existence check and copy as for flag 1, but the new row also takes
			// i_bad_quantity from the request; any other flag changes nothing.
			if(response.getErroNo()!=0||response.getRowNum()<0){
				String sql="insert into item(i_id,i_sale_price,i_price,i_off_sale_price,i_code,i_cost,i_item_name,i_code_bar,i_unit_id,i_unit_id_,i_flag,i_vendor_id,i_vendor_id_,i_type_id,i_type_id_,i_has_specs,i_company_id,i_quantity,i_bad_quantity,i_storage_id,i_storage_id_) " +
						 "select i_id,i_sale_price,i_price,i_off_sale_price,i_code,i_cost,i_item_name,i_code_bar,i_unit_id,i_unit_id_,i_flag,i_vendor_id,i_vendor_id_,i_type_id,i_type_id_,i_has_specs,i_company_id,?,?,?,? from item where i_id=? limit 1";
				
				DBController.update(context, 
						sql, new String[]{request.getParam().get("i_quantity"),
								request.getParam().get("i_bad_quantity"),
								request.getParam().get("i_obj_storage_id"),
								BZFunction.getStorageName(context, request.getParam().get("i_obj_storage_id")),
								request.getParam().get("i_item_id")});

			}
		}
	}
	
	public static String getFieldValue(ARResponse response,String idField,String idValue,String valueField){
		String value="";
		// Returns "" when isFind reports false for the value column.
		if(!response.isFind(valueField)){
			return value;
		}
		// Moves the response's cursor forward with next() and stops at the first row whose idField
		// equals idValue, leaving the cursor there.
		while (response.next()) {
			if(idValue.equals(response.getValue(idField))){
				value=response.getValue(valueField);
				break;
			}
		}
		return value;
	}
	
	private static String itemIdCondition(String i_item_id, Map<String, String> params){
		// For example, "3, 5" gives "i_id in(:i_item_id_0,:i_item_id_1) and" with the map holding
		// "3" and "5"; the trailing "and" joins the clause that follows in the template.
		String[] ids=i_item_id.split(",");
		StringBuilder sb=new StringBuilder("i_id in(");
		for (int i = 0; i < ids.length; i++) {
			if(i>0){
				sb.append(",");
			}
			String name="i_item_id_"+i;
			sb.append(":").append(name);
			params.put(name, ids[i].trim());
		}
		sb.append(") and");
		return sb.toString();
	}
	
	private static ARResponse queryBound(Context context, String sql, Map<String, String> params){
		List<String> args=new ArrayList<String>();
		// Each placeholder found adds one argument in text order, so a name used twice is bound
		// twice and the ? marks line up with args; for example "a=:x and b=:x" gives "a=? and b=?"
		// with x's value twice.
		Matcher m=Pattern.compile(":(\\w+)").matcher(sql);
		StringBuffer sb=new StringBuffer();
		while (m.find()) {
			String name=m.group(1);
			if(params.containsKey(name)){
				args.add(params.get(name));
				m.appendReplacement(sb, "?");
			}else{
				// A name not in the map is kept as written, and quoteReplacement stops
				// appendReplacement from reading $ or \ in it as special.
				m.appendReplacement(sb, Matcher.quoteReplacement(m.group()));
			}
		}
		m.appendTail(sb);
		return DBController.query(context, sb.toString(), args.toArray(new String[args.size()]));
	}
	
	public static ARResponse getOmTemplate(Context context,String i_item_ids,String i_client_id,String i_storage_id){
		// Uses the offline page size; the client, storage and comma-separated item IDs are set on
		// the request before getOmItems reads them.
		ARRequest request= RequestUtil.fn204043getOmSaleItemRequest(-1L, -1L, "", 0, IConfig.getOffLinePerNum());
		request.setParam("i_client_id", i_client_id);
		request.setParam("i_storage_id", i_storage_id);
		request.setParam("i_item_id", i_item_ids);
		
		ARResponse response=getOmItems(context, request);
		return response;
	}
	
	public static ARResponse getPoTemplate(Context context,String i_item_ids,String i_vendor_id,String i_storage_id){
		// Same as getOmTemplate, but for a vendor, and it delegates to getPoItems.
		ARRequest request= RequestUtil.fn204044getPoItemRequest(-1L, -1L, "", 0, IConfig.getOffLinePerNum());
		request.setParam("i_vendor_id", i_vendor_id);
		request.setParam("i_storage_id", i_storage_id);
		request.setParam("i_item_id", i_item_ids);
		
		ARResponse response=getPoItems(context, request);
		return response;
	}
	
}
