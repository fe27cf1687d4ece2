/*
 * Fetches the program list for one station id through the same search service that searchparser
 * reads. The context must be set with setContext before populateChannelProgramList runs, since it
 * is used to load the URL resource, the device id and the login details. The request carries fid
 * set to the station id and FTY=tms, plus account parameters when signed in or a fixed hub value
 * of 49 when not. The list, code, message, onDown and scTag fields then hold copies of
 * searchparser's results.
 */
package com.zentano.rdvr.parsers;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.zentano.rdvr.mobile.R;
import com.zentano.rdvr.pojos.ProgramDetailsPOJO;
import com.zentano.rdvr.utilities.LoginStatusUtility;

import java.util.ArrayList;

public class SelectedChannelParser {
	
	/**
	 * Starts empty but is replaced by searchparser's list on each populateChannelProgramList call.
	 */
	private ArrayList<ProgramDetailsPOJO> channelProgramList=new ArrayList<ProgramDetailsPOJO>();
	private int code;
	private String message;
	private String onDown;
	private String scTag;
	private Context context;
	private String url;
	
	private LoginStatusUtility loginStatusUtil=new LoginStatusUtility();
	/**
	 * @return the channelProgramList
	 */
	public ArrayList<ProgramDetailsPOJO> getChannelProgramList() {
		return channelProgramList;
	}
	/**
	 * @param channelProgramList the channelProgramList to set
	 */
	public void setChannelProgramList(
			ArrayList<ProgramDetailsPOJO> channelProgramList) {
		this.channelProgramList = channelProgramList;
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
	 * @return the context
	 */
	public Context getContext() {
		return context;
	}
	/**
	 * @param context the context to set
	 */
	public void setContext(Context context) {
		this.context = context;
	}
	
	  /**
	   * stid is appended to the URL as it is, without encoding. If the user is signed in but has
	   * no default box, only the base URL is sent, with no station id.
	   */
	  public ArrayList<ProgramDetailsPOJO> populateChannelProgramList(String stid)
	  {
		  url=(String)context.getText(R.string.search_url);
			
			TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = mTelephonyMgr.getDeviceId();
			loginStatusUtil.setContext(context);
			if (loginStatusUtil.checkSignedInStatus())
			{
				int hubid = loginStatusUtil.getBackUpHubId();
				String tempUserid = loginStatusUtil.getUserName();
				int counter;
				// Finds the first box marked default; counter equals the list size when none is
				// found.
				for (counter = 0; counter < loginStatusUtil
						.getLoginStatusObj().getLstBoxPojo(context).size(); counter++) {
					if (loginStatusUtil
							.getLoginStatusObj().getLstBoxPojo(context).get(counter).getIsDefault()) {
						break;
					}
				}

				if (counter < loginStatusUtil
						.getLoginStatusObj().getLstBoxPojo(context).size()) {
					// An HD default box adds PN=4, matching the guest request in the else branch.
					if (loginStatusUtil
							.getLoginStatusObj().getLstBoxPojo(context).get(counter).getBoxType().equalsIgnoreCase(
							"HD")) {
						url+= "&username=" + tempUserid + "&deviceId="
							+ imei + "&XUA=cvip&DS=255&PN=4&XPID=pkg00@"
							+ hubid + ".Cablevision&RPR=50&fid=" + stid + "&FTY=tms";
					} else {
						url+= "&username=" + tempUserid + "&deviceId="
							+ imei + "&XUA=cvip&DS=255&XPID=pkg00@" + hubid
							+ ".Cablevision&RPR=50&fid=" + stid + "&FTY=tms";
					}
				}

			}
			else
			{
				url+= "&deviceId=" + imei + "&XUA=cvip&DS=255&PN=4&XPID=pkg00@49.Cablevision&RPR=50&fid=" + stid + "&FTY=tms";
			}
	      
	      // A new searchparser is used for each call, so no state from earlier requests carries
	      // over into its results.
	      searchparser parser=new searchparser();
		  parser.parse(url,context);
		  setOnDown(parser.getOnDown());
		  setScTag(parser.getScTag());
		  channelProgramList=parser.getCategoryDataList();
		  setCode(parser.getCode());
		  setMessage(parser.getMessage());
		    
			return channelProgramList;
	  }
	}
