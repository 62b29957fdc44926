/*
 * Builds and parses "(longitude,latitude)" strings, turns them into static map image URLs, and
 * fetches map images and reverse-geocoded address text for map widgets. getLocationStr writes the
 * parenthesized form. geturl, getStaticmapUrl and both AsyncTasks read it back by dropping the
 * first and last characters and splitting on the comma, falling back to 0.0 when parsing fails.
 * Image URLs come from two format templates filled by generateMapStr and generateBaiduMapStr, and
 * addresses come from Geocoder in getLocationAddress. replace and getLocations start background
 * tasks whose results reach a CJStaticMap on the UI thread in onPostExecute.
 */
package com.eltalor.platform.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.eltalor.platform.FAMobileApp;
import com.eltalor.platform.MyMapActivity;
import com.eltalor.platform.log.CJLog;
import com.eltalor.platform.widget.CJStaticMap;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Locale;

public class MapUtil {
	static String TAG = "MapUtil";

	/**
	 * Passed as the fifth format argument of FORMATED_LOCATION_PREFIX by generateMapStr.
	 */
	public static  String key="YOUR_GOOGLE_MAPS_API_KEY";
	public static  String lan= "zh-CN";
	/**
	 * Positional slots: 1 marker latitude, 2 marker longitude, 3 zoom, 4 size as WIDTHxHEIGHT, 5
	 * key; generateMapStr passes latitude before longitude to fill them.
	 */
	public static  String FORMATED_LOCATION_PREFIX = "http://maps.google.com/staticmap?hl=zh-CN&markers=%1$s,%2$s&zoom=%3$s&size=%4$s&sensor=false&key=%5$s";

	/**
	 * Unlike the Google template, markers here take longitude first, and width and height are
	 * separate parameters. The setting eltalor.http (base URL) replaces the map server.
	 */
	public static  String FORMATED_BAIDU_LOCATION_PREFIX = "%6$s/staticimage?hl=zh-CN&markers=%1$s,%2$s&zoom=%3$s&width=%4$s&height=%5$s";

	private MapUtil() {

	}

	/**
	 * A null location yields null rather than a string, so callers must check before parsing.
	 */
	public static String getLocationStr(Location location) {
		if (location != null) {
			return getLocationStr(location.getLongitude(),
					location.getLatitude());
		}
		return null;
	}

	/**
	 * Longitude comes first, the order every parser in this class reads back; e.g. (116.4, 39.9)
	 * gives "(116.4,39.9)".
	 */
	public static String getLocationStr(double longitude, double latitude) {
		StringBuilder latlongs = new StringBuilder();
		latlongs.append("(");
		latlongs.append(longitude);
		latlongs.append(",");
		latlongs.append(latitude);
		latlongs.append(")");
		return latlongs.toString();
	}

