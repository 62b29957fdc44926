/*
 * Moves image files between the device and the network. upload streams a local file as the raw
 * body of a POST to an upload URL. That URL is built from the static ip, port, type and userid
 * fields plus the file's MD5. The server reply is parsed into an UploadFileResult. download
 * decodes an HTTP GET response straight into a Bitmap. downloadImageFromNet opens a URL and passes
 * the stream to parseResponse, which writes it to a file. For a non-null listener, the methods
 * call onStar, then onProgress as the transfer advances, then onFinish or onError. copyFile does a
 * plain byte copy between two paths.
 */
package com.eltalor.platform.buz;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.eltalor.platform.log.CJLog;
import com.eltalor.platform.util.FileMd5Util;
import com.eltalor.platform.util.UploadFileResult;
import com.eltalor.platform.widget.listener.DownloadUploadListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 上传图片的类
 */
public class DownloadUploadImage {
	/**
	 * The positional placeholders are filled in this order: ip, port, type, userid, md5. The
	 * setting eltalor.http (base URL) replaces "http://ip:port".
	 */
	private static String URL_PREFIX = "/uploadx?type=%3$s&userid=%4$s&md5=%5$s";

	private static final String TAG = "DownloadUploadImage";

	/**
	 * These values fill placeholders 1 to 4 of the upload URL. They are neither final nor private,
	 * so other code in the package can change them before calling upload.
	 */
	static String ip = "10.106.200.188";
	static String port = "20001";
	static String type = "10";
	static String userid = "2451";

	/**
	 * 20971520 is 20 × 1024 × 1024 bytes. At this limit, sum * 100 in the upload progress sum
	 * reaches 2,097,152,000, which is still below Integer.MAX_VALUE.
	 */
	private final static long MAX_FILE_SIZE = 20971520; // 20971520 20M

	/**
	 * The 10 KB buffer is used by parseResponse and copyFile; upload uses its own 1024-byte
	 * buffer.
	 */
	private static final int SIZE_BUFFER = 1024 * 10; // 10K

	/**
	 * This 20-second read timeout is applied only in downloadImageFromNet.
	 */
	private static int READ_TIME_OUT = 20 * 1000;

