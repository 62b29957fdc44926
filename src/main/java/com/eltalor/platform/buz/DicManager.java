/*
 * Maps a request's function number to a table layout and to the matching response data, both
 * supplied by the stump classes in the dic package. getTable and getDatas branch on the same
 * numbers, so one request gives a layout and data that belong together. getShowTable and
 * getShowDatas always give the fund-list pair.
 */
package com.eltalor.platform.buz;

import com.eltalor.platform.buz.dic.FundListTableStump;
import com.eltalor.platform.buz.dic.OtherTableStump;
import com.eltalor.platform.buz.dic.SummaryTableStump;
import com.eltalor.platform.buz.dic.UserTableStump;
import com.eltalor.platform.buz.dic.impl.Table;
import com.eltalor.platform.conn.ARRequest;
import com.eltalor.platform.conn.ARResponse;

/**
 * <b>应用需要获取到界面展示的数据结构信息管理类，并且通过方法可以获取到填充对应数据表格内容</b>
 */
public class DicManager {

    /**
     * 加载数据表格，依据配置的表结构信息填充数据表格表头结构及应用动态需填充数据得包含结构信息的表格对象<br>
     * 该方法需要通过传入功能号信息识别获取到对应的表格
     * 
     * @param request
     *            传入数据表格接口参数
     */
    public static Table getTable(ARRequest request) {
        // Function 100000 selects the user table and 100003 the other table. Every other number,
        // for example 100001, falls through to the summary table.
        if (request.getFunctionNo() == 100000) {
            return UserTableStump.userTable();
        } else if (request.getFunctionNo() == 100003) {
            return OtherTableStump.otherTable();
        } else {
            return SummaryTableStump.summaryTable();
        }
    }

    /**
     * 由于在动态时候需要通过触发接口传入的请求与响应数据来更新展示界面结构数据<br>
     * 该方法需要通过传入功能号信息识别获取到对应的响应数据
     * 
     * @param request
     *            传入响应接口参数
     */
    public static ARResponse getDatas(ARRequest request) {
        // These branches mirror getTable exactly; if a branch is added to one method, add it to
        // the other, or layouts and data will no longer match.
        if (request.getFunctionNo() == 100000) {
            return UserTableStump.getUserResponse();
        } else if (request.getFunctionNo() == 100003) {
            return OtherTableStump.getOtherResponse();
        } else {
            return SummaryTableStump.getSummaryResponse();
        }
    }

    /**
     * 加载数据表格，依据配置的表结构信息填充数据表格表头结构及应用动态需填充数据得包含结构信息的表格对象
     * 
     * @param request
     *            传入数据表格接口参数
     *            
     * @return 数据表格UI结构信息
     */
    public static Table getShowTable(ARRequest request) {
        // This pairs with getShowDatas, since both use FundListTableStump, so the layout and its
        // rows stay matched.
        return FundListTableStump.fundTable();
    }

    /**
     * 由于在动态时候需要通过触发接口传入的请求与响应数据来更新展示界面结构数据
     * 
     * @param request
     *            传入响应接口参数
     */
    public static ARResponse getShowDatas(ARRequest request) {
        return FundListTableStump.getFundResponse();
    }

}
