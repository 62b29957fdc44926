/*
 * Loads images into CJStaticImage views on a fixed pool of worker threads and runs uploads on the
 * same pool. Each load submits a TaskCallable that looks in the memory cache first, then the file
 * cache, and optionally downloads to the file cache's path. A found bitmap is passed through a
 * TaskHandler back to the thread that called loadImage. There the bitmap is shown only if the
 * view's tag still equals the URL, and a click on it opens the file or a map screen.
 */
package com.eltalor.platform.buz;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;

import com.eltalor.platform.MyMapActivity;
import com.eltalor.platform.log.CJLog;
import com.eltalor.platform.widget.CJStaticImage;
import com.eltalor.platform.widget.listener.DownloadUploadListener;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 多线程加载缩略图,通过handler刷新显示图片
 */
public class AsyncImageLoader {
	    
	private final static String TAG = "AsyncImageLoader";
	
	/**
	 * First cache tier, checked before the file cache; getBitmap fills it after a file hit or a
	 * successful download.
	 */
	private MemoryCache  memoryCache = new MemoryCache() ;
	
	private FileCache fileCache ;
	
	private ExecutorService executorService ;
	
	private Context mContext;
	
	public AsyncImageLoader(Context context){
		fileCache=new FileCache(context);
        // Up to ten loads or uploads run at once; further submissions wait in the executor's
        // queue.
        executorService=Executors.newFixedThreadPool(10);
        this.mContext=context;
	}

	
	
	public void loadImage(String url,CJStaticImage imageView){
		// The TaskHandler is built here on the calling thread, so its handleMessage runs on that
		// thread's Looper; call loadImage from a thread that has one, usually the main thread.
		executorService.submit(new TaskCallable(url, new TaskHandler(url,imageView), true));
	}
	
	public void loadImage(String url,CJStaticImage imageView,String types){
		executorService.submit(new TaskCallable(url, new TaskHandler(url,imageView), true,types));
	}
	
	public void loadImage(String url,CJStaticImage imageView,DownloadUploadListener listener){
		TaskCallable callbale = new TaskCallable(url, new TaskHandler(url,imageView), true);
		callbale.setDownloadUploadListener(listener);
		executorService.submit(callbale);
	}
	
	/**
	 * 下载点击
	 * @param url
	 * @param imageView
	 * @param listener
	 */
	public void loadImage(String url,CJStaticImage imageView,OnClickListener listener){
		// With download false, nothing is fetched from the network; an image missing from both
		// caches gets this listener bound to the view instead.
		TaskCallable callbale = new TaskCallable(url, new TaskHandler(url,imageView), false);
		callbale.setOnClickListener(listener);
		executorService.submit(callbale);
	}	
	
	/**
	 * 上传
	 * @param fileName 文件名
	 */
	public void uploadImage(final String fileName,final DownloadUploadListener listener){
		executorService.submit(new Runnable() {
			
			@Override
			public void run() {
				// Runs on a pool thread; the loader itself is passed so the upload code can reach
				// this instance.
				DownloadUploadImage.upload(fileName, listener,AsyncImageLoader.this);
			}
		});
	}
	
	/**
	 * 通过url获取文件路径
	 */
	public String getFilePath(String url){
		return fileCache.getFilePath(url);
	}
	
	
	
	private class TaskHandler extends Handler{
		
		private CJStaticImage staticImage ;
		
		private String url ;
		
		public TaskHandler(String url,CJStaticImage imageView){
			this.url=url ;
			this.staticImage=imageView;
		}
		
