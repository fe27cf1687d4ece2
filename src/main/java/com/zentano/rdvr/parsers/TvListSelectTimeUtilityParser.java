/*
 * Builds a half-hour TV listing from per-day SQLite guide databases. downloadDBFile is called
 * first with a GMT time: it returns that day's database from external storage or the cache
 * directory, or else downloads the gzip-compressed database from the server and writes it out,
 * setting a message when it fails. populatetvlist then reads every program overlapping the half
 * hour that starts at that time, flags favourites and recordings from the app database, and
 * appends one ProgramDetailsPOJO per program to the shared list.
 * populateProgramDetailsPOJODurations fills in the exact start, end and recording times for one
 * program.
 */
package com.zentano.rdvr.parsers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.zentano.rdvr.database.DBAdapter;
import com.zentano.rdvr.mobile.R;
import com.zentano.rdvr.pojos.ProgramDetailsPOJO;
import com.zentano.rdvr.utilities.FileUtils;
import com.zentano.rdvr.utilities.GeneralTime;
import com.zentano.rdvr.utilities.GetResponseForDatabase;
import com.zentano.rdvr.utilities.LoginStatusUtility;
import com.zentano.rdvr.utilities.StringTOCalender;
import com.zentano.rdvr.utilities.Webservices;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.zip.GZIPInputStream;

public class TvListSelectTimeUtilityParser {

	private Context context = null;
	private String onDown,scTag;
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

	/**
	 * populatetvlist only ever appends to this list.
	 */
	private ArrayList<ProgramDetailsPOJO> tvlist_selectTimeProgramList = new ArrayList<ProgramDetailsPOJO>();

	public ArrayList<ProgramDetailsPOJO> getTvlist_selectTimeProgramList() {
		return tvlist_selectTimeProgramList;
	}

	public void setTvlist_selectTimeProgramList(
			ArrayList<ProgramDetailsPOJO> tvlist_selectTimeProgramList) {
		this.tvlist_selectTimeProgramList = tvlist_selectTimeProgramList;
	}

	/**
	 * Holds the user-facing reason downloadDBFile returned null.
	 */
	private String message;

	public String getMessage() {
		return message;
	}


	public void setMessage(String message) {
		this.message = message;
	}

	private int code;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	/**
	 * Decompressed response stream that downloadDBFile copies to disk and then closes.
	 */
	private GZIPInputStream is = null;
	FileUtils fileUtils = new FileUtils();
	private String url;
	LoginStatusUtility loginStatusUtil;


	public TvListSelectTimeUtilityParser(Context context) {
		this.context = context;
	}


