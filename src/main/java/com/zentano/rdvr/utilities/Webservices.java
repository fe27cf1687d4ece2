/*
 * Calls four DVR web services for the signed-in user: erase a recording, rename a box, set the
 * default box and read free memory. Each method reads its base URL from a string resource, appends
 * the user's auth token, user name and the device id from TelephonyManager, fetches the reply
 * through GetResponse and parses it as XML with the DOM parser. The Boolean result says whether
 * the call worked, and the text to show is left in a static message field of that method, so
 * callers read it after the call returns. NO_NETWORK_FLAG and freeMemory are further static
 * results, and concurrent calls of one method overwrite each other's values.
 */
package com.zentano.rdvr.utilities;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.zentano.rdvr.mobile.R;
import com.zentano.rdvr.pojos.LoginStatusPojo;
import com.zentano.rdvr.pojos.ProgramDetailsPOJO;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class Webservices {
    
    /**
     * Set only by getDVRMemoryStatus when the reply carries a numeric FreeMemory; a failed call
     * leaves the earlier value.
     */
    public static int freeMemory;
    /**
     * 
     * Error messages
     */
    public static String changeDvrName_message, changeDefaultDvr_message, dvr_prog_details_erase_recording_message, dvr_memory_status_message;
    /**
     * 
     * True means there is no network//False means Network is available.
     */
    public static boolean NO_NETWORK_FLAG;
    /**
     * 
     * @param context : Context of the Screen.
     * @param dvr_seq_num : Index of the box in the user's box list.
     * @param details : Program whose recording has to be erased.
     * @return :True if erase Recording in Program details was successfully completed.
     */
    public static Boolean dvr_prog_details_erase_recording(Context context, int dvr_seq_num, ProgramDetailsPOJO details) {
        
        String url;

        // Base URL from a string resource; every parameter below is added with a leading "&".
        url = (String)context.getText(R.string.dvr_prog_details_erase_recording_url);
        
        LoginStatusUtility loginStatusUtil = new LoginStatusUtility();
		loginStatusUtil.setContext(context);
		
		// The box list of this login object supplies the serial number chosen by dvr_seq_num.
		LoginStatusPojo loginpojo = loginStatusUtil.getLoginStatusObj();

		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = mTelephonyMgr.getDeviceId();
		        
        // home_id is appended as returned, without URL encoding.
        url += "&home_id=" + loginStatusUtil.getHomeId();
        // dvr_seq_num indexes the user's box list; an index outside it throws here, before any
        // request and outside the try below, so the exception reaches the caller.
        url += "&serial_number=" + IOUtilities.urlencode(loginpojo.getLstBoxPojo(context).get(dvr_seq_num).getSerialNo());
        // Text values are URL-encoded; the ids, times and device id are appended unchanged.
        url += "&call_sign=" + IOUtilities.urlencode(details.getCs_channelName());
        // Times go out as calenderToString builds them: four-digit year, then two-digit month,
        // day, hour, minute and second, with no separators.
        url += "&start_time=" + StringTOCalender.calenderToString(details.getStart_time());
        url += "&end_time=" + StringTOCalender.calenderToString(details.getEnd_time());
        url += "&AuthToken=" + IOUtilities.urlencode(loginStatusUtil.getAuthToken());
        url += "&optimum_id=" + IOUtilities.urlencode(loginStatusUtil.getUserName());
        url += "&deviceId=" + imei;
        		
        GetResponse getResponse = new GetResponse();
        // A null stream means there is no reply to parse; GetResponse's message then tells a
        // missing network (null) from a reported failure.
        InputStream response = getResponse.getResponse(url,context);
        
        // NO_NETWORK_FLAG is set only on this path: true when GetResponse gave no message, false
        // when it did; parsed replies leave it as it was.
        if(response == null){
        	if(getResponse.getMessage()==null){
    			dvr_prog_details_erase_recording_message = "No network connection is available";
    			NO_NETWORK_FLAG = true;
    		}
        	else{
	        	dvr_prog_details_erase_recording_message = getResponse.getMessage();
	        	NO_NETWORK_FLAG = false;
        	}
        	return false;
        	
        } else {
        
	        DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
	        DocumentBuilder docbuild;
	        Document xmlResponse;
	        try {
	            docbuild = dbfactory.newDocumentBuilder();
	            xmlResponse = docbuild.parse(response);
	            
	            // Placeholder only: every path below, each catch included, replaces it before
	            // returning.
	            dvr_prog_details_erase_recording_message = "to be changed..."; 
	           
	            // A Code of 0 returns true and any other number returns false. Message is copied
	            // either way, with each "an0dz1" turned back into "&". A missing or empty Code or
	            // Message, or a non-numeric Code, returns false like a reply that cannot be read.
	            if (Integer.parseInt(xmlResponse.getElementsByTagName("Code").item(0).getFirstChild().getNodeValue()
	                    .replaceAll("an0dz1", "&")) != 0) {
	            	
	            	dvr_prog_details_erase_recording_message  = xmlResponse.getElementsByTagName("Message").item(0)
	                    .getFirstChild().getNodeValue().replaceAll("an0dz1", "&");
	            	
	                dvr_prog_details_erase_recording_message = xmlResponse.getElementsByTagName("Message").item(0)
                    .getFirstChild().getNodeValue().replaceAll("an0dz1", "&");
	               
              
	            
	                return false;
	            } else {
	                dvr_prog_details_erase_recording_message = xmlResponse.getElementsByTagName("Message").item(0)
                    	.getFirstChild().getNodeValue().replaceAll("an0dz1", "&");
	                // Code 0 is the only true result; the server's Message becomes the text to
	                // show.
	                return true;
	            }
	        } catch (ParserConfigurationException e) {
	            // Parser setup, parse and read errors all give the same retry message and false;
	            // NO_NETWORK_FLAG is not changed here.
	            e.printStackTrace();
	            dvr_prog_details_erase_recording_message = "Unable to access the network or the server at this time. Please try again.";
	            return false;
	        } catch (FactoryConfigurationError e) {
	            e.printStackTrace();
	            dvr_prog_details_erase_recording_message = "Unable to access the network or the server at this time. Please try again.";
	            return false;
	        } catch (SAXException e) {
	            e.printStackTrace();
	            dvr_prog_details_erase_recording_message = "Unable to access the network or the server at this time. Please try again.";
	            return false;
	        } catch (IOException | NullPointerException | NumberFormatException e) {
	            // NullPointerException covers a missing Code or Message element or text node, and
	            // NumberFormatException a non-numeric Code.
	            e.printStackTrace();
	            dvr_prog_details_erase_recording_message = "Unable to access the network or the server at this time. Please try again.";
	            return false;
	        }
        }
    }
    
    /**
     * 
     * @param dvr_serial_number : Serial Number of the DVR.
     * @param new_name : New Name of the DVR.
     * @return
     */
    public static Boolean changeDvrName(Context context, String dvr_serial_number, String new_name) {

        String url;

        // Same request and reply handling as the erase call, with a different URL and parameters.
        url = (String) context.getText(R.string.change_dvr_name_url);
        
        LoginStatusUtility loginStatusUtil = new LoginStatusUtility();
		loginStatusUtil.setContext(context);
		
		// Its return value is not kept; only the token and user name getters are used below.
		loginStatusUtil.getLoginStatusObj();

		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = mTelephonyMgr.getDeviceId();
		        
		// Token and user name are URL-encoded; the device id is appended as read.
		url += "&AuthToken=" + IOUtilities.urlencode(loginStatusUtil.getAuthToken());
		url += "&optimum_id=" + IOUtilities.urlencode(loginStatusUtil.getUserName());
		url += "&deviceId=" + imei;
		// %7C is the URL-encoded "|" that joins the serial and the new name. Both are URL-encoded
		// too, a space as %20, since the service reads a "+" in the name as it is.
		url += "&box1="+ IOUtilities.urlencode(dvr_serial_number) + "%7C" + IOUtilities.urlencode(new_name).replace("+", "%20");
        		
        GetResponse getResponse = new GetResponse();
        InputStream response = getResponse.getResponse(url,context);
        
        // No stream: the message and network flag follow the same rule as in the erase call.
        if(response == null){
        	if(getResponse.getMessage()==null){
    			changeDvrName_message = "No network connection is available";
    			NO_NETWORK_FLAG = true;
    		}
        	else{
        	changeDvrName_message = getResponse.getMessage();
        	NO_NETWORK_FLAG = false;
        	}
        	return false;
        	
        } else {
        
	        DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
	        DocumentBuilder docbuild;
	        Document xmlResponse;
	        try {
	            docbuild = dbfactory.newDocumentBuilder();
	            xmlResponse = docbuild.parse(response);
	           
	            // Always replaced below before the method returns.
	            changeDvrName_message = "to be changed..."; 
	           
	            // A Code of 0 means the rename worked and returns true; any other number returns
	            // false, with the server's Message as the text either way.
	            if (Integer.parseInt(xmlResponse.getElementsByTagName("Code").item(0).getFirstChild().getNodeValue()
	                    .replaceAll("an0dz1", "&")) != 0) {
	            	
	                changeDvrName_message = xmlResponse.getElementsByTagName("Message").item(0)
                    .getFirstChild().getNodeValue().replaceAll("an0dz1", "&");
                
	            
	                return false;
	            } else {
	                changeDvrName_message = xmlResponse.getElementsByTagName("Message").item(0)
                    	.getFirstChild().getNodeValue().replaceAll("an0dz1", "&");
	                return true;
	            }
	        } catch (ParserConfigurationException e) {
	            // Any setup, parse or read failure gives the generic retry message and false.
	            e.printStackTrace();
	            changeDvrName_message = "Unable to access the network or the server at this time. Please try again.";
	            return false;
	        } catch (FactoryConfigurationError e) {
	            e.printStackTrace();
	            changeDvrName_message = "Unable to access the network or the server at this time. Please try again.";
	            return false;
	        } catch (SAXException e) {
	            e.printStackTrace();
	            changeDvrName_message = "Unable to access the network or the server at this time. Please try again.";
	            return false;
	        } catch (IOException | NullPointerException | NumberFormatException e) {
	            // Also reached when Code or Message is missing or Code is not a number.
	            e.printStackTrace();
	            changeDvrName_message = "Unable to access the network or the server at this time. Please try again.";
	            return false;
	        }
        }
    }
    
    /**
     * 
     * @param dvr_serial_number : Takes the Serial number of the DVR.
     * @return
     */
    public static Boolean changeDefaultDvr(Context context, String dvr_serial_number) {
        
        String url;

        // Sends the token, user name, chosen box serial and device id; the reply is judged by Code
        // as in the rename call.
        url = (String)context.getText(R.string.change_default_dvr_url);
        
        LoginStatusUtility loginStatusUtil = new LoginStatusUtility();
		loginStatusUtil.setContext(context);
		
		loginStatusUtil.getLoginStatusObj();

		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = mTelephonyMgr.getDeviceId();
		        
		url += "&AuthToken=" + IOUtilities.urlencode(loginStatusUtil.getAuthToken());
        url += "&optimum_id=" + IOUtilities.urlencode(loginStatusUtil.getUserName());
		// The serial names the box to become the default and is URL-encoded.
		url += "&serial_number=" + IOUtilities.urlencode(dvr_serial_number);
        url += "&deviceId=" + imei;
        		
        GetResponse getResponse = new GetResponse();
        InputStream response = getResponse.getResponse(url,context);
        
        // No stream: false, with the message and network flag set as in the other calls.
        if(response == null){
        	if(getResponse.getMessage()==null){
    			changeDefaultDvr_message = "No network connection is available";
    			NO_NETWORK_FLAG = true;
    		}
        	else{
        		changeDefaultDvr_message = getResponse.getMessage();
        		NO_NETWORK_FLAG = false;
        	}
        	return false;
        	
        } else {
        
	        DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
	        DocumentBuilder docbuild;
	        Document xmlResponse;
	        try {
	            docbuild = dbfactory.newDocumentBuilder();
	            xmlResponse = docbuild.parse(response);
	           
	            // Always replaced below before the method returns.
	            changeDefaultDvr_message = "to be changed..."; 
	           
	            // Code 0 returns true; the Message text is stored on both outcomes.
	            if (Integer.parseInt(xmlResponse.getElementsByTagName("Code").item(0).getFirstChild().getNodeValue()
	                    .replaceAll("an0dz1", "&")) != 0) {
	            	
	                changeDefaultDvr_message = xmlResponse.getElementsByTagName("Message").item(0)
                    .getFirstChild().getNodeValue().replaceAll("an0dz1", "&");
                
	            
	                return false;
	            } else {
	                changeDefaultDvr_message = xmlResponse.getElementsByTagName("Message").item(0)
                    	.getFirstChild().getNodeValue().replaceAll("an0dz1", "&");
	                return true;
	            }
	        } catch (ParserConfigurationException e) {
	            // Any setup, parse or read failure gives the generic retry message and false.
	            e.printStackTrace();
	            changeDefaultDvr_message = "Unable to access the network or the server at this time. Please try again.";
	            return false;
	        } catch (FactoryConfigurationError e) {
	            e.printStackTrace();
	            changeDefaultDvr_message = "Unable to access the network or the server at this time. Please try again.";
	            return false;
	        } catch (SAXException e) {
	            e.printStackTrace();
	            changeDefaultDvr_message = "Unable to access the network or the server at this time. Please try again.";
	            return false;
	        } catch (IOException | NullPointerException | NumberFormatException e) {
	            // Also reached when Code or Message is missing or Code is not a number.
	            e.printStackTrace();
	            changeDefaultDvr_message = "Unable to access the network or the server at this time. Please try again.";
	            return false;
	        }
        }
    }
    
    /**
     * 
     * @param context		: Context of the Screen.
     * @param dvr_seq_num	: Serial number of the box passed to the webservice.
     * @return				: True if the free memory is successfully obtained.
     */
    public static Boolean getDVRMemoryStatus(Context context, String dvr_seq_num) {
        String url;

        // Unlike the other calls, success here depends on a FreeMemory element, not on a Code.
        url = (String)context.getText(R.string.dvr_memory_status_url);
        
        LoginStatusUtility loginStatusUtil = new LoginStatusUtility();
		loginStatusUtil.setContext(context);
		
		loginStatusUtil.getLoginStatusObj();

		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = mTelephonyMgr.getDeviceId();
		        
		// home_id is appended without URL encoding.
		url += "&home_id=" + loginStatusUtil.getHomeId();
        // dvr_seq_num is sent URL-encoded as the serial_number value.
        url += "&serial_number=" + IOUtilities.urlencode(dvr_seq_num);
        url += "&AuthToken=" + IOUtilities.urlencode(loginStatusUtil.getAuthToken());
        url += "&optimum_id=" + IOUtilities.urlencode(loginStatusUtil.getUserName());
        url += "&deviceId=" + imei;
        		
        GetResponse getResponse = new GetResponse();
        InputStream response = getResponse.getResponse(url,context);
        
        // No stream: false, with the message and network flag set as in the other calls.
        if(response == null){
        	if(getResponse.getMessage()==null){
    			dvr_memory_status_message = "No network connection is available";
    			NO_NETWORK_FLAG = true;
    		}
        	else{
        		dvr_memory_status_message = getResponse.getMessage();
        		NO_NETWORK_FLAG = false;
        	}
        	return false;
        	
        } else {
        
	        DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
	        DocumentBuilder docbuild;
	        Document xmlResponse;
	        try {
	            docbuild = dbfactory.newDocumentBuilder();
	            xmlResponse = docbuild.parse(response);
	            
	            // Any failure reading FreeMemory (element absent, no text, not a number) falls to
	            // the inner catch, which stores the server's Message instead. If Message is
	            // missing too, that catch throws a NullPointerException that the outer catch turns
	            // into the retry message. Example: a reply with FreeMemory 37 sets freeMemory to
	            // 37 and returns true.
	            try {
	                freeMemory = Integer.parseInt(xmlResponse.getElementsByTagName("FreeMemory").item(0)
	                        .getFirstChild().getNodeValue().replaceAll("an0dz1", "&"));
	                return true;                
	            } catch (Exception e) {
	            	 dvr_memory_status_message = xmlResponse.getElementsByTagName("Message").item(0)
	                    .getFirstChild().getNodeValue().replaceAll("an0dz1", "&");
	                return false;
	            }

	       
	        } catch (ParserConfigurationException e) {
	            // Setup, parse or read failures give the generic retry message and false.
	            e.printStackTrace();
	            dvr_memory_status_message = "Unable to access the network or the server at this time. Please try again.";
	            return false;
	        } catch (FactoryConfigurationError e) {
	            e.printStackTrace();
	            dvr_memory_status_message = "Unable to access the network or the server at this time. Please try again.";
	            return false;
	        } catch (SAXException e) {
	            e.printStackTrace();
	            dvr_memory_status_message = "Unable to access the network or the server at this time. Please try again.";
	            return false;
	        } catch (IOException | NullPointerException | NumberFormatException e) {
	            e.printStackTrace();
	            dvr_memory_status_message = "Unable to access the network or the server at this time. Please try again.";
	            return false;
	        }
        }
    }
}
