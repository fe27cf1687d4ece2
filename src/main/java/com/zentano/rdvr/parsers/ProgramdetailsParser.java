/*
 * Fills a ProgramDetailsPOJO in two independent ways. getRating replaces the program's
 * comma-separated rating ids with rating names from a per-day SQLite file named after the start
 * date. showDetails fetches a program-details XML response and copies the description, genres,
 * cast and host into the POJO. It sets code to 0 on success or to 8080 with a message on failure.
 * Both methods change the POJO passed in and return nothing.
 */
package com.zentano.rdvr.parsers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Xml;

import com.zentano.rdvr.mobile.R;
import com.zentano.rdvr.pojos.ProgramDetailsPOJO;
import com.zentano.rdvr.utilities.FileUtils;
import com.zentano.rdvr.utilities.GetResponse;
import com.zentano.rdvr.utilities.LoginStatusUtility;
import com.zentano.rdvr.utilities.StringTOCalender;
import com.zentano.rdvr.utilities.Webservices;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

public class ProgramdetailsParser {
	private int code;
	private String message;
	/**
	 * Holds the last request URL built by showDetails.
	 */
	String url;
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
	 * Replaces the rating ids of the program with their names from the
	 * database of the program's start date.
	 */
	public void getRating(ProgramDetailsPOJO programdetails, Context context) {
		SQLiteDatabase myDB = null;
		// The date parts make the file name y + M + d + ".sqlite"; Calendar.MONTH counts from
		// zero, so January's 0 becomes 1 before pad is applied.
		String y = "" + programdetails.getStart_time().get(Calendar.YEAR);
		String M = StringTOCalender
				.pad(programdetails.getStart_time().get(Calendar.MONTH) + 1);
		String d = StringTOCalender
				.pad(programdetails.getStart_time().get(Calendar.DAY_OF_MONTH));
		File myPath = null;
		FileUtils file_utils = new FileUtils();
		// External storage is checked before the cache directory. If neither has the file, the
		// ids are left as they are.
		if (file_utils.isFileInDir(Environment.getExternalStorageDirectory()
				+ "/Database/", y + M + d + ".sqlite")) {

			 myPath = new File(Environment.getExternalStorageDirectory()
					+ "/Database/" + y + M + d + ".sqlite");

		} else if (file_utils.isFileInDir(context.getCacheDir() + "/Database/", y + M
				+ d + ".sqlite")) {

			 myPath = new File(context.getCacheDir()
					+ "/Database/" + y + M + d + ".sqlite");

		}
		if (myPath != null) {
			// The file has already been found in one of the two directories, so this opens the
			// existing database.
			myDB = SQLiteDatabase.openOrCreateDatabase(myPath, null);
		} else {
			return;
		}

		// split always returns at least one element, so the clause is never empty; "12, 40" gives
		// " lookup_id=? or lookup_id=?" with the trimmed args "12" and "40".
		String[] ratingIds = programdetails.getRa_rating().split(",");
		String lookup_id = "";
		String[] lookup_args = new String[ratingIds.length];

		if (ratingIds.length > 0) {
			lookup_id = " lookup_id=?";
			lookup_args[0] = ratingIds[0].trim();
			for (int i = 1; i < ratingIds.length; i++) {
				lookup_id += " or lookup_id=?";
				lookup_args[i] = ratingIds[i].trim();
			}
		}

		// The ids are bound as query arguments rather than pasted in, and only TV-RATINGS and
		// MPAA-RATING rows match.
		Cursor rating = myDB
				.rawQuery(
						"select name from lookup where (type='TV-RATINGS'  or type='MPAA-RATING') and ("
								+ lookup_id + ")", lookup_args);
		rating.moveToFirst();
		// The first row overwrites the id string and later rows are appended after commas, so two
		// matches give "name1,name2"; with no matching rows the ids are kept.
		for (int i = 0; i < rating.getCount(); i++) {
			if (i > 0) {

				programdetails.setRa_rating(programdetails.getRa_rating() + ","
						+ rating.getString(0));
			} else {
				programdetails.setRa_rating(rating.getString(0));

			}
			rating.moveToNext();

		}
		rating.close();
		myDB.close();
	}

