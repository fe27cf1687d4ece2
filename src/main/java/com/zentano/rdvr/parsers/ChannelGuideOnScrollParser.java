/*
 * Builds a search request for one station's listing as the user scrolls, runs it through
 * searchparser, and stores the resulting program list, paging tags, code and message in fields.
 * populateChannelProgramList returns nothing. Callers read getChannelProgramList, getOnDown,
 * getScTag, getCode and getMessage afterwards, and pass the two tags back into the next call to
 * continue paging. The request is assembled from the search_url resource plus sign-in, default-box
 * and station parameters.
 */
package com.zentano.rdvr.parsers;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.zentano.rdvr.mobile.R;
import com.zentano.rdvr.pojos.ProgramDetailsPOJO;
import com.zentano.rdvr.utilities.LoginStatusUtility;

import java.util.ArrayList;

public class ChannelGuideOnScrollParser {
	private Context context;
	private String url;
	private String onDown;
	private String scTag;
	private int code;
	private String message;
	private ArrayList<ProgramDetailsPOJO> channelProgramList;
	private LoginStatusUtility loginStatusUtil = new LoginStatusUtility();
	public ChannelGuideOnScrollParser(Context c)
	{
		this.context = c;
	}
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
	public String getScTag() {
		return scTag;
	}
	public void setScTag(String scTag) {
		this.scTag = scTag;
	}
	public ArrayList<ProgramDetailsPOJO> getChannelProgramList() {
		return channelProgramList;
	}
	public void setChannelProgramList(
			ArrayList<ProgramDetailsPOJO> channelProgramList) {
		this.channelProgramList = channelProgramList;
	}
	/**
	 * stid goes out as the fid parameter with FTY=tms, so results are limited to that station.
	 * onDownTag and SCtag are appended unencoded.
	 */
	public void populateChannelProgramList(String stid, String onDownTag, String SCtag)
	{
		url = (String) context.getText(R.string.search_url);
		TelephonyManager mTelephonyMgr;
        mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
        String imei = mTelephonyMgr.getDeviceId();
        loginStatusUtil.setContext(context);
			// Signed-in users send username and backup hub id; signed-out users get a fixed hub
			// value with no username.
			if(loginStatusUtil.checkSignedInStatus()){

				int hubid = loginStatusUtil.getBackUpHubId();
				String  tempUserid = loginStatusUtil.getUserName();
				// find the default box
				int counter=0;
				// Stops at the first box flagged default. When none is, counter equals the size
				// and the block below adds nothing, not even fid, so the request then carries only
				// sc and os.
				while(counter<loginStatusUtil.getLoginStatusObj().getLstBoxPojo(context).size()){
					if(loginStatusUtil.getLoginStatusObj().getLstBoxPojo(context).get(counter).getIsDefault()){
						break;
					}
					counter++;
				}
				if(counter<loginStatusUtil.getLoginStatusObj().getLstBoxPojo(context).size()){
					// HD boxes add PN=4; otherwise the parameters match.
					if(loginStatusUtil.getLoginStatusObj().getLstBoxPojo(context).get(counter).getBoxType().equalsIgnoreCase("HD")){
						url = url + "&username=" + tempUserid + "&deviceId=" +
								imei + "&XUA=cvip&DS=255&PN=4&XPID=pkg00@"+hubid+".Cablevision&RPR=50" + 
								"&fid="+ stid + "&FTY=tms";
					}
					else{
						url = url + "&username=" + tempUserid + "&deviceId=" +
								imei + "&XUA=cvip&DS=255&XPID=pkg00@"+hubid+".Cablevision&RPR=50" + 
								"&fid="+ stid + "&FTY=tms";
					}
				}
			}
		
			else
			{
				url = url+"&deviceId="+imei+"&XUA=cvip&DS=255&PN=4&XPID=pkg00@49.Cablevision&RPR=50"+
						"&fid=" + stid + "&FTY=tms";
			}
		// Appended after either branch, so every request carries the paging tags.
		url = url + "&sc="+SCtag+"&os="+onDownTag ;
		
		searchparser searchParser = new searchparser();
		searchParser.parse(url, context);
		
		setOnDown(searchParser.getOnDown());
		setScTag(searchParser.getScTag());			
		// searchparser's category list doubles as the channel listing here.
		channelProgramList = searchParser.getCategoryDataList();
		setCode(searchParser.getCode());
		setMessage(searchParser.getMessage());
	}
}
