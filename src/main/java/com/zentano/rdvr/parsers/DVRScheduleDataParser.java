/*
 * Fetches the recordings scheduled on one DVR, turns the XML reply into ProgramDetailsPOJO items,
 * and on success mirrors their times into the local ProgramTimes table. getScheduledProgramList
 * builds the URL from the dvr_scheduled_url resource plus home id, serial number, auth token,
 * username and device id, then parses the stream from GetResponse with DOM. Code and Message are
 * stored first. A zero code builds the list and then rewrites the current user's ProgramTimes rows
 * from it. Callers read getCode, getMessage and getDvr_ScheduleProgram_List afterwards.
 */
package com.zentano.rdvr.parsers;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.zentano.rdvr.database.DBAdapter;
import com.zentano.rdvr.mobile.R;
import com.zentano.rdvr.pojos.ProgramDetailsPOJO;
import com.zentano.rdvr.utilities.GeneralTime;
import com.zentano.rdvr.utilities.GetResponse;
import com.zentano.rdvr.utilities.LoginStatusUtility;
import com.zentano.rdvr.utilities.StringTOCalender;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DVRScheduleDataParser {
	private Context context;
	private int code;
	private String message;
	private ArrayList<ProgramDetailsPOJO> dvr_ScheduleProgram_List;
	private LoginStatusUtility loginStatusUtil = new LoginStatusUtility();
	public DVRScheduleDataParser(Context c)
	{
		this.context = c;
		
	}
	
	

	public String getMessage() {
		return message;
	}



	public void setMessage(String message) {
		this.message = message;
	}



	public ArrayList<ProgramDetailsPOJO> getDvr_ScheduleProgram_List() {
		return dvr_ScheduleProgram_List;
	}



	public void setDvr_ScheduleProgram_List(
			ArrayList<ProgramDetailsPOJO> dvr_ScheduleProgram_List) {
		this.dvr_ScheduleProgram_List = dvr_ScheduleProgram_List;
	}



	public int getCode() {
		return code;
	}



	public void setCode(int code) {
		this.code = code;
	}



	/**
	 * Returns nothing. Results are left in code, message, dvr_ScheduleProgram_List and the
	 * database.
	 */
	public void getScheduledProgramList(String serialnum)
	{

		String url = (String) context.getText(R.string.dvr_scheduled_url);
		
		TelephonyManager mTelephonyMgr;
        mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
        String  imei = mTelephonyMgr.getDeviceId();
			
			loginStatusUtil.setContext(context);
			url = url + "&home_id=" + loginStatusUtil.getHomeId() + "&serial_number=" + serialnum + "&AuthToken=" + loginStatusUtil.getAuthToken() +  "&optimum_id=" + loginStatusUtil.getUserName() +"&deviceId="+ imei;
		
                          
        GetResponse getResponse = new GetResponse();
		InputStream is = getResponse.getResponse(url, context);
				
					// A null stream sets 8080 and a null list. Unlike the recorded-list parser, it
					// leaves Webservices.NO_NETWORK_FLAG untouched.
					if (is == null) {
						setCode(8080);
						if(getResponse.getMessage()==null)
							setMessage("No network connection is available");
						else
							setMessage(getResponse.getMessage());
						dvr_ScheduleProgram_List=null;
					}
					else
					{
				Document doc;
				// Any parse failure sets 8080 with a generic message and returns, so neither the
				// list nor the database is changed.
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
				
				// Each "an0dz1" in a text value becomes "&". The success test below parses the
				// same Code text again, so it always agrees with getCode().
				setCode(Integer.parseInt(doc.getElementsByTagName("Code").item(0).getFirstChild().getNodeValue().replaceAll("an0dz1", "&")));
				setMessage(doc.getElementsByTagName("Message").item(0).getFirstChild().getNodeValue().replaceAll("an0dz1", "&"));
				
				if (Integer.parseInt(doc.getElementsByTagName("Code").item(0).getFirstChild().getNodeValue().replaceAll("an0dz1", "&")) == 0)//request success
				{
					dvr_ScheduleProgram_List= new ArrayList<ProgramDetailsPOJO>();
					
					NodeList itemList = doc.getElementsByTagName("Recording");
					int iCount = 0;
					Node node;
					ProgramDetailsPOJO p;
					for(iCount=0;iCount<itemList.getLength();iCount++)
					{
						// Same positional layout as recorded items: channel name, number, title,
						// series flag, description, start, end. Whitespace text between child
						// elements would shift these indexes.
						node = itemList.item(iCount);
						p= new ProgramDetailsPOJO();
						p.setCs_channelName(node.getChildNodes().item(0).getFirstChild().getNodeValue().replaceAll("an0dz1", "&"));
						p.setVc_channelNumber(node.getChildNodes().item(1).getFirstChild().getNodeValue().replaceAll("an0dz1", "&"));
						p.setT_title(node.getChildNodes().item(2).getFirstChild().getNodeValue().replaceAll("an0dz1", "&"));

						// Only 0 and 1 set the series flag; other values leave setSeriesRecording
						// uncalled.
						if (Integer.parseInt(node.getChildNodes().item(3).getFirstChild().getNodeValue().replaceAll("an0dz1", "&")) == 0){
							p.setSeriesRecording(false);
						}else if(Integer.parseInt(node.getChildNodes().item(3).getFirstChild().getNodeValue().replaceAll("an0dz1", "&")) == 1){
							p.setSeriesRecording(true);
						}
						
						p.setD_description(node.getChildNodes().item(4).getFirstChild().getNodeValue().replaceAll("an0dz1", "&"));
						
						p.setStart_time(StringTOCalender.getCalender(node.getChildNodes().item(5).getFirstChild().getNodeValue().replaceAll("an0dz1", "&")));
						p.setEnd_time(StringTOCalender.getCalender(node.getChildNodes().item(6).getFirstChild().getNodeValue().replaceAll("an0dz1", "&")));
						
						// Short description, date, start time and duration are derived from fields
						// already parsed, not read from the reply.
						p.setEpt_shortDescription(p.getD_description());
							p.setOs_date(GeneralTime.updateDateDisplay(p.getStart_time()));
						p.setOs_startTime(GeneralTime.updateDisplay(p.getStart_time()));	
						p.setOs_duration(StringTOCalender.calculateDuration(p.getStart_time(),p.getEnd_time()));

						dvr_ScheduleProgram_List.add(p);
					}
					//updating the database table
					DBAdapter db = new DBAdapter(context);
					// The local copy is replaced rather than merged. All ProgramTimes rows for
					// this username are deleted first, then one row per scheduled item is
					// inserted. An empty reply therefore leaves the user with no rows.
					try{
						db.openDataBase();
						String WHERE_CLAUSE = "USER_NAME = ?";
						// The username is bound through the ? placeholder. String.valueOf turns a
						// null username into the text "null".
						db.clearTable("ProgramTimes", WHERE_CLAUSE, new String[] { String.valueOf(loginStatusUtil.getUserName()) });

						// Start and end are written as 14-digit, 24-hour strings in the device's
						// default time zone. Only the instant from getTime is used.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
						for(int i=0;i<dvr_ScheduleProgram_List.size();i++){
							
							db.insertProgramSchedules(dvr_ScheduleProgram_List.get(i).getVc_channelNumber(), loginStatusUtil.getUserName(), 
									dvr_ScheduleProgram_List.get(i).getCs_channelName(), 
									sdf.format(dvr_ScheduleProgram_List.get(i).getStart_time().getTime()), sdf.format(dvr_ScheduleProgram_List.get(i).getEnd_time().getTime()));
						}
						// Closing after the inserts frees the handle whether or not the loop ran.
						db.closeDataBase();
					}catch (Exception e) {
						//the rows stay as they were; the handle is still closed
						db.closeDataBase();
					}	
				}
			}

	}

	

}
