/*
 * Builds ARRequest objects for the server's numbered functions; no method here sends anything.
 * Most list builders start from getPagedRequest, which fills in i_id as -1, the company id read
 * from CacheManager, the start index and a step. They then add the function number and their own
 * parameters, setting i_id again where the caller supplies one. The other builders set only a
 * function number and a few parameters. Several of them read company, storage, client or vendor
 * ids from CacheManager, so those values must be cached before the request is built.
 */
package com.eltalor.platform.iking.buz;

import com.eltalor.platform.buz.CacheManager;
import com.eltalor.platform.conn.ARRequest;
import com.eltalor.platform.iking.uitl.IConfig;

public class RequestUtil {
	
	/**
	 * 根据id获取一条功能代码记录
	 * @param id
	 * @return
	 */
	public static ARRequest fn100006Query(int id)
	{
		ARRequest r=new ARRequest();
		r.setFunctionNo(100006);
		// The int overload marks the request with i_type sql. The String overload below sends the
		// query text itself with i_type query.
		r.setParam("i_sql", id);
		r.setParam("i_type", "sql");
		return r;
	}
	/**
	 * 根据sql语句查询
	 * @param sql
	 * @return
	 */
	public static ARRequest fn100006Query(String sql)
	{
		ARRequest r=new ARRequest();
		r.setFunctionNo(100006);
		r.setParam("i_sql", sql);
		r.setParam("i_type", "query");
		return r;
	}
	
	//根据功能号获取该功能的参数信息
	public static ARRequest fn100007getFunctionParams(int function_no)
	{
		ARRequest r=new ARRequest();
		r.setFunctionNo(100007);
		// Asks for the parameter list of the given function. SynchRequestLocal uses this to cache
		// add, modify and order parameters.
		r.setParam("i_function_id", function_no);
		return r;
	}
	
	public static ARRequest getEnumeration(int fun_no)
	{
		ARRequest r=new ARRequest();
		r.setFunctionNo(fun_no);
		// Only the company id is added; there is no paging and no key.
		r.setParam("i_company_id", CacheManager.getValue("i_company_id"));
		return r;
	}
	
	/**
	 * 根据功能号，获取某个字段的枚举信息
	 * @param fun_no,功能号
	 * @param fieldName,字段名称
	 * @return
	 */
	public static ARRequest getEnumrerationByField(int fun_no,String fieldName)
	{
		ARRequest r=new ARRequest();
		r.setFunctionNo(fun_no);
		// Unlike the paged builders, no company id is set here. The field name and an i_id of -1
		// are all that is sent.
		r.setParam("i_id", -1);
		r.setParam("i_field_name", fieldName);
		return r;
	}
	
	/**
	 * 根据条形码(国际)获取单品详细信息
	 * (仅供采购模块使用)
	 * @param bar_code
	 * @return
	 */
	public static ARRequest fn204058getPoResponseByBarCode(String bar_code)
	{
		ARRequest request=new ARRequest();
		request.setFunctionNo(204058);
		// The three ids are read from the cache when the request is built, so the request carries
		// whatever was cached at that moment.
		request.setParam("i_company_id", CacheManager.getValue("i_company_id"));
		request.setParam("i_vendor_id", CacheManager.getValue("i_vendor_id"));
		request.setParam("i_storage_id", CacheManager.getValue("i_storage_id"));
		request.setParam("i_bar_code", bar_code);
		return request;
	}
	
	
	
	/**
	 *  根据条形码(国际)获取单品详细信息
	 *  (仅供销售模块使用)
	 * @param bar_code
	 * @return
	 */
	public static ARRequest fn204057getOmResponseByBarCode(String bar_code)
	{
		ARRequest request=new ARRequest();
		request.setFunctionNo(204057);
		request.setParam("i_company_id", CacheManager.getValue("i_company_id"));
		request.setParam("i_client_id", CacheManager.getValue("i_client_id"));
		request.setParam("i_storage_id", CacheManager.getValue("i_storage_id"));
		request.setParam("i_bar_code", bar_code);
		return request;
	}
	
	/**
	 * 根据条形码(国际)获取单品详细信息
	 * (仅供库存使用)
	 * @param bar_code
	 * @return
	 */
	public static ARRequest fn204060getInvResponseByBarCode(String bar_code)
	{
		ARRequest request=new ARRequest();
		request.setFunctionNo(204060);
		request.setParam("i_company_id", CacheManager.getValue("i_company_id"));
		request.setParam("i_storage_id", CacheManager.getValue("i_storage_id"));
		request.setParam("i_bar_code", bar_code);
		return request;
	}
	
