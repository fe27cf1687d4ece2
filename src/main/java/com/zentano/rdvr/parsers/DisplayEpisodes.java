/*
 * Builds an episode search URL and hands it to searchparser, then copies back the parser's list,
 * onDown, scTag, code and message. setContext must be called before populateEpisode, because the
 * URL resource, the telephony service and the login utility are all reached through the context
 * field. The query depends on login state. A signed-in user's query carries the username and the
 * backup hub ID, plus PN=4 when the default box is HD. A signed-out request uses fixed values.
 */
package com.zentano.rdvr.parsers;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.zentano.rdvr.mobile.R;
import com.zentano.rdvr.pojos.ProgramDetailsPOJO;
import com.zentano.rdvr.utilities.LoginStatusUtility;

import java.util.ArrayList;

public class DisplayEpisodes 
{
	private String url, onDown, scTag;
	private LoginStatusUtility loginStatusUtil = new LoginStatusUtility();
	private int code;
	private String message;
	
	private Context context;
	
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
	
	public Context getContext() {
		return context;
	}

	public void setContext(Context c) {
		this.context = c;
	}
	
	public String getOnDown() {
		return onDown;
	}

	public void setOnDown(String onDown) {
		this.onDown = onDown;
	}

	public String getScTag() {
		return scTag;
	}

	public void setScTag(String scTag) {
		this.scTag = scTag;
	}

	/**
	 * scTag is added as the sc parameter only when it is non-null. The field of the same name is
	 * then overwritten with whatever the parser returns.
	 */
	public ArrayList<ProgramDetailsPOJO> populateEpisode(String os, String scTag)
	{
		//Get URL
		url = (String) context.getText(R.string.search_url);
		
		//Append the login status
		TelephonyManager mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei	= mTelephonyMgr.getDeviceId();
		loginStatusUtil.setContext(context);
		
		if(loginStatusUtil.checkSignedInStatus())
		{
			//Append the UserName and hub id
			String tempUserid_display	= loginStatusUtil.getUserName();			
			int hubid 					= loginStatusUtil.getBackUpHubId();
			
			int counter;
			// Stops at the first box flagged default. If no box is flagged, counter ends equal to
			// the list size.
			for (counter = 0; counter < loginStatusUtil.getLoginStatusObj().getLstBoxPojo(context).size(); counter++)
			{
				if (loginStatusUtil.getLoginStatusObj().getLstBoxPojo(context).get(counter).getIsDefault())
					break;
			}
			
			// With no default box, nothing is appended for a signed-in user, so the request
			// carries only the base URL and the optional sc parameter.
			if (counter < loginStatusUtil.getLoginStatusObj().getLstBoxPojo(context).size())
			{
				// The HD and non-HD queries differ only by PN=4. For example, hub id 12 gives
				// XPID=pkg00@12 followed by the fixed suffix in both cases.
				if (loginStatusUtil.getLoginStatusObj().getLstBoxPojo(context).get(counter).getBoxType().equalsIgnoreCase("HD"))
				{
					url	+="&username="+ tempUserid_display + "&deviceId="+ imei+
							"&XUA=cvip&DS=255&PN=4&XPID=pkg00@"+hubid+".Cablevision&RPR=50&os="+os;
				}
				else
				{
					url	+="&username="+ tempUserid_display + "&deviceId="+ imei+
							"&XUA=cvip&DS=255&XPID=pkg00@"+hubid+".Cablevision&RPR=50&os="+os;
				}
			}
		}
		else
		{
			// Signed-out requests use a fixed hub value and always include PN=4.
			url	+="&deviceId="+ imei+
			"&XUA=cvip&DS=255&PN=4&XPID=pkg00@49.Cablevision&RPR=50&os="+os;
		}
		
		if (null != scTag)
			url	+= "&sc="+scTag;

		searchparser searchparser = new searchparser();
		searchparser.parse(url, context);
		setOnDown(searchparser.getOnDown());
		setScTag(searchparser.getScTag());
		setCode(searchparser.getCode());
		setMessage(searchparser.getMessage());
		// The list is returned as the parser built it. Failures show up only through the code and
		// message copied just above.
		return searchparser.getCategoryDataList();
	}
}
