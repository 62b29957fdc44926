/*
 * Builds requests for a remote service and sends them. Each static method reads a few values from
 * the caller's ARRequest parameter map, or takes one id string. It puts them into a new ARRequest
 * with a fixed function number and mostly fixed parameter values. It then posts that request
 * through ARCorrespond.post with the given Context and returns the ARResponse unchanged. The
 * methods share no state and never change the caller's request. No call has to come before
 * another.
 */
package com.eltalor.platform.buz;

import android.content.Context;

import com.eltalor.platform.conn.ARCorrespond;
import com.eltalor.platform.conn.ARRequest;
import com.eltalor.platform.conn.ARResponse;

/**
 * Stateless holder for the static request builders; it has no fields, so the methods can be called
 * in any order from any caller that has a Context.
 */
public class RegisterManager {
	
	
	/**
	 * 注册获取验证码
	 */
	public static ARResponse getCode(Context ctx,ARRequest request){
		
		// Uses function number 140235 and sets no branch number, unlike every other method here,
		// which sets branch 10. Only i_mess_destaddr and i_mess_content are read from the caller's
		// map; the remaining four values are constants.
		ARRequest registerRequest= new ARRequest();
		registerRequest.setFunctionNo(140235);
		registerRequest.setParam("i_channel_type", "1");
		registerRequest.setParam("i_app_id", "2000");
		registerRequest.setParam("i_mess_id", "2000");
		registerRequest.setParam("i_mess_destaddr", request.getParam().get("i_mess_destaddr"));
		// The caller's i_mess_content is spliced into a fixed message template. For example, a
		// value of 4821 appears between the colon and the following comma. If the lookup yields
		// null, Java string concatenation inserts the text null. The 120-second wording is only
		// message text; nothing in this class enforces it.
		registerRequest.setParam("i_mess_content", "您本次示例平台验证码为:"+request.getParam().get("i_mess_content")+",本验证码将会在120秒后失效尊敬的用户，请立即填写。");
		registerRequest.setParam("i_mess_operator", "T_web2");
		// No exception handling here, so anything thrown by post reaches the caller; the response
		// is returned without inspection.
		ARResponse response= ARCorrespond.post(ctx, registerRequest);
		return response;
	}
	/**
	 * 注册
	 */
	public static ARResponse register(Context ctx,ARRequest request){
		// Sends function 25010460 on branch 10. Only v_khxm, v_yddh and v_password come from the
		// caller; every other key is sent as an empty string.
		ARRequest registerRequest= new ARRequest();
		registerRequest.setBranchNo(10);
		registerRequest.setFunctionNo(25010460);
		// The five v_p_* keys are sent empty by every branch-10 method except getCity and
		// getSalesDepartment. Those two send s_uid, s_ip and s_mac instead, so keep the matching
		// set when adding a call.
		registerRequest.setParam("v_p_gybh", "");
		registerRequest.setParam("v_p_gymm", "");
		registerRequest.setParam("v_p_czzd", "");
		registerRequest.setParam("v_p_gnbh", "");
		registerRequest.setParam("v_p_kzcs", "");
		registerRequest.setParam("v_khxm", request.getParam().get("v_khxm"));
		registerRequest.setParam("v_xb", "");
		registerRequest.setParam("v_gj", "");//国籍
		registerRequest.setParam("v_szdq", "");
		registerRequest.setParam("v_zy", "");
		registerRequest.setParam("v_gzdw", "");
		registerRequest.setParam("v_ysr", "");
		registerRequest.setParam("v_xlxw", "");// 学历
		registerRequest.setParam("v_hdly", "");
		registerRequest.setParam("v_csrq", "");
		registerRequest.setParam("v_yddh", request.getParam().get("v_yddh"));// 手机号
		registerRequest.setParam("v_gddh", "");// 固定电话
		registerRequest.setParam("v_qq", "");
		registerRequest.setParam("v_msn", "");
		registerRequest.setParam("v_email", "");
		registerRequest.setParam("v_wb", "");
		registerRequest.setParam("v_wx", "");
		registerRequest.setParam("v_fx", "");
		registerRequest.setParam("v_lxdz", "");
		registerRequest.setParam("v_yzbm", "");
		registerRequest.setParam("v_zjlx", "");
		registerRequest.setParam("v_zjhm", "");// 证件号码
		registerRequest.setParam("v_zjyxqq", "");
		registerRequest.setParam("v_zjyxqz", "");
		registerRequest.setParam("v_zjdz", "");
		registerRequest.setParam("v_kfyyb", "");
		registerRequest.setParam("v_tzpzph", "");
		registerRequest.setParam("v_tzfxph", "");
		registerRequest.setParam("v_tzjy", "");
		registerRequest.setParam("v_jtnsr", "");
		registerRequest.setParam("v_jtnzc", "");
		registerRequest.setParam("v_jtscjd", "");
		registerRequest.setParam("v_fwxq", "");
		registerRequest.setParam("v_clqk", "");
		registerRequest.setParam("v_jtlcxq", "");
		registerRequest.setParam("v_sfcgyh", "");
		registerRequest.setParam("v_bz", "");
		registerRequest.setParam("v_lrlx", "");
		// The password is copied from the caller's map as given, with no transformation in this
		// method; it is the only key here that the update methods do not send.
		registerRequest.setParam("v_password", request.getParam().get("v_password"));
		
		// The whole parameter set is built before posting, so a key added after this line would
		// not be sent.
		ARResponse response = ARCorrespond.post(ctx, registerRequest);
		return response;
	}
	/**
	 * 开户信息修改
	 */
	public static ARResponse updateOpenInformation(Context ctx,ARRequest request){
		// Sends function 25010462. Compared with register, it also sends v_khbh, v_hazh, v_sazh,
		// v_kfsjjzh, v_cyb, v_bjhg, v_shzyhg and v_sfkhqr. It omits v_msn, v_wb, v_wx, v_fx,
		// v_lrlx and v_password, and it copies most personal fields from the caller instead of
		// blanking them.
		ARRequest updateRequest = new ARRequest();
		updateRequest.setBranchNo(10);
		updateRequest.setFunctionNo(25010462);
		updateRequest.setParam("v_p_gybh", "");
		updateRequest.setParam("v_p_gymm", "");
		updateRequest.setParam("v_p_czzd", "");
		updateRequest.setParam("v_p_gnbh", "");
		updateRequest.setParam("v_p_kzcs", "");
		// v_khbh must be present in the caller's map; the same key is read by infoUpdate and
		// getInformation, while register never sends it.
		updateRequest.setParam("v_khbh", request.getParam().get("v_khbh"));
		updateRequest.setParam("v_khxm", request.getParam().get("v_khxm"));
		updateRequest.setParam("v_xb", request.getParam().get("v_xb"));
		updateRequest.setParam("v_gj", request.getParam().get("v_gj"));
		updateRequest.setParam("v_szdq", "");
		updateRequest.setParam("v_zy", request.getParam().get("v_zy"));
		// v_gzdw is forced empty here even if the caller supplied it, whereas infoUpdate copies
		// it; this is one of the differences between the two update calls.
		updateRequest.setParam("v_gzdw", "");
		updateRequest.setParam("v_ysr", request.getParam().get("v_ysr"));
		updateRequest.setParam("v_xlxw", request.getParam().get("v_xlxw"));
		updateRequest.setParam("v_hdly", "");
		updateRequest.setParam("v_csrq", request.getParam().get("v_csrq"));
		updateRequest.setParam("v_yddh", request.getParam().get("v_yddh"));
		updateRequest.setParam("v_gddh", request.getParam().get("v_gddh"));
		updateRequest.setParam("v_qq", "");
		updateRequest.setParam("v_email", request.getParam().get("v_email"));
		updateRequest.setParam("v_lxdz", request.getParam().get("v_lxdz"));
		updateRequest.setParam("v_yzbm", request.getParam().get("v_yzbm"));
		updateRequest.setParam("v_zjlx", request.getParam().get("v_zjlx"));
		updateRequest.setParam("v_zjhm", request.getParam().get("v_zjhm"));
		updateRequest.setParam("v_zjyxqq", request.getParam().get("v_zjyxqq"));
		updateRequest.setParam("v_zjyxqz", request.getParam().get("v_zjyxqz"));
		updateRequest.setParam("v_zjdz", request.getParam().get("v_zjdz"));
		updateRequest.setParam("v_kfyyb", "");
		updateRequest.setParam("v_tzpzph", request.getParam().get("v_tzpzph"));
		updateRequest.setParam("v_tzfxph", request.getParam().get("v_tzfxph"));
		updateRequest.setParam("v_tzjy", request.getParam().get("v_tzjy"));
		updateRequest.setParam("v_jtnsr", "");
		updateRequest.setParam("v_jtnzc", "");
		updateRequest.setParam("v_jtscjd", "");
		updateRequest.setParam("v_fwxq", "");
		updateRequest.setParam("v_clqk", "");
		updateRequest.setParam("v_jtlcxq", "");
		updateRequest.setParam("v_sfcgyh", request.getParam().get("v_sfcgyh"));
		updateRequest.setParam("v_bz", "");
		// These six keys are sent only by this method; none of the other builders in this class
		// include them.
		updateRequest.setParam("v_hazh", request.getParam().get("v_hazh"));
		updateRequest.setParam("v_sazh", request.getParam().get("v_sazh"));
		updateRequest.setParam("v_kfsjjzh", request.getParam().get("v_kfsjjzh"));
		updateRequest.setParam("v_cyb", request.getParam().get("v_cyb"));
		updateRequest.setParam("v_bjhg", request.getParam().get("v_bjhg"));
		updateRequest.setParam("v_shzyhg", request.getParam().get("v_shzyhg"));
		// v_sfkhqr is always sent empty, regardless of the caller's map.
		updateRequest.setParam("v_sfkhqr", "");
		ARResponse response = ARCorrespond.post(ctx, updateRequest);
		return response;
		
	}
	/**
	 * 个人信息修改
	 */
	public static ARResponse infoUpdate(Context ctx,ARRequest request){
		// Sends function 25010461. It differs from updateOpenInformation in these fields. v_gj,
		// v_zjlx, v_tzpzph, v_tzfxph, v_tzjy and v_sfcgyh are blanked here but copied there.
		// v_gzdw is copied here but blanked there. v_msn, v_wb, v_wx and v_fx are sent empty only
		// here.
		ARRequest updateRequest = new ARRequest();
		updateRequest.setBranchNo(10);
		updateRequest.setFunctionNo(25010461);
		updateRequest.setParam("v_p_gybh", "");
		updateRequest.setParam("v_p_gymm", "");
		updateRequest.setParam("v_p_czzd", "");
		updateRequest.setParam("v_p_gnbh", "");
		updateRequest.setParam("v_p_kzcs", "");
		updateRequest.setParam("v_khbh", request.getParam().get("v_khbh"));
		updateRequest.setParam("v_khxm", request.getParam().get("v_khxm"));
		updateRequest.setParam("v_xb", request.getParam().get("v_xb"));
		updateRequest.setParam("v_gj", "");
		updateRequest.setParam("v_szdq", "");
		updateRequest.setParam("v_zy", request.getParam().get("v_zy"));
		updateRequest.setParam("v_gzdw", request.getParam().get("v_gzdw"));
		updateRequest.setParam("v_ysr", request.getParam().get("v_ysr"));
		updateRequest.setParam("v_xlxw", request.getParam().get("v_xlxw"));
		updateRequest.setParam("v_hdly", "");
		updateRequest.setParam("v_csrq", request.getParam().get("v_csrq"));
		updateRequest.setParam("v_yddh", request.getParam().get("v_yddh"));
		updateRequest.setParam("v_gddh", request.getParam().get("v_gddh"));
		updateRequest.setParam("v_qq", "");
		updateRequest.setParam("v_msn", "");
		updateRequest.setParam("v_email", request.getParam().get("v_email"));
		updateRequest.setParam("v_wb", "");
		updateRequest.setParam("v_wx", "");
		updateRequest.setParam("v_fx", "");
		updateRequest.setParam("v_lxdz", request.getParam().get("v_lxdz"));
		updateRequest.setParam("v_yzbm", request.getParam().get("v_yzbm"));
		// v_zjlx is blanked even though v_zjhm on the next lines is copied, so this call sends the
		// number without its accompanying v_zjlx value.
		updateRequest.setParam("v_zjlx", "");
		updateRequest.setParam("v_zjhm", request.getParam().get("v_zjhm"));
		updateRequest.setParam("v_zjyxqq", request.getParam().get("v_zjyxqq"));
		updateRequest.setParam("v_zjyxqz", request.getParam().get("v_zjyxqz"));
		updateRequest.setParam("v_zjdz", request.getParam().get("v_zjdz"));
		updateRequest.setParam("v_kfyyb", "");
		updateRequest.setParam("v_tzpzph", "");
		updateRequest.setParam("v_tzfxph", "");
		updateRequest.setParam("v_tzjy", "");
		updateRequest.setParam("v_jtnsr", "");
		updateRequest.setParam("v_jtnzc", "");
		updateRequest.setParam("v_jtscjd", "");
		updateRequest.setParam("v_fwxq", "");
		updateRequest.setParam("v_clqk", "");
		updateRequest.setParam("v_jtlcxq", "");
		updateRequest.setParam("v_sfcgyh", "");
		updateRequest.setParam("v_bz", "");
		// As elsewhere, the caller receives the raw ARResponse and must check it for success
		// itself.
		ARResponse response = ARCorrespond.post(ctx, updateRequest);
		return response;
	}
	/**
	 * 查询个人开户信息
	 */
	public static ARResponse getInformation(Context ctx,ARRequest request){
		// Function 25010463 on branch 10; apart from the five empty v_p_* keys, the only value
		// sent is v_khbh from the caller's map.
		ARRequest getInformationRequest = new ARRequest();
		getInformationRequest.setBranchNo(10);
		getInformationRequest.setFunctionNo(25010463);
		getInformationRequest.setParam("v_p_gybh", "");
		getInformationRequest.setParam("v_p_gymm", "");
		getInformationRequest.setParam("v_p_czzd", "");
		getInformationRequest.setParam("v_p_gnbh", "");
		getInformationRequest.setParam("v_p_kzcs", "");
		
		getInformationRequest.setParam("v_khbh", request.getParam().get("v_khbh"));
		ARResponse response = ARCorrespond.post(ctx, getInformationRequest);
		return response;
	}
	/**
	 * 根据手机号查询客户基本信息
	 */
	public static ARResponse getInformationTwo(Context ctx,ARRequest request){
		// Function 480000. The caller must supply the number under v_mobile, not v_yddh, which is
		// the key the register and update methods read.
		ARRequest getInformationTwoRequest = new ARRequest();
		getInformationTwoRequest.setBranchNo(10);
		getInformationTwoRequest.setFunctionNo(480000);
		getInformationTwoRequest.setParam("v_p_gybh", "");
		getInformationTwoRequest.setParam("v_p_gymm", "");
		getInformationTwoRequest.setParam("v_p_czzd", "");
		getInformationTwoRequest.setParam("v_p_gnbh", "");
		getInformationTwoRequest.setParam("v_p_kzcs", "");
		
		getInformationTwoRequest.setParam("v_mobile", request.getParam().get("v_mobile"));
		ARResponse response = ARCorrespond.post(ctx, getInformationTwoRequest);
		return response;
	}
	
