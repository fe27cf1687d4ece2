/*
 * Builds a program search request for a category tag and hands the fetch and parse to
 * searchparser, then copies its results into this object. The URL starts from a string resource
 * and takes the device id plus account parameters when the user is signed in, or a fixed hub value
 * of 49 when not. Results, the list, code, message, onDown and scTag, are only meaningful after
 * populateCategoryData has run.
 */
package com.zentano.rdvr.parsers;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.zentano.rdvr.mobile.R;
import com.zentano.rdvr.pojos.ProgramDetailsPOJO;
import com.zentano.rdvr.utilities.LoginStatusUtility;

import java.util.ArrayList;

public class SearchByCategoryParser {
	private ArrayList<ProgramDetailsPOJO> categoryDataList;
	/**
	 * Stays NA until populateCategoryData replaces it with searchparser's value.
	 */
	private String onDown="NA";
	private String scTag;
	private int code;
	private String message ;
	private LoginStatusUtility loginStatusUtil=new LoginStatusUtility();
	private Context context;
	private String url;
	public SearchByCategoryParser(Context context){
		
		this.context=context;
	}
	
	/**
	 * @return the code
	 */
	public int getCode() {
		return code;
	}

	/**
	 * @param code the code to set
	 */
	public void setCode(int code) {
		this.code = code;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @param message the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	
	
	/**
	 * @return the onDown
	 */
	public String getOnDown() {
		return onDown;
	}

	/**
	 * @param onDown the onDown to set
	 */
	public void setOnDown(String onDown) {
		this.onDown = onDown;
	}

	/**
	 * @return the scTag
	 */
	public String getScTag() {
		return scTag;
	}

	/**
	 * @param scTag the scTag to set
	 */
	public void setScTag(String scTag) {
		this.scTag = scTag;
	}

	/**
	 * If the user is signed in but no box is marked default, no account or device parameters are
	 * added, and only the optional sc tag follows the base URL.
	 */
	public ArrayList<ProgramDetailsPOJO> populateCategoryData(String os,String scTag)
	{
		url=(String)context.getText(R.string.search_url);
		
		TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = mTelephonyMgr.getDeviceId();
		loginStatusUtil.setContext(context);
		if (loginStatusUtil.checkSignedInStatus())
		{
			String tempUserid = loginStatusUtil.getUserName();
			int hubid = loginStatusUtil.getBackUpHubId();
			int counter;
			// Stops at the first default box; when none is default, counter ends equal to the list
			// size, which the check below detects.
			for (counter = 0; counter < loginStatusUtil
					.getLoginStatusObj().getLstBoxPojo(context).size(); counter++) {
				if (loginStatusUtil
						.getLoginStatusObj().getLstBoxPojo(context).get(counter).getIsDefault()) {
					break;
				}
			}

			if (counter < loginStatusUtil
					.getLoginStatusObj().getLstBoxPojo(context).size()) {
				// An HD box gets the extra PN=4 parameter, which guest requests always carry.
				if (loginStatusUtil
						.getLoginStatusObj().getLstBoxPojo(context).get(counter).getBoxType().equalsIgnoreCase(
						"HD")) {
					url+= "&username=" + tempUserid + "&deviceId="
						+ imei + "&XUA=cvip&DS=255&PN=4&XPID=pkg00@"
						+ hubid + ".Cablevision&RPR=50&os=" + os;
				} else {
					url+= "&username=" + tempUserid + "&deviceId="
						+ imei + "&XUA=cvip&DS=255&XPID=pkg00@" + hubid
						+ ".Cablevision&RPR=50&os=" + os;
				}
			}

		}
		else
		{
			url+= "&deviceId=" + imei + "&XUA=cvip&DS=255&PN=4&XPID=pkg00@49.Cablevision&RPR=50&os=" + os;
		}
      // Uses the scTag argument, not the field, which is overwritten below with the value
      // searchparser returns.
      if(scTag!=null)
      {	  
    	  url+="&sc=" +scTag;
      }
      searchparser parser=new searchparser();
	  parser.parse(url,context);
	  setOnDown(parser.getOnDown());
	  setScTag(parser.getScTag());
	  categoryDataList=parser.getCategoryDataList();
	  setCode(parser.getCode());
	  setMessage(parser.getMessage());
		return categoryDataList;
	}
}
