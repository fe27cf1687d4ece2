/*
 * Reports whether the device has a connected active network; GetResponse checks this first, so it
 * can tell a missing network apart from a server failure.
 */
package com.zentano.rdvr.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Questions about the state of the device.
 */
public class DeviceStateUtilities {

	/**
	 * True when there is an active network and it is connected. This says nothing about whether
	 * the server can be reached; requests still report their own failures.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service is treated as no network rather than as an error.
		if (connectivityManager == null) {
			return false;
		}
		NetworkInfo networkInfo;
		try {
			networkInfo = connectivityManager.getActiveNetworkInfo();
		} catch (SecurityException e) {
			// Without ACCESS_NETWORK_STATE the state is unknown, so the request is left to try.
			return true;
		}
		// A null NetworkInfo means there is no active network at all.
		return networkInfo != null && networkInfo.isConnected();
	}
}