	/**
	 * 获取商品的第一级分类
	 * 
	 * @return
	 */
	public static ARRequest fn204045getItemType() {
		// Start 0 with the offline page size, so getPagedRequest makes the step equal to that
		// size.
		ARRequest request = getPagedRequest(0, IConfig.getOffLinePerNum());
		request.setFunctionNo(204045);
		return request;
	}
	/**
	 * 进销模块商品列表获取
	 * (仅供采购模块使用)
	 * @param storage_id
	 * @param type_id
	 * @param key
	 * @param start
	 * @param step
	 * @return
	 */
	public static ARRequest fn204044getPoItemRequest(long storage_id,long type_id, String key,int start,int step) {
		// Start and step go through the page-boundary rule in getPagedRequest, so a start in the
		// middle of a page gets a larger step.
		ARRequest request = getPagedRequest(start,step);
		request.setParam("i_storage_id");
		request.setParam("i_vendor_id");
		request.setParam("i_key", key);
		request.setParam("i_type_id", type_id);
		request.setFunctionNo(204044);
		return request;
	}
	

	/**
	 * 进销模块商品列表获取
	 * (仅供销售模块使用)
	 * @param storage_id
	 * @param type_id
	 * @param key
	 * @param i_start
	 * @param i_step
	 * @return
	 */
	public static ARRequest fn204043getOmSaleItemRequest(long storage_id,long type_id, String key,int i_start,int i_step) {
		ARRequest request = getPagedRequest(i_start,i_step);
		request.setParam("i_storage_id");
		request.setParam("i_client_id");
		request.setParam("i_type_id", type_id);
		request.setParam("i_key", key);
		request.setFunctionNo(204043);
		return request;
	}
	
	/**
	 * 库存商品清单请求
	 * 
	 * @param storage_id
	 * @param type_id
	 * @param key
	 * @param start_index
	 * @param page_size
	 * @return
	 */
	public static ARRequest fn204059getInvItemsRequst(long storage_id,
			long type_id, String key, int start_index, int page_size) {
		ARRequest request = getPagedRequest(start_index, page_size);
		request.setParam("i_storage_id");
		request.setParam("i_type_id", type_id);
		request.setParam("i_key", key);
		request.setFunctionNo(204059);
		return request;
	}
	
	
	/**
	 * 判断是否有必须的通知信息 102086
	 * 
	 * @return
	 */
	public static ARRequest fn102086getNeedEnumRequest() {
		ARRequest request = getPagedRequest(0, IConfig.getOffLinePerNum());
		request.setFunctionNo(102086);
		request.setParam("i_key", "");
		return request;
	}
	
	/**
	 * The caller supplies the function number; only i_role_id is added to the paged values.
	 */
	public static ARRequest fn10208getRoleRequest(int function_no,long role_id,int start_index,int size)
	{
		ARRequest request = getPagedRequest(start_index, size);
		request.setParam("i_role_id", role_id);
		request.setFunctionNo(function_no);
		return request;
	}
	/**
	 * 一般的分页请求,将公司id,start,step放入参数
	 * 
	 * @param function_no
	 * @param id
	 * @param start_index
	 * @param size
	 * @return
	 */
	public static ARRequest getPageRequest(int function_no, long id,
			int start_index, int size) {
		ARRequest request = getPagedRequest(start_index, size);
		// Set after the -1 that getPagedRequest writes under the same name.
		request.setParam("i_id", id);
		request.setFunctionNo(function_no);
		return request;
	}

	/**
	 * 一般会的分页列表请求，将公司id,start,step,放入参数<br>
	 * 包括id以及其他参数两部分
	 * 
	 * @param function_no
	 * @param id
	 * @param start_index
	 * @param size
	 * @param condition_params
	 *            其他的请求参数
	 * @return
	 */
	public static ARRequest getPageRequest(int function_no, long id,
			int start_index, int size, ARRequest condition_params) {
		ARRequest request = getPagedRequest(start_index, size);
		request.setParam("i_id", id);
		request.setFunctionNo(function_no);
		// Every entry of condition_params is copied last, so an entry named i_id, i_start or
		// i_step is written after the paging values. condition_params must not be null.
		for (String key : condition_params.getParam().keySet()) {
			request.setParam(key, condition_params.getParam().get(key));
		}
		return request;
	}

