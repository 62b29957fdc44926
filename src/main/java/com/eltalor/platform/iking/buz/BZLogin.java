/*
 * Handles sign-in: init loads the cache table, copies the registered company id into i_company_id
 * and restarts a background service. login either posts the credentials to the server or, in
 * offline mode, replays a cached login response. A successful online login copies user,
 * department, company and area fields from the first result row into CacheManager and stores the
 * whole response. Offline login therefore only works after an earlier online one, and init should
 * run first because the request reads i_company_id from the cache.
 */
package com.eltalor.platform.iking.buz;

import android.content.Context;

import com.eltalor.platform.buz.CacheManager;
import com.eltalor.platform.conn.ARRequest;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.iking.uitl.IConfig;
import com.eltalor.platform.util.ActivityUtil;
import com.eltalor.platform.util.StringUtil;

import java.util.Date;

public class BZLogin {

	public static void init(Context context) {
		CacheManager.initHashFromTable(context);
		CacheManager.setValue("i_company_id", CacheManager
				.getValue("regist_company_id"));
		ActivityUtil.onReStartService(context,
				"com.eltalor.PlatformService");
		CacheManager.setValue("list_per_page_num", String.valueOf(IConfig
				.getOnLinePerNum()));
	}

	public static ARResponse login(Context context, String loginId,
			String password) {
		ARRequest bz = new ARRequest();
		bz.setBranchNo(10);
		bz.setFunctionNo(101004);
		bz.setParam("i_login", loginId);
		bz.setParam("i_password", password);
		bz.setParam("i_company_id", CacheManager
				.getValue("i_company_id"));
		ARResponse lbz = new ARResponse();
		if (CacheManager.isOnlineModel()) {
			lbz = BZFunction.realPost(context, bz);
			if (lbz.getErroNo() == 0) {
				if (lbz.next()) {
					load(lbz, "i_user_id");
					load(lbz, "i_login");
					load(lbz, "i_area_id");
					load(lbz, "i_user_name");
					load(lbz, "i_user_no");
					load(lbz, "i_dept_id");
					load(lbz, "i_dept_code");
					load(lbz, "i_dept_id");
					load(lbz, "i_dept_code");
					load(lbz, "i_company_id");
					load(lbz, "i_company_name");
					load(lbz, "i_company_code");
					load(lbz, "i_parent_company_id");
					load(lbz, "i_parent_company_code");
					load(lbz, "i_company_level");
					load(lbz, "i_area_id");
					load(lbz, "i_area_code");
					load(lbz, "i_parent_area_id");
					load(lbz, "i_parent_area_code");
					// Print info is only overwritten when the server returns a non-empty value, so
					// a previously cached value survives an empty one.
					if (!lbz.getValue("i_print_info").equals("")) {
						load(lbz, "i_print_info");
					}
				}
				lbz.step(-1);
				// Cached once i_user_id is loaded: the key is the user's (getQueryDataKey(2)).
				CacheManager.setQryResponse(context, lbz, CacheManager
						.getLoginKey(context, bz));
				//本地商品为空时，从服务器获取
				SynchRequestLocal.getItemOutoLocal(context);
			}
		} else {
			// Offline: reads the response cached by an earlier online login for this request; an
			// empty i_valid_date in row 0 means nothing was stored.
			lbz = CacheManager.getQryResponse(context, bz);
			String date = lbz.getValue(0, "i_valid_date");
			if (date.equals("")) {
				lbz = new ARResponse();
				lbz.errorNo = -1;
				lbz.errorMsg = "尚未登录过，请在线登录。";
			} else {
				Date d = StringUtil.parseSampleDate(date);
				Date p = StringUtil.getDateBefore(d, 0);
				// A validity date already in the past rejects the login with error -1; otherwise
				// the cached response is returned unchanged.
				if (p.before(new Date())) {
					lbz = new ARResponse();
					lbz.errorNo = -1;
					lbz.errorMsg = "账号过期，请采用“在线登录”模式。";
				}
			}

		}
		return lbz;
	}

	private static void load(ARResponse response, String key) {
		CacheManager.setValue(key, response.getValue(key));
	}
}
