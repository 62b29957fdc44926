/*
 * Holds a tabular reply made of an error message and number, column names and rows of string
 * cells, parsed from the JSON that ARCorrespond.toJsonResponse builds. A row cursor starts at -1
 * and is moved by next, pre, goFist, goLast and step; overloads without a row index read the
 * cursor row. Column names are mapped to indices through fieldIndex, and the typed getters parse
 * the string cells with StringUtil. Lookup failures are swallowed and give "" or null instead of
 * exceptions.
 */
package com.eltalor.platform.conn;

import com.eltalor.platform.log.CJLog;
import com.eltalor.platform.util.StringUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description : 数据查询封包类
 */
public class ARResponse {

	/**
	 * These defaults are what a response reports if it is never filled or if parsing fails before
	 * these keys are read.
	 */
	public String errorMsg = "=空数据="; 
	public int errorNo = -2;

	/**
	 * The cursor sits before the first row, so next must be called before the cursor-based getters
	 * read anything.
	 */
	public int row = -1;
	/**
	 * Set once at parse time and used by next, goLast, step and the string-field update methods,
	 * while getRowNum reads the live length of datas.
	 */
	protected int rowNum = 0;
	
	private int fieldNum = 0;
	
	private JSONArray fields;
	public JSONArray datas;
	
	private HashMap<String, Integer> fieldIndex = new HashMap<String, Integer>();




	/**描述 : 获取错误信息<BR></BR>
	 * @return 错误信息
	 */
	public String getErrorMsg() {
		return errorMsg;
	}

	/**描述 :获取错误编号<BR></BR>
	 * @return 错误编号
	 */
	public int getErroNo() {
		return errorNo;
	}

	/**描述 : 字段是否存在<BR></BR>
	 * @return 字段是否存在
	 */
	public boolean isFind(String strFieldName){
		Integer iIndex = fieldIndex.get(strFieldName);
		if(iIndex != null){
			return true;
		}
		return false;
	}

	/**描述 : 解析响应字符串<BR></BR>
	 * @param response 响应的JSON字符串
	 */
	public void setResponse(String response){
		if(response != null){
			try {
				JSONObject jsonObject = new JSONObject(response);
				
				setResponse(jsonObject);
			} catch (JSONException e) {
				CJLog.d(e.getMessage());
			}
		}
		
	}
	