	/**
	 * 一般的分页请求,将公司id, id, key, start, step,四部分
	 * 
	 * @param function_no
	 * @param id
	 * @param start_index
	 * @param size
	 * @param key
	 * @return
	 */
	public static ARRequest getFilterPageRequest(int function_no, long id,
			int start_index, int size, String key) {
		ARRequest request = getPagedRequest(start_index, size);
		request.setParam("i_id", id);
		request.setFunctionNo(function_no);
		// An empty key, as the list loaders pass, is still sent as i_key.
		request.setParam("i_key", key);
		return request;
	}

	/**
	 * 一般的分页列表请求,只发送公司id, start, step
	 * 
	 * @param start_index
	 * @param size
	 * @return
	 */
	public static ARRequest getPagedRequest(int start_index, int size) {
		ARRequest request = new ARRequest();
		// Starts with i_id -1 for callers that have no id; most builders set it again.
		request.setParam("i_id", -1);
		request.setParam("i_company_id", CacheManager.getValue("i_company_id"));
		request.setParam("i_start", start_index);
		// size must not be zero, because the remainder would throw ArithmeticException.
		if (start_index % size == 0) {
			// 正好显示在一个新的页面
			request.setParam("i_step", size);
		} else {
			// Off a page boundary, the step runs to the end of the next page. With size 20 and
			// start 30, 30 % 20 is 10 and the step is 40 - 10 = 30, covering 30 to 59, so the next
			// request can start on the boundary at 60.
			request.setParam("i_step",
					((size * 2) - (start_index % size)));
		}
		return request;
	}

	/**
	 * 请求获取报表的数据集统计信息
	 * 
	 * @param total_fun_no
	 * @param i_report_id
	 * @param key
	 * @return
	 */
	public static ARRequest getRptGroupRequest(int total_fun_no,
			long i_report_id, String key) {

		// Not paged: there is no i_start, no i_step and no i_id.
		ARRequest request = new ARRequest();
		request.setParam("i_report_id", i_report_id);
		request.setParam("i_key", key);
		request.setParam("i_company_id", CacheManager.getValue("i_company_id"));
		request.setFunctionNo(total_fun_no);
		return request;
	}

	/**
	 * 创建报表的数据列表请求，在报表明细使用.
	 * 
	 * @param function_no
	 * @param report_type_id
	 * @param i_report_id
	 * @param default_key
	 * @param key
	 * @param start_index
	 * @param size
	 * @return
	 */
	public static ARRequest getRptDetailRequest(int function_no,
			String report_type_id, String i_report_id, String default_key,
			String key, int start_index, int size) {
		ARRequest request = getPagedRequest(start_index, size);
		// A key ending in 上 keeps its first four characters, and a comma-separated pair ending in
		// 1 and 2 is built from them, so ABCD上 becomes ABCD1,ABCD2. Here the key must be non-null
		// and at least four characters long, or substring throws.
		if (default_key.endsWith("上")) {
			default_key = default_key.substring(0, 4) + "1"
					+ "," + default_key.substring(0, 4) + "2";
		}
		// In the same way, a key ending in 下 becomes the pair ending in 3 and 4, for example
		// ABCD3,ABCD4.
		if (default_key.endsWith("下")) {
			default_key = default_key.substring(0, 4) + "3"
					+ "," + default_key.substring(0, 4) + "4";
		}
		request.setParam("i_default_key", default_key);
		request.setParam("i_report_id", i_report_id);
		// The report type id is written to i_id after the -1 from getPagedRequest.
		request.setParam("i_id", report_type_id);
		request.setParam("i_key", key);
		request.setFunctionNo(function_no);
		return request;
	}

	/**
	 * 创建报表的数据统计信息的请求 适用于报表首页
	 * 
	 * @param function_no
	 * @param i_report_id
	 * @param key
	 * @param start_index
	 * @param size
	 * @return
	 */
	public static ARRequest getRptMainRequest(int function_no,
			long i_report_id, String key, int start_index, int size) {
		ARRequest request = getPagedRequest(start_index, size);
		request.setParam("i_report_id", i_report_id);
		request.setParam("i_key", key);
		request.setFunctionNo(function_no);
		return request;
	}
	
	/**
	 * 获取类型
	 * @param type_id
	 * @return
	 */
	public static ARRequest fn204061getRtpType(String type_id)
	{
		// No company id and no paging; only the type id is sent.
		ARRequest request = new ARRequest();
		request.setFunctionNo(204061);
		request.setParam("i_type_id", type_id);
		return request;
	}

}
