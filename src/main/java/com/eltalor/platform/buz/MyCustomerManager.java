/*
 * Gathers customer, contact and staff data from the server and from the local database, and
 * reshapes it into ARResponse tables. Server methods build a fresh ARRequest with a function
 * number and v_p_ parameters, copy a few values from CacheManager or the caller's request, and
 * post it through ARCorrespond. Local methods run SQL against the toching and lxr tables via
 * DBController. The merge helpers walk their source responses with next(), pass each value through
 * ActivityTools.yzVlue and rebuild a common seven-column table with ARResponseTool.toResponse, so
 * callers get one layout whatever the source.
 */
package com.eltalor.platform.buz;

import android.content.Context;

import com.eltalor.platform.buz.dao.DBController;
import com.eltalor.platform.conn.ARCorrespond;
import com.eltalor.platform.conn.ARRequest;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.conn.ARResponseTool;
import com.eltalor.platform.log.CJLog;
import com.eltalor.platform.util.ActivityTools;

import java.util.ArrayList;

/**
 * 机构客户
 *
 */
public class MyCustomerManager {
	
	/**
	 * 把客户以及潜在客户的数据组合成一个resp
	 * @param arresponseKH
	 * @param responsesQzkhCx
	 * @return
	 */
	public static ARResponse geYgData(ARResponse arresponseKH,ARResponse responsesQzkhCx){
		// The column list repeats name at positions 1 and 5, and each row fills both from khxm.
		// geKHZData and getTsData use the same seven-column layout.
		String[] fieldList=new String[]{"sex","name","phone","zjzh","userId","name","groups"};
		ArrayList<String[]> vl=new ArrayList<String[]>();
		String[] valueList;
		// Both responses are rewound with step(-1) before the next() loops, so iteration starts
		// from the beginning wherever a caller left the cursor.
		arresponseKH.step(-1);
		responsesQzkhCx.step(-1);
		String name;
		while(arresponseKH.next()){
			name=ActivityTools.yzVlue(arresponseKH.getValue("khxm"));
			// Customer rows take their account id from khzzh and their group from the groups
			// column.
			valueList=new String[]{
					ActivityTools.yzVlue(arresponseKH.getValue("khxb")),
					name,
					ActivityTools.yzVlue(arresponseKH.getValue("lxfs")),
					ActivityTools.yzVlue(arresponseKH.getValue("khzzh")),
					ActivityTools.yzVlue(arresponseKH.getValue("suid")),
					name,
					ActivityTools.yzVlue(arresponseKH.getValue("groups"))
			};
			vl.add(valueList);
		}
		while(responsesQzkhCx.next()){
			name=ActivityTools.yzVlue(responsesQzkhCx.getValue("khxm"));
			// Prospect rows are read from different column names (xb, yddh, khbh) and always get
			// the fixed group label 潜在客户. They appear after all customer rows in the result.
			valueList=new String[]{
					ActivityTools.yzVlue(responsesQzkhCx.getValue("xb")),
					name,
					ActivityTools.yzVlue(responsesQzkhCx.getValue("yddh")),
					ActivityTools.yzVlue(responsesQzkhCx.getValue("khbh")),
					ActivityTools.yzVlue(responsesQzkhCx.getValue("suid")),
					name,
					"潜在客户"
			};
			vl.add(valueList);
		}
		ARResponse r=ARResponseTool.toResponse(fieldList, vl);
		return r;
	}
	/**
	 * 把客户的数据组合成一个resp
	 * @param arresponseKH
	 * @return
	 */
	public static ARResponse geKHZData(ARResponse arresponseKH){
		String[] fieldList=new String[]{"sex","name","phone","zjzh","userId","name","groups"};
		ArrayList<String[]> vl=new ArrayList<String[]>();
		String[] valueList;
		arresponseKH.step(-1);
		String name;
		while(arresponseKH.next()){
			name=ActivityTools.yzVlue(arresponseKH.getValue("khxm"));
			// Unlike geYgData, the account id here comes from khbh and the group from fzmc.
			valueList=new String[]{
					ActivityTools.yzVlue(arresponseKH.getValue("khxb")),
					name,
					ActivityTools.yzVlue(arresponseKH.getValue("lxfs")),
					ActivityTools.yzVlue(arresponseKH.getValue("khbh")),
					ActivityTools.yzVlue(arresponseKH.getValue("suid")),
					name,
					ActivityTools.yzVlue(arresponseKH.getValue("fzmc"))
			};
			vl.add(valueList);
		}	
		ARResponse r=ARResponseTool.toResponse(fieldList, vl);
		return r;
	}
	
