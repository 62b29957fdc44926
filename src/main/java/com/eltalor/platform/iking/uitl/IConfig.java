/*
 * Central place for the string keys used with CacheManager and IKSet, plus a few global settings
 * such as the decimal scale and the query delay. It also owns the single static Bluetooth printer
 * handle shared by the whole app. getQueryDataKey builds cache-key prefixes from the cached
 * company or user id. The page-size getters read base settings and raise values below a floor.
 * openPrinter replaces the shared handle and closePrinter powers it off and disconnects it.
 */
package com.eltalor.platform.iking.uitl;

import com.eltalor.platform.buz.CacheManager;
import com.eltalor.platform.set.IKSet;
import com.zh.jqtek.JQ_BT_CTL;

/**
 * 本地应用相关配置
 */
public class IConfig {
	
	
	/** debug模式 */
	public static final String debug_mod = "debug_mod";
	/** 客户端id */
	public static final String default_client_id = "i_client_id";
	/** 仓库id */
	public static final String default_storage_id = "i_storage_id";
	/** 用户id */
	public static final String default_user_id = "default_user_id";
	/** 供应商同步ID */
	public static final String default_vendor_id = "i_vendor_id";
	/** 当前服务器登录状态 */
	public static final String g_login_status = "g_login_status";
	/** 行政区域CODE */
	public static final String i_area_code = "i_area_code";
	/** 行政区域ID */
	public static final String i_area_id = "i_area_id";
	/** 公司ID */
	public static final String i_company_id = "i_company_id";
	/** 公司CODE */
	public static final String i_company_code = "i_company_code";
	/** 公司LEVEL */
	public static final String i_company_level = "i_company_level";
	/** 公司名称 */
	public static final String i_company_name = "i_company_name";
	/** 部门id */
	public static final String i_dept_id = "i_dept_id";
	/** 部门code */
	public static final String i_dept_code = "i_dept_code";
	/** 用户登录Name */
	public static final String i_login = "i_login";
	/** 父级行政区域CODE */
	public static final String i_parent_area_code = "i_parent_area_code";
	/** 父级行政区域ID */
	public static final String i_parent_area_id = "i_parent_area_id";
	/** 父级公司ID */
	public static final String i_parent_company_id = "i_parent_company_id";
	/** 父级公司CODE */
	public static final String i_parent_company_code = "i_parent_company_code";
	/** 父级部门ID */
	public static final String i_parent_dept_id = "i_dept_id";
	/** 父级部门CODE */
	public static final String i_parent_dept_code = "i_dept_code";
	/** 站内用户密码 */
	public static final String i_pwd = "i_pwd";
	/** 用户id */
	public static final String i_user_id = "i_user_id";
	/** 用户名称 */
	public static final String i_user_name = "i_user_name";
	/** 用户编号 */
	public static final String i_user_no = "i_user_no";
	/** 用户有效期 */
	public static final String i_valid_date = "i_valid_date";
	/** 云平台注册公司ID */
	public static final String regist_company_id = "regist_company_id";
	/** 当前服务器状态 */
	public static String g_server_status = "g_server_status";
	/** 当前待同步数据条数 */
	public static String g_unsycn_task_num = "g_unsycn_task_num";
	/** 当前流水号字典 */
	public static String g_seq = "g_seq";
	/** delay2时间  用作查询所有数据等待 */
	public static long delay_time = 500;
	/** 各类流水号 */
	public static final String inv_seq_no = "inv_seq_no";
	public static final String om_seq_no  = "om_seq_no";
    public static final String po_seq_no  = "po_seq_no";
	/** 商品数量保留小数点位数  */
	public static int i_scale = 2;
	/** 蓝牙地址 */
    public static String default_blue_teeth_addr = "default_blue_teeth_addr";  
    
	public static String err_no = "err_no";
	public static String err_info = "err_info";
	
