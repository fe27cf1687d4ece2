/*
 * Sends a delete request for one recorded episode and stores the server's reply as a numeric code
 * plus a message. deleteEpisode builds the query string from several sources: the device ID, the
 * signed-in user's credentials from LoginStatusUtility, the chosen box's serial number, and the
 * program's channel and recording window. It fetches the reply through GetResponse and reads it
 * with a DOM parser. Callers read getCode and getMessage after the call. Every network or parse
 * failure leaves code 8080 with a user-facing message, and the no-response path also updates the
 * shared Webservices.NO_NETWORK_FLAG.
 */
package com.zentano.rdvr.parsers;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.zentano.rdvr.mobile.R;
import com.zentano.rdvr.pojos.LoginStatusPojo;
import com.zentano.rdvr.pojos.ProgramDetailsPOJO;
import com.zentano.rdvr.utilities.GetResponse;
import com.zentano.rdvr.utilities.IOUtilities;
import com.zentano.rdvr.utilities.LoginStatusUtility;
import com.zentano.rdvr.utilities.StringTOCalender;
import com.zentano.rdvr.utilities.Webservices;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class DeleteEpisodeParser 
{
	private String message;
	/**
	 * Starts at -1, and deleteEpisode overwrites it on every path that returns normally.
	 */
	private int code = -1;
	private LoginStatusUtility loginStatusUtil = new LoginStatusUtility();
	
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
	 * dvr_seq_no is an index into the signed-in user's box list, so it must be within that list's
	 * range or get() throws before any request is sent.
	 */
	public void deleteEpisode(Context context, ProgramDetailsPOJO programDetailsPOJO, int dvr_seq_no)
	{
		//variable declaration
		//initialize and declare variables and objects
		String url = (String) context.getText(R.string.Delete_Episode_url);
		TelephonyManager mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = mTelephonyMgr.getDeviceId();
		// The context is set before any loginStatusUtil getter runs, since every value appended to
		// the URL below comes from this utility.
		loginStatusUtil.setContext(context);
		LoginStatusPojo loginPOJO	= loginStatusUtil.getLoginStatusObj();
		
		//construct url
		url += "deviceId="+imei+"&optimum_id="+loginStatusUtil.getUserName()+
					"&AuthToken="+loginStatusUtil.getAuthToken()+"&home_id="+loginStatusUtil.getHomeId()+
					"&serial_number="+loginPOJO.getLstBoxPojo(context).get(dvr_seq_no).getSerialNo()+
					"&channel_num="+programDetailsPOJO.getVc_channelNumber()+"&call_sign="+(IOUtilities.urlencode(programDetailsPOJO.getCs_channelName()))+
					"&start_time="+(StringTOCalender.calenderToString(programDetailsPOJO.getRecst_recStartTime()))+
					"&end_time="+(StringTOCalender.calenderToString(programDetailsPOJO.getRecet_recEndTime()));
				
		//receive response stream from url 
		GetResponse getResponse = new GetResponse();
		InputStream is = getResponse.getResponse(url, context);
		
		//when no response, set message
		if (is == null)
		{
			setCode(8080);
			
			// A null stream with no message from GetResponse is reported as no connection and sets
			// the global flag. Any message GetResponse does supply is shown instead, and the flag
			// is cleared.
			if (getResponse.getMessage() == null)
			{
				setMessage("No network connection is available");
				Webservices.NO_NETWORK_FLAG = true;
			}
			else
			{
				setMessage(getResponse.getMessage());
				Webservices.NO_NETWORK_FLAG = false;
			}
			return;
		}
				
		//Parse for xml tags
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		//keep external entities out of the server response
		try
		{
			// Disabling external general and parameter entities stops the DOM parser from
			// resolving entity references that point outside the response. A parser that rejects
			// either feature keeps its defaults and parsing still goes ahead.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (ParserConfigurationException e)
		{
			// feature not supported by this parser
		}
		DocumentBuilder db;
		Document doc = null;
		try 
		{
			// All four parser and I/O failures end the same way, with code 8080, a retry message
			// and an early return, so doc is never read while null.
			db = dbf.newDocumentBuilder();
			doc = db.parse(is);
		} 
		catch (ParserConfigurationException e1) 
		{
			e1.printStackTrace();
			setCode(8080);
			setMessage("Unable to access the network or the server at this time. Please try again.");
			return;
		} 
		catch (FactoryConfigurationError e1) 
		{
			e1.printStackTrace();
			setCode(8080);
			setMessage("Unable to access the network or the server at this time. Please try again.");
			return;
		} 
		catch (SAXException e) 
		{
			e.printStackTrace();
			setCode(8080);
			setMessage("Unable to access the network or the server at this time. Please try again.");
			return;
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			setCode(8080);
			setMessage("Unable to access the network or the server at this time. Please try again.");
			return;
		}
		
		//Setting Code and Message
		setCode(Integer.parseInt((doc.getElementsByTagName("Code").item(0).getFirstChild().getNodeValue()).replaceAll("an0dz1", "&")));
		setMessage(((doc.getElementsByTagName("Message").item(0).getFirstChild().getNodeValue()).replaceAll("an0dz1", "&")));
	}
}