	/**
	 * Keys are read in order, and a missing one throws and ends parsing; for example, a missing
	 * "fields" leaves the new errorNo set but datas still null.
	 */
	public void setResponse(JSONObject jsonObject){
		try {
			errorMsg = jsonObject.getString("errorMsg");
			errorNo = jsonObject.getInt("errorNo");

			this.fields = jsonObject.getJSONArray("fields");
			
			if(fields != null){
				for(int i=0;i<fields.length();i++){
					try {
						// Entries that cannot be read as strings are skipped, so they have no name
						// lookup.
						fieldIndex.put(fields.getString(i), i);
					} catch (Exception e) {
					}
				}
			}
			fieldNum = fields.length();
			
			datas = jsonObject.getJSONArray("datas");
			rowNum = datas.length();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getValue(int col){
		return getValue(row, col);
	}

	/**
	 * Any JSONException gives "", for example a row of -1 before next has been called.
	 */
	public String getValue(int row, int col){
		String ret = "";
		try {
			ret = datas.getJSONArray(row).getString(col);
		} catch (JSONException e) {
		}
		return ret;
	}
		
	/**
	 * An unknown name maps to index 0, so this reads the first column.
	 */
	public String getValue(String strFieldName){
		return  getValue(getFieldIndex(strFieldName));
	}	
		
	public String getValue(int row, String strFieldName){
		return  getValue(row, getFieldIndex(strFieldName));
	}	


	public int getIntValue(int row, int col) {
		return StringUtil.parseInt(getValue(row, col));
	}
	
	public int getIntValue(int row, String strFieldName) {
		return getIntValue(row, getFieldIndex(strFieldName));
	}
	

	public int getIntValue(int col) {
		return StringUtil.parseInt(getValue(row, col));
	}
	
	public int getIntValue(String strFieldName) {
		return getIntValue(getFieldIndex(strFieldName));
	}
		
		
		public long getLongValue(int col) {
			return StringUtil.parseLong(getValue(row, col));
		}
		
		public long getLongValue(String strFieldName) {
			return getLongValue(getFieldIndex(strFieldName));
		}
		
		
		
	public String getFieldName(int fieldIndex){
		String ret = null;
		try {
			ret = fields.getString(fieldIndex);
		} catch (JSONException e) {
		}
		
		return ret;
	}

	/**
	 * Unknown names give 0, not -1; callers that need to tell the difference use isFind.
	 */
	public int getFieldIndex(String strFieldName){
		int index = -1;
		Integer value = fieldIndex.get(strFieldName);
		if(value == null){
			index = 0;
		}else{
			index = value;
		}
		return index;
	}


	/**获取结果记录总数*/
	public int getRowNum(){
		return datas != null ? datas.length() : 0;
	}

	/**描述 : 移动到下一行 (从第一行开始,一直移到最后一行)<BR></BR>
	 *  @return 是否成功移动到下一行
	 */
	public boolean next(){
		// Example: with rowNum 3, successive calls move row to 0, 1 and 2, and the fourth call
		// returns false.
		boolean bNext = false;
		if((row < rowNum-1) && rowNum > 0){
			row++;
			bNext = true;
		}
		return bNext;
	}


	/**描述 : 移动到上一行<BR></BR>
	 * @return 是否成功移动到上一行
	 */
	public boolean pre(){
		boolean bPre = false;
		if(row>0){
			row--;
			bPre = true;
		}
		return bPre;
	}

	/**描述 : 回到首行<BR></BR>
	 */
	public void goFist(){
		row = 0;
	}

	/**描述 : 移到最后一行之后<BR></BR>
	 */
	public void goLast(){
		// row becomes one past the last row, so getValue returns "" there and pre moves to the
		// last row.
		row = rowNum;
	}

	/**
	 * Indexes of rowNum or more are ignored.
	 */
	public void step(int index){
		if(index < rowNum){
			row = index;
		}
	}
		
	public int getFieldNum() {
		return fields != null ? fields.length() : 0;
	}
	
	/** 更新某一行的某一列*/
	public boolean update(int row, int col, String value){
		boolean result = false;
		
		try {
			// org.json pads the row with nulls when col is past its end.
			datas.getJSONArray(row).put(col, value);
			result = true;
		} catch (JSONException e) {
		}
		
		return result;
	}
	
	/** 更新当前行的某一列*/
	public boolean update(int col, String value){
		boolean result = false;
		
		try {
			datas.getJSONArray(row).put(col, value);
			result = true;
		} catch (JSONException e) {
		}
		
		return result;
	}
	
	/** 更新某列的某个单元格 */
	public boolean update(int row, String fieldName, String value){
		boolean result = false;
		
		try {
			// Returns true also when the field is unknown or the row is out of range and nothing
			// was written.
			if(isFind(fieldName) && row < rowNum){
				datas.getJSONArray(row).put(getFieldIndex(fieldName), value);
			}
			
			result = true;
		} catch (JSONException e) {
		}
		
		return result;
	}
	
	/** 更新某列的某个单元格 */
	public boolean update(int row, String fieldName, int value){
		boolean result = false;
		
		try {
			if(isFind(fieldName) && row < rowNum){
				datas.getJSONArray(row).put(getFieldIndex(fieldName), value);
			}
			
			result = true;
		} catch (JSONException e) {
		}
		
		return result;
	}

	@Override
	public String toString() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("errorMsg", errorMsg);
			jsonObject.put("errorNo", errorNo);
			jsonObject.put("fields", fields);
			jsonObject.put("datas", datas);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObject.toString();
	}

}
