/*
 * Resolves a relative file path to a local copy and uploads files to a fixed server URL.
 * downloadFile looks first in the temp directory, then in the SD card directory, and only then
 * downloads into the temp directory; it returns the local path, or "" when the download fails.
 * uploadFile sends a temp file and, on success, moves it into the SD card directory, where a later
 * downloadFile finds it.
 */
package com.eltalor.platform.buz;

import com.eltalor.platform.util.ConfigData;
import com.eltalor.platform.util.DownloadAndUploadFile;
import com.eltalor.platform.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 负责文件流下载和客户端临时文件的下载缓存
 */
public class FileManager {

	private URL url = null;
	
	/**
	 * The URL is also kept in the url field. The caller must close the returned stream.
	 */
	public InputStream getFile(String urlString) throws IOException {
		url = new URL(urlString);
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		return urlConn.getInputStream();
	}

	public String downloadFile(String FilePath){
		File fileTemp = new File(ConfigData.TEMPFILE_PATH+FilePath);
		if (fileTemp.exists()){
			return ConfigData.TEMPFILE_PATH+FilePath;
		}else if(!fileTemp.exists()){
			// The temp directory is created before the download so the target path exists.
			FileUtil.makeDir(ConfigData.TEMPFILE_PATH);
			
			File fileLocal = new File(ConfigData.SDCARD_PATH+FilePath);
			if (fileLocal.exists()) 
				return ConfigData.SDCARD_PATH+FilePath;
			
			String url = "http://203.0.113.50:9090/Upload/";
			boolean b = DownloadAndUploadFile.download(url+FilePath, ConfigData.TEMPFILE_PATH+FilePath);
			if (b) 
				 return ConfigData.TEMPFILE_PATH+FilePath;
			else 
				new Exception("未找到下载的文件");
		}
		return "";
	}
	
	public boolean uploadFile(String FilePath){
		File fileTemp = new File(ConfigData.TEMPFILE_PATH+FilePath);
		// The temp file is moved only after the upload reports success, and a failed upload
		// returns false.
		if (FileUtil.exited(ConfigData.TEMPFILE_PATH+FilePath)) {
			String url = "http://203.0.113.50:9090/Upload/";
			boolean result = DownloadAndUploadFile.uploadFile(ConfigData.TEMPFILE_PATH+FilePath,url);
			if (result) {  
				fileTemp.renameTo(new File(ConfigData.SDCARD_PATH+FilePath));
            }
			else return false;
		}else{
			Exception e = new Exception("未找到上传的文件");
			e.printStackTrace();
		}
		return true;
	}
	
}
