/*
 * Supplies built-in sample tables as ARResponse objects and maps a news response to a list of
 * Info. getInfo builds seven news rows. Rows 1 and 5 are section headings, marked by is_title "1"
 * and carrying only an id and info_title. The other rows hold category, title, body, date, time,
 * source and isread. getFields walks a response with next() and converts each row through
 * loadField, using isFlag to turn the heading column into a boolean. getOpenStyle returns a fixed
 * six-item list of account types.
 */
package com.eltalor.platform.buz;

import android.content.Context;

import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.conn.ARResponseTool;
import com.eltalor.platform.model.Info;

import java.util.ArrayList;
import java.util.List;

/**
 * 行情资讯信息
 *
 */
public class InfoManager {
	
	
	public static ARResponse getInfo(Context context) throws Exception {
		// These column names must match the keys loadField reads, including info_cotent as it is
		// spelled.
		String[] fieldNames = new String[] { "id", "is_title", "info_category",
				"info_title", "info_cotent", "info_date", "info_time", "info_coming" ,"isread"};
		String[] data1 = new String[] { "1", "1", "", "今日", "", "", "", "", "" };
		String[] data2 = new String[] { "2", "0", "公司要闻", "公司新闻坊:云南旅游收购丽江国旅49.53%股权",
				"云南旅游收购丽江国旅49.53%股权云南旅游收购丽江国旅49.53%股权云南旅游收购丽江国旅49.53%股权云南旅游收购丽江国旅49.53%股权云南旅游收购丽江国旅49.53%股权云南旅游收购丽江国旅49.53%股权"
				, "2012-12-24", "09:05:58", "样例金融","0" };
		String[] data3 = new String[] { "3", "0", "公司机构", "股指点睛:主力合约重回升水状态",
				"云南旅游收购丽江国旅49.53%股权云南旅游收购丽江国旅49.53%股权云南旅游收购丽江国旅49.53%", "2012-12-20",
				"09:05:58", "样例金融","1" };
		String[] data4 = new String[] { "4", "0", "公司视点", "公司视点坊:云南旅游收购丽江国旅49.53%股权",
				 "云南旅游收购丽江国旅49.53%股权云南旅游收购丽江国旅49.53%股权云南旅游收购丽江国旅49.53%股权云南旅游收购丽江国旅49.53%股权云南旅游收购丽江国旅49.53%股权云南旅游收购丽江国旅49.53%股权",
				"2012-12-08", "19:05:58", "博览财经" ,"0"};
		String[] data5 = new String[] { "5", "1", "", "以前", "", "", "", "", "" };
		String[] data6 = new String[] {
				"6",
				"0",
				"公司新闻",
				"公司要闻坊:云南旅游收购丽江国旅49.53%股权",
				"云南旅游收购丽江国旅49.53%股权云南旅游收购丽江国旅49.53%股权云南旅游收购丽江国旅49.53%股权云南旅游收购丽江国旅49.53%股权云南旅游收购丽江国旅49.53%股权云南旅游收购丽江国旅49.53%股权",
						 "2012-08-08", "09:05:58", "样例金融" ,"1"};
		String[] data7 = new String[] { "7", "0", "公司主力", "公司新闻坊:云南旅游收购丽江国旅49.53%股权",
				"云南旅游收购丽江国旅49.53%股权云南旅游收购丽江国旅49.53%股权云南旅游收购丽江国旅49.53%股权云南旅游收购丽江国旅49.53%股权云南旅游收购丽江国旅49.53%股权云南旅游收购丽江国旅49.53%股权",
				"2012-12-24", "09:05:58", "样例金融" ,"0"};
		ArrayList<String[]> data = new ArrayList<String[]>();
		data.add(data1);
		data.add(data2);
		data.add(data3);
		data.add(data4);
		data.add(data5);
		data.add(data6);
		data.add(data7);
		ARResponse response = ARResponseTool.toResponse(fieldNames, data);
		return response;
	}
	
	/**
	 * 响应映射为字段
	 */
	public static List<Info> getFields(ARResponse response) {
		List<Info> field = new ArrayList<Info>();
		// Each next() advances the response's row cursor, so only rows not yet passed are
		// converted, and the list keeps their order.
		while(response.next()) {
			field.add(loadField(response));
		}
		return field;
	}
	
	/**
	 * 取出当前行
	 */
	private static Info loadField(ARResponse response) {
		Info field = new Info();
		field.setInfoId(response.getValue("id"));
		field.setIsTitle(isFlag(response.getValue("is_title")));
		field.setInfoCategory(response.getValue("info_category"));
		field.setInfoTitle(response.getValue("info_title"));
		field.setInfoBody(response.getValue("info_cotent"));
		field.setInfoDate(response.getValue("info_date"));
		field.setInfoTime(response.getValue("info_time"));
		field.setInfoComing(response.getValue("info_coming"));
		// The read state starts as false for every Info, and the isread column is not consulted
		// here.
		field.setRead(false);
		return field;
	}

	/**
	 * 解析响应中"0"、"1"的意义，用于转换为Boolean类型
	 */
	private static boolean isFlag(String str) {
		// Only "1" maps to true; "0", null or any other text gives false.
		if ("0".equals(str)) {
			return false;
		} else if ("1".equals(str)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 返回固定的开户类型列表
	 */
	public static ARResponse getOpenStyle(Context context) throws Exception {
		// Every option starts with chooise "0", and both getOpenStyle overloads build the same six
		// rows in the same order.
		String[] fieldNames = new String[] { "chooise", "itemText" };
		String[] data1 = new String[] { "0", "上海A" };
		String[] data2 = new String[] { "0", "深圳A" };
		String[] data3 = new String[] { "0", "开放式基金账户" };
		String[] data4 = new String[] { "0", "创业板" };
		String[] data5 = new String[] { "0", "报价回购" };
		String[] data6 = new String[] { "0", "上海债券质押式回购交易" };

		ArrayList<String[]> data = new ArrayList<String[]>();
		data.add(data1);
		data.add(data2);
		data.add(data3);
		data.add(data4);
		data.add(data5);
		data.add(data6);
		ARResponse response = ARResponseTool.toResponse(fieldNames, data);
		return response;
	}
	
	public static ARResponse getOpenStyle(Context context,ARResponse open) throws Exception {
		String[] fieldNames = new String[] { "chooise", "itemText"  };
		String[] data1 = new String[] { "0", "上海A" };
		String[] data2 = new String[] { "0", "深圳A" };
		String[] data3 = new String[] { "0", "开放式基金账户" };
		String[] data4 = new String[] { "0", "创业板" };
		String[] data5 = new String[] { "0", "报价回购" };
		String[] data6 = new String[] { "0", "上海债券质押式回购交易" };

		ArrayList<String[]> data = new ArrayList<String[]>();
		data.add(data1);
		data.add(data2);
		data.add(data3);
		data.add(data4);
		data.add(data5);
		data.add(data6);
		ARResponse response = ARResponseTool.toResponse(fieldNames, data);
		return response ;
	}
	
}
