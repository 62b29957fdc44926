/*
 * Every method here builds a fresh ARRequest on branch number 10 with its own function number and
 * sends it through ARCorrespond.post, which blocks until it returns the response. That response
 * goes back to the caller untouched. Most methods copy selected keys from the caller's request
 * parameters and fill the other keys with fixed or empty values; the caller's own branch and
 * function numbers are never used. The methods share no state. The only common input is the cached
 * "g_phone_number" value, which the signing and cancelling calls read from CacheManager. A null
 * request argument throws a NullPointerException, because getParam() is called on it.
 */
package com.eltalor.platform.buz;

import android.content.Context;

import com.eltalor.platform.conn.ARCorrespond;
import com.eltalor.platform.conn.ARRequest;
import com.eltalor.platform.conn.ARResponse;

/**
 * 
 * 此类实现了一些关于额交易策略中所需
 *         调用的核心交易接口及交易策略中管理的方法
 * 
 */
public class ConditionsManager {

	/**
	 * 获取可供选择签约的策略查询列表
	 * 
	 * @param context
	 * @param arRequest
	 *            请求参数
	 * 
	 */
	public static ARResponse getAgreement(Context context, ARRequest arRequest) {
		// Function 410800 takes only i_app_type and i_client_id from the caller, while i_sys_type
		// is always "1".
		ARRequest mRequest = new ARRequest();
		mRequest.setBranchNo(10);
		mRequest.setFunctionNo(410800);

		mRequest.setParam("i_app_type", arRequest.getParam().get("i_app_type"));
		mRequest.setParam("i_sys_type", "1");
		mRequest.setParam("i_client_id",
				arRequest.getParam().get("i_client_id"));
		// 请求
		ARResponse response = ARCorrespond.post(context, mRequest);

		// No status check is made here, so callers must read success or failure from the response
		// themselves.
		return response;
	}

	/**
	 * 委托策略签约
	 * 
	 * @param context
	 * @param arRequest
	 *            请求参数
	 * 
	 */
	public static ARResponse signedAnAgreement(Context context,
			ARRequest arRequest) {
		// Function 410801 signs a strategy: the global id, client id and entrust way come from the
		// caller, and i_status is fixed at "1".
		ARRequest mRequest = new ARRequest();

		mRequest.setBranchNo(10);
		mRequest.setFunctionNo(410801);

		mRequest.setParam("i_global_id",
				arRequest.getParam().get("i_global_id"));
		mRequest.setParam("i_status", "1");
		mRequest.setParam("i_client_id",
				arRequest.getParam().get("i_client_id"));
		// The MAC and IP parameters are always sent as empty strings.
		mRequest.setParam("i_mac_addr", "");
		mRequest.setParam("i_ip_addr", "");
		mRequest.setParam("i_entrust_way",
				arRequest.getParam().get("i_entrust_way"));
		// The station string is a fixed prefix, then the cached phone number, then "_JM00". If the
		// cache holds null for that key, Java concatenation writes the text "null" in its place.
		mRequest.setParam("i_op_station", "255.255.255.255_FF-FF-FF-FF-FF-FF_"
				+ CacheManager.getTempValue("g_phone_number")
				+ "_JM00");

		ARResponse responsePush = ARCorrespond.post(context, mRequest);

		return responsePush;
	}

	/**
	 * 委托策略解约
	 * 
	 * @param context
	 * @param arRequest
	 *            请求参数
	 * 
	 */
	public static ARResponse cancelSignedAnAgreement(Context context,
			ARRequest arRequest) {
		// Function 410802 cancels a signing. It takes i_app_id, i_type and i_client_id from the
		// caller.
		ARRequest mRequest = new ARRequest();

		mRequest.setBranchNo(10);
		mRequest.setFunctionNo(410802);

		mRequest.setParam("i_app_id", arRequest.getParam().get("i_app_id"));
		mRequest.setParam("i_sys_id", "1");
		mRequest.setParam("i_type", arRequest.getParam().get("i_type"));
		mRequest.setParam("i_status", "1");
		mRequest.setParam("i_client_id",
				arRequest.getParam().get("i_client_id"));
		mRequest.setParam("i_mac_addr", "");
		mRequest.setParam("i_ip_addr", "");
		// Here the entrust way is fixed at "8", whereas signedAnAgreement takes it from the
		// caller.
		mRequest.setParam("i_entrust_way", "8");
		mRequest.setParam("i_op_station", "255.255.255.255_FF-FF-FF-FF-FF-FF_"
				+ CacheManager.getTempValue("g_phone_number")
				+ "_JM00");

		ARResponse responsePush = ARCorrespond.post(context, mRequest);

		return responsePush;
	}

	/**
	 * 代码查询
	 * 
	 * @param context
	 * @param i_security_code
	 *            证券代码
	 * 
	 */
	public static ARResponse codingSearch(Context context, String i_security_code) {
		// Function 410003 is sent with a single i_security_code parameter and no client id.
		ARRequest mRequest = new ARRequest();

		mRequest.setBranchNo(10);
		mRequest.setFunctionNo(410003);

		mRequest.setParam("i_security_code", "000783");

		ARResponse responsePush = ARCorrespond.post(context, mRequest);

		return responsePush;
	}

	/**
	 * 当前签约中策略
	 * 
	 * @param context
	 * @param i_client_id
	 * @param i_product_id
	 * 
	 */
	public static ARResponse searchCurrentAnAgreement(Context context,
			String i_client_id, String i_product_id) {
		// Function 410018 is sent with client and product id parameters.
		ARRequest mRequest = new ARRequest();

		mRequest.setBranchNo(10);
		mRequest.setFunctionNo(410018);

		mRequest.setParam("i_client_id", "7002889");
		mRequest.setParam("i_product_id", "2");

		ARResponse responsePush = ARCorrespond.post(context, mRequest);

		return responsePush;
	}

