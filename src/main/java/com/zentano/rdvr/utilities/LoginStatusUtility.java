/*
 * Manages sign-in state. It builds a login URL from stored credentials, from a password, or from
 * the device id alone, then fetches and parses the XML reply. The reply's account fields are
 * copied into both the SharedPreferences file named by PREFS_NAME and an in-memory
 * LoginStatusPojo. On success it rebuilds the CurrUserDetails table from the reply's Box elements
 * and stores the first box's recording schedule in ProgramTimes. It may also ask FileUtils to
 * delete cached database files when the hub id changes. A Context must be supplied through
 * setContext or isSignedIn before any other call, and the static isSSO flag set by isSignedIn
 * decides which GetResponse method the next request uses.
 */
package com.zentano.rdvr.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.zentano.rdvr.database.DBAdapter;
import com.zentano.rdvr.mobile.R;
import com.zentano.rdvr.pojos.AuthenticationData;
import com.zentano.rdvr.pojos.BoxPojo;
import com.zentano.rdvr.pojos.LoginStatusPojo;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class LoginStatusUtility {
	
	/**
	 * Every preference and database call goes through this field. It stays null until setContext
	 * or isSignedIn assigns it, so other calls made first fail with NullPointerException, except
	 * checkSignedInStatus, which catches the failure and reports false.
	 */
	private Context context;
	/**
	 * Name of the one private preferences file (mode 0) that holds all the login state read and
	 * written in this class.
	 */
	private static final String PREFS_NAME = "try";
	/**
	 * populate_loginStatusObj fills this object in place and getLoginStatusObj returns it. It is
	 * reused across calls, so any field the latest reply did not set keeps its earlier value, for
	 * example after a failed login.
	 */
	private LoginStatusPojo loginStatusObj=new LoginStatusPojo();
	/**
	 * Credentials of the current attempt. signIn replaces it with the caller's object, and
	 * isSignedIn rebuilds it from stored preferences. Its user name is the one written to
	 * preferences and to each box row on success.
	 */
	private AuthenticationData authenticationData=new AuthenticationData();
	/**
	 * This flag is static, so all instances share it. isSignedIn sets it to true when no user name
	 * is stored and a device-id request is built, which makes populate_loginStatusObj use
	 * getSSOResponse instead of getResponse.
	 */
	public static boolean isSSO;
	public static int cc_count=0;
	FileUtils fileUtils=new FileUtils();
	
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Marks the user as signed out by clearing loginStatus, then empties CurrUserDetails only when
	 * getCount reports rows. The stored user name and token are kept, so a later isSignedIn still
	 * takes the token path.
	 */
	public void setSignOutPreference(){
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("loginStatus", false);
		editor.commit();
		DBAdapter db=new DBAdapter(context);
		db.openDataBase();
		if(db.getCount()!=0)
			db.clearTable("CurrUserDetails", null, null);
		db.closeDataBase();
	}
	public String getUserName(){
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		// The key is read twice, and guest is returned when it is absent, so this never yields
		// null. getProgramSchedule sends this value as the account parameter.
		return settings.getString("userName", null)!=null?settings.getString("userName", null):"guest";
	}
	public String getAuthToken(){	
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		return settings.getString("authtoken", null);
	}
	public String getMessage(){
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		return settings.getString("message", null);
	}
	public int getHomeId(){
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		return settings.getInt("homeId",0);
	}
	public int getHubId(){
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		// Returns 949 when no hub id is stored. The next two getters and the hub comparison in
		// populate_loginStatusObj use the same default.
		return settings.getInt("hubId",949);
	}
	public int getBackUpHubId(){
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		return settings.getInt("backup_hubId",949);
	}
	public int getEnhancedHubId(){
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		return settings.getInt("enhancedHubId",949);
	}
	public int getCode(){
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		// Holds the last Code value from the server, which is written on both success and failure
		// replies; 0 when nothing was stored.
		return settings.getInt("code",0);
	}
	public boolean isDVREntitlementFlag(){
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		return settings.getBoolean("dvrEntitlementFlag",false);
	}
	public boolean isOOLServiceFlag(){
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		return settings.getBoolean("oolServiceFlag",false);
	}
	public boolean isAdmin(){
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		return settings.getBoolean("admin",false);
	}
	public Boolean getOptedInflag(String username){
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		// Per-user flag stored under the user name plus _opted_in, separate from the optedInFlag
		// key written from the login reply. It stays false until setOptedInflag stores true, and
		// nothing here resets it.
		return settings.getBoolean(username+"_opted_in", false);
	}
	public void setOptedInflag(String username){
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(username+"_opted_in", true);
		editor.commit();
	}
	//Gets the login status. 0-Success,1-System error,2-failure.
	public int isSignedIn(Context newContext) {
		// Replaces the stored Context, so every later call on this instance uses this one.
		context = newContext;
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
	    // The device id is appended to both request forms, and in the single-sign-on form it is
	    // the only identifier sent.
	    String imei = mTelephonyMgr.getDeviceId();
	    String url;
		// No stored user name means no earlier successful login, so the request carries only the
		// device id and the reply names the account. With a stored name, the saved token is sent
		// in place of a password.
		if(settings.getString("userName", null)==null){
			url=(String) context.getText(R.string.sso);
			url=url+"deviceId="+imei;
			isSSO=true;
		}	
		else{
			isSSO=false;
			authenticationData=new AuthenticationData();
			authenticationData.setUserName(settings.getString("userName", null));
			authenticationData.setAuthtoken(settings.getString("authtoken", null));
			
			url=(String) context.getText(R.string.login_with_auth_token);
			// Because an ampersand follows the resource text directly, the login_with_auth_token
			// string must already end inside a query, while the sso string must end ready for
			// deviceId=.
			url = url+"&AuthToken="+IOUtilities.urlencode(authenticationData.getAuthtoken())+"&optimum_id="+IOUtilities.urlencode(authenticationData.getUserName())+"&deviceId="+imei;
		}
		
		return populate_loginStatusObj(url);
	
	}
	//Checks if user is signed in.Returns true or false.
	public Boolean checkSignedInStatus() {
	
		Boolean status;
		// Any exception, such as the one a null context causes, is turned into false rather than
		// thrown.
		try{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		if(!settings.getBoolean("loginStatus", false))
			status=false;
		else
			status=true;
		}
		catch(Exception e){
			status=false;
		}
		return status;
	
	}
	public LoginStatusPojo getLoginStatusObj() {
		return loginStatusObj;
	}
	//SignIn returns the login status. 0-Success,1-System error,2-failure.
	public  int signIn(AuthenticationData authData) {
		
		// The caller's object is kept, so on success a null user name in it is filled in from the
		// reply.
		authenticationData=authData;
		TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
        String imei = mTelephonyMgr.getDeviceId();
        String  authUsername,authPasscode, url;
		// Both the user name and the password must be non-null, because URLEncoder.encode does not
		// accept null. This uses the private urlencode below, while the other requests use
		// IOUtilities.urlencode.
		authUsername=urlencode(authenticationData.getUserName());
		authPasscode=urlencode(authenticationData.getPassword());	
		url=(String) context.getText(R.string.login);
		url=url+"username="+authUsername+"&password="+authPasscode+"&deviceId="+imei;
		return populate_loginStatusObj(url);
	
	}
	//URL-encodes a string as UTF-8.
	private String urlencode(String value) {
		String encodedString = null;
		// Java guarantees UTF-8 support, so the catch path, the only source of a null result, is
		// not reached for this charset.
		try {
			encodedString = URLEncoder.encode(value,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encodedString;
	}
	//Requests the url and stores the parsed xml response.Return 0-Success,1-System error,2-failure.
	private int populate_loginStatusObj(String url) {
		// There are three outcomes: 1 when no stream arrives or the XML fails to parse, with a
		// message stored; 0 when the Code element is 0; and 2 for any other code. Only the parse
		// step is guarded, so the reply must contain every element read below.
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);	
		GetResponse getResponse=new GetResponse();
		InputStream is;
		if(isSSO)
			is= getResponse.getSSOResponse(url,context);
		else
			is = getResponse.getResponse(url,context);
		// A null stream means GetResponse got no reply. Its own message is preferred, otherwise a
		// fixed no-network text is used, and the message goes to both the pojo and preferences.
		if(is==null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if(getResponse.getMessage()==null){
				loginStatusObj.setMessage("No network connection is available");
				editor.putString("message", "No network connection is available");
			}	
			else{
				loginStatusObj.setMessage(getResponse.getMessage());
				editor.putString("message", getResponse.getMessage());
			}	
			editor.commit();
			
			return 1;//No response received.
		}	
		
		Document doc;
		// Every parser error, down to the final catch-all Exception, is mapped to the same retry
		// message and result 1.
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder;

				dBuilder = dbFactory.newDocumentBuilder();
			
			doc = dBuilder.parse(is);	 
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
			SharedPreferences.Editor editor = settings.edit();
			loginStatusObj.setMessage("Unable to access the network or the server at this time. Please try again.");
			editor.putString("message", "Unable to access the network or the server at this time. Please try again.");
			editor.commit();
			return 1;
		} catch (FactoryConfigurationError e1) {
			e1.printStackTrace();
			SharedPreferences.Editor editor = settings.edit();
			loginStatusObj.setMessage("Unable to access the network or the server at this time. Please try again.");
			editor.putString("message", "Unable to access the network or the server at this time. Please try again.");
			editor.commit();
			return 1;
		} catch (SAXException e) {
			e.printStackTrace();
			SharedPreferences.Editor editor = settings.edit();
			loginStatusObj.setMessage("Unable to access the network or the server at this time. Please try again.");
			editor.putString("message", "Unable to access the network or the server at this time. Please try again.");
			editor.commit();
			return 1;
		} catch (IOException e) {
			e.printStackTrace();
			SharedPreferences.Editor editor = settings.edit();
			loginStatusObj.setMessage("Unable to access the network or the server at this time. Please try again.");
			editor.putString("message", "Unable to access the network or the server at this time. Please try again.");
			editor.commit();
			return 1;
		}
		catch ( Exception e) {
			e.printStackTrace();
			SharedPreferences.Editor editor = settings.edit();
			loginStatusObj.setMessage("Unable to access the network or the server at this time. Please try again.");
			editor.putString("message", "Unable to access the network or the server at this time. Please try again.");
			editor.commit();
			return 1;
		}
				
		// Each element read takes its first text child and replaces every an0dz1 with an
		// ampersand. Integer.parseInt throws NumberFormatException on non-numeric text. Example:
		// Code text 0 takes the success branch, while Code 3 stores loginStatus false and returns
		// 2.
		int code=Integer.parseInt(doc.getElementsByTagName("Code").item(0).getFirstChild().getNodeValue().replaceAll("an0dz1","&"));
		if(code==0)
		{
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("loginStatus", true);
			// A password or token login already knows the name. A device-id login does not, so the
			// reply's account id element supplies it and is also set on authenticationData for the
			// box rows.
			if (authenticationData.getUserName()!= null)
				editor.putString("userName", authenticationData.getUserName());
			else{
				editor.putString("userName", doc.getElementsByTagName("OptimumId").item(0).getFirstChild().getNodeValue().replaceAll("an0dz1","&"));
				authenticationData.setUserName(doc.getElementsByTagName("OptimumId").item(0).getFirstChild().getNodeValue().replaceAll("an0dz1","&"));
			}
			// Line breaks are removed from the stored token but not from the copy placed on the
			// pojo.
			editor.putString("authtoken", doc.getElementsByTagName("AuthToken").item(0).getFirstChild().getNodeValue().replaceAll("an0dz1","&").replaceAll("\n", ""));
			editor.putInt("code", Integer.parseInt(doc.getElementsByTagName("Code").item(0).getFirstChild().getNodeValue().replaceAll("an0dz1","&")));
			editor.putInt("homeId", Integer.parseInt(doc.getElementsByTagName("HomeId").item(0).getFirstChild().getNodeValue().replaceAll("an0dz1","&")));
			// The plain HubId is saved as both hubId and backup_hubId. hubId may later be
			// overwritten by EnhancedHubId, but backup_hubId never is.
			editor.putInt("hubId", Integer.parseInt(doc.getElementsByTagName("HubId").item(0).getFirstChild().getNodeValue().replaceAll("an0dz1","&")));
			editor.putInt("backup_hubId", Integer.parseInt(doc.getElementsByTagName("HubId").item(0).getFirstChild().getNodeValue().replaceAll("an0dz1","&")));
			loginStatusObj.setCode(Integer.parseInt(doc.getElementsByTagName("Code").item(0).getFirstChild().getNodeValue().replaceAll("an0dz1","&")));
			loginStatusObj.setAuthtoken(doc.getElementsByTagName("AuthToken").item(0).getFirstChild().getNodeValue().replaceAll("an0dz1","&"));	
			loginStatusObj.setHomeid(Integer.parseInt(doc.getElementsByTagName("HomeId").item(0).getFirstChild().getNodeValue().replaceAll("an0dz1","&")));
			loginStatusObj.setHubid(Integer.parseInt(doc.getElementsByTagName("HubId").item(0).getFirstChild().getNodeValue().replaceAll("an0dz1","&")));
			String temp=doc.getElementsByTagName("Admin").item(0).getFirstChild().getNodeValue().replaceAll("an0dz1","&");
			// Only the exact text Y counts as true, so anything else, including a lowercase y,
			// gives false. The three flags below follow the same rule.
			if(temp.equals("Y")){
				editor.putBoolean("admin", true);
				loginStatusObj.setAdmin(true);
			}
			else {
				editor.putBoolean("admin", false);
				loginStatusObj.setAdmin(false);
			}
			editor.putString("message", doc.getElementsByTagName("Message").item(0).getFirstChild().getNodeValue().replaceAll("an0dz1","&"));
			loginStatusObj.setMessage(doc.getElementsByTagName("Message").item(0).getFirstChild().getNodeValue().replaceAll("an0dz1","&"));
		
			//Entitlement check
			temp=doc.getElementsByTagName("DVREntitlementFlag").item(0).getFirstChild().getNodeValue().replaceAll("an0dz1","&");
			if(temp.equals("Y")){
				loginStatusObj.setDVREntitlementFlag(true);
				editor.putBoolean("dvrEntitlementFlag", true);
			}
			else{
				editor.putBoolean("dvrEntitlementFlag", false);
				loginStatusObj.setDVREntitlementFlag(false);
			}
				temp=doc.getElementsByTagName("OOLServiceFlag").item(0).getFirstChild().getNodeValue().replaceAll("an0dz1","&");
				
				if(temp.equals("Y")){
					loginStatusObj.setOOLServiceFlag(true);
					editor.putBoolean("oolServiceFlag", true);
				}
				else
				{
					loginStatusObj.setOOLServiceFlag(false);
					editor.putBoolean("oolServiceFlag", false);
				}
				temp=doc.getElementsByTagName("OptedInFlag").item(0).getFirstChild().getNodeValue().replaceAll("an0dz1","&");
				
				if(temp.equals("Y")){
					loginStatusObj.setOptedInFlag(true);
					editor.putBoolean("optedInFlag", true);
				}
				else
				{
					loginStatusObj.setOptedInFlag(false);
					editor.putBoolean("optedInFlag", false);
				}
			
			List<BoxPojo> boxlist;
			boxlist=new ArrayList<BoxPojo>();
			loginStatusObj.setBoxPojolist(boxlist);
			
			NodeList itemList=doc.getElementsByTagName("Box");
			// Rows from the previous user are cleared before the new boxes are inserted, so
			// CurrUserDetails ends with only this reply's boxes.
			DBAdapter db=new DBAdapter(context);
			db.openDataBase();
			db.clearTable("CurrUserDetails", null, null);
			db.closeDataBase();
			// Box children are read by position: child 0 is the serial number, 1 the alias and 2
			// the box type. If reading one fails, the exception is ignored and the box is still
			// stored with whatever fields were set before the failure.
			for(int iCount=0;iCount<itemList.getLength();iCount++)
			{
				Node node=itemList.item(iCount);
				BoxPojo b=new BoxPojo();
				//The first box is the default one.
				if(iCount ==0)
				{
					
						b.setIsDefault(true);
				}
				try
				{
					b.setSerialNo(node.getChildNodes().item(0).getFirstChild().getNodeValue().replaceAll("an0dz1","&"));
				b.setBoxType(node.getChildNodes().item(2).getFirstChild().getNodeValue().replaceAll("an0dz1","&"));
				b.setAlias(node.getChildNodes().item(1).getFirstChild().getNodeValue().replaceAll("an0dz1","&"));
				}
				catch(Exception e){}
				boxlist.add(b);
				db.openDataBase();
				// The database is opened and closed for each box. Each row records the user name,
				// alias, type, serial number and the default flag as the text true or false.
				db.insertUserDetails(authenticationData.getUserName(),b.getAlias(), b.getBoxType(), b.getSerialNo(), b.getIsDefault().toString());
				boxlist=db.getUserSearchResults();
				db.closeDataBase();
			}
			// When the first stored box is the default and its type is HD in any letter case,
			// hubId is replaced by EnhancedHubId. Example: HubId 12 and EnhancedHubId 40 with an
			// hd first box store hubId 40 and backup_hubId 12.
			if(!loginStatusObj.getLstBoxPojo(context).isEmpty() && loginStatusObj.getLstBoxPojo(context).get(0).getIsDefault() && "HD".equalsIgnoreCase(loginStatusObj.getLstBoxPojo(context).get(0).getBoxType())){
				editor.putInt("hubId", Integer.parseInt(doc.getElementsByTagName("EnhancedHubId").item(0).getFirstChild().getNodeValue().replaceAll("an0dz1","&")));
				loginStatusObj.setHubid(Integer.parseInt(doc.getElementsByTagName("EnhancedHubId").item(0).getFirstChild().getNodeValue().replaceAll("an0dz1","&")));
			}
			// EnhancedHubId is read even when the branch above did not use it, so a successful
			// reply must always carry it.
			editor.putInt("enhancedHubId", Integer.parseInt(doc.getElementsByTagName("EnhancedHubId").item(0).getFirstChild().getNodeValue().replaceAll("an0dz1","&")));
			loginStatusObj.setEnhancedHubId(Integer.parseInt(doc.getElementsByTagName("EnhancedHubId").item(0).getFirstChild().getNodeValue().replaceAll("an0dz1","&")));
			// The commit must come before getProgramSchedule, because that method reads homeId,
			// authtoken and userName back from preferences. The schedule call's result is ignored,
			// so a failure there still leaves this login returning 0.
			editor.commit();
			// The recording times are those of box 0, so an account without boxes has none to fetch.
			if(!loginStatusObj.getLstBoxPojo(context).isEmpty())
				getProgramSchedule(context);
			// hubIdFordbFile defaults to -1, so when it was never stored it differs from any hubId
			// except -1. In that case the Database directories on external storage and in the
			// cache are both passed to isDatabaseToBeDeleted.
			if(settings.getInt("hubIdFordbFile",-1)!=settings.getInt("hubId",949)){
				fileUtils.isDatabaseToBeDeleted(Environment.getExternalStorageDirectory() + "/Database/",context);
				fileUtils.isDatabaseToBeDeleted(context.getCacheDir() + "/Database/",context);
			}
			
			return 0;				
		}
		else{
			// Any nonzero code clears loginStatus and stores the server's code and message. Other
			// stored fields from an earlier login are left as they were.
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("loginStatus", false);
			editor.putInt("code", Integer.parseInt(doc.getElementsByTagName("Code").item(0).getFirstChild().getNodeValue().replaceAll("an0dz1","&")));
			editor.putString("message", doc.getElementsByTagName("Message").item(0).getFirstChild().getNodeValue().replaceAll("an0dz1","&"));
			editor.commit();
			loginStatusObj.setCode(Integer.parseInt(doc.getElementsByTagName("Code").item(0).getFirstChild().getNodeValue().replaceAll("an0dz1","&")));
			loginStatusObj.setMessage(doc.getElementsByTagName("Message").item(0).getFirstChild().getNodeValue().replaceAll("an0dz1","&"));
			return 2;
		}
	}
	
	/**
	 * Fetches the recordings for box 0 of the stored list and replaces this user's ProgramTimes
	 * rows with them. It returns 0 on success, or 1 with a retry message set on the pojo.
	 */
	private int getProgramSchedule(Context context)
	{
		String url;
		url=(String) context.getText(R.string.program_schedule_url);
		TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
        String imei = mTelephonyMgr.getDeviceId();
		// The home id, token and user name come from the values just committed to preferences, so
		// this must run after that commit.
		url=url+"&home_id="+getHomeId()+"&serial_number="+IOUtilities.urlencode(loginStatusObj.getLstBoxPojo(context).get(0).getSerialNo())+"&AuthToken="+IOUtilities.urlencode(getAuthToken())+"&optimum_id="+IOUtilities.urlencode(getUserName())+"&deviceId="+imei;
	
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);	
		GetResponse getResponse=new GetResponse();
		InputStream is = getResponse.getResponse(url,context);
		// Unlike the login path, this block does not return. The null stream then reaches parse,
		// which throws IllegalArgumentException; the catch below returns 1, and the message stored
		// in preferences is the one set here.
		if(is==null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if(getResponse.getMessage()==null){
				editor.putString("message", "No network connection is available");
			}	
			else{
				editor.putString("message", getResponse.getMessage());
			}	
			editor.commit();
		}	
		Document doc;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder;

					dBuilder = dbFactory.newDocumentBuilder();
	
			doc = dBuilder.parse(is);	 
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
			loginStatusObj.setMessage("Unable to access the network or the server at this time. Please try again.");
			return 1;
		} catch (FactoryConfigurationError e1) {
			e1.printStackTrace();
			loginStatusObj.setMessage("Unable to access the network or the server at this time. Please try again.");
			return 1;
		} catch (SAXException e) {
			e.printStackTrace();
			loginStatusObj.setMessage("Unable to access the network or the server at this time. Please try again.");
			return 1;
		} catch (IOException e) {
			e.printStackTrace();
			loginStatusObj.setMessage("Unable to access the network or the server at this time. Please try again.");
			return 1;
		}catch (IllegalArgumentException e) {
			e.printStackTrace();
			loginStatusObj.setMessage("Unable to access the network or the server at this time. Please try again.");
			return 1;
		} 
		
		ArrayList<String> channel_num=new ArrayList<String>();
		ArrayList<String> channel_name=new ArrayList<String>();
		ArrayList<String> start_time=new ArrayList<String>();
		ArrayList<String> end_time=new ArrayList<String>();
		// The Recording count bounds the loop, but each field is taken by index from a
		// document-wide list. So the i-th ChannelNum matches the i-th recording only when every
		// Recording holds each field exactly once.
		NodeList itemList=doc.getElementsByTagName("Recording");
		for(int iCount=0;iCount<itemList.getLength();iCount++)
		{
			channel_num.add(doc.getElementsByTagName("ChannelNum").item(iCount).getFirstChild().getNodeValue().replaceAll("an0dz1","&"));
			channel_name.add(doc.getElementsByTagName("ShowName").item(iCount).getFirstChild().getNodeValue().replaceAll("an0dz1","&"));
			start_time.add(doc.getElementsByTagName("StartTime").item(iCount).getFirstChild().getNodeValue().replaceAll("an0dz1","&"));	
			end_time.add(doc.getElementsByTagName("EndTime").item(iCount).getFirstChild().getNodeValue().replaceAll("an0dz1","&"));	
		}
		DBAdapter db=new DBAdapter(context);
		db.openDataBase();
		String WHERE_CLAUSE = "USER_NAME = ?";
		
		// Only the current user's rows are deleted, so schedules stored for other user names stay
		// in the table.
		db.clearTable("ProgramTimes", WHERE_CLAUSE, new String[] { getUserName() });
		for(int i=0;i<channel_num.size();i++)
		{
					db.insertProgramSchedules(channel_num.get(i),getUserName(),channel_name.get(i),start_time.get(i),end_time.get(i));
		}
		db.closeDataBase();
		return 0;
		
	}
	
}
