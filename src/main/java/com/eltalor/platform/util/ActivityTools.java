package com.eltalor.platform.util;

import android.view.View;
import android.widget.RelativeLayout;

public class ActivityTools {
	/**
	 * 设置View的显示状态
	 * 
	 * @param v
	 *            需要设置的View
	 * @param b
	 *            为true则隐藏(GONE)，为false则显示
	 */
	public static void setViewState(View v, boolean b) {
		if (b) {
			v.setVisibility(View.GONE);
		} else {
			v.setVisibility(View.VISIBLE);
		}
	}

	public static void setHideShow(RelativeLayout[] jh, int postion) {
		for (int i = 0; i < jh.length; i++) {
			if (postion == i) {
				jh[i].setVisibility(View.VISIBLE);
			} else {
				jh[i].setVisibility(View.GONE);
			}
		}
	}
	/**
	 * 验证字段
	 * 
	 * @return
	 */
	public static String yzVlue(String value){
		if (value==null || value.equals("") || value.equals("null")) {
			return "";
		}else{
			return value.trim();
		}
	}
	/**
	 * 验证字段
	 * @return
	 */
	public static String verification(String value){
		if (value==null || value.equals("") || value.equals("null")) {
			return "暂无数据";
		}else{
			return value;
		}
	}
	/**
	 * 验证字段
	 * @return
	 */
	public static String[] verification(String[] value){
		try {
			for (int i = 0; i < value.length; i++) {
				if (value[i]==null || value[i].equals("")) {
					value[i] = "暂无数据";
				}else{
					value[i]= value[i];
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	/**
	 * 截取字符串
	 * @param value
	 * @param begin
	 * @param end
	 * @return
	 */
	public static String subTools(String value,int begin,int end){
		if (value.length()>=end) {
			return value.substring(begin, end);
		}else{
			return value;
		}
	    
		
	}
}
