/*
 * Builds the channel list for today's listings and flags each channel found in the signed-in
 * user's favorites. getChannelListings first calls downloadDBFile. That method reuses a dated
 * SQLite file already stored in external storage or the cache directory, and otherwise downloads
 * the gzipped copy and writes it out decompressed. populateChannelList then merges that file's
 * channel_lineup table with the local favorites table, walking both cursors in step by channel
 * number. The url, code, message and stream fields are shared between these steps. When the
 * download fails, code is 8080 and channel_list is left untouched.
 */
package com.zentano.rdvr.parsers;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.zentano.rdvr.database.DBAdapter;
import com.zentano.rdvr.mobile.R;
import com.zentano.rdvr.pojos.ChannelPOJO;
import com.zentano.rdvr.utilities.FileUtils;
import com.zentano.rdvr.utilities.GetResponseForDatabase;
import com.zentano.rdvr.utilities.LoginStatusUtility;
import com.zentano.rdvr.utilities.StringTOCalender;
import com.zentano.rdvr.utilities.Webservices;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.zip.GZIPInputStream;

public class EditFavoriteUtility 
{	
	private Context context;
	private String url, onDown, scTag, message;
	/**
	 * populateChannelList only ever appends to this list, so each successful getChannelListings
	 * call adds a full lineup to whatever is already here.
	 */
	private ArrayList<ChannelPOJO> channel_list = new ArrayList<ChannelPOJO>();
	private int code;
	
