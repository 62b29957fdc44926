/*
 * Adapter for DownloadUploadListener with empty progress, start and error handlers, leaving only
 * onFinish for subclasses to implement.
 */
package com.eltalor.platform.widget.listener;

public abstract class OnFinishListener implements DownloadUploadListener {
    @Override
	public void onProgress(int percent) {
	}

	@Override
	public void onStar() {
	}

	@Override
	public void onError(String errorMsg) {
	}
 
}