	/**
	 * 总部、非总部数据整合
	 * @param arresponseTx
	 * @param arresponseLszb
	 * @return
	 */
	public static ARResponse getTsData(ARResponse arresponseTx,ARResponse arresponseLszb){
		String[] fieldList=new String[]{"sex","name","phone","zjzh","userId","name","groups"};
		ArrayList<String[]> vl=new ArrayList<String[]>();
		String[] valueList;
		arresponseTx.step(-1);
		arresponseLszb.step(-1);
		String name;
		String gwmc;
		while(arresponseTx.next()){
			name=ActivityTools.yzVlue(arresponseTx.getValue("ygxm"));
			// Rows from arresponseTx use their dwmc value as the group, while arresponseLszb rows
			// below get the fixed label 总部. Tx rows come first in the result.
			gwmc=ActivityTools.yzVlue(arresponseTx.getValue("dwmc"));
			valueList=new String[]{
					ActivityTools.yzVlue(arresponseTx.getValue("ygxb")),
					name,
					ActivityTools.yzVlue(arresponseTx.getValue("yddh")),
					ActivityTools.yzVlue(arresponseTx.getValue("ygbh")),
					ActivityTools.yzVlue(arresponseTx.getValue("suid")),
					name,
					gwmc
			};
			vl.add(valueList);
		}	
		while(arresponseLszb.next()){
			name=ActivityTools.yzVlue(arresponseLszb.getValue("ygxm"));
			valueList=new String[]{
					ActivityTools.yzVlue(arresponseLszb.getValue("ygxb")),
					name,
					ActivityTools.yzVlue(arresponseLszb.getValue("yddh")),
					ActivityTools.yzVlue(arresponseLszb.getValue("ygbh")),
					ActivityTools.yzVlue(arresponseLszb.getValue("suid")),
					name,
					"总部"
			};
			vl.add(valueList);
		}
		ARResponse r=ARResponseTool.toResponse(fieldList, vl);
		return r;
	}
	
	
	/**
	 * 单客户资产查询
	 * @param context
	 * @param req
	 * @return
	 */
	public static ARResponse getDKHZCCX(Context context, ARRequest req){
		ARRequest request = new ARRequest();

		request.setFunctionNo(242210);
		// Only v_khbh is taken from req. The operator and user id come from CacheManager, so the
		// ygbh and i_user_id entries must be filled before calling.
		request.setParam("v_p_gybh", CacheManager.getValue("ygbh"));
		request.setParam("v_p_gymm", "");
		request.setParam("v_p_czzd", "");
		request.setParam("v_p_gnbh", "86242211");
		request.setParam("v_p_kzcs", "");
		request.setParam("v_khbh", req.getParam().get("v_khbh"));
		request.setParam("v_suid", CacheManager.getValue("i_user_id"));

		ARResponse rp = ARCorrespond.post(context, request);
		return rp;
	}
	/**
	 * 单客户证券持仓查询
	 * @param context
	 * @param req
	 * @return
	 */
	public static ARResponse getDKHZQCCCX(Context context, ARRequest req){
		ARRequest request = new ARRequest();

		request.setFunctionNo(242211);
		request.setParam("v_p_gybh", CacheManager.getValue("ygbh"));
		request.setParam("v_p_gymm", "");
		request.setParam("v_p_czzd", "");
		request.setParam("v_p_gnbh", "86242211");
		request.setParam("v_p_kzcs", "");
		request.setParam("v_khbh", req.getParam().get("v_khbh"));
		request.setParam("v_suid", CacheManager.getValue("i_user_id"));

		ARResponse rp = ARCorrespond.post(context, request);
		return rp;
	}
	/**
	 * 单客户基金查询
	 * @param context
	 * @param req
	 * @return
	 */
	public static ARResponse getDKHJJCCCX(Context context, ARRequest req){
		ARRequest request = new ARRequest();

		// Takes the same parameter set as the two methods above and differs only in the function
		// number and v_p_gnbh.
		request.setFunctionNo(242212);
		request.setParam("v_p_gybh", CacheManager.getValue("ygbh"));
		request.setParam("v_p_gymm", "");
		request.setParam("v_p_czzd", "");
		request.setParam("v_p_gnbh", "86242212");
		request.setParam("v_p_kzcs", "");
		request.setParam("v_khbh", req.getParam().get("v_khbh"));
		request.setParam("v_suid", CacheManager.getValue("i_user_id"));

		ARResponse rp = ARCorrespond.post(context, request);
		return rp;
	}
	
	
	/**
	 * 获取接触信息
	 * @param suid
	 * @param ygbh
	 * @return
	 */
	public static ARResponse getJCXX(Context context,String suid,String ygbh){
		// Rows must match both userId and jcr. They come back newest first, in descending id
		// order.
		String sql="select * from toching where userId=? and jcr=? order by id desc";
		ARResponse rs = DBController.query(context, sql,new String[]{suid,ygbh});
		return rs;
	}
	/**
	 * 添加接触信息
	 * @param context
	 * @param string
	 */
	public static void insertJCXX(Context context,String[] string) {
		// The string array holds the four values in the column order jcsj, jcfs, userId, jcr, and
		// they bind to the placeholders by position.
		String sql="insert into toching(jcsj,jcfs,userId,jcr)values(?,?,?,?)";
		String info = DBController.update(context, sql, string);
		// The result string from DBController.update is only logged, and nothing is returned to
		// the caller.
		CJLog.print("添加接触信息--->"+ info);
	}
	/**
	 * 获取客户信息
	 * @param context
	 * @param suid
	 * @return
	 */
	public static ARResponse getKH(Context context,String suid){
		
		ARRequest request = new ARRequest();
		
		request.setFunctionNo(196003);

		// Unlike the v_p_ style calls, this request uses i_ parameter names and sends no operator
		// parameters.
		request.setParam("i_client_id",suid);
		request.setParam("i_p_kzcs", "");
		ARResponse r = ARCorrespond.post(context, request);

		return r;
	}
	