	/**
	 * @return the onDown
	 */
	public String getOnDown() {
		return onDown;
	}
	/**
	 * @param onDown the onDown to set
	 */
	public void setOnDown(String onDown) {
		this.onDown = onDown;
	}
	/**
	 * @return the scTag
	 */
	public String getScTag() {
		return scTag;
	}
	/**
	 * @param scTag the scTag to set
	 */
	public void setScTag(String scTag) {
		this.scTag = scTag;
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
	
	private SharedPreferences settings;
	private final String  PREFS_NAME= "try";

	public EditFavoriteUtility(Context context)
	{
		this.context = context;
	}
	
	public void getChannelListings()
	{
		url 						= (String) context.getText(R.string.tvListing_selectTimeListings_url);
		// The file date comes from Calendar.getInstance, which uses the default time zone.
		Calendar timeInGMT			= Calendar.getInstance();
		File dbFile = downloadDBFile(timeInGMT);
		// A null file means neither stored copy exists and the download produced nothing usable.
		if (null != dbFile)
			populateChannelList(dbFile);
	}

	/**
	 * @return the channel_list
	 */
	public ArrayList<ChannelPOJO> getChannel_list() {
		return channel_list;
	}

	/**
	 * @param channel_list the channel_list to set
	 */
	public void setChannel_list(ArrayList<ChannelPOJO> channel_list) {
		this.channel_list = channel_list;
	}

	private void populateChannelList(File dbFile) 
	{
		SQLiteDatabase myDB		= null;
		myDB 					= SQLiteDatabase.openOrCreateDatabase(dbFile, (null));
		// Rows are sorted by CHANNEL_POS so this cursor can be walked in step with the favorites
		// cursor.
		Cursor lineupCursor 		= myDB.query("channel_lineup", new String[] {"CHANNEL_POS", "CALLSIGN"}, null, null,
											null, null, "CHANNEL_POS ASC");
		//get the favorites from the database and match them against the channel lineup by channel position
		DBAdapter db = new DBAdapter(context);
		db.openDataBase();
		LoginStatusUtility loginStatusUtil = new LoginStatusUtility();
		loginStatusUtil.setContext(context);
		// The merge below expects these rows in ascending channel_num order, because the favorites
		// cursor only ever moves forward.
		Cursor favoriteCursor = db.getFavoriteSearchResults(loginStatusUtil.getUserName());
		lineupCursor.moveToFirst();
		favoriteCursor.moveToFirst();
		for (int i = 0; i < lineupCursor.getCount(); i++)
		{
			int channel_num_of_current_program = lineupCursor.getInt(lineupCursor.getColumnIndex("CHANNEL_POS"));
			// Skips favorites whose channel number is below the current lineup entry. Example:
			// with favorites 5 and 9 and lineup 3, 5, 7, 9, nothing moves at 3 and 5 matches. At 7
			// the cursor skips 5 and stops on 9 without a match, and 9 then matches.
			while (	( !favoriteCursor.isAfterLast() ) && (channel_num_of_current_program > (favoriteCursor.getInt(favoriteCursor.getColumnIndex("channel_num")))))
			{
				favoriteCursor.moveToNext();
			}

			ChannelPOJO channelPOJO_temp = new ChannelPOJO();
			
			// The isAfterLast check comes first because reading a column past the last row throws.
			if ((! favoriteCursor.isAfterLast()) &&
				(favoriteCursor.getInt(favoriteCursor.getColumnIndex("channel_num")) == channel_num_of_current_program))
			{
				channelPOJO_temp.setIsFav(true);		
			}
				// Call sign and position are set for every lineup row, favorite or not, so the
				// list mirrors the whole lineup.
				channelPOJO_temp.setCallsign(lineupCursor.getString(lineupCursor.getColumnIndex("CALLSIGN")));
				channelPOJO_temp.setChannel_pos(channel_num_of_current_program);
				channel_list.add(channelPOJO_temp);
				lineupCursor.moveToNext();
		}
		lineupCursor.close();		
		favoriteCursor.close();
		myDB.close();
		db.closeDataBase();
	}
	
	//returns the cached listings database for the given date, downloading it when it is not cached yet
	private File downloadDBFile(Calendar timeInGMT)
	{
		String yearInYYYY 	= timeInGMT.get(Calendar.YEAR)+"";
		// MONTH is zero-based, so 1 is added before padding. For example, Calendar.MONTH 2 becomes
		// 3, then goes through pad.
		String monthInMM	= StringTOCalender.pad(timeInGMT.get(Calendar.MONTH)+1);
		String dateInDD 	= StringTOCalender.pad(timeInGMT.get(Calendar.DAY_OF_MONTH));
		
		LoginStatusUtility loginStatusUtil = new LoginStatusUtility();
		loginStatusUtil.setContext(context);
		// The remote path is keyed by hub ID and date. The local file name keeps only the date and
		// drops the .gz suffix.
		url = context.getResources().getString(R.string.tvListing_db_url) + "/" + loginStatusUtil.getHubId() + "/" +
				yearInYYYY + monthInMM + dateInDD +".sqlite.gz";
		File dbFile = null;
		
		// External storage is checked before the cache directory, and a copy found in either place
		// is reused without any request.
		if (fileUtils.isFileInDir(Environment.getExternalStorageDirectory()+"/Database/",yearInYYYY + monthInMM + dateInDD +".sqlite"))
		{
			dbFile = new File(Environment.getExternalStorageDirectory()+"/Database/"+yearInYYYY + monthInMM + dateInDD +".sqlite");
		}
		else if (fileUtils.isFileInDir(context.getCacheDir()+"/Database/",yearInYYYY + monthInMM + dateInDD +".sqlite"))
		{
			dbFile = new File(context.getCacheDir()+"/Database/"+yearInYYYY + monthInMM + dateInDD +".sqlite");
		}
		else
		{
			GetResponseForDatabase getResponse = new GetResponseForDatabase();
			is = getResponse.getResponse(url, context);
			
			//when no response, set message
			if (is == null)
			{
				// Code 8080 is the same failure code the other parsers use. dbFile stays null
				// here, so the caller skips the merge.
				setCode(8080);
	
				if (getResponse.getMessage() == null)
				{
					Webservices.NO_NETWORK_FLAG = true;
					setMessage("No network connection is available");
				}
				else
				{
					Webservices.NO_NETWORK_FLAG = false;
					setMessage(getResponse.getMessage());
				}
			}
			else try 
			{
				int    IO_BUFFER_SIZE  	= 4096;
				File dir;

				
				// A new file goes to external storage only when it is mounted and otherwise to the
				// app cache, which are the same two places searched above.
				if (isSDCardPresent())
				{
					dir = new File(Environment.getExternalStorageDirectory()+"/Database");
				}
				else
				{
					dir = new File(context.getCacheDir()+"/Database");
				}
				dir.mkdirs();
				dbFile = new File(dir, yearInYYYY + monthInMM + dateInDD +".sqlite");
				
				try {
					dbFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				BufferedOutputStream output	= null;
				
				try {
					output = new BufferedOutputStream(new FileOutputStream(dbFile), IO_BUFFER_SIZE);
					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				
				byte[] b	= new byte[IO_BUFFER_SIZE];
				
				int read;
				try {
					// Copies the decompressed bytes in 4096-byte chunks until read returns -1.
					while ((read = is.read(b)) != -1)
					{
						output.write(b, 0, read);
					}
				} catch (Exception e) 
				{
					//a partial or unwritten file is not kept as the cached listing
					e.printStackTrace();
					dbFile.delete();
					dbFile = null;
				}
				
				try 
				{
					// Both streams are closed whether or not the copy succeeded.
					is.close();
					output.close();
					
				} catch (IOException e) 
				{
					e.printStackTrace();
				}
				
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return dbFile;
	}
	
	private boolean isSDCardPresent()
	{
	    String          ext_storage_state = Environment.getExternalStorageState();
	    
	    // Only the mounted state counts. Any other state, read-only included, sends the file to
	    // the cache directory.
	    if (ext_storage_state.equals(Environment.MEDIA_MOUNTED)) 
	    {
	      return true;
	    }
	    return false;
	}
	

	
	/**
	 * Provides the isFileInDir lookups that decide whether a stored copy can be reused.
	 */
	FileUtils fileUtils = new FileUtils();
	private GZIPInputStream 	is 					= null;
}
