/*
 * Sends fixed-parameter queries to branch 10, function 140321, with a different hs_func_no for
 * each method, and returns the network response unchanged.
 */
package com.eltalor.platform.buz;

import android.content.Context;

import com.eltalor.platform.conn.ARCorrespond;
import com.eltalor.platform.conn.ARRequest;
import com.eltalor.platform.conn.ARResponse;

public class CompetenceSettingsManager {

    /**
     * 查询委托方式
     */
    public static ARResponse findEntrustManner(Context mContext) {
        // The account, branch and entrust-way fields are literals rather than caller values. Only
        // the context is supplied, and whatever post returns, success or failure, goes straight
        // back.
        ARRequest request = new ARRequest();
        request.setBranchNo(10);
        request.setFunctionNo(140321);
        request.setParam("identity_type", "");
        request.setParam("op_branch_no", "70");
        request.setParam("op_entrust_way", "7");
        request.setParam("op_station", "");
        request.setParam("branch_no", "");
        request.setParam("client_id", "000001");
        request.setParam("fund_account", "0000001");
        request.setParam("password", "PASSWORD_PLACEHOLDER");
        request.setParam("password_type", "2");
        request.setParam("user_token", "");
        request.setParam("hs_func_no", "331153");
        ARResponse response = ARCorrespond.post(mContext, request);

        return response;
    }

    /**
     * 查询是否支持电话委托
     */
    public static ARResponse isPhoneEntrust(Context mContext) {
        // Same request shape as findEntrustManner, but with hs_func_no 331106, empty op_branch_no
        // and op_entrust_way, a different client_id and fund_account, and an extra empty
        // en_entrust_way.
        ARRequest request = new ARRequest();
        request.setBranchNo(10);
        request.setFunctionNo(140321);
        request.setParam("identity_type", "");
        request.setParam("op_branch_no", "");
        request.setParam("op_entrust_way", "");
        request.setParam("op_station", "");
        request.setParam("branch_no", "");
        request.setParam("client_id", "000002");
        request.setParam("fund_account", "0000002");
        request.setParam("password", "PASSWORD_PLACEHOLDER");
        request.setParam("password_type", "2");
        request.setParam("user_token", "");
        request.setParam("en_entrust_way", "");
        request.setParam("hs_func_no", "331106");
        ARResponse response = ARCorrespond.post(mContext, request);

        return response;
    }

}
