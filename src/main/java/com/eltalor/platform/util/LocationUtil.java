package com.eltalor.platform.util;

/**
 * 定位(位置获取见LocationFetcher、MapUtil)
 */
public class LocationUtil {
}
