/*
 * Fetches a bitmap through MapUtil on a background thread, then sets it on the given ImageView on
 * the UI thread.
 */
package com.eltalor.platform.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * 后台下载图片并显示到ImageView
 */
public class LoadImageView extends AsyncTask<String, Void, Bitmap> {
	private ImageView imageView;

	public LoadImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// Only the first argument passed to execute is used.
		return MapUtil.getBitmap(params[0]);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A null bitmap clears the view's image.
		imageView.setImageBitmap(bitmap);
	}
}
