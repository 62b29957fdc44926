/*
 * Builds the option list for a dictionary field from its function number and can narrow that list
 * to one row. getValueFieldResponse picks the source: four fixed numbers map to two-row lists
 * built here with ARResponseTool.toResponse, 100009 and 100010 go to BZFunction by field name,
 * other numbers starting with 9 go to BZFunction by number, and anything else gives an empty
 * response. getValueFieldResponseByID scans that list for the row whose first column equals a
 * value and passes its index to ARResponseTool.getRecordResponse. Each local list has an ID column
 * followed by a label column.
 */
package com.eltalor.platform.buz;

import android.content.Context;

import com.eltalor.platform.buz.dic.impl.Field;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.conn.ARResponseTool;
import com.eltalor.platform.iking.buz.BZFunction;

import java.util.ArrayList;

import org.json.JSONException;

public class EnumerationManager {

	/**
	 * Returns the row of the field's option list whose first column equals value; it returns null
	 * when value is null or empty, or when the list is null.
	 */
	public static ARResponse getValueFieldResponseByID(
			Context context, String value,
			Field field) {
		ARResponse response = getValueFieldResponse(context, field);
		if (response == null || value == null || value.equals("")) {
			return null;
		} else {
			// rowPointer counts the rows passed before a match. For value "0" against the yes/no
			// list (rows "1", "0") it ends at 1. With no match it ends at the number of rows read.
			int rowPointer = 0;
			while (response.next()) {
				if (value.equals(response.getValue(0)))
					break;
				rowPointer++;
			}
			response = ARResponseTool.getRecordResponse(response, rowPointer);
		}
		return response;
	}
	
	public static ARResponse getValueFieldResponse(Context context,
			Field field) {
		int functionNo = field.getFunctionNo();
		ARResponse response = new ARResponse();
		// A function number of zero or less means no list, and the result is an empty response
		// rather than null.
		if (functionNo <= 0) {
			return response;
		}
		try {
			// The exact numbers are tested before the startsWith("9") branch. In the reverse
			// order, 900011 would go to BZFunction.getEnumeration instead of the local list.
			if (functionNo == 900011) {
				response = foundtionYesNo();
			} else if (functionNo == 900012) {
				response = foundtionOneTwo();
			} else if (functionNo == 900013) {
				response = foundtionTN();
			} else if (functionNo == 900001) {
				response = foundtionSexData();
			} else if (functionNo == 100009
					|| functionNo == 100010) {
				response = BZFunction.getEnumrerationByField(context,
						functionNo, field.getFieldName());
			} else if ((functionNo + "").startsWith("9")) {
				response = BZFunction.getEnumeration(context, functionNo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	public static ARResponse foundtionYesNo() throws JSONException {
		String[] fieldNames = new String[] { "ID", "SEX" };
		String[] data1 = new String[] { "1", "打印" };
		String[] data2 = new String[] { "0", "不打印" };

		ArrayList<String[]> data = new ArrayList<String[]>();
		data.add(data1);
		data.add(data2);
		ARResponse response = ARResponseTool.toResponse(fieldNames, data);
		return response;
	}

	public static ARResponse foundtionSexData() throws JSONException {
		String[] fieldNames = new String[] { "ID", "SEX" };
		String[] data1 = new String[] { "0", "男" };
		String[] data2 = new String[] { "1", "女" };

		ArrayList<String[]> data = new ArrayList<String[]>();
		data.add(data1);
		data.add(data2);
		ARResponse response = ARResponseTool.toResponse(fieldNames, data);
		return response;
	}

	public static ARResponse foundtionOneTwo() {
		String[] fieldNames = new String[] { "ID", "SEX" };
		String[] data1 = new String[] { "0", "一份" };
		String[] data2 = new String[] { "1", "二份" };

		ArrayList<String[]> data = new ArrayList<String[]>();
		data.add(data1);
		data.add(data2);
		ARResponse response = ARResponseTool.toResponse(fieldNames, data);
		return response;
	}

	public static ARResponse foundtionTN() {
		String[] fieldNames = new String[] { "ID", "SEX" };
		String[] data1 = new String[] { "0", "否" };
		String[] data2 = new String[] { "1", "是" };

		ArrayList<String[]> data = new ArrayList<String[]>();
		data.add(data1);
		data.add(data2);
		ARResponse response = ARResponseTool.toResponse(fieldNames, data);
		return response;
	}

	public static ARResponse foundtionDeptData() throws JSONException {
		String[] fieldNames = new String[] { "ID", "NAME" };
		String[] data1 = new String[] { "12", "样例金融总部" };
		String[] data2 = new String[] { "13", "示例一路营业部" };
		String[] data3 = new String[] { "14", "示例二路营业部" };

		ArrayList<String[]> data = new ArrayList<String[]>();
		data.add(data1);
		data.add(data2);
		data.add(data3);
		ARResponse response = ARResponseTool.toResponse(fieldNames, data);
		return response;
	}
}