	/*
	 * For the program details api
	 */
	public void showDetails(Context context, ProgramDetailsPOJO programdetails) {

		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		GetResponse getRespone = new GetResponse();
		loginStatusUtil.setContext(context);
		// The event id goes straight after the base resource, followed by hub id, auth token, user
		// name as optimum_id, and device id.
		url = context.getResources().getString(R.string.program_details_url)
				+ programdetails.getEventId() + "&hubId="
				+ loginStatusUtil.getHubId() + "&AuthToken="
				+ loginStatusUtil.getAuthToken() + "&optimum_id="
				+ loginStatusUtil.getUserName() + "&deviceId="
				+ mTelephonyMgr.getDeviceId();
		InputStream result = getRespone.getProgramDetailsResponse(url, context);
		// A null message from GetResponse is treated as no network and sets the shared
		// NO_NETWORK_FLAG; any other message is passed on and clears the flag.
		if (result == null) {
			this.setCode(8080);
			if (getRespone.getMessage() == null) {
				this.setMessage("No network connection is available");
				Webservices.NO_NETWORK_FLAG = true;

			} else {
				this.setMessage(getRespone.getMessage());
				Webservices.NO_NETWORK_FLAG = false;
			}
		} else {
			this.setCode(0);
			org.xmlpull.v1.XmlPullParser parser = Xml.newPullParser();
			try {
				// The response bytes are decoded as ISO-8859-2.
				parser.setInput(new InputStreamReader(result, "iso-8859-2"));
				int eventType = parser.getEventType();
				boolean done = false;
				while (eventType != org.xmlpull.v1.XmlPullParser.END_DOCUMENT
						&& !done) {
					String name = null;
					switch (eventType) {
					case org.xmlpull.v1.XmlPullParser.START_DOCUMENT:
						break;
					case org.xmlpull.v1.XmlPullParser.START_TAG:
						name = parser.getName();
						// Only the presence of this tag matters: its text is ignored and SHID
						// becomes "EP".
						if (name.equals("PROGRAM_TYPE")) {
							programdetails.setSHID("EP");
						}

						if (name.equals("DESCRIPTION")) {
							programdetails.setD_description(parser.nextText());

						}

						if (name.equals("GENRE")) {

							// Genres are appended to any existing value, including one present
							// before this call, and separated by ", ".
							if (programdetails.getGn_genre() != null) {
								programdetails.setGn_genre(programdetails
										.getGn_genre()
										+ ", "
										+ parser.nextText());
							} else {
								programdetails.setGn_genre(parser.nextText());
							}
						}
						
						// FIRST begins a new cast entry after ", " and LAST adds a surname after a
						// space: FIRST Ann, LAST Lee, FIRST Bo, LAST Ray gives "Ann Lee, Bo Ray".
						if (name.equals("FIRST")) {
							String tmp = parser.nextText();
							if (programdetails.getC_cast() != null) {
								programdetails.setC_cast(programdetails
										.getC_cast() + ", " + tmp);
							} else {
								programdetails.setC_cast(tmp);
							}
						}

						if (name.equals("LAST")) {
							String tmp = parser.nextText();
							if (programdetails.getC_cast() != null) {
								programdetails.setC_cast(programdetails
										.getC_cast() + " " + tmp);
							} else {
								programdetails.setC_cast(" " + tmp);
							}
						}

						if (name.equals("HOST")) {
							programdetails.setH_host(parser.nextText());
						}
						// Parsing ends at this tag, so any tags after it are ignored, including
						// genre or cast tags.
						if (name.equals("MORE_AIRING_DATES")) {
							
							done=true;		
						}
						break;
					case org.xmlpull.v1.XmlPullParser.END_TAG:
						name = parser.getName();
						break;
					}
					eventType = parser.next();
				}
			} catch (Exception e) {
				this.setCode(8080);
				e.printStackTrace();
				this.setMessage("Unable to access the network or the server at this time. Please try again.");
			}
		}
	}

}