	/**
	 * 把数据转换成一张表
	 * @param valueList
	 * @return
	 */
	public static ARResponse getOtherResponseInfo(String[] valueList) {
		// valueList must line up position by position with these seven field names, and it becomes
		// the single row.
		String[] fieldList=new String[]{"xc21205999","xc21209999","xc21201099","xc21201199","xc21201399","xc21202099","xc21202699"};

		ArrayList<String[]> vl=new ArrayList<String[]>();
		vl.add(valueList);
		ARResponse r=ARResponseTool.toResponse(fieldList, vl);
		return r;
	}
	
	/**
	 * 把数据转换成一张表
	 * @param valueList
	 * @return
	 */
	public static ARResponse getOtherResponse(String[] valueList) {
		String[] fieldList = new String[] { "name", "phone", "homePhone",
				"qq", "emial", "address" };
		ArrayList<String[]> vl = new ArrayList<String[]>();
		vl.add(valueList);
		ARResponse r = ARResponseTool.toResponse(fieldList, vl);
		return r;
	}
	
	/**
	 * 把数据转换成一张表
	 * @param valueList
	 * @return
	 */
	public static ARResponse getOtherResponseYg(String[] valueList) {
		// Has the same layout as getOtherResponse, except that the fourth column is gwmc instead
		// of qq.
		String[] fieldList = new String[] { "name", "phone", "homePhone",
				"gwmc", "emial", "address" };
		ArrayList<String[]> vl = new ArrayList<String[]>();
		vl.add(valueList);
		ARResponse r = ARResponseTool.toResponse(fieldList, vl);

		return r;
	}

	
	/**
	 * 获取一个新的Response
	 * @return
	 * @throws Exception
	 */
	public static ARResponse getNewData(ARResponse response,String inputInfo,String key) throws Exception{
		// Copies the field names so that the filtered result keeps the source column order.
		int length=response.getFieldNum();
		String[] fieldList=new String[length];
		int i;
		for(i=0;i<length;i++){
			fieldList[i]=response.getFieldName(i);
		}
		ArrayList<String[]> valueList2 = new ArrayList<String[]>();
		
		
		// Rows are selected by index with step(i) rather than next(), so the cursor is left on the
		// last row visited.
		for(i=0;i<response.getRowNum();i++){
			response.step(i);
			
			// A row is kept when its key column contains inputInfo as a substring. For example, a
			// key value of 13800000000 with inputInfo 800 is kept.
			if(response.getValue(key).contains(inputInfo)){
				String[] valueList=new String[length];
				for(int j=0;j<length;j++){		
					// Values are copied by column index, so each kept row matches the fieldList
					// order.
					valueList[j]=response.getValue(j);
				}
				valueList2.add(valueList);
			}
			
		}
		
		ARResponse r = ARResponseTool.toResponse(fieldList, valueList2);
		return r;
	}
	
	
	/**
	 * 双击持仓
	 * @param context
	 * @param suid
	 * @return
	 */
	public static ARResponse getSJCCTop(Context context,String suid){
		
		ARRequest request = new ARRequest();
		
		request.setFunctionNo(195000);

		request.setParam("i_client_id",suid);
		
		ARResponse r = ARCorrespond.post(context, request);

		return r;
	}
	
