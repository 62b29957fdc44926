/*
 * Holds one server call: a function number, a branch number and a field-to-string parameter map
 * that ARCorrespond walks when packing the request. toString and setRequest turn it into JSON text
 * and back. The numeric setParam overloads store their values as strings, and the one-argument
 * overload reads its value from CacheManager.
 */
package com.eltalor.platform.conn;

import com.eltalor.platform.buz.CacheManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ARRequest {
	
	/**
	 * The -1 default makes ARCorrespond.inValid reject the request until a positive number is set.
	 */
	private int functionNo = -1 ;
	
	private  int branchNo = 10;
	
	private Map<String, String> paramMap = new HashMap<String, String>();
	
	/**
	 * Written by toString but not read back by setRequest, so a rebuilt request keeps its current
	 * flag.
	 */
	public long flag = 0;
	
	public int getFunctionNo() {
		return functionNo;
	}

	public void setFunctionNo(int functionNo) {
		this.functionNo = functionNo;
	}

	public int getBranchNo() {
		return branchNo;
	}

	public void setBranchNo(int branchNo) {
		this.branchNo = branchNo;
	}
	
	/**
	 * Field names are trimmed, so " a" and "a" share one entry; a repeated name replaces the
	 * earlier value.
	 */
	public void setParam(String fieldName, String value){
		String strField = fieldName.trim();
		
		paramMap.put(strField, value);
	}
	
	public void setParam(String fieldName){
		// The cache lookup uses the untrimmed name, while the entry is stored under the trimmed
		// one.
		String value = CacheManager.getValue(fieldName);
		setParam(fieldName, value);
	}
	
	public void setParam(String fieldName, int value){
		setParam(fieldName, value + "");
	}
	
	public void setParam(String fieldName, long value){
		setParam(fieldName, value + "");
	}
	
	public void setParam(String fieldName, float value){
		setParam(fieldName, value + "");
	}
	
	/**收集所有参数，放入到HashMap中。在生成可执行代码拼包阶段，进行遍历，传输到服务器*/
	public Map<String, String> getParam(){
		return paramMap;
	}
	
	@Override
	public String toString() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("functionNo", functionNo);
			jsonObject.put("branchNo", branchNo);
			jsonObject.put("flag", flag);
			
			JSONObject paramJson = new JSONObject();
			Set<String> keySet = paramMap.keySet();
			for (String s : keySet) {
				paramJson.put(s, paramMap.get(s));
			}
			jsonObject.put("paramJson", paramJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObject.toString();
	}
	
	/**
	 * Parses the toString form; functionNo, branchNo and paramJson are required, and the
	 * parameters are merged into the existing map. On an error the stack trace is printed, and
	 * values read before the failure keep their new settings.
	 */
	public void setRequest(String reqStr){
		try {
			if(reqStr != null){
				JSONObject jsonObject = new JSONObject(reqStr);
				
				functionNo = jsonObject.getInt("functionNo");
				branchNo = jsonObject.getInt("branchNo");
				JSONObject paramJson = jsonObject.getJSONObject("paramJson");
				if(paramJson != null){
					Iterator keys = paramJson.keys();
					while (keys.hasNext()) {
						String key = keys.next() + "";
						paramMap.put(key, paramJson.getString(key));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	

	/**
	 * Round-trip demo: prints the JSON, rebuilds a second request from it and prints that; the int
	 * 1 comes back as "1".
	 */
	public static void main(String[] args) {
		ARRequest request = new ARRequest();
		request.setBranchNo(111111111);
		request.setFunctionNo(2222221);
		request.setParam("ik", 1);
		request.setParam("ik2", "22");
		System.out.println(request);
		
		ARRequest request2 = new ARRequest();
		request2.setRequest(request.toString());
		System.out.println(request2);
	}
}