	/**
	 * 通过url获取图片资源
	 */
	public static Bitmap getBitmap(String url) {
		// Stays null when the URL is malformed, the connection fails or the stream cannot be
		// decoded, since every exception is caught and only printed.
		Bitmap bitmap = null;
		try {
			URL picUrl = new URL(url);
			InputStream in = picUrl.openStream();
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				// Closing in finally releases the connection even when decoding throws.
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Starts the fetch and returns at once; text should be in the "(lng,lat)" form, and the map
	 * image and address reach tv later in onPostExecute.
	 */
	public static void replace(Context c, CJStaticMap tv, String text) {
		LoadLocationTask locationTask = new LoadLocationTask(c, tv);
		locationTask.execute(text);
	}

	/**
	 * The String named context holds the location, e.g. "(116.4,39.9)" is trimmed to "116.4,39.9"
	 * and split into longitude 116.4 and latitude 39.9; a null, short or malformed string leaves
	 * 0.0 and still produces a URL.
	 */
	public static String geturl(String context, Context mContext) {
		String location = "";
		double longitude = 0.0, latitude = 0.0;
		try {
			String t = context.toString().trim();
			t = t.substring(1, t.length() - 1);
			String[] paramter = t.split(",");
			longitude = Double.parseDouble(paramter[0]);
			latitude = Double.parseDouble(paramter[1]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		int width = d.getWidth();
		// Integer arithmetic on the display width, e.g. 1080 gives 648.
		int height = d.getWidth() * 3 / 5;
		// Appending "" turns each double into non-empty text such as "116.4", so
		// generateBaiduMapStr returns a URL here rather than null.
		location = MapUtil.generateBaiduMapStr(longitude + "", latitude + "",
				width, height, 14);
		return location;
	}

	/**
	 * 处理地址解析
	 * 
	 * @param mContext
	 * @param context
	 * @param tv
	 */
	public static void getLocations(Context mContext, final String context,
			final CJStaticMap tv) {
		// The task reads the string given to its constructor; the value passed to execute is not
		// used by doInBackground.
		getLocationTask task = new getLocationTask(mContext, context,tv);
		task.execute(context);
	}

	/**
	 * Same parsing as geturl, but the width comes from FAMobileApp and the height is four fifths
	 * of it, e.g. 1080 gives 864, at zoom 14.
	 */
	public static String getStaticmapUrl(String formatLocaiton) {

		String location = "";
		CJLog.d(TAG, "LoadLocationTask text:" + formatLocaiton);
		double longitude = 0.0, latitude = 0.0;
		try {
			String t = formatLocaiton.toString().trim();
			t = t.substring(1, t.length() - 1);
			String[] paramter = t.split(",");
			longitude = Double.parseDouble(paramter[0]);
			latitude = Double.parseDouble(paramter[1]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		int width = FAMobileApp.getDeviceWidth();

		int height = width * 4 / 5;
		location = MapUtil.generateBaiduMapStr(longitude + "", latitude + "",
				width, height, 14);
		return location;
	}

	/**
	 * 获取当前位置信息
	 * 
	 * @param context
	 * @return
	 */
	@Deprecated
	public static Location getLocation(Context context) {
		// Returns only the provider's last cached fix, which may be null or old; no new fix is
		// requested.
		LocationManager alm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		Criteria cri = new Criteria(); // 定义标准
		cri.setAccuracy(Criteria.ACCURACY_FINE); // 查询精度:高
		cri.setAltitudeRequired(false); // 是否查询海拔:否
		cri.setBearingRequired(false); // 是否查询方位角:否
		cri.setPowerRequirement(Criteria.POWER_MEDIUM); // 设置电池耗电等级:中
		String best_provider = alm.getBestProvider(cri, true); // 得到最佳匹配位置提供者(true:如果可用则返回，如果禁用则返回null)
		if (best_provider == null) { // 如果未设置位置提供者
			best_provider = LocationManager.NETWORK_PROVIDER;
		}
		CJLog.d(TAG, "provider:" + best_provider);
		Location mLocation = alm.getLastKnownLocation(best_provider); // 获得最后已知的位置坐标
		return mLocation;
	}

	public static String getLocationAddress(Context c, Location location) {
		return getLocationAddress(c,location.getLongitude(), location.getLatitude());
	}
	/**
	 * Asks Geocoder for at most one result with Locale.CHINA and returns its first address line,
	 * or "" when there is no result or a lookup throws.
	 */
	public static String getLocationAddress(Context c,double longitude, double latitude) {
	 
		List<Address> addresses = null;
		Geocoder gc = new Geocoder(c,
				Locale.CHINA);
		try {
			// The device's last fix is only logged next to the arguments and geocoded; the lookup
			// below replaces that result, so the text returned is for the passed coordinates
			// unless this first lookup throws.
			Location mLocation =getLocation(c);
			if (mLocation != null) {
				CJLog.print("传进来的精度和纬度------------>"+longitude+"------>"+latitude+"-->"+mLocation.getLatitude()+"--->"+mLocation.getLongitude());
				addresses = gc.getFromLocation(mLocation.getLatitude(), mLocation.getLongitude(), 1);
			}
			addresses = gc.getFromLocation(latitude, longitude, 1);
			if (addresses == null || addresses.equals("")) {
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			addresses = null;
		}
		String add= "";
		// Uses only the first result's first line, and only when its highest line index is 0 or
		// more. Otherwise the result is "".
		if (addresses != null && addresses.size() > 0) {
			Address address = addresses.get(0);
			add =(String.format("%s",
					address.getMaxAddressLineIndex() >= 0 ? address
							// 获取周边信息
							.getAddressLine(0) : ""));
		}
		if (add == null || add.equals(""))
			 add="";
		return add;
	}

	/**
	 * 地图
	 * 
	 * @param longitude
	 *            经度
	 * @param latitude
	 *            纬度
	 * @param width
	 * @param height
	 * @param toView
	 */
	public static void getMapCutPic(String longitude, String latitude,
			int width, int height, ImageView toView) {
		// Only the exact string "0" is skipped; "0.0" still builds a URL. The image loads
		// asynchronously into toView at zoom 13.
		try {
			if ("0".equals(latitude) || "0".equals(longitude))
				return;

			String urlString = generateMapStr(longitude, latitude, width,
					height, 13);// 缩放级别
			CJLog.d(TAG, "urlString:" + urlString);
			new LoadImageView(toView).execute(urlString);
		} catch (Exception e) {
			e.printStackTrace();
			CJLog.e(TAG, "位置信息转化double出错经度:" + longitude + "维度:" + latitude);
		}

	}

	 
	/**
	 * Returns null when either coordinate is null or empty; e.g. width 640 and height 480 make the
	 * size "640x480".
	 */
	public static String generateMapStr( String longitude,String latitude ,int width,
			int height, int zoom) {
		String urlString = null;
		if (longitude != null && latitude != null&&!"".equals(latitude)&&!"".equals(longitude)) {
			String size = String.format("%1sx%2s", width, height);//Google map
			urlString = String.format(FORMATED_LOCATION_PREFIX, latitude,
					longitude, zoom, size, key);
			CJLog.d(TAG, "generateMapStr:" + urlString);
		}
		return urlString;
	}

	/**
	 * Fills longitude, latitude, zoom, width, height and the base URL in that order, e.g.
	 * ("116.4","39.9",1080,648,14) gives
	 * "<base>/staticimage?hl=zh-CN&markers=116.4,39.9&zoom=14&width=1080&height=648"; returns null
	 * for a null or empty coordinate.
	 */
	public static String generateBaiduMapStr( String longitude,String latitude ,int width,
			int height, int zoom) {
		String urlString = null;
		if (longitude != null && latitude != null&&!"".equals(latitude)&&!"".equals(longitude)) {
			urlString = String.format(FORMATED_BAIDU_LOCATION_PREFIX, longitude,
					latitude, zoom, width,height, System.getProperty("eltalor.http", "http://api.map.baidu.com"));
			CJLog.d(TAG, "generateMapStr:" + urlString);
		}
		return urlString;
	}
	/**
	 * doInBackground fills bitmap, address and location on a worker thread, and onPostExecute
	 * reads them on the UI thread after it finishes.
	 */
	static class LoadLocationTask extends AsyncTask<String, Void, Boolean> {
		Bitmap bitmap;
		Context mContext;
		CJStaticMap staticMap;
		String address ;
		String location;
		public LoadLocationTask(Context c, CJStaticMap tv) {
			this.mContext = c;
			this.staticMap = tv;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// doInBackground returns true whenever it completes, so the widget is updated even
			// when the address came back empty.
			if (result) {
				staticMap.setAddress(address);
				staticMap.setStaticImage(bitmap);

				// Tapping the map opens MyMapActivity with the original unparsed location string
				// as the "location" extra.
				staticMap.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								MyMapActivity.class);
						intent.setAction("com.eltalor.platform.viewlocation");
						intent.putExtra("location", location);
						mContext.startActivity(intent);
					}
				});
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {

			String location = params[0];
			// Kept in the field so the click listener set in onPostExecute can pass the string on.
			this.location=location;
			CJLog.d(TAG, "LoadLocationTask text:" + location);
			double longitude = 0.0, latitude = 0.0;
			try {
				String t = location.toString().trim();
				t = t.substring(1, t.length() - 1);
				String[] paramter = t.split(",");
				longitude = Double.parseDouble(paramter[0]);
				latitude = Double.parseDouble(paramter[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			WindowManager wm = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			Display d = wm.getDefaultDisplay();
			int width = d.getWidth();
			// Same sizing as geturl: three fifths of the display width.
			int height = d.getWidth() * 3 / 5;
			LoadNetImageOperate locationOperate = new LoadNetImageOperate(MapUtil.generateBaiduMapStr(longitude + "",
					latitude + "", width, height, 14));
			// The image download and the geocoding below both run here, off the UI thread.
			bitmap = locationOperate.getBitmap();
			address = MapUtil.getLocationAddress(mContext, longitude, latitude);
			return true;
		}
	}

	/**
	 * Resolves only an address: the string given to the constructor is parsed as "(lng,lat)", and
	 * the result is stored in location and applied to tv in onPostExecute.
	 */
	static class getLocationTask extends AsyncTask<String, String, String> {
		String location;
		String context;
		Context mContext;
		CJStaticMap tv;

		public getLocationTask(Context mContext, String context, CJStaticMap tv) {
			this.mContext = mContext;
			this.context = context;
			this.tv = tv;
		}

		protected void onPreExecute(String result) {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			double longitude = 0.0, latitude = 0.0;
			try {
				String t = context.toString().trim();
				t = t.substring(1, t.length() - 1);
				String[] paramter = t.split(",");
				longitude = Double.parseDouble(paramter[0]);
				latitude = Double.parseDouble(paramter[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			location = MapUtil.getLocationAddress(mContext, longitude, latitude);
			if(location!=null)
				CJLog.print("返回的地理名称---------------->"+location);
 			return null;
		} 

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The address is applied even when it is the empty string.
			if (location != null) {
				tv.setAddress(location);
			}
		}
	}
}