	/**
	 * 双击持仓
	 * @param context
	 * @param suid
	 * @return
	 */
	public static ARResponse getSJCCBottom(Context context, String suid) {

		ARRequest request = new ARRequest();

		request.setFunctionNo(190005);

		request.setParam("i_client_id", suid);
		request.setParam("i_type_code", null);
		ARResponse r = ARCorrespond.post(context, request);

		return r;
	}
	
	
	/**
	 * 双击持仓 咨询专用
	 * @param context
	 * @param suid
	 * @return
	 */
	public static ARResponse getSJCCBottomZX(Context context, String suid) {

		ARRequest request = new ARRequest();

		// Sends the same request as getSJCCBottom under a different function number.
		request.setFunctionNo(80181);

		request.setParam("i_client_id", suid);
		request.setParam("i_type_code", null);
		
		ARResponse r = ARCorrespond.post(context, request);

		return r;
	}
	
	
	/**
	 * 增加联系人
	 * @param context
	 * @param valueList
	 */
	public static void addLxr(Context context,String[] valueList){
		// The fourteen placeholders bind by position, so valueList must follow this column order.
		// iniData builds its sample arrays in exactly this order.
		String sql="insert into lxr(userId,zjzh,py,name,sex,phone,homePhone,qq,email,location,imgPath,groups,sjlx,intoMan)"
				+"values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		
		DBController.update(context, sql,valueList);
		
	}	
	
	
	/**
	 * 当前用户的数据
	 * @param context
	 * @return
	 */
	public static ARResponse currentUserData(Context context,String currentUserInfo){
		// Returns every lxr row whose intoMan equals currentUserInfo, in no particular order.
		String sql="select * from lxr where intoMan=?";
		ARResponse rs = DBController.query(context,sql,new String[]{currentUserInfo});
		return rs;
	}
	
	/**
	 * 删除所有联系人
	 * @param context
	 */
	public static void deleteAllLxr(Context context){
		String sql="delete from lxr where id!=?";
		DBController.update(context, sql,new String[]{""});
	}	
	
	
	/**
	 * 获取所有的联系人
	 * @param context
	 * @return
	 */
	public static ARResponse getAllLxr(Context context,String jxrlx,String sjcxr){
		String sql="select * from lxr where sjlx=? and intoMan=?";
		// Both parameters must match: jxrlx is compared with sjlx and sjcxr with intoMan.
		ARResponse rs = DBController.query(context,sql,new String[]{jxrlx,sjcxr});
		return rs;
	}
	
	
	
	/**
	 * 获取所有的联系人
	 * @param context
	 * @return
	 */
	public static ARResponse getAllLxrOne(Context context,String jxrlx1,String jxrlx2,String sjcxr){
		// Matches rows whose groups equals either value. It is limited to the intoMan owner sjcxr.
		String sql="select * from lxr where (groups=? or groups=?) and intoMan=?";
		ARResponse rs = DBController.query(context,sql,new String[]{jxrlx1,jxrlx2,sjcxr});
		return rs;
	}
	
