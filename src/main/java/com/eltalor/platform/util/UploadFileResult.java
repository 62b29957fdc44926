/*
 * Holds the file address a server returns after an upload, set once in the constructor.
 */
package com.eltalor.platform.util;

/**
 * 上传结果: 服务器返回的文件地址
 */
public class UploadFileResult {
	private String url;

	public UploadFileResult(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
