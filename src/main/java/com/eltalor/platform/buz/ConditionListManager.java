/*
 * Works with fixed sample data. insertData seeds the stock table with seven code and name pairs,
 * and getStock and getStockCount read that table back. The three list methods build responses
 * purely in memory from literal rows, without touching the database or the network. Each is made
 * by ARResponseTool.toResponse from an array of field names and a list of row arrays whose lengths
 * match it.
 */
package com.eltalor.platform.buz;

import android.content.Context;

import com.eltalor.platform.buz.dao.DBController;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.conn.ARResponseTool;

import java.util.ArrayList;

import org.json.JSONException;

public class ConditionListManager {
    public static void insertData(Context mContext) {
        // Each insert runs through DBController.update with a bound code and name. Nothing checks
        // for existing rows, so a repeated call repeats every insert and the table's own
        // constraints decide the outcome.
        String sql = "insert into stock(stockCode,stockName) values" + "(?, ?)";
        DBController.update(mContext, sql, new String[] { "440010", "信诚货币" });
        sql = "insert into stock(stockCode,stockName) values" + "(?, ?)";
        DBController.update(mContext, sql, new String[] { "440011", "汇丰晋信" });
        sql = "insert into stock(stockCode,stockName) values" + "(?, ?)";
        DBController.update(mContext, sql, new String[] { "440012", "汇丰晋信" });
        sql = "insert into stock(stockCode,stockName) values" + "(?, ?)";
        DBController.update(mContext, sql, new String[] { "540012", "浦发银行" });
        sql = "insert into stock(stockCode,stockName) values" + "(?, ?)";
        DBController.update(mContext, sql, new String[] { "500008", "基金兴华" });
        sql = "insert into stock(stockCode,stockName) values" + "(?, ?)";
        DBController.update(mContext, sql, new String[] { "000783", "长江证劵" });
        sql = "insert into stock(stockCode,stockName) values" + "(?, ?)";
        DBController.update(mContext, sql, new String[] { "600783", "汇丰晋信" });
    }

    public static ARResponse getStock(Context mContext) {
        // Returns only the code and name columns, in the database's default order.
        String sql = "select stockCode, stockName from stock";
        ARResponse response = DBController.query(mContext, sql, null);
        return response;
    }

    public static ARResponse getStockCount(Context mContext) {
        // Selects every column of every row. No count is computed in SQL, so the number of rows is
        // only available from the returned response.
        String sql = "select * from stock";
        ARResponse response = DBController.query(mContext, sql, null);
        return response;
    }

    /**
     * Ten rows of three fields. The add calls below fix the order: the five sell labels from ⑤
     * down to ① come first, then the five buy labels in the same order.
     */
    public static ARResponse codeListData() throws JSONException {
        String[] fieldList = new String[] { "item", "upanddown", "volume" };
        String[] valueList1 = new String[] { "卖⑤", "18.29", "8" };
        String[] valueList2 = new String[] { "卖④", "18.23", "10" };
        String[] valueList3 = new String[] { "卖③", "18.23", "14266" };
        String[] valueList4 = new String[] { "卖②", "18.23", "45" };
        String[] valueList5 = new String[] { "卖①", "18.23", "234" };
        String[] valueList6 = new String[] { "买⑤", "18.23", "1232" };
        String[] valueList7 = new String[] { "买④", "18.23", "24" };
        String[] valueList8 = new String[] { "买③", "18.23", "64" };
        String[] valueList9 = new String[] { "买②", "18.23", "346" };
        String[] valueList10 = new String[] { "买①", "18.23", "12423" };
        ArrayList<String[]> valueList = new ArrayList<String[]>();
        valueList.add(valueList1);
        valueList.add(valueList2);
        valueList.add(valueList3);
        valueList.add(valueList4);
        valueList.add(valueList5);
        valueList.add(valueList6);
        valueList.add(valueList7);
        valueList.add(valueList8);
        valueList.add(valueList9);
        valueList.add(valueList10);

        return ARResponseTool.toResponse(fieldList, valueList);
    }

    public static ARResponse orderListData() throws JSONException {
        // Eight fields per row, with prices, amounts, dates and times all kept as strings.
        String[] fieldList = new String[] { "gpname", "gpcode", "wtprice", "wtamount", "wtstate", "wtoperate",
                "wtdate", "wttime" };
        String[] valueList1 = new String[] { "北纬通信", "200153", "18.050", "1000", "卖出委托", "(已执行)", "20130110",
                "21:15" };
        String[] valueList2 = new String[] { "长江证劵", "000783", "19.050", "5000", "买入委托", "(已执行)", "20130110",
                "22:15" };
        String[] valueList3 = new String[] { "交通银行", "003328", "19.050", "4000", "买入委托", "(未执行)", "20130110",
                "22:15" };

        // Three order rows: two marked as executed in wtoperate and one as not executed.
        ArrayList<String[]> valueList = new ArrayList<String[]>();
        valueList.add(valueList1);
        valueList.add(valueList2);
        valueList.add(valueList3);
        return ARResponseTool.toResponse(fieldList, valueList);
    }

    public static ARResponse transactionListData() throws JSONException {
        // A single trade row with the same eight-field layout as orderListData, using cj-prefixed
        // field names in place of wt.
        String[] fieldList = new String[] { "gpname", "gpcode", "cjprice", "cjamount", "cjstate", "cjoperate", "cjdate",
                "cjtime" };
        String[] valueList1 = new String[] { "北纬通信", "200153", "18.050", "1000", "证劵卖出", "(已卖)", "20130110", "21:15" };
        ArrayList<String[]> valueList = new ArrayList<String[]>();
        valueList.add(valueList1);
        return ARResponseTool.toResponse(fieldList, valueList);
    }
}