	/**
	 * 把数据转换成一张表
	 * @param valueList
	 * @return
	 */
	public static ARResponse addLxrResponse(String[] valueList){
		// Defines three columns, so valueList should hold name, sex and phone in that order.
		String[] fieldList=new String[]{"name","sex","phone"};
		ArrayList<String[]> vl=new ArrayList<String[]>();
		vl.add(valueList);
		ARResponse r=ARResponseTool.toResponse(fieldList, vl);
		return r;
	}
	
	/**
	 * 初始化五百条数据要
	 * @param context
	 */
	public static ARResponse iniData(Context context,ARResponse arResponse){
		// Seeding runs only when the given response has no rows. The same response object is
		// returned in both branches without being queried again, so it does not reflect the
		// inserted rows.
		if(arResponse.getRowNum()<=0){
			// Each template array has 14 values in addLxr's column order.
			String[] varlues1=new String[]{"4334","zqhm","LIN","林一","0","13800000000","13800000000","10000","user@mail.example","武汉","/mnt/sdcard/abc.jpg","1","",""};
			String[] varlues2=new String[]{"4334","zqhm","WU","吴二","0","13800000000","13800000000","10000","user@mail.example","武汉","/mnt/sdcard/abc.jpg","1","",""};
			String[] varlues3=new String[]{"4334","zqhm","LIN","林一5","0","13800000000","13800000000","10000","user@mail.example","武汉","/mnt/sdcard/abc.jpg","1","",""};
			String[] varlues4=new String[]{"4334","zqhm","ZHENG","郑三","0","13800000000","13800000000","10000","user@mail.example","武汉","/mnt/sdcard/abc.jpg","1","",""};
			String[] varlues5=new String[]{"4334","zqhm","SUN","孙四","0","13800000000","13800000000","10000","user@mail.example","武汉","/mnt/sdcard/abc.jpg","1","",""};
			
			// Five blocks of 100 iterations each use one template, giving 500 inserts in total.
			for(int i=0;i<500;i++){
				// The new array is replaced at once by a template reference. The templates are
				// therefore rewritten in place on every pass and keep the values from their last
				// iteration.
				String[] varlues=new String[14];
				if(i<100)varlues=varlues1;
				else if(i<200)varlues=varlues2;
				else if(i<300)varlues=varlues3;
				else if(i<400)varlues=varlues4;
				else if(i<500)varlues=varlues5;
				// Groups cycle through 1 to 4 by i%4. For example, i=6 gives 6%4=2, so the groups
				// value becomes 3.
				if(i%4==0){
					varlues[11]="1";
				}	
				else if(i%4==1){
					varlues[11]="2";
				}	
				else if(i%4==2){
					varlues[11]="3";
				}	
				else if(i%4==3){
					varlues[11]="4";
				}
				// The first column is overwritten with the loop index, so userId runs from 0 to
				// 499 and differs for every insert.
				varlues[0]=i+"";
				// sjlx and intoMan copy the group value. So getAllLxr(context, "3", "3") would
				// match the rows written when i%4 was 2.
				varlues[12]=varlues[11];
				varlues[13]=varlues[11];
				addLxr(context, varlues);
			}
			return arResponse;
		}else{
			return arResponse;
		}
		
	}