	/**
	 * Mutates pDP from the guide row matching its event id. Callers see timeInGMT unchanged
	 * afterwards, because the one-day rollback below is undone before returning.
	 */
	public void populateProgramDetailsPOJODurations(Calendar timeInGMT ,ProgramDetailsPOJO pDP){

		String YYYY =  "" + timeInGMT.get(Calendar.YEAR);
		String MM = StringTOCalender.pad((timeInGMT.get(Calendar.MONTH)+1));
		String DD =  StringTOCalender.pad(timeInGMT.get(Calendar.DAY_OF_MONTH));

		File file;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// A database on external storage takes priority. Otherwise the cache-directory path is
		// used whether or not that file exists.
		if(fileUtils.isFileInDir(Environment.getExternalStorageDirectory()+"/Database/", YYYY+MM+DD+".sqlite"))
			file = new File(Environment.getExternalStorageDirectory()+"/Database/"+ YYYY+MM+DD+".sqlite");
		else
			file = new File(context.getCacheDir()+"/Database/"+ YYYY+MM+DD+".sqlite");

		SQLiteDatabase myDB = null;
		Cursor programCursor;
		if(file!=null)
		{

			myDB = SQLiteDatabase.openOrCreateDatabase(file, null);

			// The datetime modifier shifts START_TIME by the duration in minutes. For example, a
			// start of 20:00 with a duration of 90 gives 21:30 as the second column.
			String query = "select  START_TIME,datetime(START_TIME , duration || 'minutes') from guide where EVENT_ID=?";
			programCursor = myDB.rawQuery(query, new String[] { pDP.getEventId() });

			// Programs in the early-morning hours that are missing from this day's guide
			// are looked up in the previous day's database.
			if (programCursor.getCount() <= 0 && timeInGMT.get(Calendar.HOUR_OF_DAY) < 5){
				// Calendar is lenient, so on the first of a month day 0 rolls back to the last day
				// of the previous month. The previous-day file name below is built from the rolled
				// value.
				timeInGMT.set(Calendar.DAY_OF_MONTH,timeInGMT.get(Calendar.DAY_OF_MONTH)-1);
				programCursor.close();
				myDB.close();

				String previousDay = timeInGMT.get(Calendar.YEAR) + StringTOCalender.pad(timeInGMT.get(Calendar.MONTH)+1) + StringTOCalender.pad(timeInGMT.get(Calendar.DAY_OF_MONTH)) + ".sqlite";
				if(fileUtils.isFileInDir(Environment.getExternalStorageDirectory()+"/Database/", previousDay))
					file = new File(Environment.getExternalStorageDirectory()+"/Database/" + previousDay);
				else
					file = new File(context.getCacheDir()+"/Database/" + previousDay);
				if(file!=null)
				{
					myDB = SQLiteDatabase.openOrCreateDatabase(file, null);
				}
				query = "select  START_TIME,datetime(START_TIME , duration || 'minutes') from guide where EVENT_ID=?";
				programCursor = myDB.rawQuery(query, new String[] { pDP.getEventId() });

				// Restores the original day so that the recording window below and the caller's
				// Calendar are not left one day back.
				timeInGMT.set(Calendar.DAY_OF_MONTH,timeInGMT.get(Calendar.DAY_OF_MONTH)+1);

			}

			programCursor.moveToFirst();
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date;
			Calendar startDate, endDate;
			// An event missing from the guide leaves the program's times as they were.
			if (programCursor.getCount() > 0) try {
				startDate = Calendar.getInstance();
				date = sdf.parse(programCursor.getString(0));
				startDate.setTime(date);
				pDP.setStart_time(startDate);
				endDate = Calendar.getInstance();
				date = sdf.parse(programCursor.getString(1));
				endDate.setTime(date);
				pDP.setEnd_time(endDate);
				// The display date, start time and duration strings are all derived from the
				// Calendars just set, so they must come after both times are parsed.
				pDP.setOs_date(GeneralTime.updateDateDisplay(pDP.getStart_time()));
				pDP.setOs_startTime(GeneralTime.updateDisplay(pDP.getStart_time()));
				pDP.setOs_duration(StringTOCalender.calculateDuration(pDP.getStart_time(), pDP.getEnd_time()));

			} catch (ParseException e) {
				e.printStackTrace();
			}

			myDB.close();

			// Attr_recording is the string "true", as set by populatetvlist, not a boolean.
			// Recording times are looked up only for programs flagged that way.
			if(pDP.getAttr_recording().equals("true")){ //get rec_st_time and rec_end_time

				Calendar time30minLater = (Calendar) timeInGMT.clone();
				// Lenient Calendar carries the overflow, so 20:45 becomes 21:15, crossing to the
				// next day after 23:30.
				time30minLater.set(Calendar.MINUTE,time30minLater.get(Calendar.MINUTE) + 30);

				String YYYY1 =  "" + time30minLater.get(Calendar.YEAR);
				String MM1 = StringTOCalender.pad(time30minLater.get(Calendar.MONTH)+1);
				String DD1 =  StringTOCalender.pad(time30minLater.get(Calendar.DAY_OF_MONTH));
				String HH1 =  StringTOCalender.pad(time30minLater.get(Calendar.HOUR_OF_DAY));
				String MN1 =  StringTOCalender.pad(time30minLater.get(Calendar.MINUTE));

				String HH =  StringTOCalender.pad(timeInGMT.get(Calendar.HOUR_OF_DAY));
				String MN =  StringTOCalender.pad(timeInGMT.get(Calendar.MINUTE));

				DBAdapter dba = new DBAdapter(context);
				dba.openDataBase();
				programCursor.close();
				// The window bounds use the date strings computed before any rollback, in the same
				// "yyyy-MM-dd HH:mm:00.0" text form as the guide query. Columns 3 and 4 of the
				// result are read as the recording start and end.
				programCursor = dba.getRecordingDetails(pDP,YYYY+"-"+MM+"-"+DD+" "+HH+":"+MN+":00.0",YYYY1+"-"+MM1+"-"+DD1+" "+HH1+":"+MN1+":00.0");

				programCursor.moveToFirst();
				Calendar rec_startDate, rec_endDate;
				try {
					rec_startDate = Calendar.getInstance();
					date = sdf.parse(programCursor.getString(3));
					rec_startDate.setTime(date);
					pDP.setRecst_recStartTime(rec_startDate);

					rec_endDate = Calendar.getInstance();
					date = sdf.parse(programCursor.getString(4));
					rec_endDate.setTime(date);
					pDP.setRecet_recEndTime(rec_endDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				dba.closeDataBase();
			}

			programCursor.close();
		}
	}



	/**
	 * Reads file, normally the one returned by downloadDBFile for the same timeInGMT.
	 */
	public void populatetvlist(File file,Calendar timeInGMT){

		Calendar time30minLater = (Calendar) timeInGMT.clone();
		time30minLater.set(Calendar.MINUTE,time30minLater.get(Calendar.MINUTE) + 30);

		String YYYY1 =  "" + time30minLater.get(Calendar.YEAR);
		String MM1 = StringTOCalender.pad(time30minLater.get(Calendar.MONTH)+1);
		String DD1 =  StringTOCalender.pad(time30minLater.get(Calendar.DAY_OF_MONTH));
		String HH1 =  StringTOCalender.pad(time30minLater.get(Calendar.HOUR_OF_DAY));
		String MN1 =  StringTOCalender.pad(time30minLater.get(Calendar.MINUTE));

		String YYYY =  "" + timeInGMT.get(Calendar.YEAR);
		String MM = StringTOCalender.pad((timeInGMT.get(Calendar.MONTH)+1));
		String DD =  StringTOCalender.pad(timeInGMT.get(Calendar.DAY_OF_MONTH));
		String HH =  StringTOCalender.pad(timeInGMT.get(Calendar.HOUR_OF_DAY));
		String MN =  StringTOCalender.pad(timeInGMT.get(Calendar.MINUTE));

		SQLiteDatabase myDB = null;
		Cursor tvListCursor;
		if(file!=null)
		{
			myDB = SQLiteDatabase.openOrCreateDatabase(file, null);
			// Selects programs whose computed end is after the window start and whose start is
			// before the window end, then joins them to channel_lineup and orders them by channel.
			// With a window of 20:00 to 20:30, a 19:30 to 20:30 show is included, but one starting
			// at 20:30 is not.
			String query = "SELECT CHANNEL_POS, CALLSIGN, TRIB_ID, G.TITLE, G.EPISODE_TITLE, G.DURATION, G.GENRES, G.EVENT_ID, G.START_TIME, G.TV_RATING, G.MPAA_RATING, G.end_time_stamp" +
					"  from  " +
					"  (  " +
					"SELECT  datetime(START_TIME , duration || 'minutes') as end_time_stamp,TMS_PRGSVC, START_TIME, *" +
					"from GUIDE " +
					"where (end_time_stamp  >(" +
					"'"+YYYY+"-"+MM+"-"+DD+" "+HH+":"+MN+":00.0'))" +
					" and   (START_TIME  < (" +
					"'"+YYYY1+"-"+MM1+"-"+DD1+" "+HH1+":"+MN1+":00.0'))   " +
					" ) as G, channel_lineup where channel_lineup.TRIB_ID=G.TMS_PRGSVC ORDER BY CHANNEL_POS ASC";

			tvListCursor = myDB.rawQuery(query, null);

			tvListCursor.moveToFirst();
			DBAdapter dba = new DBAdapter(context);
			dba.openDataBase();

			LoginStatusUtility loginStatusUtil = new LoginStatusUtility();
			loginStatusUtil.setContext(context);
			// The favourites and recordings are for the current user over the same half-hour
			// window. The cursor's first column is treated as a channel position.
			Cursor favoriteAndRecordCursor = dba.getFavoriteSearchResultsAndRecord(loginStatusUtil.getUserName(),YYYY+"-"+MM+"-"+DD+" "+HH+":"+MN+":00.0",YYYY1+"-"+MM1+"-"+DD1+" "+HH1+":"+MN1+":00.0");

			favoriteAndRecordCursor.moveToFirst();
			// This is a merge walk over two ordered cursors. The favourites cursor only moves
			// forward, so it must also be in ascending channel order, or later matches are
			// skipped.
			for(int i=0;i<tvListCursor.getCount();i++){
				int channel_num_of_current_program = tvListCursor.getInt(tvListCursor.getColumnIndex("CHANNEL_POS"));

				// Skips favourite rows for lower channels. Several programs on one channel reuse
				// the same favourite row, because the cursor stops on equal channels.
				while (!favoriteAndRecordCursor.isAfterLast() && channel_num_of_current_program >favoriteAndRecordCursor.getInt(0)){
					favoriteAndRecordCursor.moveToNext();
				}
				ProgramDetailsPOJO pDP = new ProgramDetailsPOJO();
				// A non-null column 1 on the matching channel row means the channel is a
				// favourite. A non-null column 2 means a recording.
				if (!favoriteAndRecordCursor.isAfterLast() && favoriteAndRecordCursor.getInt(0)==channel_num_of_current_program && favoriteAndRecordCursor.getString(1)!=null)
					pDP.setChannelFav(true);


				if (!favoriteAndRecordCursor.isAfterLast() && favoriteAndRecordCursor.getInt(0)==channel_num_of_current_program && favoriteAndRecordCursor.getString(2)!=null)
					pDP.setAttr_recording("true");

				pDP.setCs_channelName(tvListCursor.getString(1));
				pDP.setVc_channelNumber(tvListCursor.getString(0));
				pDP.setT_title(tvListCursor.getString(3));
	
				pDP.setRa_rating(tvListCursor.getString(9));
				// Combines both ratings when present, so "A" and "B" become "A,B". Otherwise
				// whichever one is non-null is kept.
				if(tvListCursor.getString(10)!=null && pDP.getRa_rating()!=null)
				{
					pDP.setRa_rating(pDP.getRa_rating()+","+tvListCursor.getString(10));
				}else if(tvListCursor.getString(10)!=null)
					pDP.setRa_rating(tvListCursor.getString(10));

				pDP.setEpt_shortDescription(tvListCursor.getString(4));
				pDP.setEventId(tvListCursor.getString(7));

				pDP.setSTID(tvListCursor.getString(2));
				String genres = tvListCursor.getString(6);
				// A null genres value leaves the new-show flag at its default.
				if(genres!=null)
					pDP.setNewShow(genres.contains("17"));
				tvlist_selectTimeProgramList.add(pDP);
				tvListCursor.moveToNext();
			}
			tvListCursor.close();
			favoriteAndRecordCursor.close();
			myDB.close();
			dba.closeDataBase();

		}

	}



	/**
	 * Returns null on failure, with getMessage explaining why. Otherwise it returns the local
	 * .sqlite file for the day of timeInGMT.
	 */
	public File downloadDBFile(Calendar timeInGMT)
	{

		String YYYY =  "" + timeInGMT.get(Calendar.YEAR);
		String MM = StringTOCalender.pad((timeInGMT.get(Calendar.MONTH)+1));
		String DD =  StringTOCalender.pad(timeInGMT.get(Calendar.DAY_OF_MONTH));
		loginStatusUtil = new LoginStatusUtility();
		loginStatusUtil.setContext(context);
		// The server path is the configured base URL, then the hub id, then the date as yyyyMMdd,
		// e.g. base/hub/20240301.sqlite.gz.
		url = context.getResources().getString(
				R.string.tvListing_db_url)
				+ "/"
				+ loginStatusUtil.getHubId()
				+ "/"
				+ YYYY
				+ MM
				+ DD
				+ ".sqlite.gz";
		File file = null;

		// Unlike populateProgramDetailsPOJODurations, the cache path is used only if that file
		// actually exists. If neither copy exists, a download is triggered.
		if(fileUtils.isFileInDir(Environment.getExternalStorageDirectory()+"/Database/", YYYY+MM+DD+".sqlite"))
		{
			file = new File(Environment.getExternalStorageDirectory()+"/Database/"+ YYYY+MM+DD+".sqlite");
		}
		else if(fileUtils.isFileInDir(context.getCacheDir()+"/Database/", YYYY+MM+DD+".sqlite"))
		{
			file = new File(context.getCacheDir()+"/Database/"+ YYYY+MM+DD+".sqlite");
		}
		else
		{
			GetResponseForDatabase getResponse = new GetResponseForDatabase();
			is = getResponse.getResponse(url,context);
			if(is == null)
			{
				// A null message from GetResponseForDatabase is taken to mean no network. In that
				// case NO_NETWORK_FLAG is set for other screens to read. A server-supplied message
				// clears the flag.
				if(getResponse.getMessage() == null)
				{
					setMessage("No network connection is available");
					Webservices.NO_NETWORK_FLAG = true;
				}
				else
				{
					setMessage(getResponse.getMessage());
					Webservices.NO_NETWORK_FLAG = false;
				}
				file = null;
			}
			else
			{
				try
				{
					File   outputDir;
					// Downloads go to external storage only while it is mounted. The lookup above
					// checks both places, so either location is found later.
					if(isSDCardPresent())
						outputDir = new File(Environment.getExternalStorageDirectory() + "/Database");
					else
						outputDir = new File(context.getCacheDir() + "/Database");
					outputDir.mkdirs();
					file = new File(outputDir,YYYY+MM+DD+".sqlite");
					try
					{
						file.createNewFile();
					}
					catch (IOException ioe)
					{
						ioe.printStackTrace();
					}
					BufferedOutputStream output = null;
					try {
						final int IO_BUFFER_SIZE = 4 * 1024;
						output =
								new BufferedOutputStream(
										new FileOutputStream(file),
										IO_BUFFER_SIZE);
					} catch (FileNotFoundException fnfe) {
						fnfe.printStackTrace();
					}

					int read;
					byte[] buffer = new byte[4096];
					try {
						// The stream decompresses as it is read, so the file written holds the
						// uncompressed SQLite database.
						while ((read = is.read(buffer))
								!= -1) {
							output.write(buffer, 0, read);
						}
					} catch (Exception ioe) {
						// A partial or unwritten file is not kept as the cached listing.
						ioe.printStackTrace();
						// Deleting the file here means a later call retries the download instead
						// of finding a truncated database.
						file.delete();
						file = null;
						setMessage("Unable to access the network or the server at this time. Please try again.");
					}

					try {
						is.close();
						output.close();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();

				}

			}

		}

		return file;

	}

	/**
	 * Only the MEDIA_MOUNTED state counts. Read-only or other states send downloads to the cache
	 * directory.
	 */
	private boolean isSDCardPresent() {
		return (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED));
	}



}