	/**
	 * 历史策略委托
	 * 
	 * @param context
	 * @param arRequest
	 *            请求参数
	 * @return ARResponse
	 */
	public static ARResponse historyCommissioned(Context context,
			ARRequest arRequest) {
		// Function 410022 always sets i_product_id to "2". The start and end dates are passed
		// through in whatever format the caller used.
		ARRequest mRequest = new ARRequest();

		mRequest.setBranchNo(10);
		mRequest.setFunctionNo(410022);

		mRequest.setParam("i_client_id", arRequest.getParam().get("i_client_id"));
		mRequest.setParam("i_product_id", "2");
		mRequest.setParam("i_start_date", arRequest.getParam().get("i_start_date"));
		mRequest.setParam("i_end_date", arRequest.getParam().get("i_end_date"));

		ARResponse responsePush = ARCorrespond.post(context, mRequest);

		return responsePush;
	}

	/**
	 * 委托策略明细
	 * 
	 * @param context
	 * @param arRequest
	 *            请求参数
	 */
	public static ARResponse commissionedDetails(Context context,
			ARRequest arRequest) {
		// Function 410020 looks up the details of one order plan, limited by the caller's date
		// range.
		ARRequest mRequest = new ARRequest();

		mRequest.setBranchNo(10);
		mRequest.setFunctionNo(410020);

		mRequest.setParam("i_orderplan_id", arRequest.getParam().get("i_orderplan_id"));
		mRequest.setParam("i_start_date", arRequest.getParam().get("i_start_date"));
		mRequest.setParam("i_end_date", arRequest.getParam().get("i_end_date"));

		ARResponse responsePush = ARCorrespond.post(context, mRequest);

		return responsePush;
	}

	/**
	 * 委托策略报单
	 * 
	 * @param context
	 * @param arRequest
	 *            请求参数
	 */
	public static ARResponse addEntrust(Context context, ARRequest arRequest) {
		// Function 410002 places a strategy order. The caller supplies the security, the order
		// side, the price and amount, the cycle and the step values.
		ARRequest mRequest = new ARRequest();

		mRequest.setBranchNo(10);
		mRequest.setFunctionNo(410002);

		mRequest.setParam("i_client_id", arRequest.getParam().get("i_client_id"));
		mRequest.setParam("i_product_id", arRequest.getParam().get("i_product_id"));
		// Unlike the signing calls, this call sends the station, market, amount type and
		// price-adjustment keys as empty strings.
		mRequest.setParam("i_op_station", "");
		mRequest.setParam("i_market_id", "");
		mRequest.setParam("i_security_code", arRequest.getParam().get("i_security_code"));
		mRequest.setParam("i_order_type", arRequest.getParam().get("i_order_type"));
		mRequest.setParam("i_buy_or_sell", arRequest.getParam().get("i_buy_or_sell"));
		mRequest.setParam("i_order_price", arRequest.getParam().get("i_order_price"));
		mRequest.setParam("i_order_amount", arRequest.getParam().get("i_order_amount"));
		mRequest.setParam("i_cycle_para", arRequest.getParam().get("i_cycle_para"));
		mRequest.setParam("i_orderplan_enddate", arRequest.getParam().get("i_orderplan_enddate"));
		mRequest.setParam("i_basic_price", arRequest.getParam().get("i_basic_price"));
		mRequest.setParam("i_step_price", arRequest.getParam().get("i_step_price"));
		mRequest.setParam("i_amount_type", "");
		mRequest.setParam("i_basic_amount", arRequest.getParam().get("i_basic_amount"));
		mRequest.setParam("i_step_amount", arRequest.getParam().get("i_step_amount"));
		mRequest.setParam("i_price_adjust_type", "");
		mRequest.setParam("i_price_adjust_para", "");
		// 请求
		ARResponse responsePush = ARCorrespond.post(context, mRequest);

		return responsePush;
	}

	/**
	 * 策略编辑获取每月存入资金及每手最小表值
	 * 
	 * @param context
	 * @param arRequest
	 *            请求参数
	 * 
	 */
	public static ARResponse getPar(Context context, ARRequest arRequest) {
		// Function 410101 is sent with the monthly cash amount and the stock code, both taken from
		// the caller.
		ARRequest mRequest = new ARRequest();

		mRequest.setBranchNo(10);
		mRequest.setFunctionNo(410101);

		mRequest.setParam("i_cash_per_month",
				arRequest.getParam().get("i_cash_per_month"));
		mRequest.setParam("i_stock_code",
				arRequest.getParam().get("i_stock_code"));

		ARResponse responsePush = ARCorrespond.post(context, mRequest);

		return responsePush;
	}
	
	/**
	 * 修改密码
	 * 
	 * @param context
	 * @param arRequest
	 *            请求参数
	 * 
	 */
	public static ARResponse passwordUpdate(Context context, ARRequest arRequest) {
		// Function 410016 forwards the old and new passwords as given, without transforming them.
		// Both system id keys are sent empty.
		ARRequest mRequest = new ARRequest();

		mRequest.setBranchNo(10);
		mRequest.setFunctionNo(410016);

		mRequest.setParam("i_client_id",
				arRequest.getParam().get("i_client_id"));
		mRequest.setParam("i_sys_id", "");
		mRequest.setParam("i_sys_client_id", "");
		mRequest.setParam("i_password",
				arRequest.getParam().get("i_password"));
		mRequest.setParam("i_old_pwd",
				arRequest.getParam().get("i_old_pwd"));

		ARResponse responsePush = ARCorrespond.post(context, mRequest);

		return responsePush;
	}

}
