/*
 * Moves files over HTTP and unpacks zip archives. downloadFileFromUrl streams a response into a
 * file while updating the caller's NetWorkSpeedInfo fields, which a caller can read while it runs.
 * uploadFile sends a file as the raw POST body, with its name in a header. Unzip writes each entry
 * under a target directory. download and Unzip hand fetching and stream writing to
 * LoadNetImageOperate and treat its false result as failure.
 */
package com.eltalor.platform.util;

import android.app.Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * HTTP下载、上传与解压
 */
public class DownloadAndUploadFile {

	public static boolean download(String url, String fullPath) {
		return LoadNetImageOperate.downloadImageFromNet(url, fullPath);
	}

	/**
	 * 下载url到dir+fileName, 进度写入info(totalBytes/hadFinishedBytes/speed), 出错原因写入info.message
	 */
	public static boolean downloadFileFromUrl(Activity activity, String url, String dir, NetWorkSpeedInfo info, String fileName) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Any status other than 200 is a failure, with the code and reason text stored in
			// info.message, such as "404 Not Found".
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				info.message = conn.getResponseCode() + " " + conn.getResponseMessage();
				return false;
			}
			// This is -1 when the server sends no length, so progress against totalBytes cannot be
			// computed then.
			info.totalBytes = conn.getContentLength();
			InputStream in = conn.getInputStream();
			// dir must already exist. An existing file of that name is overwritten.
			OutputStream out = new FileOutputStream(new File(dir, fileName));
			byte[] buffer = new byte[8192];
			long start = System.currentTimeMillis();
			int len;
			try {
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					// The counter is added to, never reset, so info must start at zero for a fresh
					// download.
					info.hadFinishedBytes += len;
					// Average bytes per second since start: 81920 bytes after 40 ms gives 2048000.
					// Math.max(1, ...) avoids dividing by zero within the first millisecond.
					info.speed = info.hadFinishedBytes * 1000 / Math.max(1, System.currentTimeMillis() - start);
				}
			} finally {
				out.close();
				in.close();
			}
			conn.disconnect();
			return true;
		} catch (Exception e) {
			// The "" prefix stores the text "null" instead of a null reference when the exception
			// has no message.
			info.message = "" + e.getMessage();
			return false;
		}
	}

	/** 以POST请求体上传文件, 服务器返回200为成功 */
	public static boolean uploadFile(String filePath, String url) {
		try {
			File file = new File(filePath);
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// The body is the bare file with no multipart wrapper, so the file name travels only
			// in the "Attach-Name" header.
			conn.setRequestProperty("Attach-Name", file.getName());
			// A fixed length lets the body stream without being buffered in memory. The int cast
			// limits the size to what fits in an int.
			conn.setFixedLengthStreamingMode((int) file.length());
			InputStream in = new FileInputStream(file);
			OutputStream out = conn.getOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			// Reading the response code waits for the server to answer the completed upload.
			boolean result = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
			conn.disconnect();
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 解压zipPath到targetDir */
	public static void Unzip(String zipPath, String targetDir) throws IOException {
		ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath));
		ZipEntry entry;
		// The trailing separator keeps "/data/out" from also matching a sibling such as
		// "/data/outer".
		String root = new File(targetDir).getCanonicalPath() + File.separator;
		while ((entry = zin.getNextEntry()) != null) {
			File file = new File(targetDir, entry.getName());
			// An entry whose name resolves outside targetDir, such as "../x", stops extraction
			// with an IOException. Entries written before it stay on disk.
			if (!file.getCanonicalPath().startsWith(root)) {
				throw new IOException("unzip " + entry.getName());
			}
			if (entry.isDirectory()) {
				file.mkdirs();
				continue;
			}
			// While positioned on an entry, zin reads only that entry's bytes, so each call
			// receives one file's data.
			if (!LoadNetImageOperate.parseResponse(zin, file.getPath())) {
				throw new IOException("unzip " + entry.getName());
			}
		}
		zin.close();
	}
}
