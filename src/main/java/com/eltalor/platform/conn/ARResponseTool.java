/*
 * Builds and edits ARResponse objects that hold a JSON table with errorMsg and errorNo, a fields
 * array of column names, and a datas array whose elements are row arrays. The toResponse overloads
 * create this shape from arrays, a list of rows or a map. The row helpers parse the source's
 * toString() into a fresh JSONObject, change its datas and set it on a new ARResponse, so they
 * edit that copy rather than the source's own JSON. Most failures are caught and yield an empty
 * ARResponse instead of an exception.
 */
package com.eltalor.platform.conn;

import android.content.Context;

import com.eltalor.platform.buz.dic.impl.Field;
import com.eltalor.platform.buz.dic.impl.Table;
import com.eltalor.platform.widget.CJDialog;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于 ARResponse 足量工具方法
 */
public class ARResponseTool {
	
	/** 将 （列名数组 ，列值数组）转换为 ARResponse */
	public static ARResponse toResponse(String[] fields ,String[] datas){
		ARResponse response = new ARResponse();
		try{
			JSONObject arresponse = new JSONObject();
			arresponse.put("errorMsg", "调用成功");
			arresponse.put("errorNo", "0");
			JSONArray fieldsArraay = new  JSONArray();
			int index = 0;
			for(String field : fields){
				fieldsArraay.put(index, field);
				index++;
			}
			arresponse.put("fields", fieldsArraay);
			JSONArray datasArraay = new  JSONArray();
			JSONArray dataArraay = new  JSONArray();
			index = 0;
			// Each value goes into one row at the matching column, and null entries become empty
			// strings, so {"a","b"} with {null,"x"} gives datas [["","x"]].
			for(String data : datas){
				if(data==null)
					data = "";
				dataArraay.put(index, data);
				index++;
			}
			// The whole input becomes row 0, so datas holds exactly one row here.
			datasArraay.put(0, dataArraay);
			arresponse.put("datas", datasArraay);
			response.setResponse(arresponse);
		}catch(Exception e){}
		return response;
	}
	
	/** 将 （列名数组 ，ArrayList对象）转换为 ARResponse */
	public static ARResponse toResponse(String[] Fields ,ArrayList<String[]> datas){
		ARResponse response = new ARResponse();
		try{
			JSONObject arresponse = new JSONObject();
			arresponse.put("errorMsg", "调用成功");
			arresponse.put("errorNo", "0");
			JSONArray fieldsArraay = new  JSONArray();
			int index = 0;
			for(String field : Fields){
				fieldsArraay.put(index, field);
				index++;
			}
			arresponse.put("fields", fieldsArraay);
			JSONArray datasArraay = new  JSONArray();
			JSONArray dataArraay = null;
			index = 0;
			int col = 0;
			// Each String[] in the list becomes one row, in list order, and null cells are passed
			// to put unchanged, unlike in the single-row overload.
			for(String[] strings : datas){
				dataArraay = new  JSONArray();
				col = 0;
				for(String data : strings){
					dataArraay.put(col, data);
					col++;
				}
				datasArraay.put(index, dataArraay);
				index++;
			}
			arresponse.put("datas", datasArraay);
			response.setResponse(arresponse);
		}catch(Exception e){
			e.printStackTrace();
		}
		return response;
		
	}

	/** 将一个Map<String, String>类转换为ARResponse */
	public static ARResponse toResponse(Map<String, String> callSNFileValue) throws JSONException {
		ARResponse response = new ARResponse();
		JSONObject arresponse = new JSONObject();
		arresponse.put("errorMsg", "调用成功");
		arresponse.put("errorNo", "0");
		JSONArray fieldsArraay = new  JSONArray();
		int index = 0;
		// Column i is paired with value i by walking keySet() and values() of the same map, so the
		// map's own iteration order decides column order; JSON errors propagate to the caller.
		for(String field : callSNFileValue.keySet()){
			fieldsArraay.put(index, field);
			index++;
		}
		arresponse.put("fields", fieldsArraay);
		JSONArray datasArraay = new  JSONArray();
		JSONArray dataArraay = new  JSONArray();
		index = 0;
		for(String data : callSNFileValue.values()){
			dataArraay.put(index, data);
			index++;
		}
		datasArraay.put(0, dataArraay);
		arresponse.put("datas", datasArraay);
		response.setResponse(arresponse);
		return response;
	}

