package com.eltalor.platform.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * Android系统属性
 * @file: AttrsUtil.java
 * @description: Android系统属性
 */
public class AttrsUtil {
	
	/**
	 *  获取整形参数
	 * @param context 上下文对象
	 * @param namespace 命名空间
	 * @param attrs 属性
	 * @param name 名称
	 * @param defaultValue 默认值
	 * @return 最终返回的结果
	 */
	public static int getIntValue(Context context, String namespace, AttributeSet attrs, String name, int defaultValue) {
		
		int resouceId = attrs.getAttributeResourceValue(namespace, name, 0);
		int result = 0;
		
		if (resouceId != 0) {	
			result = context.getResources().getInteger(resouceId);
		} else {
			result = attrs.getAttributeIntValue(namespace, name, defaultValue);
		}
		return result;
	}
	
	/**
	 *  获取布尔参数
	 * @param context 上下文对象
	 * @param namespace 命名空间
	 * @param attrs 属性
	 * @param name 名称
	 * @param defaultValue 默认值
	 * @return 最终返回的结果
	 */	
	public static boolean getBooleanValue(Context context, String namespace, AttributeSet attrs, String name, boolean defaultValue) {

		int resouceId = attrs.getAttributeResourceValue(namespace, name, 0);
		boolean result = false;

		if (resouceId != 0) {
			result = context.getResources().getBoolean(resouceId);
		} else {
			result = attrs.getAttributeBooleanValue(namespace, name, defaultValue);
		}
		return result;
	}	
	
	/**
	 *  获取Drawable对象
	 * @param context 上下文对象
	 * @param namespace 命名空间
	 * @param attrs 属性
	 * @param name 名称
	 * @param defaultValue 默认值
	 * @return 最终返回的结果
	 */		
	public static Drawable getDrawableValue(Context context, String namespace, AttributeSet attrs, String name, int defaultValue) {

		int resouceId = attrs.getAttributeResourceValue(namespace, name, 0);
		Drawable result = null;
		if (resouceId != 0) {
			result = context.getResources().getDrawable(resouceId);
		} else {
			result = context.getResources().getDrawable(defaultValue);
		}
		return result;
	}		

	/**
	 *  获取整形数组
	 * @param context 上下文对象
	 * @param namespace 命名空间
	 * @param attrs 属性
	 * @param name 名称
	 * @param defaultValue 默认值
	 * @return 最终返回的结果
	 */
	public static int[] getIntArrayValue(Context context, String namespace, AttributeSet attrs, String name, int[] defaultValue) {

		int resouceId = attrs.getAttributeResourceValue(namespace, name, 0);
		int[] result = null;
		if (resouceId != 0) {
			result = context.getResources().getIntArray(resouceId);
		} else {
			result = defaultValue;
		}
		return result;
	}
	
	/**
	 *  获取字符串数组
	 * @param context 上下文对象
	 * @param namespace 命名空间
	 * @param attrs 属性
	 * @param name 名称
	 * @param defaultValue 默认值
	 * @return 最终返回的结果
	 */
	public static String[] getStringArrayValue(Context context, String namespace, AttributeSet attrs, String name, String[] defaultValue) {

		int resouceId = attrs.getAttributeResourceValue(namespace, name, 0);
		String[] result = null;
		if (resouceId != 0) {
			result = context.getResources().getStringArray(resouceId);
		} else {
			result = defaultValue;
		}
		return result;
	}	
}
