/*
 * Loads map bitmaps for CJStaticMap views off the calling thread, checking a memory cache, then a
 * file cache, then the network. loadImage hands a TaskCallable to a pool of ten threads. The
 * worker fetches the bitmap and sends it to a TaskHandler. The handler applies it only if the
 * view's tag still equals the requested url, so a reused view does not show an image meant for an
 * earlier url.
 */
package com.eltalor.platform.buz;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.eltalor.platform.widget.CJStaticMap;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MapAsyncImageLoader
{
	private MemoryCache memoryCache;
	private MapFileCache fileCache;
	private ExecutorService executorService;

	public MapAsyncImageLoader(Context context)
	{
		memoryCache = new MemoryCache();
		fileCache = new MapFileCache(context);
		executorService = Executors.newFixedThreadPool(10);
	}

	public void loadImage(String url, CJStaticMap imageView)
	{
		// The TaskHandler is built here with Handler's no-argument constructor, so it binds to
		// this thread's Looper. loadImage must therefore be called from a thread that has one,
		// normally the UI thread.
		executorService.submit(new TaskCallable(url, new TaskHandler(url, imageView)));
	}

	private class TaskHandler extends Handler
	{
		private String url;
		private CJStaticMap imageView;

		public TaskHandler(String url, CJStaticMap imageView)
		{
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		public void handleMessage(Message msg)
		{
			if (imageView.getTag().equals(url))
			{
				if (null != msg.obj)
				{
					Bitmap bitmap = (Bitmap) msg.obj;
					imageView.setStaticImage(bitmap);
				}
			}
		}
	}

	private class TaskCallable implements Callable<String>
	{
		private String url;
		private Handler handler;

		public TaskCallable(String url, Handler handler)
		{
			this.url = url;
			this.handler = handler;
		}

		@Override
		public String call() throws Exception
		{
			Bitmap bitmap = getBitmap(url);
			// A null bitmap sends no message, so the view keeps its current image.
			if (null != bitmap)
			{
				Message msg = new Message();
				msg.obj = bitmap;
				handler.sendMessage(msg);
			}
			return url;
		}
	}

	private Bitmap getBitmap(String url)
	{
		// A file-cache hit is copied into memory, and a download is stored in both caches. A
		// failed download caches nothing, so the next call tries again.
		Bitmap bitmap = memoryCache.get(url);
		if (null == bitmap)
		{
			bitmap = fileCache.get(url);
			if (null == bitmap)
			{
				bitmap = MapDownloadImage.download(url);
				if (null != bitmap)
				{
					memoryCache.put(url, bitmap);
					fileCache.saveImageToSDCard(url, bitmap);
				}
			} else
			{
				memoryCache.put(url, bitmap);
			}
		}
		return bitmap;
	}
}
