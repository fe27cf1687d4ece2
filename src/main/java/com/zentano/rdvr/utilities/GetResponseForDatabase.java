/*
 * Adds gunzipping on top of GetResponse. It makes one GetResponse request and copies that object's
 * message on failure; otherwise it wraps the body in a GZIPInputStream with an 8 KB buffer.
 */
package com.zentano.rdvr.utilities;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Fetches a gzip'd listing database (.sqlite.gz) and returns a stream of the unzipped bytes.
 * Failures follow the GetResponse protocol: null with a null getMessage() means no network,
 * null with a message is any other failure, including a body that is not gzip data.
 */
public class GetResponseForDatabase {

	private String message;

	public GetResponseForDatabase() {
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Requests the url and wraps the body in a GZIPInputStream. The gzip header is read here, so
	 * an empty or non-gzip body is reported as a failure rather than while the caller copies.
	 */
	public GZIPInputStream getResponse(String url, Context context) {
		message = null;
		GetResponse getResponse = new GetResponse();
		InputStream body = getResponse.getResponse(url, context);
		if (body == null) {
			// Copying the message keeps the no-network case, which has a null message, apart from
			// every other failure.
			message = getResponse.getMessage();
			return null;
		}
		try {
			return new GZIPInputStream(body, 8 * 1024);
		} catch (Exception e) {
			// ZipException or EOFException for a body that is not gzip data.
			e.printStackTrace();
			try {
				// The body is closed here because the caller never receives it when wrapping
				// fails.
				body.close();
			} catch (IOException closeError) {
				closeError.printStackTrace();
			}
			message = GetResponse.SERVER_ERROR_MESSAGE;
			return null;
		}
	}
}
