/*
 * Reports connectivity from the active network: isOnline is true for a connected Wi-Fi network or
 * a connected, non-roaming mobile network, and isWifi is true only when the active network is
 * Wi-Fi. Both methods refresh the two shared static service handles from the given context on
 * every call before reading them, and no active network yields false.
 */
package com.eltalor.platform.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetStatusUtil {
	
	private static ConnectivityManager mConnectivity;
	private static TelephonyManager mTelephony;
	
	public static boolean isOnline(Context context) {
		mConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		mTelephony =
	        	(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();

		if (info == null) {
			return false;
		}

		int netType = info.getType();
		
		if (netType == ConnectivityManager.TYPE_WIFI) {
			return info.isConnected();
		} else if (netType == ConnectivityManager.TYPE_MOBILE) {
			// Roaming mobile data counts as offline even when connected.
			return !mTelephony.isNetworkRoaming() ? info.isConnected() : false;
		} else {
			return false;
		}
	}
	
	public static boolean isWifi(Context context) {
		mConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		mTelephony =
	        	(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();

		if (info == null) {
			return false;
		}

		int netType = info.getType();
		
		if (netType == ConnectivityManager.TYPE_WIFI) {
			// Connection state is not checked here, so any active Wi-Fi network yields true.
			return true;
		} else if (netType == ConnectivityManager.TYPE_MOBILE) {
			return !mTelephony.isNetworkRoaming() ? false : false;
		} else {
			return false;
		}
	}
}
