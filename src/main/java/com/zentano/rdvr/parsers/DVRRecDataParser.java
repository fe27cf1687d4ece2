/*
 * Fetches the recordings already stored on one DVR and turns the XML reply into ProgramDetailsPOJO
 * items. getRecordedProgramList builds the URL from the dvr_recorded_url resource plus home id,
 * serial number, auth token, username and device id. It then reads the stream from GetResponse,
 * parses it with DOM and records Code and Message. Only a zero code fills the list. Callers read
 * getCode, getMessage and getDvr_recordedProgram_List after the call returns.
 */
package com.zentano.rdvr.parsers;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.zentano.rdvr.mobile.R;
import com.zentano.rdvr.pojos.ProgramDetailsPOJO;
import com.zentano.rdvr.utilities.GeneralTime;
import com.zentano.rdvr.utilities.GetResponse;
import com.zentano.rdvr.utilities.LoginStatusUtility;
import com.zentano.rdvr.utilities.StringTOCalender;
import com.zentano.rdvr.utilities.Webservices;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DVRRecDataParser {
	private Context context;
	private int code;
	private String message;
	private ArrayList<ProgramDetailsPOJO> dvr_recordedProgram_List;
private LoginStatusUtility loginStatusUtil = new LoginStatusUtility();
	public DVRRecDataParser(Context c)
	{
		this.context = c;
		
	}
	
	

	public String getMessage() {
		return message;
	}



	public void setMessage(String message) {
		this.message = message;
	}



	public ArrayList<ProgramDetailsPOJO> getDvr_recordedProgram_List() {
		return dvr_recordedProgram_List;
	}



	public void setDvr_recordedProgram_List(
			ArrayList<ProgramDetailsPOJO> dvr_recordedProgram_List) {
		this.dvr_recordedProgram_List = dvr_recordedProgram_List;
	}



	public int getCode() {
		return code;
	}



	public void setCode(int code) {
		this.code = code;
	}



	/**
	 * Returns nothing. Its result is left in code, message and dvr_recordedProgram_List.
	 */
	public void getRecordedProgramList(String selected_dvr_serial_num)
	{

		String url = (String) context.getText(R.string.dvr_recorded_url);
		
		TelephonyManager mTelephonyMgr;
        mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
        String  imei = mTelephonyMgr.getDeviceId();
        loginStatusUtil.setContext(context);
        url = url + "&home_id=" + loginStatusUtil.getHomeId() + "&serial_number=" + selected_dvr_serial_num+ "&AuthToken=" + loginStatusUtil.getAuthToken() +  "&optimum_id=" +  loginStatusUtil.getUserName() +"&deviceId="+ imei;
	
                          
        GetResponse getResponse = new GetResponse();
        InputStream is = getResponse.getResponse(url, context);
        
		// A null stream means no reply. Code becomes 8080. A null message from GetResponse is
		// taken as no network and sets the shared static Webservices.NO_NETWORK_FLAG; any other
		// message clears that flag and is passed through.
		if (is == null) {
			setCode(8080);
			if(getResponse.getMessage()==null)
			{
				Webservices.NO_NETWORK_FLAG = true;
				setMessage("No network connection is available");
			}
			else
			{
				Webservices.NO_NETWORK_FLAG = false;
				setMessage(getResponse.getMessage());
			}
			dvr_recordedProgram_List=null;
		}
		else
		{
			Document doc;
			// Any DOM setup, parse or read failure sets 8080 with one generic message and returns
			// before Code is read.
			try {
				DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = f.newDocumentBuilder();
			    doc = builder.parse(is);
			} catch (ParserConfigurationException e1) {
				e1.printStackTrace();
				setCode(8080);
				setMessage("Unable to access the network or the server at this time. Please try again.");
				return;
			} catch (FactoryConfigurationError e1) {
				e1.printStackTrace();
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
			
			// Code and Message come from the first element of that name anywhere in the reply.
			// Every text value read from the reply has each "an0dz1" replaced by "&" before use. A
			// non-numeric Code throws NumberFormatException out of this method.
			setCode(Integer.parseInt(doc.getElementsByTagName("Code").item(0).getFirstChild().getNodeValue().replaceAll("an0dz1", "&")));
			setMessage(doc.getElementsByTagName("Message").item(0).getFirstChild().getNodeValue().replaceAll("an0dz1", "&"));
			
				
			// Only code 0 builds a new list. A nonzero code keeps the server's message and leaves
			// the list as it was, which is null on a fresh instance.
			if (getCode() == 0)//request success
			{
				dvr_recordedProgram_List= new ArrayList<ProgramDetailsPOJO>();
				
				NodeList itemList = doc.getElementsByTagName("Recording");
				int iCount = 0;
				Node node;
				ProgramDetailsPOJO p;
				for(iCount=0;iCount<itemList.getLength();iCount++)
				{
					// Children are read by position: 0 channel name, 1 channel number, 2 title, 3
					// series flag, 4 description, 5 start, 6 end. getChildNodes counts text nodes
					// too, so the reply must have no whitespace between these elements.
					node = itemList.item(iCount);
					p= new ProgramDetailsPOJO();
					p.setCs_channelName(node.getChildNodes().item(0).getFirstChild().getNodeValue().replaceAll("an0dz1", "&"));
					p.setVc_channelNumber(node.getChildNodes().item(1).getFirstChild().getNodeValue().replaceAll("an0dz1", "&"));
					p.setT_title(node.getChildNodes().item(2).getFirstChild().getNodeValue().replaceAll("an0dz1", "&"));
					
					// Flag 0 means a single recording and 1 a series. Any other number leaves
					// setSeriesRecording uncalled.
					if (Integer.parseInt(node.getChildNodes().item(3).getFirstChild().getNodeValue().replaceAll("an0dz1", "&")) == 0){
						p.setSeriesRecording(false);
					}else if(Integer.parseInt(node.getChildNodes().item(3).getFirstChild().getNodeValue().replaceAll("an0dz1", "&")) == 1){
						p.setSeriesRecording(true);
					}
					
					p.setD_description(node.getChildNodes().item(4).getFirstChild().getNodeValue().replaceAll("an0dz1", "&"));
					
					p.setStart_time(StringTOCalender.getCalender(node.getChildNodes().item(5).getFirstChild().getNodeValue().replaceAll("an0dz1", "&")));
					p.setEnd_time(StringTOCalender.getCalender(node.getChildNodes().item(6).getFirstChild().getNodeValue().replaceAll("an0dz1", "&")));
					
					// Display fields are derived rather than read: the short description copies
					// the description, and date, start time and duration are computed from the two
					// parsed Calendars.
					p.setEpt_shortDescription(p.getD_description());
					p.setOs_date(GeneralTime.updateDateDisplay(p.getStart_time()));
					p.setOs_startTime(GeneralTime.updateDisplay(p.getStart_time()));
					p.setOs_duration(StringTOCalender.calculateDuration(p.getStart_time(),p.getEnd_time()));

					dvr_recordedProgram_List.add(p);
				}
					
			}
		}
	}

	

}
