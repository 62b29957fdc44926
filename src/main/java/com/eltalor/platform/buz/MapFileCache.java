/*
 * Stores bitmaps as files named by the hash of their url. The files go in asclient/temp on
 * external storage when it is mounted, otherwise in the app's cache directory. The directory is
 * chosen once in the constructor and is then used by get, saveImageToSDCard and clear.
 */
package com.eltalor.platform.buz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MapFileCache
{
	private static final String TAG = "FileCache";
	private Context context;
	private String cacheDirName = "asclient";
	private File cacheDir;

	public MapFileCache(Context context)
	{
		this.context = context;
		createCacheDir();
	}

	public void createCacheDir()
	{
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			cacheDir = new File(Environment.getExternalStorageDirectory(), cacheDirName + "/temp");
		} else
		{
			cacheDir = context.getCacheDir();
		}
		if (!cacheDir.exists())
		{
			cacheDir.mkdirs();
		}
	}

	public Bitmap get(String url)
	{
		File f = new File(cacheDir, getFileName(url));
		if (f.exists())
		{
			Bitmap bitmap = BitmapFactory.decodeFile(f.getPath());
			if (null != bitmap)
			{
				return bitmap;
			} else
			{
				// A file that no longer decodes is deleted, so the next save can write a fresh
				// one.
				f.delete();
			}
		}
		return null;
	}

	public void saveImageToSDCard(String url, Bitmap bitmap)
	{
		if (null != bitmap)
		{
			File f = new File(cacheDir, getFileName(url));
			FileOutputStream fos = null;
			try
			{
				f.createNewFile();
				fos = new FileOutputStream(f);
				// Each image is re-encoded as JPEG at quality 70, whatever format it was
				// downloaded in.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
				fos.flush();
			} catch (IOException e)
			{
				Log.e(TAG, "创建缓存临时文件失败：" + e.getMessage());
			} finally
			{
				if (null != fos)
				{
					try
					{
						fos.close();
					} catch (IOException e)
					{
						Log.e(TAG, "关闭流异常：" + e.getMessage());
					}
				}
			}

		}
	}

	public String getFileName(String url)
	{
		// The name is the decimal form of url.hashCode(), so a negative hash gives a name with a
		// leading minus, such as -12345.
		return String.valueOf(url.hashCode());
	}

	public void clear()
	{
		// listFiles returns null when the directory is missing or unreadable. Only top-level files
		// are deleted.
		File[] files = cacheDir.listFiles();
		if (null == files)
		{
			return;
		}
		for (File f : files)
		{
			f.delete();
		}
	}

}
