/*
 * Keeps downloaded images as JPEG files in one cache directory, each named from a hash of its URL.
 * The constructor picks the directory: asclient/temp on external storage when it is mounted,
 * otherwise the app's internal cache directory. saveImageToSDCard writes a bitmap under the URL's
 * file name. The get overloads read it back scaled to a requested or view size. getFilePath hands
 * out the path, creating an empty file if none exists. clear empties the directory.
 */
package com.eltalor.platform.buz;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.eltalor.platform.util.BitmapTools;
import com.eltalor.platform.widget.CJStaticImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCache {
	
	private static final String TAG = "FileCache";
	private String cacheDirName = "asclient";
	private File cacheDir;
	private Context context;
	
	public FileCache(Context context){
		this.context=context;
        //获取缓存目录
        createCacheDir();
    }
	
	/**
	 * 创建缓存目录
	 */
	public void createCacheDir(){
		String sdState = Environment.getExternalStorageState();
		/* 判断sdcard是否挂载 */
		if (Environment.MEDIA_MOUNTED.equals(sdState)){
			cacheDir = new File(Environment.getExternalStorageDirectory(), cacheDirName + "/temp");
		}else{
			//获取本地缓存目录 
			cacheDir=context.getCacheDir();
		}
		
		//判断缓存目录是否存在
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}
	
	public Bitmap get(String url, Context context, int reqWidth, int reqHeight){
		// Both get overloads decode a sampled-down bitmap. A file that exists but fails to decode
		// is deleted, so the next call misses and the image can be stored again.
		File file = new File(cacheDir, getFileName(url));
		if(file.exists()){
			Bitmap bitmap = BitmapTools.decodeSampledBitmapFromFile(file.getPath(), reqWidth,reqHeight);
			if (bitmap == null) {
				file.delete();
			}else
				return bitmap;
		}
        return null;
	}
	
	public Bitmap get(String url, Context context){
		File file = new File(cacheDir, getFileName(url));
		if(file.exists()){
			// The target size comes from CJStaticImage's view width and height, truncated to int.
			Bitmap bitmap = BitmapTools.decodeSampledBitmapFromFile(file.getPath(), (int)CJStaticImage.getImageViewWidth(context),(int) CJStaticImage.getImageViewHeight(context));
			if (bitmap == null) {
				file.delete();
			}else
				return bitmap;
		}
        return null;
	}
	
	public String getFilePath(String url){
		File file = new File(cacheDir, getFileName(url));
		
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return file.getPath();
	}
	
	public void saveImageToSDCard(String url, Bitmap bitmap){
		if(bitmap == null){
			return;
		}
		File file = new File(cacheDir, getFileName(url));
        FileOutputStream fos  =  null;  
        try {  
             // createNewFile returns false for a file that already exists, and FileOutputStream
             // then truncates it, so a new save overwrites the earlier image.
             file.createNewFile();
  
            fos  =  new  FileOutputStream(file);  
            
            // The image is encoded as JPEG at quality 70, which matches the .jpg name from
            // getFileName.
            bitmap.compress(Bitmap.CompressFormat.JPEG,  70 , fos);  
            fos.flush();  
        }  catch  (IOException e) { 
            Log.e(TAG,"创建缓存临时文件失败："+e.getMessage());
        } finally {  
            if  (fos  !=  null )  {  
                try  {  
                   fos.close();  
                }  catch  (IOException e) {  
                    Log.e(TAG,"关闭流异常："+e.getMessage());  
                }  
            }  
        }  
	}
	
	/**
	 * The key is the URL's hashCode, which may be negative, for example "-42.jpg". URLs with equal
	 * hash codes share one file, and a null url throws NullPointerException.
	 */
	public String getFileName(String url){
		return String.valueOf(url.hashCode())+".jpg";
	}
	
	public void clear(){
		// listFiles returns null when the directory is missing or cannot be read. Only direct
		// children are removed, because delete fails on a non-empty subdirectory.
		File[] files = cacheDir.listFiles();
		if(files == null)
			return;
		for(File f : files){
			f.delete();
		}
	}
}