	/**
	 * 获取客户分组
	 * @param context
	 */
	public static ARResponse getKHGroup(Context context,String v_ygbh){
		ARRequest request = new ARRequest();

		request.setFunctionNo(242200);
		// The same v_ygbh value fills both v_p_gybh and v_ygbh.
		request.setParam("v_p_gybh", v_ygbh);
		request.setParam("v_p_gymm", "");
		request.setParam("v_p_czzd", "");
		request.setParam("v_p_gnbh", "");
		request.setParam("v_p_kzcs", "");
		request.setParam("v_ygbh", v_ygbh);
		request.setParam("v_khbh", "-1");
		request.setParam("v_khxm", "");
		request.setParam("v_suid", "-1");
		
		ARResponse rp = ARCorrespond.post(context, request);
		
		return rp;
	}
	/**
	 * 获取通讯录
	 * @param context
	 */
	public static ARResponse getTXL(Context context,String v_ygbh){
		ARRequest request = new ARRequest();

		request.setFunctionNo(242201);		
		request.setParam("v_p_gybh", "");
		request.setParam("v_p_gymm", "");
		request.setParam("v_p_czzd", "");
		request.setParam("v_p_gnbh", "");
		request.setParam("v_p_kzcs", "");
		// Only v_ygbh carries a caller value, and all the operator fields are empty strings.
		request.setParam("v_ygbh", v_ygbh);
		
		ARResponse rp = ARCorrespond.post(context, request);
		
		return rp;
	}
	
	
	/**
	 * 客户分组查询出来的客户
	 * @param context
	 * @return
	 */
	public static ARResponse getKHGroupFindCy(Context context,ARRequest req){
		ARRequest request = new ARRequest();

		request.setFunctionNo(242206);
		// Three values are copied from the caller's request by key: v_p_gybh, v_p_gnbh and v_ygbh.
		// The other filters are fixed.
		request.setParam("v_p_gybh", req.getParam().get("v_p_gybh"));
		request.setParam("v_p_gymm", "");
		request.setParam("v_p_czzd", "");
		request.setParam("v_p_gnbh", req.getParam().get("v_p_gnbh"));
		request.setParam("v_p_kzcs", "");
		request.setParam("v_p_pxzd", "");
		request.setParam("v_p_fyqs", "");
		request.setParam("v_p_fyhs", "");
		request.setParam("v_fzbh", "-1");
		request.setParam("v_ygbh", req.getParam().get("v_ygbh"));
		request.setParam("v_khbh", "");
		request.setParam("v_khjb", "");
		request.setParam("v_khzt", "");
		request.setParam("v_khrqq", "");
		request.setParam("v_khrqz", "");
		
		ARResponse rp = ARCorrespond.post(context, request);
		
		return rp;
	}
	
	/**
	 * 添加潜在客户
	 * @param context
	 * @param req
	 * @return
	 */
	public static ARResponse addqzkh(Context context,ARRequest req){
		ARRequest request = new ARRequest();

		request.setFunctionNo(242219);
		request.setParam("v_p_gybh",req.getParam().get("v_p_gybh"));
		request.setParam("v_p_gymm", "");
		request.setParam("v_p_czzd", "");
		request.setParam("v_p_gnbh", "86242219");
		request.setParam("v_p_kzcs", "");
		// The name and phone number come from the caller's request under v_khxm and v_sjhm.
		request.setParam("v_khxm", req.getParam().get("v_khxm"));
		request.setParam("v_sjhm", req.getParam().get("v_sjhm"));
		
		ARResponse rp = ARCorrespond.post(context, request);
		
		return rp;
	}
	
	
	/**
	 * 潜在客户查询
	 * @param context
	 * @param v_p_gybh
	 * @return
	 */
	public static ARResponse qzkhcx(Context context,String v_p_gybh){
		ARRequest request = new ARRequest();

		request.setFunctionNo(242218);
		request.setParam("v_p_gybh", v_p_gybh);
		request.setParam("v_p_gymm", "");
		request.setParam("v_p_czzd", "");
		request.setParam("v_p_gnbh", "86242218");
		request.setParam("v_p_kzcs", "");
		request.setParam("v_sjhm", "");
		
		ARResponse rp = ARCorrespond.post(context, request);
		
		return rp;
	}
	
	
	/**
	 * 当前员工所属部门的员工查询
	 * @param context
	 * @param req
	 * @return
	 */
	public static ARResponse lsptygxx(Context context,ARRequest req){
		ARRequest request = new ARRequest();

		request.setFunctionNo(242221);
		// v_p_gybh, v_ygbh and v_ygxm come from the caller's request, while v_suid is sent as an
		// empty string.
		request.setParam("v_p_gybh", req.getParam().get("v_p_gybh"));
		request.setParam("v_p_gymm", "");
		request.setParam("v_p_czzd", "");
		request.setParam("v_p_gnbh", "");
		request.setParam("v_p_kzcs", "");
		request.setParam("v_ygbh", req.getParam().get("v_ygbh"));
		request.setParam("v_ygxm", req.getParam().get("v_ygxm"));
		request.setParam("v_suid", "");
		
		ARResponse rp = ARCorrespond.post(context, request);
		
		return rp;
	}

}