	/** 购物车错误信息  */
	public static String g_shopping_car_info = "购物车无数据，请添加商品";
	/** 是否已更新UA表*/
	public static String g_has_ua = "g_has_ua";
	
	
	
	/** 蓝牙打印机*/
	public static final String i_print_info = "i_print_info";
	public static final String i_print_set = "i_print_set";
	/** 打印服务对象 */
	public static JQ_BT_CTL jqPrinter = null;
	

	/** 切换销售订单按钮名称 */
	public static final String switch_sale_order = "switch_sale_order";
	public static final String switch_sale_order_return = "switch_sale_order_return";
	/** 切换采购订单按钮名称 */
	public static final String switch_po_order = "switch_po_order";
	public static final String switch_po_order_return = "switch_po_order_return";

	/** 系统列表默认分页数 */
	public static final String list_per_page_num = "list_per_page_num";
	
	
	
	/** 
	* @Title: getQueryDataKey 
	* @Description: 返回缓存中的key标识 
	* @return String 
	*/
	public static final String getQueryDataKey(int g_q_type){
		// Builds a cache-key prefix whose scope depends on g_q_type; the result always ends with
		// an underscore so callers can append their own key.
		String g_q_k = "";
		// Type 0 gives the global prefix "cd_g_" with no id.
		if(g_q_type==0){
			g_q_k += "cd_g_";
		}else if(g_q_type==1){
			// Type 1 is scoped to the cached company id: company id 12 gives "cd_c_12_".
			g_q_k += "cd_c_"+CacheManager.getValue(IConfig.i_company_id) + "_";
		}else{
			// Any other type, negative ones included, is scoped to the cached user id: user id 5
			// gives "cd_p_5_".
			g_q_k += "cd_p_"+CacheManager.getValue(IConfig.i_user_id) + "_";
		}
		return g_q_k;
	}
	
	
	/** 
	* @Title: getOnLinePerNum 
	* @Description: 获取系统列表分页数量:在线模式 
	* @return int 
	*/
	public static int getOnLinePerNum(){
		// Reads the online page size from row 0 of the base settings response.
		int onLineNum = IKSet.getBaseSetResponse().getIntValue(0, "b_online_page_num");
		// Values below 7, including 0 when the setting is absent or unparsed, are raised to 7;
		// values of 7 or more are kept.
		if(onLineNum<7){
			onLineNum = 7;
		}
		return onLineNum;
	}
	
	
	/** 获取系统列表分页数量:离线模式 */
	public static int getOffLinePerNum(){
		// Reads the offline page size from row 0 of the base settings response.
		int offLineNum = IKSet.getBaseSetResponse().getIntValue(0, "b_offline_page_num");
		// Any value of 1000 or less becomes 1000, so only settings above 1000 take effect; 500
		// gives 1000 and 1500 gives 1500.
		if(offLineNum<=1000){
			offLineNum = 1000;
		}
		return offLineNum;
	}
	
	
	/** 
	* @Title: openPrinter 
	* @Description:连接打印机 
	* @return boolean 
	*/
	public static boolean openPrinter(String blueToothAddr){
		// Returns true only if power-on and connect both finish without an exception; any
		// exception is swallowed and gives false.
		boolean isSuc = false;
		try{
			// The shared handle is replaced before connecting, so after a failed attempt jqPrinter
			// still points to the new, unconnected object rather than null.
			jqPrinter = new JQ_BT_CTL();
			jqPrinter.bt_power_on();
			jqPrinter.bt_connect(blueToothAddr);
			isSuc = true;
		}catch(Exception e){
			
		}
		return isSuc;
	}
	
	/** 
	* @Title: closePrinter 
	* @Description: 断开打印机 
	*/
	public static void closePrinter(){
		try{
			// The null check allows this to be called before any openPrinter call.
			if(jqPrinter!=null){
				// Power is switched off before the disconnect call; an exception from either is
				// printed and not rethrown.
				jqPrinter.bt_power_off();
				jqPrinter.bt_disconnect();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	
	
	
}
