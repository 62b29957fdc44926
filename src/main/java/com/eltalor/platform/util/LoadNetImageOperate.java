/*
 * Caches a remote image as a local file and decodes it into a Bitmap. The constructor builds a
 * file name from the URL's hash code and picks the SD-card temp folder when external storage is
 * mounted, otherwise the app data temp folder. getBitmap calls doOperate, which reuses the cached
 * file if it exists or else downloads it through downloadImageFromNet and parseResponse. It then
 * decodes that path. getThumbnailFromLocalImageWithWidth separately loads a local image scaled
 * down to a requested width.
 */
package com.eltalor.platform.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.eltalor.platform.log.CJLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * 该类主要功能是：检查本地文件夹中是否已经存在指定的图片，如果没有则下载图片
 * 
 * 
 */
public class LoadNetImageOperate {

	public static String SDCARD_TEMP_PATH = ConfigData.SDCARD_PATH + "temp/";

	public static String STORAGE_TEMP_PATH = ConfigData.DATA_PATH + "temp/";
	private static final String TAG = "LoadTrendImageOperate";

	private static final String TREADS = "temp_";
	/**
	 * Copy buffer of 10240 bytes used when writing the download to disk.
	 */
	private static final int SIZE_BUFFER = 10240;

	private String mFileName;
	private String mFilePath;
	private String mUrl;

	public LoadNetImageOperate(String aUrl) {
		mUrl = aUrl;
		// A URL whose hashCode is -12345 gives the name temp_-12345.jpg.
		mFileName = TREADS + parseImageUrl(aUrl) + ".jpg";
		if (Environment.MEDIA_MOUNTED.equals(Environment    //判断SD卡是否存在 
                .getExternalStorageState())) {
			mFilePath = SDCARD_TEMP_PATH + mFileName;
		} else {
			mFilePath = STORAGE_TEMP_PATH + mFileName;
		}
		CJLog.print("mFilePath----------->" + mFilePath);
	}

	public static String parseImageUrl(String aUrl) {
		String lParam = "";
		if(!TextUtils.isEmpty(aUrl)){
			// Concatenation turns the int hash, which can be negative, into its decimal text.
			lParam += aUrl.hashCode();
		}
		return lParam;
	}

	public String getmFileName() {
		return mFileName;
	}
	
	private boolean doOperate() {
		boolean doResult;
		// Only existence is checked, so any file already at the path is decoded without
		// downloading again.
		if (hasImageInCachDir(mFilePath)) {
			Log.e(TAG, "get bitmap from the local dir....mFileName  ==  " + mFileName);
			doResult = true;
		} else {
			Log.e(TAG, "There is no bitmap int the local dir...Get from net...mFileName  ==  " + mFileName);
			doResult = downloadImageFromNet(mUrl, mFilePath);
		}
		return doResult;
	}

	public Bitmap getBitmap() {
		// The download result is ignored; decodeFile returns null when no decodable image is at
		// the path.
		doOperate();
		return BitmapFactory.decodeFile(mFilePath);
	}

	/**
	 * 判断指定路径的文件是否存在
	 * @param aFileName
	 * @return
	 */
	public boolean hasImageInCachDir(String aFileName) {
		if (!TextUtils.isEmpty(aFileName)) {
			File f = new File(aFileName);
			return f.exists();
		}
		return false;
	}

	/**
	 * 下载url 并保存到 filePath
	 * 
	 * 
	 * @param urlStr
	 *            网络资源路径
	 * @param fullPath
	 *            保存到本地的全路径
	 * @return
	 */
	public static boolean downloadImageFromNet(String urlStr, String fullPath) {
		CJLog.d(TAG, "下载的路径------------->" + urlStr + "------>"+ fullPath );

		URL url = null;
		try {
			url = new URL(urlStr);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			// A malformed URL fails before any connection is opened.
			return false;
		}
		InputStream is = null;

		try {
			URLConnection conn = url.openConnection();
			conn.setDoInput(true);
			conn.connect();
			is = conn.getInputStream();
			return parseResponse(is, fullPath);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// The input stream is closed here whether parseResponse returned or an IOException was
			// thrown.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static boolean parseResponse(InputStream aInputStream, String fullPath) {
		boolean lResult = false;
		if (fullPath != null) {
			File file = new File(fullPath);
			// An existing file is removed first so the new bytes replace it rather than mixing
			// with old content.
			if (file.exists()) {
				file.delete();
			}
			OutputStream lOutputStream = null;
			try {
			    // Missing parent folders are created so createNewFile and FileOutputStream can
			    // succeed.
			    if(!file.getParentFile().exists()){
				file.getParentFile().mkdirs();
			    }
				file.createNewFile();

				lOutputStream = new FileOutputStream(file);
				byte buf[] = new byte[SIZE_BUFFER];
				int len;
				len = aInputStream.read(buf);
				// Copies chunks until read returns -1 at end of stream.
				while (-1 != len) {
					lOutputStream.write(buf, 0, len);
					len = aInputStream.read(buf);
				}
				
				lOutputStream.flush();
				// Set only after every chunk is written and flushed; any IOException on the way
				// yields false.
				lResult = true;
			} catch (IOException e) {
				lResult = false;
				e.printStackTrace();
			} finally {
				if (lOutputStream != null) {
					try {
						lOutputStream.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return lResult;
	}

	/**
	 * 以指定宽度读取指定路径的图片
	 * 
	 * @param aLocalImagePath
	 * @param aDemandWidth
	 * @param aScale 追加到采样率上的值
	 * @return
	 */
	public static Bitmap getThumbnailFromLocalImageWithWidth(String aLocalImagePath, int aDemandWidth, int aScale) {
		Bitmap lResultBitmap = null;

		// An empty or null path logs an error and returns null.
		if (TextUtils.isEmpty(aLocalImagePath)) {
			Log.e(TAG, "Error!!localImagePath is null...");
		} else {
			boolean needScale = false;
			BitmapFactory.Options outOptions = new BitmapFactory.Options();
			// A bounds-only decode fills outWidth and outHeight without allocating pixels, so
			// lTempBitmap is null here.
			outOptions.inJustDecodeBounds = true;

			Bitmap lTempBitmap = BitmapFactory.decodeFile(aLocalImagePath, outOptions);
			int picHight = outOptions.outHeight;

			if (outOptions.outWidth > aDemandWidth) {
				// For a 1000x800 image, demand width 300 and aScale 0, the sample size is 1000/300
				// + 1 = 4; aScale 1 would make it 5.
				outOptions.inSampleSize = outOptions.outWidth / aDemandWidth + 1 + aScale;
				outOptions.outWidth = aDemandWidth;
				picHight = outOptions.outHeight / outOptions.inSampleSize;
				outOptions.outHeight = picHight;
				needScale = true;
			}

			// inJustDecodeBounds = false 时 才能真正将图片加载到内存，否则只是预计算大小。
			outOptions.inJustDecodeBounds = false;
			outOptions.inPurgeable = true;
			outOptions.inInputShareable = true;
			lTempBitmap = BitmapFactory.decodeFile(aLocalImagePath, outOptions);

			// Scaling happens only when the original was wider than requested; narrower images are
			// returned as decoded.
			if (needScale && lTempBitmap != null) {
				// 计算等比的缩放值
				picHight = (lTempBitmap.getHeight() * aDemandWidth) / lTempBitmap.getWidth();
				lResultBitmap = Bitmap.createScaledBitmap(lTempBitmap, aDemandWidth, picHight, true);
				lTempBitmap.recycle();
			} else {
				lResultBitmap = lTempBitmap;
			}
		}

		return lResultBitmap;
	}

}