	/**
	 * 将本地图片或者视频上传到网络中
	 * 
	 * @param aFilePath
	 * @param listener
	 */
	public static UploadFileResult upload(String aFilePath,
			DownloadUploadListener listener, AsyncImageLoader downloadLoader) {
		// 通过这连接对象获取一个输入流，向远程读取
		HttpURLConnection urlCon = null;
		// If any step throws, result stays null, so callers get null on failure and the listener
		// gets onError with the exception message.
		UploadFileResult result = null;
		try {
			CJLog.print("上传的地址是----------------->" + aFilePath);
			File lFile = new File(aFilePath);
			// A missing file throws a RuntimeException, which the outer catch turns into
			// onError("文件不存在") and a null return.
			if (lFile != null && lFile.exists() == true) {
			} else {
				throw new RuntimeException("文件不存在");
			}

			if (lFile.length() > MAX_FILE_SIZE) {
				throw new RuntimeException("File size is more than 20M");
			}

			String lFileName = lFile.getName();
			System.out.println("文件名称：" + lFileName);
			System.out.println("文件大小：" + lFile.length());
			System.out.println("MD5：" + FileMd5Util.MD5(lFile));

			String lMd5 = FileMd5Util.MD5(lFile);
			Long lFileLength = lFile.length();

			String aUrlString = String.format(System.getProperty("eltalor.http", "http://%1$s:%2$s") + URL_PREFIX, ip, port, type,
					userid, lMd5);
			URL lUrl = new URL(aUrlString);

			System.out.println(aUrlString.toString());

			urlCon = (HttpURLConnection) lUrl.openConnection();
			urlCon.setRequestMethod("POST");

			urlCon.setDoOutput(true);
			urlCon.setDoInput(true);
			// The file name travels GBK-encoded in the Attach-Name header. The body carries the
			// bytes as they are, with no multipart wrapping, and its length is given by
			// Content-Length.
			urlCon.setRequestProperty("Attach-Name",
					URLEncoder.encode(lFileName, "GBK"));
			urlCon.setRequestProperty("Content-Length", lFileLength.toString());

			byte[] buffer = new byte[1024];
			int leng = -1;
			FileInputStream in = null;
			OutputStream outs = null;
			try {
				in = new FileInputStream(lFile);
				int bytesAvailable = in.available();
				outs = urlCon.getOutputStream();
				int currentProgress = 0;
				int sum = 0;
				if (listener != null) {
					listener.onStar();
				}
				while ((leng = in.read(buffer)) != -1) {
					outs.write(buffer, 0, leng);
					if (listener != null) {
						sum += leng;
						// Progress is reported only after a jump of more than 5 points, or on any
						// change above 95, and is then scaled by 9/10. For a 10000-byte file read
						// in 1024-byte chunks, the first chunk gives 10 and reports 9, and the
						// second gives 20 and reports 18, so upload progress tops out at 90.
						int temp = sum * 100 / bytesAvailable;
						if (temp - 5 > currentProgress
								|| (temp > 95 && temp != currentProgress)) {
							currentProgress = temp;
							listener.onProgress(currentProgress * 9 / 10);
						}
					}
				}
				// An IOException while writing is printed and swallowed, so execution still goes
				// on to read the server's reply.
				outs.flush();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (outs != null) {
					try {
						outs.close();
					} catch (IOException e2) {
						e2.printStackTrace();
					}
				}
				if (in != null) {
					try {
						in.close();
					} catch (IOException e2) {
						e2.printStackTrace();
					}
				}
			}

			// 获取输入流
			InputStream is = urlCon.getInputStream();
			int ch;
			StringBuilder b = new StringBuilder();
			while ((ch = is.read(buffer)) != -1) {
				// Each chunk is decoded with the platform default charset before being appended.
				b.append(new String(buffer, 0, ch));
			}
			is.close();
			result = new UploadFileResult(b.toString());
			boolean overwrite = false;
			CJLog.print("22222222222222222222222222222222222222222222222222222");
			if (overwrite) {
				String serverUrl = result.getUrl();
				if (serverUrl != null) {
					copyFile(aFilePath, downloadLoader.getFilePath(serverUrl));
				}
			}
			if (listener != null) {
				// The listener receives the URL that UploadFileResult parsed from the reply text.
				listener.onFinish(result.getUrl());
			}
			System.out.println(result);
		} catch (Exception e) {
			if (listener != null) {
				listener.onError(e.getMessage());
			}
			e.printStackTrace();
		} finally {
			if (urlCon != null) {
				// The connection is released on every path, including after a failure.
				urlCon.disconnect();
			}
		}
		return result;

	}

