/*
 * Static helpers for login gating, device registration and account calls to the ARCorrespond
 * service, plus a local login table. The gate methods checkLog and checkTransactionLogin first
 * call isLogin, which fills CacheManager with account values and returns true. Otherwise they
 * check cached values and open a login activity when those are blank. Each network method builds
 * an ARRequest with branch 10 and a function number, posts it through ARCorrespond.post and
 * returns the raw ARResponse. The local methods run SQL through DBController on the login table.
 */
package com.eltalor.platform.buz;

import android.app.Activity;
import android.content.Context;

import com.eltalor.platform.buz.dao.DBController;
import com.eltalor.platform.conn.ARCorrespond;
import com.eltalor.platform.conn.ARRequest;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.util.ActivityUtil;
import com.eltalor.platform.util.ConfigData;
import com.eltalor.platform.util.InstallUtil;
import com.eltalor.platform.util.ProgressDialogUtil;

public class LoginManager
{
	private static ARResponse response = null;
	private static Context context = null;

	/**
	 * Returns true when isLogin succeeds, or when both the cached zjzh value and the temp value
	 * under the empty key are non-null and non-empty. Otherwise it hides any progress dialog,
	 * opens the CJLogin activity and returns false. An exception from the cache reads is printed
	 * and also yields false.
	 */
	public static boolean checkLog(Activity context)
	{
		boolean isLogin = false;
		if (isLogin())
		{
			isLogin = true;
		} else
		{
			try
			{
				if (CacheManager.getValue("zjzh") == null || CacheManager.getValue("zjzh").equals("") || CacheManager.getTempValue("") == null
					|| CacheManager.getTempValue("").equals(""))
				{
					ProgressDialogUtil.dismissProgressDialog();
					ActivityUtil.startActivity(context, "com.eltalor.platform.CJLogin", false);
				} else
				{
					isLogin = true;
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return isLogin;
	}

	/**
	 * Same pattern as checkLog but for trading: only the temp jymm value is checked. A null or
	 * empty value sends the user to CJTransactionLogin and returns false.
	 */
	public static boolean checkTransactionLogin(Activity context)
	{
		boolean isTransactionLogin = false;
		if (isLogin())
		{
			isTransactionLogin = true;
		} else
			try
			{
				if (CacheManager.getTempValue("jymm") == null || CacheManager.getTempValue("jymm").equals(""))
				{
					ProgressDialogUtil.dismissProgressDialog();
					ActivityUtil.startActivity(context, "com.eltalor.platform.CJTransactionLogin", false);
				} else
				{
					isTransactionLogin = true;
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		return isTransactionLogin;
	}

	// 测试登录：直接写入测试账户信息，并视为已登录
	private static boolean isLogin()
	{
		// Every call overwrites the cache keys the gate methods read. The temporary ones (jymm and
		// the empty key) go through setTempValue; zjzh, the empty key, i_user_id, ygbh, dllx and
		// i_user_name go through setValue, with ygbh and dllx getting the same value as i_user_id.
		CacheManager.setTempValue("jymm", "123456");
		CacheManager.setTempValue("", "111111");

		CacheManager.setValue("zjzh", "7222889");
		CacheManager.setValue("", "7");
		CacheManager.setValue("i_user_id", "7002889");
		CacheManager.setValue("ygbh", "7002889");
		CacheManager.setValue("dllx", "7002889");
		CacheManager.setValue("i_user_name", "张三");
		return true;
	}

	/**
	 * Requests a device stamp with function 540000 and OS type 2. It sends the device details
	 * cached under g_os_version, g_device_id and g_phone_number.
	 */
	public static String getStamp(Context context)
	{
		ARRequest request = new ARRequest();
		request.setBranchNo(10);
		request.setFunctionNo(540000);

		request.setParam("i_phone_mac", InstallUtil.getVersionName(context));
		request.setParam("i_phone_os_type", "2");
		request.setParam("i_phone_os_ver", CacheManager.getTempValue("g_os_version"));
		request.setParam("i_phone_imei", CacheManager.getTempValue("g_device_id"));
		request.setParam("i_phone_number", CacheManager.getTempValue("g_phone_number"));
		ARResponse response = ARCorrespond.post(context, request);
		String stemp = "";
		// next() moves to the first row, and only that row is read. Column 0 is saved as i_stamp
		// before CacheManager.initHashToTable runs. With no row, the cache is left untouched and
		// an empty string is returned.
		if (response.next())
		{
			stemp = response.getValue(0);
			CacheManager.setValue("i_stamp", stemp);
			CacheManager.initHashToTable(context);
		}
		return stemp;
	}

	public static ARResponse getUserAll(Context context)
	{
		String sql = "select * from login";
		ARResponse response = DBController.query(context, sql, null);

		return response;
	}

	public static void insertUser(Context context, String userid)
	{
		String sql = "insert into login (userId) values(?)";
		DBController.update(context, sql, new String[]
		{
			userid
		});
	}

	/**
	 * Deletes every row whose userId matches and returns the status string that
	 * DBController.update gives back.
	 */
	public static String deleteUserByName(Context context, String userId)
	{
		String sql = "delete from login where userId=?";
		String resultInfo = DBController.update(context, sql, new String[]
		{
			userId
		});

		return resultInfo;
	}

	/**
	 * Counts login rows with this userId. A result of 0 means the user is not stored yet, which
	 * lets a caller decide whether insertUser is needed.
	 */
	public static int getMsgById(Context context, String userId)
	{
		String sql = "select * from login where userId=?";
		ARResponse response = DBController.query(context, sql, new String[]
		{
			userId
		});
		return response.getRowNum();
	}

	/**
	 * 用户登录
	 * 
	 * @param context
	 * @param LogId
	 * @param password
	 * @return
	 */
	public static ARResponse login(Context context, String LogId, String password)
	{
		// Account login call, function 383000, with user type 1 and login type 3. The uid, ip and
		// mac fields are sent empty.
		ARRequest request = new ARRequest();
		request.setBranchNo(10);
		request.setFunctionNo(383000);
		request.setParam("s_uid", "");
		request.setParam("s_ip", "");
		request.setParam("s_mac", "");
		request.setParam("i_user_type", "1");
		request.setParam("i_login_type", "3");
		request.setParam("i_login_identity", LogId);
		request.setParam("i_password", password);
		request.setParam("i_ip", "");
		ARResponse response = ARCorrespond.post(context, request);
		return response;
	}

	/**
	 * 构建登录的newRequest
	 * 
	 * @param context
	 * @param arRequest
	 * @return
	 */
	public static ARResponse clienLogIn(Context context, ARRequest arRequest)
	{
		// Re-posts a login as function 383100. It copies user type, login type, identity and
		// password from the caller's request and fixes i_ip to 3; any other parameters on
		// arRequest are not carried over.
		ARRequest request = new ARRequest();
		request.setBranchNo(10);
		request.setFunctionNo(383100);
		request.setParam("i_user_type", arRequest.getParam().get("i_user_type"));
		request.setParam("i_login_type", arRequest.getParam().get("i_login_type"));
		request.setParam("i_login_identity", arRequest.getParam().get("i_login_identity"));
		request.setParam("i_password", arRequest.getParam().get("i_password"));
		request.setParam("i_ip", "3");
		request.setParam("i_system_id", "");
		ARResponse response = ARCorrespond.post(context, request);
		return response;
	}

	/**
	 * 根据长度判断loginid的类型
	 * 
	 * @param logId
	 * @return true 非11位； false 11位
	 */
	public static boolean logType(String logId)
	{
		// Example: an 11-character id returns false and a 7-character one returns true. A null
		// logId throws NullPointerException.
		return logId.length() != 11;
	}

	/**
	 * 交易登录
	 * 
	 * @param context
	 * @param arRequest
	 * @return
	 */
	public static ARResponse TransactionLogIn(Context context, ARRequest arRequest)
	{
		// Only password and account_content are taken from arRequest. Every other field is fixed
		// here, including branch numbers 20 and entrust way 7, and the function number comes from
		// ConfigData.FUNCTIONNO_140301.
		ARRequest request = new ARRequest();
		request.setBranchNo(10);
		request.setFunctionNo(ConfigData.FUNCTIONNO_140301);
		request.setParam("hs_func_no", "200");
		request.setParam("version", "1");
		request.setParam("identity_type", "3");
		request.setParam("op_branch_no", "20");
		request.setParam("op_entrust_way", "7");
		request.setParam("op_station", "");
		request.setParam("branch_no", "20");
		request.setParam("function_id ", "");
		request.setParam("input_content", "1");
		request.setParam("password", arRequest.getParam().get("password"));
		request.setParam("content_type", "0");
		request.setParam("account_content", arRequest.getParam().get("account_content"));
		ARResponse response = ARCorrespond.post(context, request);
		return response;
	}

	/**
	 * 获取用户的信息
	 * 
	 * @param context
	 * @param userId
	 * @return
	 */
	public static ARResponse pushName(Context context, String userId)
	{
		// User-info lookup with function 383003. User type, department and position are all set to
		// -1, and the user id is sent as i_suid.
		ARResponse responsePushName = null;
		ARRequest requestPushName = new ARRequest();
		requestPushName.setBranchNo(10);
		requestPushName.setFunctionNo(383003);
		requestPushName.setParam("i_user_type", "-1");
		requestPushName.setParam("i_department_id", "-1");
		requestPushName.setParam("i_position", "-1");
		requestPushName.setParam("i_suid", userId);
		responsePushName = ARCorrespond.post(context, requestPushName);
		return responsePushName;
	}

	/**
	 * 绑定设备
	 * 
	 * @param context
	 * @param userId
	 * @param stampId
	 * @return
	 */
	public static ARResponse bindUser(Context context, String userId, String stampId)
	{
		// Function 540001 pairs userId with a stamp. The i_stamp parameter name matches the cache
		// key that getStamp writes.
		ARRequest aRRequest = new ARRequest();
		aRRequest.setBranchNo(10);
		aRRequest.setFunctionNo(540001);
		aRRequest.setParam("i_user_id", userId);
		aRRequest.setParam("i_stamp", stampId);
		ARResponse response = ARCorrespond.post(context, aRRequest);
		return response;
	}

	/**
	 * 补推接口
	 * 
	 * @param context
	 * @param userId
	 * @param messageId
	 * @return
	 */
	public static ARResponse complementPush(Context context, String userId, String messageId)
	{
		// Function 7030 call that sends messageId as i_maxSerial, with i_maxnum fixed at 10.
		ARResponse responsePush = null;
		ARRequest requestPush = new ARRequest();
		requestPush.setBranchNo(10);
		requestPush.setFunctionNo(7030);
		requestPush.setParam("i_clientid", userId);
		requestPush.setParam("i_maxSerial", messageId);
		requestPush.setParam("i_maxnum", "10");
		responsePush = ARCorrespond.post(context, requestPush);
		return responsePush;
	}

	public static ARResponse onlineUpdate(Context context)
	{
		// Posts function 540002 with i_os_type 2, the same OS type value getStamp sends, and
		// returns the response unread.
		ARRequest request = new ARRequest();
		request.setBranchNo(10);
		request.setFunctionNo(540002);
		request.setParam("i_os_type", "2");
		return ARCorrespond.post(context, request);
	}
}