		@Override
		public void handleMessage(Message msg) {
			//如果跟当前图片控件的URL相等，则刷新
			if(staticImage.getTag()!=null && staticImage.getTag().equals(url)){
				if(msg.obj!=null){
					Bitmap bitmap=(Bitmap)msg.obj ;
					CJLog.print("有图吗?---->"+bitmap+"地址--->"+url);
					staticImage.setScaleImage(bitmap);
					staticImage.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							// Type 0 opens the cached file in an image viewer chosen by the
							// system; type 1 opens MyMapActivity with the view's location; any
							// other type does nothing on click.
							switch(staticImage.type){
							case 0:
								intent.setAction(android.content.Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.fromFile(new File(fileCache.getFilePath(url))), "image/*");
								v.getContext().startActivity(intent);
								break;
							case 1:
								intent.setClass(v.getContext(), MyMapActivity.class);
								intent.setAction("com.eltalor.platform.viewlocation");
								intent.putExtra("location", staticImage.location);
								v.getContext().startActivity(intent);
								break;
							}
						}
					});
				}
			}
		}
	}
	
	private class TaskCallable implements Callable<String>{

		private String url ;
		
		private TaskHandler handler ;
		
		private boolean download ;
		
		private OnClickListener mOnClickListener ;
		 /**
		  * Defaults to an empty string, so the three-argument constructor always takes the
		  * full-size path in call().
		  */
		 private String types = "";
		
		private DownloadUploadListener mDownloadUploadListener ;

		
		public TaskCallable(String url,TaskHandler handler,boolean download){
			this.url=url ;
			this.handler=handler;
			this.download=download;
		}
		
		public TaskCallable(String url,TaskHandler handler,boolean download,String types){
			this.url=url ;
			this.handler=handler;
			this.download=download;
			this.types = types;
		}
		
		/**
		 * 设置下载点击
		 * @param onClickListener
		 */
		public void setOnClickListener(OnClickListener  onClickListener){
			this.mOnClickListener=onClickListener;
		}
		
		public void setDownloadUploadListener(DownloadUploadListener  downloadUploadListener){
			this.mDownloadUploadListener=downloadUploadListener;
		}
		
		
		@Override
		public String call() {
			Bitmap bitmap = null ;
			try{
			// Only the exact value "qd" picks the getBitmap overload that decodes at the view's
			// width and height.
			if(types.equals("qd")){
				bitmap=getBitmap(url, download, handler.staticImage,mDownloadUploadListener,mOnClickListener,"qd");
			}else{
				bitmap=getBitmap(url, download, handler.staticImage,mDownloadUploadListener,mOnClickListener);
			}
			}catch(Exception e){
				// A failed load is only logged; bitmap stays null, so no message is sent.
				e.printStackTrace() ;
			}
			
			// When no bitmap is found, the view is left as it was and no handler message is
			// queued.
			if(bitmap!=null){
				Message msg =new Message();
				msg.obj=bitmap ;
				handler.sendMessage(msg);
			}
			// The URL is returned as the Future's result, but loadImage discards the Future.
			return url ;
		}
		
	}
	
	private Bitmap getBitmap(String url,boolean download,CJStaticImage holder,DownloadUploadListener listenter,OnClickListener onClickListener,String types){
		CJLog.print("点击下载-------------->"+url);
		// Lookup order is memory, then file at the view's size, then network; for example, a URL
		// already on disk but not in memory is decoded and then stored in memoryCache.
		Bitmap result=memoryCache.get(url);
		if(result==null){//内存中没找到图片，则向文件中找
			result=fileCache.get(url,mContext,holder.getImageViewWidth(),holder.getImageViewHeight());
			if(result==null){
				//文件找不到，则从网络下载
				if(download){
					// The download writes to the same path the file cache reads from, so a true
					// result is followed by a fresh decode from disk.
					boolean flag=DownloadUploadImage.downloadImageFromNet(url, fileCache.getFilePath(url),listenter);
					if(flag){
						result=fileCache.get(url,mContext,holder.getImageViewWidth(), holder.getImageViewHeight());
						if(result!=null)
						memoryCache.put(url, fileCache.get(url,mContext,holder.getImageViewWidth(), holder.getImageViewHeight()));
					}
				}else{
					//绑定点击事件
					holder.setOnClickListener(onClickListener);
				}
			}else{
				memoryCache.put(url, result);
			}
			
		}
		return result ;
	}
	
	private Bitmap getBitmap(String url,boolean download,CJStaticImage holder,DownloadUploadListener listenter,OnClickListener onClickListener){
		CJLog.d(TAG, "getBitmap url:"+url);
		Bitmap result=memoryCache.get(url);
		if(result==null){//内存中没找到图片，则向文件中找
			// Unlike the other overload, this reads the file without the view's width and height.
			result=fileCache.get(url,mContext);
			if(result==null){
				//文件找不到，则从网络下载
				if(download){
					boolean flag=DownloadUploadImage.downloadImageFromNet(url, fileCache.getFilePath(url),listenter);
					if(flag){
						result=fileCache.get(url,mContext);
						if(result!=null)
						memoryCache.put(url, fileCache.get(url,mContext));
					}
				}else{
					//绑定点击事件
					holder.setOnClickListener(onClickListener);
				}
			}else{
				memoryCache.put(url, result);
			}
			
		}
		return result ;
	}
	
	
	
}
