/*
 * Sends a request to record one program, or its episodes as chosen by all_episodes, on a chosen
 * DVR box. It stores the server's Code and Message. Before sending, the start time is passed
 * through calenderToStringForRecord, and both times are truncated to whole minutes, which changes
 * the caller's POJO. The request is sent only if the adjusted start plus 4 minutes is before the
 * end time and the end time is no later than midnight seven days ahead. If either check fails,
 * only the message is set. Network or XML failures set code 8080.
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

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/*
 * This class parse the Record all Episode for cmd of recording all episodes or just record one 
 * storing into the dvr.
 */
public class RecordAllEpisodeParser {

	/**
	 * -1 means no result has been recorded; the early rejections leave it unchanged, failures set
	 * 8080, and a server reply sets its own Code.
	 */
	private int code = -1;
	private String message;
	private LoginStatusUtility loginStatusUtil = new LoginStatusUtility();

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

	/*
	 * The recordAllEpisode method has its input parameter:
	 * ProgramDetailsPOJO - which has the program details which is to be
	 * recorded Context context: The context for the call of activity int
	 * dvr_seq_no: The number of the dvr box int save_episodes: The number for
	 * saving episodes int all_episodes: To record all episodes or just one.
	 * 
	 * It is a void method and has its output into the combination of receiving
	 * the ProgramDetailsPOJO and then all the status of the updation will be
	 * attain by the code and message.
	 */
	public void recordAllEpisode(Context context, ProgramDetailsPOJO program,
			int dvr_seq_no, int save_episodes, int all_episodes) {
		// "deviceId=" is appended with no separator before it, so the base resource text has to
		// supply one.
		String rec_all_url = (String) context
				.getText(R.string.Record_All_Episode_url);

		TelephonyManager mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		String imei = mTelephonyMgr.getDeviceId();

		// The clone is taken before the start time is replaced, so the final else branch can tell
		// whether calenderToStringForRecord changed it.
		Calendar old_start_time = (Calendar) program.getRecst_recStartTime()
				.clone();

		program.setRecst_recStartTime(StringTOCalender
				.calenderToStringForRecord(program.getRecst_recStartTime()));

		loginStatusUtil.setContext(context);
		LoginStatusPojo loginPOJO = loginStatusUtil.getLoginStatusObj();

		// Seconds and milliseconds are zeroed on the caller's own Calendar objects, so the sent
		// times and the checks below work at minute resolution.
		program.getRecst_recStartTime().set(Calendar.SECOND, 0);
		program.getRecst_recStartTime().set(Calendar.MILLISECOND, 0);
		program.getRecet_recEndTime().set(Calendar.SECOND, 0);
		program.getRecet_recEndTime().set(Calendar.MILLISECOND, 0);

		rec_all_url += "deviceId=" + imei + "&optimum_id="
				+ loginStatusUtil.getUserName() + "&AuthToken="
				+ loginStatusUtil.getAuthToken() + "&home_id="
				+ loginStatusUtil.getHomeId() + "&serial_number="
				+ loginPOJO.getLstBoxPojo(context).get(dvr_seq_no).getSerialNo()
				+ "&rec_type=1" + "&channel_num="
				+ program.getVc_channelNumber() + "&call_sign="
				+ IOUtilities.urlencode(program.getCs_channelName()) + "&start_time="
				+ StringTOCalender.calenderToString(StringTOCalender
						.calenderToStringForRecord(program
								.getRecst_recStartTime())) + "&end_time="
				+ StringTOCalender.calenderToString(program.getRecet_recEndTime())
				+ "&save_episodes=" + save_episodes + "&all_episodes="
				+ all_episodes;

		// For example, start 20:00 and end 20:03 gives 20:04, which is not before the end, so the
		// request is rejected; an end of 20:30 passes.
		Calendar currentcalender = (Calendar) StringTOCalender
				.calenderToStringForRecord(program.getRecst_recStartTime())
				.clone();
		currentcalender.add(Calendar.MINUTE, 4);

		if (currentcalender.before(program.getRecet_recEndTime())) {

			// The cutoff is today's midnight plus seven days, so a show ending after that moment
			// is refused without contacting the server.
			currentcalender = Calendar.getInstance();
			currentcalender.set(Calendar.HOUR_OF_DAY, 0);
			currentcalender.set(Calendar.MINUTE, 0);
			currentcalender.set(Calendar.MILLISECOND, 0);
			currentcalender.set(Calendar.SECOND, 0);

			currentcalender.add(Calendar.DAY_OF_YEAR, 7);
			if (currentcalender.before(program.getRecet_recEndTime())) {

				this.setMessage("The show you have selected is not yet available for recording. You may only select shows airing within the next 7 days.");
			} else {
				GetResponse getResponse = new GetResponse();

				InputStream is = getResponse.getResponse(rec_all_url, context);
				if (is == null) {

					this.setCode(8080);
					if (getResponse.getMessage() == null) {
						Webservices.NO_NETWORK_FLAG = true;
						this.setMessage("No network connection is available");
					} else {
						Webservices.NO_NETWORK_FLAG = false;
						this.setMessage(getResponse.getMessage());
					}

				} else {
					DocumentBuilderFactory dbf;
					Document doc;
					try {
						dbf = DocumentBuilderFactory.newInstance();
						DocumentBuilder db = dbf.newDocumentBuilder();
						doc = db.parse(is);
					} catch (ParserConfigurationException e1) {
						e1.printStackTrace();
						this.setCode(8080);
						this.setMessage("Unable to access the network or the server at this time. Please try again.");
						return;
					} catch (FactoryConfigurationError e1) {
						e1.printStackTrace();
						this.setCode(8080);
						this.setMessage("Unable to access the network or the server at this time. Please try again.");
						return;
					} catch (SAXException e) {
						e.printStackTrace();
						this.setCode(8080);
						this.setMessage("Unable to access the network or the server at this time. Please try again.");
						return;
					} catch (IOException e) {
						e.printStackTrace();
						this.setCode(8080);
						this.setMessage("Unable to access the network or the server at this time. Please try again.");
						return;
					}

					// The first Code and Message elements are read, with "an0dz1" replaced by "&";
					// if the Code text is not an integer, parseInt throws out of this method.
					this.setCode(Integer.parseInt(doc
							.getElementsByTagName("Code").item(0)
							.getFirstChild().getNodeValue()
							.replaceAll("an0dz1", "&")));

					this.setMessage(doc.getElementsByTagName("Message").item(0)
							.getFirstChild().getNodeValue()
							.replaceAll("an0dz1", "&"));

				}

			}
		} else {
			// The clone is compared with the adjusted start time, seconds included; if they are
			// equal, the failure is reported as too short a duration, otherwise as already aired.
			if (old_start_time.equals(program.getRecst_recStartTime())) {
				this.setMessage("The program duration should be atleast 5 minutes.");
			} else {
				this.setMessage("The program has already aired and cannot be recorded.");
			}

		}

	}
}
