/*
 * Transfer callbacks for start, percent progress, finish with a file path, and error message.
 */
package com.eltalor.platform.widget.listener;

public interface DownloadUploadListener {
	public void onStar();
	public void onFinish(String filePath);
	public void onError(String errorMsg);
	public void onProgress(int percent);
}