	/**
	 * 按字典项查询
	 */
	public static ARResponse getDepartment(Context ctx,String id){
		// Takes the lookup key as a plain String rather than a request map; the id is passed into
		// v_dict_entry unchanged, including null or empty values.
		ARRequest departmentRequest = new ARRequest();
		departmentRequest.setBranchNo(10);
		departmentRequest.setFunctionNo(480002);
		departmentRequest.setParam("v_p_gybh", "");
		departmentRequest.setParam("v_p_gymm", "");
		departmentRequest.setParam("v_p_czzd", "");
		departmentRequest.setParam("v_p_gnbh", "");
		departmentRequest.setParam("v_p_kzcs", "");
		
		departmentRequest.setParam("v_dict_entry", id);
		ARResponse response = ARCorrespond.post(ctx, departmentRequest);
		return response;
	}
	/**
	 * 银行
	 */
	public static ARResponse getBank(Context ctx,String id){
		// Function 480003, with the id sent as v_bank_type; the local variable shares its name
		// with getDepartment's, but each method builds its own request.
		ARRequest departmentRequest = new ARRequest();
		departmentRequest.setBranchNo(10);
		departmentRequest.setFunctionNo(480003);
		departmentRequest.setParam("v_p_gybh", "");
		departmentRequest.setParam("v_p_gymm", "");
		departmentRequest.setParam("v_p_czzd", "");
		departmentRequest.setParam("v_p_gnbh", "");
		departmentRequest.setParam("v_p_kzcs", "");
		
		departmentRequest.setParam("v_bank_type", id);
		ARResponse response = ARCorrespond.post(ctx, departmentRequest);
		return response;
	}
	/** 城市查询
	 */
	public static ARResponse getCity(Context ctx,ARRequest request){
		// Function 430902 uses the s_uid, s_ip and s_mac keys, all empty, instead of the v_p_*
		// set, and reads i_region_id from the caller's map.
		ARRequest getCityRequest = new ARRequest();
		getCityRequest.setBranchNo(10);
		getCityRequest.setFunctionNo(430902);
		
		getCityRequest.setParam("s_uid", "");
		getCityRequest.setParam("s_ip", "");
		getCityRequest.setParam("s_mac", "");
		
		getCityRequest.setParam("i_region_id", request.getParam().get("i_region_id"));
		ARResponse response = ARCorrespond.post(ctx, getCityRequest);
		return response;
	}
	/** 营业部查询
	 */
	public static ARResponse getSalesDepartment(Context ctx,String id){
		// Function 430903 with the same s_* keys as getCity, but the id arrives as a String and is
		// sent unchanged as i_city_id.
		ARRequest getSalesDepartmentRequest = new ARRequest();
		getSalesDepartmentRequest.setBranchNo(10);
		getSalesDepartmentRequest.setFunctionNo(430903);
		
		getSalesDepartmentRequest.setParam("s_uid", "");
		getSalesDepartmentRequest.setParam("s_ip", "");
		getSalesDepartmentRequest.setParam("s_mac", "");
		
		getSalesDepartmentRequest.setParam("i_city_id", id);
		ARResponse response = ARCorrespond.post(ctx, getSalesDepartmentRequest);
		return response;
	}

}
