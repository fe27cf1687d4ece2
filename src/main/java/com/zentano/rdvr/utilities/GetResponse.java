/*
 * Wraps HttpURLConnection to fetch a URL, and reports failure through a null stream plus a message
 * field on the instance. All three public methods call the same private request. That method
 * checks the device's network first, then opens the connection and checks the status code. message
 * is reset at the start of every call, so getMessage describes only the last request made on this
 * instance.
 */
package com.zentano.rdvr.utilities;

import android.content.Context;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * Sends one blocking HTTP GET and hands back the reply body. It must be called off the UI thread.
 *
 * A null stream means the request failed. getMessage() then tells the two failures apart:
 * null means there is no network (the device has no connected network, or the server's name
 * cannot be resolved), and callers show their own "No network connection" text; any other
 * failure leaves a message that callers show to the user as it is.
 */
public class GetResponse {

	/**
	 * Shown for every failure other than a missing network.
	 */
	static final String SERVER_ERROR_MESSAGE = "Unable to access the network or the server at this time. Please try again.";

	private String message;

	public GetResponse() {
	}

	/**
	 * Null after a successful request and after a request that failed for lack of a network.
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Requests the url and returns the body stream as the server sent it, or null on failure.
	 */
	public InputStream getResponse(String url, Context context) {
		return request(url, context);
	}

	/**
	 * The single sign-on request: same protocol as getResponse.
	 */
	public InputStream getSSOResponse(String url, Context context) {
		return request(url, context);
	}

	/**
	 * The program details request: same protocol as getResponse.
	 */
	public InputStream getProgramDetailsResponse(String url, Context context) {
		return request(url, context);
	}

	private InputStream request(String url, Context context) {
		message = null;
		if (!DeviceStateUtilities.isNetworkAvailable(context)) {
			// No network returns before any connection is opened, leaving message null.
			return null;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			// Asking for the identity encoding keeps the body exactly as stored on the server;
			// otherwise the platform may unzip it on the way, which would break the gzip'd
			// listing files.
			connection.setRequestProperty("Accept-Encoding", "identity");
			// getResponseCode sends the request and waits for the status line. It throws on
			// connection failures, which go to the catch blocks below.
			int status = connection.getResponseCode();
			// Only a 2xx status counts as success; a 404 or a 500, for example, returns null with
			// SERVER_ERROR_MESSAGE.
			if (status < HttpURLConnection.HTTP_OK || status >= HttpURLConnection.HTTP_MULT_CHOICE) {
				connection.disconnect();
				message = SERVER_ERROR_MESSAGE;
				return null;
			}
			// On success the connection stays open. The caller owns the returned stream and must
			// close it when done.
			return connection.getInputStream();
		} catch (UnknownHostException e) {
			// A name that cannot be resolved usually means the network is not really usable
			// (for example a Wi-Fi without internet access), so it is reported as no network.
			e.printStackTrace();
			if (connection != null) {
				connection.disconnect();
			}
			message = null;
			return null;
		} catch (Exception e) {
			// Any other failure (refused or dropped connection, bad url, a request made on the
			// main thread) is reported with a message, never thrown to the caller.
			e.printStackTrace();
			if (connection != null) {
				connection.disconnect();
			}
			message = SERVER_ERROR_MESSAGE;
			return null;
		}
	}
}