	/** 获取 response 中指定行构成的单行 response */
	public static ARResponse getRecordResponse(ARResponse response,
			int rowIndex) {
		ARResponse response2 = new ARResponse();
		// Returns an empty ARResponse when there are no fields or rowIndex is not below the row
		// count.
		if(response.getFieldNum()>0&&response.getRowNum()>rowIndex){
			try {
				// The reparsed copy keeps fields, errorNo and errorMsg while datas is swapped for
				// a one-row array, so index 2 of a five-row response becomes its only row 0.
				JSONObject arresponse = new JSONObject(response.toString());
				JSONArray datasArraay = arresponse.getJSONArray("datas");
				JSONArray newdatasArraay = new JSONArray();
				JSONArray newdataArraay = (JSONArray) datasArraay.get(rowIndex);
				newdatasArraay.put(0, newdataArraay);
				arresponse.remove("datas");
				arresponse.put("datas", newdatasArraay);
				response2.setResponse(arresponse);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return response2;
	}
	
	/** 更新response中 指定Index 修改成 response2 */
	public static ARResponse getUpdateResponse(ARResponse response,ARResponse response2,int index) {
		// An empty response2 returns the original unchanged; otherwise the result is the new
		// response3, which stays empty if index is out of range or parsing fails.
		if(response2.getRowNum()>0){
			ARResponse response3 = new ARResponse();
			if(response.getFieldNum()>0&&response.getRowNum()>index){
				try {
					JSONObject arresponse = new JSONObject(response.toString());
					JSONObject arresponse2 = new JSONObject(response2.toString());
					JSONArray datasArraay = arresponse.getJSONArray("datas");
					JSONArray datasArraay2 = arresponse2.getJSONArray("datas");
					// Only response2's first row is used, and it overwrites row index of the
					// copied datas, so the row count is unchanged.
					Object dataArraay2 = datasArraay2.get(0);
					datasArraay.put(index, dataArraay2);
					response3.setResponse(arresponse);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			response = response3;
		}
		return response;
	}
	
	/** 在List结构response的最后 追加 response2 */
	public static ARResponse getAppendResponse(ARResponse response,ARResponse response2) {
		ARResponse response3;
		// When either side is null or has no rows, the other object itself is returned rather than
		// a copy, which is null when response is empty and response2 is null.
		if(response==null||response.getRowNum()<=0){
			response3 = response2;
		}else if(response2==null||response2.getRowNum()<=0){
			response3 = response;
		}else {
			response3 = new ARResponse();
			try {
				JSONObject arresponse = new JSONObject(response.toString());
				JSONObject arresponse2 = new JSONObject(response2.toString());
				JSONArray datasArraay = arresponse.getJSONArray("datas");
				JSONArray datasArraay2 = arresponse2.getJSONArray("datas");
				// New rows start at the current length, so appending 3 rows to 2 places them at
				// positions 2, 3 and 4; response2's field list is ignored, so both must share
				// column order.
				int index = datasArraay.length();
				for(int i=0;i<datasArraay2.length();i++){
					datasArraay.put(index+i, datasArraay2.get(i));
				}
				response3.setResponse(arresponse);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return response3;
	}
	
	/** 在resposne的 指定index插入行 */
	public static ARResponse getInsertResponse(ARResponse response,String[] insertRowData ,int index) {
		ARResponse response3 = new ARResponse();
		JSONArray datasArraay = null;
		JSONArray newdatasArraay = null;
		JSONObject arresponse=null;
		try {
			// Two separate parses give datasArraay as an untouched copy to read old rows from
			// while newdatasArraay is overwritten in place.
			datasArraay = new JSONObject(response.toString()).getJSONArray("datas");
			arresponse = new JSONObject(response.toString());
			newdatasArraay = arresponse.getJSONArray("datas");
			int length = datasArraay.length();
			// index may equal the row count, which appends the new row; anything larger returns
			// the original response unchanged.
			if(length<index){
				return response;
			}
			JSONArray newdataArraay = new JSONArray();
			int col = 0;
			// A cell whose put fails is skipped, but col still advances so later cells keep their
			// columns.
			for(String data: insertRowData){
				try{
					newdataArraay.put(col, data);
				}catch(Exception e){}
				col++;
			}
			newdatasArraay.put(index, newdataArraay);
			// Old rows from index onward shift down one: with 3 rows and index 1, the new row goes
			// to 1, old row 1 to 2 and old row 2 to 3.
			for(int i=index+1;i<length+1;i++){
				newdatasArraay.put(i,datasArraay.get(i-1));
			}
			response3.setResponse(arresponse);
		} catch (JSONException e) {
		}
		return response3;
	}

	/** 在resposne的 指定index删除行 */
	public static ARResponse getDelResponse(ARResponse response, int fistSelectedRow) {
		ARResponse response3 = new ARResponse();
		if(fistSelectedRow>response.getRowNum())
			return response;
		JSONArray datasArraay = null;
		JSONObject arresponse3=null;
		try {
			datasArraay = new JSONObject(response.toString()).getJSONArray("datas");
			arresponse3 = new JSONObject(response.toString());
			JSONArray newdatasArraay = new JSONArray();
			arresponse3.put("datas", newdatasArraay);
			int length = datasArraay.length();
			if(length<fistSelectedRow){
				return response;
			}
			// Rows before the index keep their places and later rows move up one, so deleting
			// index 1 of 4 rows keeps row 0 and puts rows 2 and 3 at 1 and 2; an index equal to
			// the row count copies every row.
			for(int j=0;j<fistSelectedRow;j++){
				newdatasArraay.put(j,datasArraay.get(j));
			}
			for(int i=fistSelectedRow+1;i<length;i++){
				newdatasArraay.put(i-1,datasArraay.get(i));
			}
			response3.setResponse(arresponse3);
		} catch (JSONException e) {
		}
		return response3;
	}

	/** 结构为 List 在 列 插入新字段，并且 默认值赋值成常量 定值 */
	public static ARResponse getInsertFieldResponse(ARResponse response,
			String fieldName, String defaultValue) throws JSONException {
		
		String[] Fields = null;
		ArrayList<String[]> datas = null;
		try {
			if(response.getFieldNum()>0){
				Fields = new String[response.getFieldNum()+1];
				datas = new ArrayList<String[]>();
			}
			for(int i=0;i<response.getFieldNum();i++){
				Fields[i] = response.getFieldName(i);
			}
			Fields[response.getFieldNum()] = fieldName;
			String[] newdatas = null;
			// step(-1) is called before the next() loop so iteration starts from the beginning of
			// the response.
			response.step(-1);
			while (response.next()) {
				newdatas = new String[response.getFieldNum() +1];
				for(int i=0;i<response.getFieldNum();i++){
					newdatas[i] = response.getValue(i);
				}
				// Every row gets the same defaultValue in the new last column.
				newdatas[response.getFieldNum()] = defaultValue;
				datas.add(newdatas);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Rebuilt through the list overload, so errorMsg and errorNo are reset to the success
		// values.
		ARResponse response2 = toResponse(Fields, datas);
		return response2;
	}
	
	/** 为浏览列表 构造 一个空行 */
	public static ARResponse getBlankRowResponse(Table contacttable) {
		String fieldare = "";
		for(Field field : contacttable.getFieldList()){
			// A field ending in _id gets an extra column named with a trailing underscore placed
			// before it, so fields order_id and name give columns order_id_, order_id, name.
			if(field.getFieldName().endsWith("_id"))
				fieldare = fieldare + field.getFieldName()+"_,";
			fieldare = fieldare + field.getFieldName()+",";
		}
		// 去掉末尾的逗号
		if(fieldare.length()>0)
			fieldare = fieldare.substring(0,fieldare.length()-1);
		ARResponse response = new ARResponse();
		// datas is all null, which toResponse turns into empty strings, giving a single blank row.
		String[] fields = fieldare.split(",");
		String[] datas = new String[fields.length];
		ARResponse response2 = toResponse(fields, datas);
		return response2;
	}
	
	/** 为浏览列表的ARResponse 在 最后添加一个空行 */
	public static ARResponse appendBlankRowResponse(ARResponse response) {
		String[] datas = new String[response.getFieldNum()];
		for(int i=0;i<datas.length;i++){
			datas[i] = "";
		}
		// Field names stay null because getAppendResponse copies only the datas rows from the
		// second response; if response has no rows, this blank response itself is returned.
		String[] fields = new String[response.getFieldNum()];
		ARResponse response2 = new ARResponse();
		response2 = toResponse(fields, datas);
		response2 = getAppendResponse(response,response2);
		return response2;
	}

	/** 判断数据必输性是否得到 满足 */
	public static boolean checkValid(Context context, Table table, ARResponse response) {
		for(Field field : table.getFieldList()){
			String value = response.getValue(field.getFieldName());
			// A field fails only when it is required, shown, and its value is null or blank after
			// trimming; the first failure toasts its label and ends the check.
			if(field.isNullable()==false&&field.canShow()==true&&(value==null||value.trim().equals(""))){
				CJDialog.toast(context, field.getLabel()+"不能为空");
				return false;
			}
		}
		return true;
	}
	
	/** 以 response 第一行为基础 追加一个字段及其值 构造 新的单行 response */
	public static ARResponse getExtendResponseCol(ARResponse response,
			String fieldName,String value) {
		String[] datas;
		String[] fields;
		// The result has one row: row 0 of response plus the new value, so fields a,b with values
		// 1,2 extended by c=3 give a,b,c and 1,2,3.
		int cols = response.getFieldNum()+1;
		datas = new String[cols];
		fields = new String[cols];
		for(int i=0;i<cols-1;i++){
			datas[i] = response.getValue(0,i);
			fields[i] = response.getFieldName(i);
		}
		datas[cols-1] = value;
		fields[cols-1] = fieldName;
		ARResponse responseproduct_id = toResponse(fields, datas);
		return responseproduct_id;
	}
	
}
