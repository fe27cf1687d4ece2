/*
 * Fetches an XML search response from a URL and turns each CI or CF element into a
 * ProgramDetailsPOJO, which it collects in categoryDataList. parse drives everything. It sets code
 * and message from the fetch result and then walks the pull-parser events. A start tag for CI or
 * CF opens a new item, and child tags fill in whichever item was opened last. The matching end tag
 * appends that item to the list. For CI items, parseOSValue turns the os text into start and end
 * Calendars and display strings.
 */
package com.zentano.rdvr.parsers;

import android.content.Context;
import android.util.Xml;

import com.zentano.rdvr.pojos.ProgramDetailsPOJO;
import com.zentano.rdvr.utilities.GeneralTime;
import com.zentano.rdvr.utilities.GetResponse;
import com.zentano.rdvr.utilities.StringTOCalender;
import com.zentano.rdvr.utilities.Webservices;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;

public class searchparser {
	/**
	 * Set to 0 once a stream is obtained and to 8080 when the fetch or the parse fails, so 0 alone
	 * does not guarantee a non-empty list.
	 */
	private int code;
private String message;
/**
 * Stays "NA" unless an od tag is parsed, and it is not reset between calls on the same instance.
 */
private String onDown = "NA";
/**
 * Holds the text of the last SC tag seen in the response.
 */
private String scTag;
/**
 * Null after any failure; each fetch that returns a stream replaces it with a fresh list.
 */
private ArrayList<ProgramDetailsPOJO> categoryDataList;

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

public ArrayList<ProgramDetailsPOJO> getCategoryDataList() {
	return categoryDataList;
}

public void setCategoryDataList(
		ArrayList<ProgramDetailsPOJO> categoryDataList) {
	this.categoryDataList = categoryDataList;
}

