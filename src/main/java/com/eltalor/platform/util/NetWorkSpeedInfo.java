package com.eltalor.platform.util;

/**
 * 
 *@Description 获取网络速度
 *
 */
public class NetWorkSpeedInfo{ 
	/** 下载速度 */
	public long speed=0;
	/** 下载的数据量 */
	public long hadFinishedBytes=0; 
	/** 下载的总量量 */
	public long totalBytes=1024; 
	/** 网络类型 */
	public int networkType = 0;
	/** 下载百分比**/
	public int downloadPercent = 0; 
	/** Message **/
	public String message = ""; 

	/**
	 * Restores the same values as the field initialisers, including totalBytes 1024.
	 */
	public void initData() {
		speed = 0;
		// 下载的数据量
		hadFinishedBytes = 0;
		// 下载的总量量
		totalBytes = 1024;
		// 下载百分比
		downloadPercent = 0;
		// Message
		message = "";
	}

	public void clearMessage() {
		message = "";
	}

	
}
