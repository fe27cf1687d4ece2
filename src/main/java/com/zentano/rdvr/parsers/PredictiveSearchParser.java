/*
 * Builds a predictive-search request URL and runs it through searchparser, returning the parsed
 * program list. The URL starts from a string resource and adds the device id. Signed-in users also
 * add their user name, hub id and the type of their default box. The parser's continuation tag,
 * code and message are copied into this object after each call. populateMoreSearchList runs the
 * same request with an os tag and a larger RPR value. The context must be set before either
 * populate method is called.
 */
package com.zentano.rdvr.parsers;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.zentano.rdvr.mobile.R;
import com.zentano.rdvr.pojos.ProgramDetailsPOJO;
import com.zentano.rdvr.utilities.LoginStatusUtility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class PredictiveSearchParser {

	private int code;
	private String message;
	/**
	 * Set from the parser after each search; a tag like this can be passed back as
	 * populateMoreSearchList's onDownTag, which sends it as the os parameter.
	 */
	private String onDown;
	/**
	 * Both populate methods read resources, the telephony service and the login status through
	 * this context, so it must be set first.
	 */
	private Context context;
	/**
	 * Static, so every instance shares it, and setUsername writes it for all of them.
	 */
	private static String username;
	private LoginStatusUtility loginStatusUtil = new LoginStatusUtility();

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getOnDown() {
		return onDown;
	}

	public void setOnDown(String onDown) {
		this.onDown = onDown;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	private ArrayList<ProgramDetailsPOJO> programDetailsPOJOList;
	/**
	 * Static and shared by all instances; each populate call reassigns it from the base resource
	 * before appending anything.
	 */
	private static String url;

	// method to check for the user's box capacity and setting the box capacity
	// in the url
	public ArrayList<ProgramDetailsPOJO> populateSearchList(String searchText) {

		String encodedURL = urlencode(searchText);
		// Starting again from the base resource keeps parameters from an earlier search from
		// building up on the URL.
		url = context.getResources().getString(R.string.search_url);

		TelephonyManager mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		String imei = mTelephonyMgr.getDeviceId();

		loginStatusUtil.setContext(context);
		if (loginStatusUtil.checkSignedInStatus()) {
			String tempUserid = loginStatusUtil.getUserName();
			
			int hubid = loginStatusUtil.getBackUpHubId();
			
			// find the default box
			int counter = 0;
			// The scan stops at the first box whose getIsDefault is true; with three boxes and
			// none marked default, counter ends at 3.
			while (!(counter >= loginStatusUtil.getLoginStatusObj()
					.getLstBoxPojo(context).size())
					&& counter < loginStatusUtil.getLoginStatusObj()
							.getLstBoxPojo(context).size()) {
				if (loginStatusUtil.getLoginStatusObj()
						.getLstBoxPojo(context).get(counter).getIsDefault())
					break;
				counter++;
			}

			// If no default box was found, no parameters are appended, not even the w search text,
			// and the base URL is sent as it is.
			if (counter < loginStatusUtil.getLoginStatusObj()
					.getLstBoxPojo(context).size()) {
				// The type is compared ignoring case, so "hd" also selects the HD parameters.
				if (loginStatusUtil.getLoginStatusObj()
						.getLstBoxPojo(context).get(counter).getBoxType()
						.equalsIgnoreCase("HD")) { // HD Box
					// HD boxes add PN=4 and SD boxes leave it out. This method sends RPR=5, while
					// populateMoreSearchList sends RPR=10.
					url += 	 "&username="+tempUserid+"&deviceId="+imei+"&XUA=cvip&DS=255&PN=4&XPID=pkg00@"+hubid+".Cablevision&RPR=5&w="+encodedURL;
				}else{ // SD Box
					url+="&username="+tempUserid+"&deviceId="+imei+"&XUA=cvip&DS=255&XPID=pkg00@"+hubid+".Cablevision&RPR=5&w="+encodedURL;
				}
			}
		}else{ // Un-authenticated User
			  // Signed-out users get a fixed hub value of 49 in XPID and the PN=4 parameter that
			  // HD boxes use.
			  url = url + "&deviceId="+imei+"&XUA=cvip&DS=255&PN=4&XPID=pkg00@49.Cablevision&RPR=5&w="+encodedURL;
		}

		// The parser's results are copied here, so getOnDown, getCode and getMessage always
		// reflect the most recent populate call.
		searchparser parser = new searchparser();
		parser.parse(url, context);
		this.setOnDown(parser.getOnDown());
		programDetailsPOJOList = parser.getCategoryDataList();
		this.setCode(parser.getCode());
		this.setMessage(parser.getMessage());

		return programDetailsPOJOList;

	}

	// method to check for the user's box capacity and setting the box capacity
	// in the url
	public ArrayList<ProgramDetailsPOJO> populateMoreSearchList(String searchText, String onDownTag) {

		String encodedURL = urlencode(searchText);
		url = context.getResources().getString(R.string.search_url);
		// The URL-encoded tag goes right after the base URL and before the user and device
		// parameters; a null tag adds nothing.
		if (onDownTag != null) {
			url = url + "&os=" + urlencode(onDownTag);
		}
		TelephonyManager mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		String imei = mTelephonyMgr.getDeviceId();
		
		loginStatusUtil.setContext(context);
		if (loginStatusUtil.checkSignedInStatus()) {
			String tempUserid = loginStatusUtil.getUserName();
			int hubid = loginStatusUtil.getBackUpHubId();
			// find the default box
			int counter = 0;
			while (!(counter >= loginStatusUtil.getLoginStatusObj()
					.getLstBoxPojo(context).size())
					&& counter < loginStatusUtil.getLoginStatusObj()
							.getLstBoxPojo(context).size()) {
				if (loginStatusUtil.getLoginStatusObj()
						.getLstBoxPojo(context).get(counter).getIsDefault()) 
					break;
				counter++;
			}

			if (counter < loginStatusUtil.getLoginStatusObj()
					.getLstBoxPojo(context).size()) {
				if (loginStatusUtil.getLoginStatusObj()
						.getLstBoxPojo(context).get(counter).getBoxType()
						.equalsIgnoreCase("HD")) { // HD Box
					url+= "&username="+tempUserid+"&deviceId="+imei+"&XUA=cvip&DS=255&PN=4&XPID=pkg00@"+hubid+".Cablevision&RPR=10&w="+encodedURL;
					} else {
					url+= "&username="+tempUserid+"&deviceId="+imei+"&XUA=cvip&DS=255&XPID=pkg00@"+hubid+".Cablevision&RPR=10&w="+encodedURL;
				}
			}
		}else{ // Un-authenticated User
		   // Same as the signed-out case in populateSearchList, except that RPR=10 is sent instead
		   // of 5.
		   url = url + "&deviceId="+imei+"&XUA=cvip&DS=255&PN=4&XPID=pkg00@49.Cablevision&RPR=10&w="+encodedURL;
		}

		searchparser parser = new searchparser();
		parser.parse(url, context);
		this.setOnDown(parser.getOnDown());
		programDetailsPOJOList = parser.getCategoryDataList();
		this.setCode(parser.getCode());
		this.setMessage(parser.getMessage());

		return programDetailsPOJOList;

	}

	/**
	 * Encodes as UTF-8 form data, so "news at 9" becomes "news+at+9"; if the encoding exception is
	 * caught, null is returned.
	 */
	private String urlencode(String searchText) {
		String encodedURL = null;
		try {
			encodedURL = URLEncoder.encode(searchText, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return encodedURL;

	}

}