	/**
	 * A null url returns at once and leaves every field as it was from the previous call.
	 */
	public void parse(String url,Context context){
	if (url != null) {

		GetResponse getResponse = new GetResponse();

		InputStream inputStream = getResponse.getResponse(url, context);

		if (inputStream == null) {
			setCode(8080);
			
			// A null message from GetResponse is taken to mean there is no network, and the shared
			// Webservices flag records this for other code to read.
			if(getResponse.getMessage()==null){
           		Webservices.NO_NETWORK_FLAG = true;
           		setMessage("No network connection is available");
           	}else{
           		setMessage(getResponse.getMessage());
           		Webservices.NO_NETWORK_FLAG = false;
           	}
			
			categoryDataList=null;
			
		} else {
			setCode(0);
			
			// The item currently being filled; it is reassigned at each CI or CF start tag.
			ProgramDetailsPOJO programDetailsPOJO = null;

			categoryDataList = new ArrayList<ProgramDetailsPOJO>();

			XmlPullParser xmlParser = Xml.newPullParser();

			try {
				// The response bytes are decoded as ISO-8859-2 before parsing.
				xmlParser.setInput(new InputStreamReader(inputStream,
						"iso-8859-2"));

				int eventType = xmlParser.getEventType();

				// At most one of these flags is 1 at a time: opening CI clears CF_Flag and opening
				// CF clears CI_Flag.
				int CF_Flag = 0;
				int CI_Flag = 0;

				while (eventType != XmlPullParser.END_DOCUMENT) {
					String result;
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;

					case XmlPullParser.TEXT:
						break;

					case XmlPullParser.START_TAG:

						result = xmlParser.getName();

						if (result.equals("CI") || result.equals("CF"))
							programDetailsPOJO = new ProgramDetailsPOJO();
						if (result.equals("CI")) {
							CI_Flag = 1;
							programDetailsPOJO.setIndicator("CI");
							programDetailsPOJO.setAttr_recording("false");
							CF_Flag = 0;
						}
						if (result.equals("CF")) {
						CI_Flag=0;
							programDetailsPOJO.setIndicator("CF");
							programDetailsPOJO.setAttr_recording("false");
							CF_Flag = 1;
						}

						if (result.equals("os")) {
							// CF items keep the raw os text; only CI items are parsed into times.
							if (CF_Flag==1)
								programDetailsPOJO.setCF_OS_Value(xmlParser
										.nextText());

							if (CI_Flag==1) {
								parseOSValue(xmlParser.nextText(),
										programDetailsPOJO);
								// Raising CI_Flag to 2 stops the CI branches of D, EPT, C, VC, CS
								// and GN, which test for 1, so inside a CI item those tags count
								// only when they come before os.
								CI_Flag=CI_Flag+1;
							}
						} else if (result.equals("T")) {
							try {

								// next() steps past the T start tag, so nextText() reads the text
								// of the element nested directly inside T.
								xmlParser.next();
								result = xmlParser.nextText();
								programDetailsPOJO.setT_title(result);
							} catch (Exception e) {
							
								// If the title cannot be read, parse returns an empty list with
								// code still 0, not the failure state.
								categoryDataList.clear();
								return;
							}
						} else if (result.equals("D")) {
							if (CI_Flag==1) {
								// Like T, these tags wrap an inner element, and its text is what
								// gets stored.
								xmlParser.next();
								result = xmlParser.nextText();
								programDetailsPOJO.setD_description(result);
								}
							if (CF_Flag==1) {
								xmlParser.next();
								result = xmlParser.nextText();
								programDetailsPOJO.setD_description(result);
							}
						} else if (result.equals("EPT")) {
							if (CI_Flag==1) {
								xmlParser.next();
								result = xmlParser.nextText();
								programDetailsPOJO
										.setEpt_shortDescription(result);
								}
							if (CF_Flag==1) {
								xmlParser.next();
								result = xmlParser.nextText();
								programDetailsPOJO
										.setEpt_shortDescription(result);
							}
						} else if (result.equals("C")) {
							if (CI_Flag==1) {
								xmlParser.next();
								// Repeated C tags are joined, so a first cast entry A and a second
								// entry B give "A, B"; GN below accumulates genres the same way.
								if (programDetailsPOJO.getC_cast() != null) {
									result = xmlParser.nextText();
									result = programDetailsPOJO.getC_cast()
											+ ", " + result;
									programDetailsPOJO.setC_cast(result);
								} else {
									result = xmlParser.nextText();
									programDetailsPOJO.setC_cast(result);
								}

							}
							if (CF_Flag==1) {
								xmlParser.next();
								if (programDetailsPOJO.getC_cast() != null) {
									result = xmlParser.nextText();
									result = programDetailsPOJO.getC_cast()
											+ ", " + result;
									programDetailsPOJO.setC_cast(result);
								} else {
									result = xmlParser.nextText();
									programDetailsPOJO.setC_cast(result);
								}
							}
						} else if (result.equals("VC")) {
							if (CI_Flag==1) {
								xmlParser.next();
								result = xmlParser.nextText();
								programDetailsPOJO.setVc_channelNumber(result);
								}
							if (CF_Flag==1) {
								xmlParser.next();
								result = xmlParser.nextText();
								programDetailsPOJO.setVc_channelNumber(result);
							}
						} else if (result.equals("CS")) {
							if (CI_Flag==1) {
								xmlParser.next();
								result = xmlParser.nextText();
								programDetailsPOJO.setCs_channelName(result);
								}
							if (CF_Flag==1) {
								xmlParser.next();
								result = xmlParser.nextText();
								programDetailsPOJO.setCs_channelName(result);
							}
						} else if (result.equals("GN")) {
							if (CI_Flag==1) {
								xmlParser.next();

								if (programDetailsPOJO.getGn_genre() != null) {
									result = xmlParser.nextText();
									result = programDetailsPOJO.getGn_genre()
											+ ", " + result;
									programDetailsPOJO.setGn_genre(result);
								} else {
									result = xmlParser.nextText();
									programDetailsPOJO.setGn_genre(result);
								}
							}
							if (CF_Flag==1) {
								xmlParser.next();

								if (programDetailsPOJO.getGn_genre() != null) {
									result = xmlParser.nextText();
									result = programDetailsPOJO.getGn_genre()
											+ ", " + result;
									programDetailsPOJO.setGn_genre(result);
								} else {
									result = xmlParser.nextText();
									programDetailsPOJO.setGn_genre(result);
								}
							}
						} else if (result.equals("ATTR")) {
							
							// The flags come from substring tests on the same text; for example
							// "NEW LIVE" gives newShow and liveShow true and recording "false".
							result = xmlParser.nextText();
							if (result.contains("TBR"))
								programDetailsPOJO.setAttr_recording("true");
							else
								programDetailsPOJO.setAttr_recording("false");
							
							if (result.contains("NEW"))
								programDetailsPOJO.setNewShow(true);
							else
								programDetailsPOJO.setNewShow(false);
							
							if (result.contains("LIVE"))
								programDetailsPOJO.setLiveShow(true);
							else
								programDetailsPOJO.setLiveShow(false);
						} else if (result.equals("RECST")) {
							result = xmlParser.nextText();
							// The text is handed to StringTOCalender to become a Calendar.
							programDetailsPOJO
									.setRecst_recStartTime(StringTOCalender
											.getCalender(result));
						} else if (result.equals("RECET")) {
							result = xmlParser.nextText();
							programDetailsPOJO
									.setRecet_recEndTime(StringTOCalender
											.getCalender(result));
						} else if (result.equals("RA")) {
							result = xmlParser.nextText();
							programDetailsPOJO.setRa_rating(result);
						}
						else if (result.equals("CMI")) {
							result = xmlParser.nextText();
							programDetailsPOJO.setCmi_channelURL(result);
						}
						else if (result.equals("SHID")) {
							result = xmlParser.nextText();
							// Only the first two characters are kept; a shorter text throws, and
							// the outer catch turns that into the failure state.
							result=result.substring(0, 2);
							programDetailsPOJO.setSHID(result);
						}
						else if (result.equals("STID")) {
							result = xmlParser.nextText();
							programDetailsPOJO.setSTID(result);
						}
						else if (result.equals("SC")) {
							result = xmlParser.nextText();
							programDetailsPOJO.setSC_Value(result);
							// The SC value goes both to the item and to the parser-level scTag, so
							// later SC tags overwrite earlier ones in scTag.
							setScTag(result);
						}
						 else if (result.equals("od")) {
							 
							 result = xmlParser.nextText();
								// od sets state on the parser itself rather than on the current
								// item.
								setOnDown(result);
							}
						break;

					case XmlPullParser.END_TAG:

						result = xmlParser.getName();

						// An item joins the list only when its closing tag is reached, so an item
						// cut off before its end tag is dropped.
						if (result.equals("CF")) {
							CF_Flag = 0;
							categoryDataList.add(programDetailsPOJO);
						} else if (result.equals("CI")) {
							CI_Flag = 0;
							categoryDataList.add(programDetailsPOJO);
						}
						break;

					default:
						break;
					}
					eventType = xmlParser.next();


				}

			} catch (Exception e) {
				// Any exception during parsing discards the partial list, so callers see either a
				// complete list or null.
				setCode(8080);
				e.printStackTrace();
				setMessage("Unable to access the network or the server at this time. Please try again.");	
				categoryDataList=null;	
			}

		}

	}}
	
	/**
	 * Builds both Calendars from the same fields and fills the derived date, start and duration
	 * strings on pojoObj.
	 */
	private static void parseOSValue(String str, ProgramDetailsPOJO pojoObj) {

		// colon-separated fields: [2] year, [3] day, [4] month, [5] hour,
		// [6] minute, [7] duration in seconds

		String sTemp[];
		// The text must split into at least eight fields with numeric values at indexes 2 to 7, or
		// an exception propagates to parse's catch.
		sTemp = str.split(":");

		Calendar startTime = Calendar.getInstance();

		// The month is reduced by one because Calendar months start at 0, so a month field of 3
		// becomes Calendar month 2; seconds are fixed at 0.
		startTime.set(Integer.parseInt(sTemp[2]),
				Integer.parseInt(sTemp[4]) - 1, Integer.parseInt(sTemp[3]),
				Integer.parseInt(sTemp[5]), Integer.parseInt(sTemp[6]), 00);

		// set(year, month, day, hour, minute, second) leaves milliseconds from getInstance, so
		// they are cleared here so that the times compare and subtract cleanly.
		startTime.set(Calendar.MILLISECOND, 0);

		Calendar endTime = Calendar.getInstance();

		endTime.set(Integer.parseInt(sTemp[2]),
				Integer.parseInt(sTemp[4]) - 1, Integer.parseInt(sTemp[3]),
				Integer.parseInt(sTemp[5]), Integer.parseInt(sTemp[6]), 00);
		// The end is the start plus the duration in seconds; a duration of 5400 puts the end 90
		// minutes after the start, rolling over into the next day if needed.
		endTime.add(Calendar.SECOND, Integer.parseInt(sTemp[7]));
		endTime.set(Calendar.MILLISECOND, 0);

		pojoObj.setStart_time(startTime);
		pojoObj.setEnd_time(endTime);
		// The display strings are derived from start_time, and the duration string from both
		// times, so these calls must follow the two setters above.
		pojoObj.setOs_date(GeneralTime.updateDateDisplay(pojoObj.getStart_time()));
		pojoObj.setOs_startTime(GeneralTime.updateDisplay(pojoObj.getStart_time()));
		pojoObj.setOs_duration(StringTOCalender.calculateDuration(
				pojoObj.getStart_time(), pojoObj.getEnd_time()));
	}

}
