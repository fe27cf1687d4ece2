/*
 * Encodes query parameter values with URLEncoder, and maps null to an empty string so that a
 * missing value still gives an empty parameter.
 */
package com.zentano.rdvr.utilities;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Small helpers for building requests.
 */
public class IOUtilities {

	/**
	 * URL-encodes a value as UTF-8 for use as a query parameter (a space becomes "+", "&" becomes
	 * "%26"). A null value gives an empty string.
	 */
	public static String urlencode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported.
			e.printStackTrace();
			return value;
		}
	}
}
