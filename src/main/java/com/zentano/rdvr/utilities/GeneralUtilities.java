/*
 * Maps a channel call sign to the id of its bundled logo drawable by building a resource name and
 * looking that name up at run time.
 */
package com.zentano.rdvr.utilities;

import android.content.Context;

import java.util.Locale;

/**
 * Helpers shared by the list screens.
 */
public class GeneralUtilities {

	/**
	 * Prefix of the channel logo drawables; the rest of the name is the call sign.
	 */
	private static final String CHANNEL_LOGO_PREFIX = "ch_name_";

	/**
	 * Returns the id of the logo drawable for a call sign, or 0 when there is none or the call
	 * sign is null or empty. The drawable is named "ch_name_" followed by the call sign in lower
	 * case with every character other than a-z and 0-9 replaced by "_", so "WNBC-DT" looks for
	 * ch_name_wnbc_dt.
	 */
	public static int getResourceIdForChannel(Context context, String callsign) {
		if (context == null || callsign == null || callsign.length() == 0) {
			return 0;
		}
		// Locale.US keeps the lower-casing the same on every device. Under a Turkish locale, "I"
		// would become a dotless i and then be replaced by "_".
		String lower = callsign.toLowerCase(Locale.US);
		StringBuilder name = new StringBuilder(CHANNEL_LOGO_PREFIX.length() + lower.length());
		name.append(CHANNEL_LOGO_PREFIX);
		for (int i = 0; i < lower.length(); i++) {
			char c = lower.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')) {
				name.append(c);
			} else {
				name.append('_');
			}
		}
		// getIdentifier returns 0 when no drawable has that name, so callers must check for 0
		// before they use the id.
		return context.getResources().getIdentifier(name.toString(), "drawable",
				context.getPackageName());
	}
}