	/**
	 * 在网络中的图片下载到本地
	 * 
	 * @param url
	 *            下载地址
	 */
	public static Bitmap download(String url) {
		// Returns null on a non-200 status, on protocol or I/O errors, when there is no entity, or
		// when BitmapFactory cannot decode the stream.
		Bitmap bitmap = null;
		InputStream in = null;

		HttpClient client = new DefaultHttpClient();
		HttpGet getRequest = new HttpGet(url);

		try {
			HttpResponse response = client.execute(getRequest);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				Log.w("ImageDownloader", "Error " + statusCode
						+ " while retrieving bitmap from " + url);
				return null;
			}

			final HttpEntity entity = response.getEntity();
			if (entity != null) {
				in = entity.getContent();
				try {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					if (in != null) {
						in.close();
					}
					// consumeContent releases the entity even if decoding threw, before the
					// connection manager is shut down.
					entity.consumeContent();
				}
			}
		} catch (ClientProtocolException e) {
			getRequest.abort();
			Log.e(TAG, "Incorrect URL: " + url);
		} catch (IOException e) {
			getRequest.abort();
			Log.e(TAG, "I/O error while retrieving bitmap from " + url, e);
		} finally {
			if (client != null) {
				// A new DefaultHttpClient is created on every call, and its connection manager is
				// shut down before returning.
				client.getConnectionManager().shutdown();
			}
		}
		return bitmap;
	}

	/**
	 * 从网络中下载图片到当前的文件路径
	 * 
	 * @param aUrl
	 *            图片在网络中的地址
	 * @param fullPath
	 *            文件的全路径
	 * @param listenter
	 *            监听器
	 */
	public static boolean downloadImageFromNet(
			final String aUrl, final String fullPath,
			final DownloadUploadListener listenter) {
		CJLog.print("从指定路径下载图片到指定文件--------->" + aUrl + "下载到---->"
				+ fullPath);
		URL lUrl = null;
		try {
			lUrl = new URL(aUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		InputStream lInputStream = null;

		try {
			URLConnection lUrlConnection = lUrl.openConnection();
			lUrlConnection.setReadTimeout(READ_TIME_OUT);
			lUrlConnection.setDoInput(true);
			lUrlConnection.connect();
			lInputStream = lUrlConnection.getInputStream();

			// getContentLength returns -1 when the server sends no length; parseResponse then
			// falls back to available().
			return parseResponse(lInputStream, fullPath, listenter,
					lUrlConnection.getContentLength());

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (lInputStream != null) {
				try {
					// The input stream is closed here, after parseResponse has finished reading
					// it.
					lInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		return false;
	}

	/**
	 * 保存文件
	 * 
	 * @param aIput
	 * @param fullPath
	 * @param listenter
	 * @param bytesAvailable
	 */
	public static boolean parseResponse(InputStream aIput,
			final String fullPath, final DownloadUploadListener listenter,
			int bytesAvailable) {
		boolean result = false;
		CJLog.d(TAG, "bytesAvailable:" + bytesAvailable);
		// A length of 0 or -1 is replaced by the stream's available() count, which serves as the
		// total for the percentage.
		if (bytesAvailable <= 0) {
			try {
				bytesAvailable = aIput.available();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// A null fullPath skips reading altogether and returns false without calling the listener.
		if (fullPath != null) {
			File file = new File(fullPath);
			if (file.exists()) {
				// Any existing file is deleted and then recreated, so writing always starts from
				// an empty file.
				file.delete();
			}
			OutputStream output = null;
			try {
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				file.createNewFile();
				output = new FileOutputStream(file);
				byte[] buffer = new byte[SIZE_BUFFER];
				int temp;
				int sum = 0;
				int currentProgress = 0;
				if (listenter != null) {
					listenter.onStar();
				}
				while ((temp = aIput.read(buffer)) != -1) {
					output.write(buffer, 0, temp);
					if (listenter != null) {
						sum += temp;
						// Uses the same threshold rule as upload but without the 9/10 scaling. For
						// 100 KB read in 10 KB chunks, reports go out at 10, 20, … and end at 100.
						int temp1 = sum * 100 / bytesAvailable;
						if (temp1 - 5 > currentProgress
								|| (temp1 > 95 && temp1 != currentProgress)) {
							currentProgress = temp1;
							listenter.onProgress(currentProgress);
						}
					}
				}
				output.flush();
				// The result becomes true only after the whole stream has been written and
				// flushed. onFinish receives null because there is no server URL here.
				result = true;
				if (listenter != null) {
					listenter.onFinish(null);
				}
			} catch (IOException e) {
				// On an I/O failure the method returns false, and the partly written file is left
				// on disk.
				if (listenter != null) {
					listenter.onError(e.getMessage());
				}
				e.printStackTrace();
			} finally {
				if (output != null) {
					try {
						output.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}
		return result;

	}

	/**
	 * Overwrites the target file if it exists. Errors are only printed, so the caller gets no
	 * signal that the copy failed.
	 */
	public static void copyFile(String sourceFilePath, String targetFilePath) {
		FileInputStream fosfrom = null;
		FileOutputStream fosto = null;
		try {
			fosfrom = new FileInputStream(new File(sourceFilePath));
			fosto = new FileOutputStream(new File(targetFilePath));
			byte bt[] = new byte[SIZE_BUFFER];
			int c;
			while ((c = fosfrom.read(bt)) != -1) {
				fosto.write(bt, 0, c);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				fosfrom.close();
				fosto.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
