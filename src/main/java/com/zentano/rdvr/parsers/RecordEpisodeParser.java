/*
 * Validates a requested recording of a program's airing and, if it passes, sends it to the
 * recording web service and reads back a result code and message. recordEpisode normalises the
 * program's start and end times, builds the request URL from login details and the chosen box,
 * then applies two time checks before any network call. Failed checks set only the message, while
 * network, parse and server outcomes set both code and message. Callers read getCode and
 * getMessage after recordEpisode returns.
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
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class RecordEpisodeParser {
   
	/**
	 * Starts at -1 and is not reset by recordEpisode, so it keeps its previous value when a time
	 * check rejects the request without a network call.
	 */
	private int code=-1;
	private LoginStatusUtility loginStatusUtil=new LoginStatusUtility();
	private String message ;
	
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
	/**
	 * Changes the passed program in place: its start time is replaced and the seconds and
	 * milliseconds of both start and end are cleared. dvr_seq_no indexes the logged-in user's box
	 * list and must be in range.
	 */
	public void recordEpisode(Context context,ProgramDetailsPOJO program,int dvr_seq_no,int saveDays){
		String url=(String)context.getText(R.string.Record_Episode_url);
    	
		TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = mTelephonyMgr.getDeviceId();
		// Taken before the start time is replaced, so the else branch below can tell whether the
		// replacement changed it.
		Calendar old_start_time=(Calendar)program.getRecst_recStartTime().clone();
		program.setRecst_recStartTime(StringTOCalender.calenderToStringForRecord(program.getRecst_recStartTime()));
		loginStatusUtil.setContext(context);
		LoginStatusPojo loginPOJO=loginStatusUtil.getLoginStatusObj();
		// Seconds and milliseconds are cleared after the start time is replaced, so both times
		// sent in the URL are on whole minutes.
		program.getRecst_recStartTime().set(Calendar.SECOND, 0);
		program.getRecst_recStartTime().set(Calendar.MILLISECOND, 0);
		program.getRecet_recEndTime().set(Calendar.SECOND, 0);
		program.getRecet_recEndTime().set(Calendar.MILLISECOND, 0);
		
		// Only the call sign goes through IOUtilities.urlencode; the other values are appended as
		// they are.
		url+="deviceId="+imei+"&optimum_id="+loginStatusUtil.getUserName()+"&AuthToken="+loginStatusUtil.getAuthToken()+"&home_id="+loginStatusUtil.getHomeId()+"&serial_number="+loginPOJO.getLstBoxPojo(context).get(dvr_seq_no).getSerialNo()+"&rec_type=0"+"&channel_num="+program.getVc_channelNumber()+"&call_sign="+IOUtilities.urlencode(program.getCs_channelName())+"&start_time="+
		StringTOCalender.calenderToString(program.getRecst_recStartTime())+"&end_time="+
		StringTOCalender.calenderToString(program.getRecet_recEndTime())+"&saveDays="+saveDays;
		
		
		//check current time and recording time to check program has already been aired
		Calendar currentcalender=(Calendar) StringTOCalender.calenderToStringForRecord(program.getRecst_recStartTime()).clone();
		// The request goes ahead only if the start time plus 4 minutes is strictly before the end
		// time, for example a 12:00 start passes with a 12:05 end but not with a 12:04 end.
		currentcalender.add(Calendar.MINUTE, 4);
		if(currentcalender.before(program.getRecet_recEndTime())){
			//only shows ending within 7 days from the start of today can be recorded
			
			currentcalender=Calendar.getInstance();
			// Truncates the current time to midnight today, so the 7-day window below counts from
			// the start of today, not from now.
			currentcalender.set(Calendar.HOUR_OF_DAY, 0);
			currentcalender.set(Calendar.MINUTE, 0);
			currentcalender.set(Calendar.MILLISECOND, 0);
			currentcalender.set(Calendar.SECOND, 0);
			
			currentcalender.add(Calendar.DAY_OF_YEAR, 7);
			// With today at midnight plus 7 days, a show ending eight days from today is rejected,
			// while one ending six days from today is sent.
			if(currentcalender.before(program.getRecet_recEndTime())){
				message="The show you have selected is not yet available for recording. You may only select shows airing within the next 7 days.";
			}
			else{
				GetResponse response=new GetResponse();
				InputStream istream=response.getResponse(url, context);
		    	if(istream==null)
		    	{
		    		// 8080 marks every local failure in this method: no stream here, or a parse
		    		// error below.
		    		setCode(8080);
		    		if(response.getMessage()==null){
		        		setMessage("No network connection is available");
		        		// A shared static flag records whether the failure came with no message
		        		// from GetResponse (true) or with one (false).
		        		Webservices.NO_NETWORK_FLAG=true;
		        	}
		        	else{
		        		setMessage(response.getMessage());
		        		Webservices.NO_NETWORK_FLAG=false;
		        	}
		    		
		    	}
		    	else{
					Document doc = null;
					try {
						doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(istream);
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
						setCode(8080);
						setMessage("Unable to access the network or the server at this time. Please try again.");
						return;
					} catch (FactoryConfigurationError e) {
						e.printStackTrace();
						setCode(8080);
						setMessage("Unable to access the network or the server at this time. Please try again.");
						return;
					} catch (SAXException e) {
						e.printStackTrace();
						setCode(8080);
						setMessage("Unable to access the network or the server at this time. Please try again.");
						return;
					} catch (IOException e) {
						e.printStackTrace();
						setCode(8080);
						setMessage("Unable to access the network or the server at this time. Please try again.");
						return;
					}
					// Reads the text of the first Code and first Message elements; the token
					// an0dz1 is turned back into an ampersand before the code is parsed as an
					// integer.
					setCode(Integer.parseInt((doc.getElementsByTagName("Code").item(0).getFirstChild().getNodeValue()).replaceAll("an0dz1", "&")));
					setMessage((doc.getElementsByTagName("Message").item(0).getFirstChild().getNodeValue()).replaceAll("an0dz1", "&"));
		    	}
			}
		}
		else{
			// If the start time was not changed by the replacement, the failure came from the
			// 5-minute length check; otherwise the replaced start time is taken to mean the show
			// has already aired.
			if(old_start_time.equals(program.getRecst_recStartTime())){
				message="The program duration should be atleast 5 minutes.";
			}
			else{
				message="The program has already aired and cannot be recorded.";
			}
			
		}
		
	}

}
