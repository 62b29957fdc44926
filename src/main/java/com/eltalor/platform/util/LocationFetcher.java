/*
 * Gets a device location and, from a latitude and longitude, an address and a static map image
 * over HTTP. getLocation returns a GPS fix under 15 seconds old at once, or else registers a
 * LocationWorker that delivers the first update or, after ten seconds, the static mLastLocation.
 * getLocationInfo starts a thread running a FetchLocationWorker, which fetches the geocode JSON,
 * parses it with optJson into a LocationInfo and, when asked, also downloads the map image.
 * Results reach the caller only through the callback interfaces, on the worker threads for info
 * and map.
 */
package com.eltalor.platform.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationFetcher {

	private static final String TAG = "LocationFetcher";
	
	/**
	 * The placeholders are filled in the order language, latitude, longitude by fetchInfo.
	 */
	public final static String GOOGLE_MAP_INFO_URL = "https://maps.google.com/maps/api/geocode/json?sensor=false&language=%s&latlng=%s,%s";
	public final static String GOOGLE_MAP_URL = "https://maps.google.com/maps?q=";
	/**
	 * The placeholders are filled in the order latitude, longitude, width, height, language by
	 * fetchImg.
	 */
	public final static String GOOGLE_MAP_IMG_URL = "https://maps.google.com/maps/api/staticmap?center=%s,%s&zoom=12&size=%sx%s&sensor=false&maptype=roadmap&format=jpg&language=%s";
	public static final int CUT_HEIGHT = 40;
	public static final int IO_BUFFER_LENGTH = 1024;
	public static final int MAX_READ_TIMEOUT = 30 * 1000;
	public static final int MAX_CONNECTION_TIMEOUT = 60 * 1000;
	
	/**
	 * Besides being the update interval, this value times 150 gives the 15000 ms freshness window
	 * in getLocation.
	 */
	public static final int MIN_TIME = 100;//ms
	public static final int MIN_DISTANCE = 1;//m
	public static final int GET_LOCATION_TIMEOUT = 10 * 1000;//ms

	/**
	 * Shared by every LocationWorker: the timeout and the no-provider fallback deliver this value,
	 * which may be null or left from an earlier call.
	 */
	protected static Location mLastLocation;
	private static boolean isGetInfoAndMap = false;

	protected LocationFetcher() {
	}

	/**
	 * Does nothing when callback is null; otherwise the callback gets exactly one location, either
	 * at once or through a LocationWorker.
	 */
	public static void getLocation(Context context, ILocationCallback callback) {
		if (callback != null) {
			LocationManager lm = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			// For example, a fix taken 10000 ms ago is returned directly, while one taken 20000 ms
			// ago falls through to the listener path.
			if (location != null && System.currentTimeMillis() - location.getTime() < MIN_TIME * 150) {//15s
				// a recent GPS fix is returned directly
				callback.onGetLocation(location);
			} else {
				// The network provider is only consulted when there is no GPS fix at all; a stale
				// GPS fix is kept as the fallback instead.
				if (location == null) {
					location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
				if (location != null) {
					mLastLocation = location;
				}
				LocationListener ll = new LocationWorker(lm, callback);

				boolean hasListener = false;
				if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					hasListener = true;
					lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE, ll);
				}
				if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					hasListener = true;
					lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE, ll);
				}
				// With no enabled provider the worker is fed mLastLocation right away, so the
				// callback may receive null.
				if(!hasListener){
					ll.onLocationChanged(mLastLocation);
				}

			}
		}
	}

	/**
	 * Delivers at most one location per instance, from the first update or from the timeout
	 * message, and unregisters itself from the LocationManager.
	 */
	protected static class LocationWorker implements LocationListener {
		protected LocationManager locationManager;
		protected ILocationCallback callback;
		/**
		 * Set by whichever of onLocationChanged and the timeout handler runs first, so the other
		 * does nothing.
		 */
		protected boolean called;
		
		/**
		 * Bound to the main looper, so the timeout callback runs on the main thread.
		 */
		private Handler handler = new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				if(!called){
					called = true;
					callback.onGetLocation(mLastLocation);
					locationManager.removeUpdates(LocationWorker.this);
				}
			};
		};
		
		public LocationWorker(LocationManager locationManager,
				ILocationCallback callback) {
			this.locationManager = locationManager;
			this.callback = callback;
			// The timeout is never removed when an update arrives; the called flag turns the late
			// message into a no-op.
			handler.sendEmptyMessageDelayed(0, GET_LOCATION_TIMEOUT);
		}

		@Override
		public void onLocationChanged(Location location) {
			if(!called){
				called = true;
				locationManager.removeUpdates(this);
				if (callback != null) {
					callback.onGetLocation(location);
				}
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

	}

	public static interface ILocationCallback {
		public void onGetLocation(Location address);
	}

	public static interface ILocationInfoCallback {
		public void onGetInfo(LocationInfo info);
		public void onGetMap(byte[] map);
	}

	public static class LocationInfo {
		public String formattedAddress;
		public String country;
		public String province;
		public String locality;
		public String sublocality;
		public String route;
		public String streetNumber;

		@Override
		public String toString() {
			return formattedAddress;
		}
	}

	/**
	 * Requests both info and map in parallel; the map height is enlarged by CUT_HEIGHT, so a
	 * requested 300 becomes 340.
	 */
	public static void getLocationInfo(double latitude, double longitude,
			ILocationInfoCallback callback, String lanaguage, int width, int height) {
		if (callback != null) {
			// This flag is static and shared; each worker chooses its path from its own task
			// bits.
			isGetInfoAndMap = true;
			Runnable runnable = new FetchLocationWorker(lanaguage,
					latitude, longitude, callback, FetchLocationWorker.TASK_GETINFO
							| FetchLocationWorker.TASK_GETIMG, width, height + CUT_HEIGHT);
			Thread thread = new Thread(runnable);
			thread.setName("GetLocationInfoAndMap");
			thread.start();
		}
	}
	
	/**
	 * Requests only the address; width and height are zero because no image is fetched.
	 */
	public static void getLocationInfo(double latitude, double longitude,
			ILocationInfoCallback callback, String lanaguage) {
		if (callback != null) {
			Runnable runnable = new FetchLocationWorker(lanaguage,
					latitude, longitude, callback, FetchLocationWorker.TASK_GETINFO, 0, 0);
			new Thread(runnable).start();
		}
	}

	/**
	 * Runs the selected tasks and reports each result through the callback, including null results
	 * on failure.
	 */
	static class FetchLocationWorker implements Runnable {

		private final static String OK = "OK";
		private final static int TASK_GETINFO = 0x0001;
		private final static int TASK_GETIMG = 0x0002;

		private ILocationInfoCallback callback;
		private double latitude;
		private double longitude;
		private String lanaguage;
		private int tasks;
		private int imgWidth;
		private int imgHeight;

		FetchLocationWorker(String lanaguage, double latitude,
				double longitude, ILocationInfoCallback callback, int tasks, int imgWidth, int imgHeight) {
			this.lanaguage = lanaguage;
			this.latitude = latitude;
			this.longitude = longitude;
			this.callback = callback;
			this.tasks = tasks;
			this.imgWidth = imgWidth;
			this.imgHeight = imgHeight;

			// The check comes after the fields are set, so a null callback makes the constructor
			// throw.
			if (callback == null) {
				throw new NullPointerException("Callback should not be null!");
			}
		}

		@Override
		public void run() {
			Log.d(TAG, "run start:");
			// The parallel path runs when both task bits are set. The image is fetched on its own
			// thread while the info is fetched here, and the join makes run() end only after both
			// callbacks.
			if ((tasks & (TASK_GETINFO | TASK_GETIMG)) == (TASK_GETINFO | TASK_GETIMG)) {
				Thread imgThread = new Thread(new Runnable() {
					@Override
					public void run() {
						long startTime = System.currentTimeMillis();
						Log.d(TAG, "fetchImg start:" + startTime);
						fetchImg();
						Log.d(TAG, "fetchImg cost:"
								+ (System.currentTimeMillis() - startTime));
					}
				});
				imgThread.setName("GetMapImageThread");
				imgThread.start();
				long startTime = System.currentTimeMillis();
				Log.d(TAG, "fetchInfo start:" + startTime);
				fetchInfo();
				Log.d(TAG, "fetchInfo cost:"
						+ (System.currentTimeMillis() - startTime));
				isGetInfoAndMap = false;
				// If the image thread is already done the join is skipped; an interruption only
				// logs and lets run end without waiting.
				if (imgThread.isAlive()) {
					try {
						imgThread.join();
					} catch (InterruptedException e) {
						Log.e("LocationFether",
								"InterruptedException" + e.getMessage());
					}
				}
			} else {

				// This branch is taken for a single task bit; info runs before the image, so a
				// failed info lookup can clear the image bit before it is tested.
				if ((tasks & TASK_GETINFO) != 0) {
					long startTime = System.currentTimeMillis();
					Log.d(TAG, "fetchInfo start:" + startTime);
					fetchInfo();
					Log.d(TAG, "fetchInfo cost:"
							+ (System.currentTimeMillis() - startTime));
				}
				if ((tasks & TASK_GETIMG) != 0) {
					long startTime = System.currentTimeMillis();
					Log.d(TAG, "fetchImg start:" + startTime);
					fetchImg();
					Log.d(TAG, "fetchImg cost:"
							+ (System.currentTimeMillis() - startTime));
				}
			}
			Log.d(TAG, "run end:");
		}

		/**
		 * Builds the static map URL, appends a red marker at the same point with an encoded pipe
		 * separator, and downloads the body into a byte array.
		 */
		final void fetchImg() {
			HttpClient client = null;
			InputStream in = null;
			ByteArrayOutputStream baos = null;
			byte[] map = null;
			try {
				StringBuilder url = new StringBuilder(String.format(
						GOOGLE_MAP_IMG_URL, latitude, longitude, imgWidth, imgHeight, lanaguage));
				
				//add marker
				url.append("&markers=color:red%7c").append(latitude).append(',').append(longitude);
				
				HttpGet httpRequest = new HttpGet(url.toString());
				client = getHttpClient();
				HttpResponse response = client.execute(httpRequest);
				if (response.getStatusLine().getStatusCode() == 200) {
					baos = new ByteArrayOutputStream();
					in = response.getEntity().getContent();

					byte[] buffer = new byte[IO_BUFFER_LENGTH];
					int count;
					// read returns -1 at end of stream, which ends the loop.
					while ((count = in.read(buffer)) > 0) {
						baos.write(buffer, 0, count);
					}
					map = baos.toByteArray();
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			} finally {
				close(baos);
				close(in);
				if (client != null) {
					client.getConnectionManager().shutdown();
				}
			}
			// Called on every path: map is null when the status is not 200 or any exception
			// occurred.
			callback.onGetMap(map);
		}

		/**
		 * Fetches the geocode JSON and always reports through onGetInfo, with null when the
		 * request, status or parsing fails.
		 */
		private void fetchInfo() {
			HttpClient client = null;
			InputStream in = null;
			ByteArrayOutputStream baos = null;
			LocationInfo li = null;
			try {
				HttpGet httpRequest = new HttpGet(String.format(
						GOOGLE_MAP_INFO_URL, lanaguage, latitude, longitude));
				client = getHttpClient();
				HttpResponse response = client.execute(httpRequest);
				if (response.getStatusLine().getStatusCode() == 200) {
					baos = new ByteArrayOutputStream();
					in = response.getEntity().getContent();

					byte[] buffer = new byte[IO_BUFFER_LENGTH];
					int count;
					while ((count = in.read(buffer)) > 0) {
						baos.write(buffer, 0, count);
					}
					
					// Decodes with the platform default charset.
					String content = new String(baos.toByteArray());
					li = optJson(content);
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			} finally {
				close(baos);
				close(in);
				if (client != null) {
					client.getConnectionManager().shutdown();
				}
				// Placed in finally so the callback runs even after an exception.
				callback.onGetInfo(li);
			}
			// Clearing the image bit affects only a later test of tasks, such as the sequential
			// check in run.
			if (li == null) {
				tasks &= ~TASK_GETIMG;
			}
		}

		/**
		 * Returns null unless status is "OK" and results has a first element; JSON that cannot be
		 * parsed throws to fetchInfo, which catches it.
		 */
		private LocationInfo optJson(String content) throws JSONException{
			JSONObject json = new JSONObject(content);
			if (OK.equals(json.opt("status"))) {
				JSONArray results = json.optJSONArray("results");
				// isNull also returns true for an index past the end, so an empty results array
				// returns null.
				if (results == null || results.isNull(0)) {
					return null;
				}
				LocationInfo li = new LocationInfo();
				// Only the first, most specific result is used.
				json = results.optJSONObject(0);
				li.formattedAddress = json.optString("formatted_address");

				JSONArray address_components = json
						.optJSONArray("address_components");

				try{
					int size = address_components.length();
					for (int i = 0; i < size; i++) {
						json = address_components.optJSONObject(i);
						// A component is classified by its first type only; if several share that
						// type, the last one wins.
						String type = json.optJSONArray("types").optString(0);
						if ("country".equals(type)) {
							li.country = json.optString("long_name");
						} else if ("administrative_area_level_1".equals(type)) {
							li.province = json.optString("long_name");
						} else if ("locality".equals(type)) {
							li.locality = json.optString("long_name");
						} else if ("sublocality".equals(type)) {
							li.sublocality = json.optString("long_name");
						} else if ("route".equals(type)) {
							li.route = json.optString("long_name");
						} else if ("street_number".equals(type)) {
							li.streetNumber = json.optString("long_name");
						}
					}
					return li;
				}catch(Exception e){
					Log.e(TAG, e.toString());
				}
				return li;
			}
			return null;
		}
		
		/**
		 * A new client is built for every request, with a 60 second connect timeout and a 30
		 * second read timeout; callers shut its connection manager down afterwards.
		 */
		private HttpClient getHttpClient() {
			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams,
					MAX_CONNECTION_TIMEOUT);
			HttpConnectionParams
					.setSoTimeout(httpParams, MAX_READ_TIMEOUT);
			HttpClient client = new DefaultHttpClient(httpParams);
			return client;
		}
	}

	/**
	 * Ignores null and logs instead of rethrowing an IOException, so cleanup in finally blocks
	 * cannot throw it.
	 */
	private static void close(Closeable closable) {
		if (closable != null) {
			try {
				closable.close();
			} catch (IOException e) {
				Log.e(TAG, e.toString());
			}
		}
	}
}
