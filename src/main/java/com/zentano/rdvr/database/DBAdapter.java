/*
 * Wraps one SQLite database holding three tables (user boxes, recorded program times, and per-user
 * favorite channels) behind query, insert, update and delete methods. The nested helper creates
 * the tables from the DDL strings in DataBase, and on any version change drops and recreates them,
 * losing stored rows. Callers must call openDataBase before anything else, because db stays null
 * until then. Most public methods check the volatile isOpen flag and silently do nothing, or
 * return a default, when the database is closed. Times are stored as "yyyy-MM-dd HH:mm:ss" text,
 * so plain string comparison in SQL follows time order.
 */
package com.zentano.rdvr.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zentano.rdvr.pojos.BoxPojo;
import com.zentano.rdvr.pojos.ProgramDetailsPOJO;
import com.zentano.rdvr.utilities.StringTOCalender;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class DBAdapter {

	private final static String TAG = DBAdapter.class.getSimpleName();
	private Context mContext = null;
	private DataBaseHelper DBHelper;
	private SQLiteDatabase db;

	/**
	 * Creates all three tables in one transaction, so a failure leaves none of them half-created.
	 */
	private static class DataBaseHelper extends SQLiteOpenHelper {

		private static final String DATABASE_NAME = "optimum.db";

		private static final int DATABASE_VERSION = 2;

		DataBaseHelper(Context context, String packageName) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.beginTransaction();
			try {
				db.execSQL(DataBase.DDL.getTableCreationQuery(DataBase.CURRENT_USER_LOGIN_DETAILS_TABLE_NAME));
				db.execSQL(DataBase.DDL.getTableCreationQuery(DataBase.PROGRAM_DETAILS_TABLE_NAME));
				db.execSQL(DataBase.DDL.getTableCreationQuery(DataBase.Favorite_TABLE_NAME));
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}

		}

		/**
		 * Drops every table, then calls onCreate to rebuild the current schema, discarding all
		 * stored rows.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			db.beginTransaction();
			try {
				db.execSQL(DataBase.DDL.dropTableQuery(DataBase.CURRENT_USER_LOGIN_DETAILS_TABLE_NAME));
				db.execSQL(DataBase.DDL.dropTableQuery(DataBase.PROGRAM_DETAILS_TABLE_NAME));
				db.execSQL(DataBase.DDL.dropTableQuery(DataBase.Favorite_TABLE_NAME));
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			onCreate(db);
		}
	}

	public DBAdapter(Context ctx)
	{
		this.mContext = ctx;
		DBHelper = new DataBaseHelper(ctx, "com.zentano.rdvr");
	}

	// Quotes a value as an SQL string literal; null becomes the text 'null'
	private static String quote(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * getWritableDatabase creates or upgrades the file through the helper the first time it is
	 * opened.
	 */
	DBAdapter open() throws SQLException {
		db = DBHelper.getWritableDatabase();
		return this;
	}

	void close() {
		DBHelper.close();
	}

	/**
	 * These transaction wrappers act on db, so open must have run first.
	 */
	void beginTransaction() {
		db.beginTransaction();
	}

	void endTransaction() {
		db.endTransaction();
	}

	void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}
	/**
	 * Marks whether openDataBase has run, which the guarded methods below check before touching
	 * db.
	 */
	private volatile boolean isOpen = false;

	public void openDataBase() {
		open ();
		isOpen = true;
	}

	/**
	 * The flag makes repeated calls harmless: only the first closes the helper.
	 */
	public void closeDataBase() {
		if (isOpen) {
			this.close();
			isOpen = false;
		}
	}

	Cursor getUserCount() {
		StringBuilder SQL = new StringBuilder(128);
		SQL.append("Select ");
		SQL.append('*');
		SQL.append(" from ");
		SQL.append(DataBase.CURRENT_USER_LOGIN_DETAILS_TABLE_NAME);

		return db.rawQuery(SQL.toString(), null);
	}

	Cursor getSearchResults() {
		StringBuilder SQL = new StringBuilder(256);
		SQL.append("Select ");
		SQL.append("user_name");
		SQL.append(',');
		SQL.append("serialNo");
		SQL.append(',');
		SQL.append("alias");
		SQL.append(',');
		SQL.append("box_Type");
		SQL.append(',');
		SQL.append("isDefault");
		SQL.append(" from ");
		SQL.append(DataBase.CURRENT_USER_LOGIN_DETAILS_TABLE_NAME);

		return db.rawQuery(SQL.toString(), null);
	}
	/**
	 * Only the db.query call is returned, giving the distinct favorite channel numbers for one
	 * user in ascending order; the SQL builder result is not used.
	 */
	public Cursor getFavoriteSearchResults(String user_name) {
		String WHERE_CLAUSE=" user_name = "+quote(user_name);
		StringBuilder SQL = new StringBuilder(256);
		SQL.append("Select ");
		SQL.append(" distinct channel_num");
		SQL.append(" from ");
		SQL.append("Favorite");
		if (WHERE_CLAUSE.length() > 0) {
			SQL.append(" where ");
			SQL.append(WHERE_CLAUSE);
		}
		SQL.append(" order by channel_num asc");
		return db.query(DataBase.Favorite_TABLE_NAME, new String[]{"channel_num"}, WHERE_CLAUSE, null, null, null, "channel_num ASC");
	}

	/**
	 * Finds recordings on the same channel that overlap the window: the start is before endTime
	 * and the end is after startTime. With a 10:00–11:00 window, a 10:30–12:00 recording matches,
	 * but a 09:00–10:00 one does not, because its end equals the window start.
	 */
	public Cursor getRecordingDetails(ProgramDetailsPOJO programDetailsPOJO, String startTime, 
			String endTime){
		StringBuilder SQL = new StringBuilder(256);
		SQL.append("SELECT * FROM ProgramTimes where start_time < "+quote(endTime)+" and end_time>"+quote(startTime)+" and channel_num="+programDetailsPOJO.getVc_channelNumber());
		return db.rawQuery(SQL.toString(), null);
	}
	
	
	/**
	 * Works like a full outer join. The first half lists each favorite channel of the user with
	 * any overlapping recording (or null times). The second half adds overlapping recordings on
	 * channels that are not favorites, with a null user_name. Results are sorted by channel and
	 * then start time.
	 */
	public Cursor getFavoriteSearchResultsAndRecord(String user_name, 
			String startTime, String endTime){
		StringBuilder SQL = new StringBuilder(256);
		SQL.append("select * from (SELECT fav.channel_num,fav.user_name,recorded_program.start_time,recorded_program.end_time from ");
		SQL.append("(SELECT * FROM favorite where  user_name="+quote(user_name)+") as fav  LEFT JOIN (SELECT * FROM ProgramTimes where start_time < "+quote(endTime)+" and end_time>"+quote(startTime)+") as recorded_program ");
		SQL.append("on fav.channel_num=recorded_program.channel_num ");
		SQL.append("UNION ALL ");
		SQL.append("SELECT recorded_program.channel_num,fav.user_name,recorded_program.start_time,recorded_program.end_time from ");
		SQL.append("(SELECT * FROM ProgramTimes where start_time < "+quote(endTime)+" and end_time>"+quote(startTime)+") as recorded_program LEFT JOIN ");
		SQL.append("(SELECT * FROM favorite where  user_name="+quote(user_name)+") as fav ");
		SQL.append("on fav.channel_num=recorded_program.channel_num ");
		SQL.append("where fav.channel_num is null) order by 1,3 ");
		
		return db.rawQuery(SQL.toString(), null);
	}
	

	/**
	 * A null whereClause becomes "1", which deletes every row and still returns the number of rows
	 * removed.
	 */
	public int clearTable(final String tablename, String whereClause,
			String[] whereArgs) {

		if (whereClause == null) {
			whereArgs = null;
			whereClause = "1";
		}
		return db.delete(tablename, whereClause, whereArgs);
	}

	/**
	 * When attr_recording is "true", inserts a row and returns the new row id, or -1 if the insert
	 * fails. Otherwise it deletes rows matching the channel and exact start and end times for any
	 * user, and returns the count deleted. attr_recording must not be null.
	 */
	public int updateRecordedProgram(ProgramDetailsPOJO programDetailsPOJO, String user_name){
		int rowsAffected=0;
		if(programDetailsPOJO.getAttr_recording().equals("true")){
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");

			ContentValues values = new ContentValues();
			values.put("channel_num", programDetailsPOJO.getVc_channelNumber());
			values.put("user_name", user_name);
			values.put("show_name", programDetailsPOJO.getT_title());
			values.put("start_time", formatter.format(programDetailsPOJO.getRecst_recStartTime().getTime()));
			values.put("end_time", formatter.format(programDetailsPOJO.getRecet_recEndTime().getTime()));

			rowsAffected=(int)db.insert(DataBase.PROGRAM_DETAILS_TABLE_NAME, null, values);

		}
		else{
			String whereClause=null;
			
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			whereClause="channel_num='"+programDetailsPOJO.getVc_channelNumber()+"'";
			whereClause+=" and start_time='"+formatter.format(programDetailsPOJO.getRecst_recStartTime().getTime())+"'";
			whereClause+=" and end_time='"+formatter.format(programDetailsPOJO.getRecet_recEndTime().getTime())+"'";
			rowsAffected=db.delete(DataBase.PROGRAM_DETAILS_TABLE_NAME,whereClause, null);
		}
		return rowsAffected;
	}
	

	public Cursor executeSQL(String sql, String args[]) {

		return db.rawQuery(sql, args);
	}
	/**
	 * Both times go through StringTOCalender and are reformatted, so the stored text matches the
	 * format the overlap queries compare against.
	 */
	public void insertProgramSchedules(String channel_num,String user_name, String channel_name, 
			String start_time, String end_time){

		if (!isOpen) {
			return;
		}
		db.beginTransaction();
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");

			ContentValues values = new ContentValues();
			values.put("channel_num", channel_num);
			values.put("user_name", user_name);
			values.put("show_name", channel_name);
			values.put("start_time", formatter.format(StringTOCalender.getCalender(start_time).getTime()));
			values.put("end_time", formatter.format(StringTOCalender.getCalender(end_time).getTime()));

			db.insert(DataBase.PROGRAM_DETAILS_TABLE_NAME, null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}	


	public void insertUserDetails(String user_name, String alias, String box_type, String serialno, String isDefault){
		if (!isOpen) {
			return;
		}
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("user_name", user_name);
			values.put("alias", alias);
			values.put("box_type", box_type);
			values.put("serialno", serialno);
			values.put("isDefault", isDefault);
			db.insert(DataBase.CURRENT_USER_LOGIN_DETAILS_TABLE_NAME, null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns 1 if any user row has a non-null user_name, and 0 otherwise or when closed. An
	 * exception while reading stops the loop and keeps the count reached so far.
	 */
	public int getCount() {
		int count = 0;

		if (!isOpen) {
			return count;
		}

		Cursor cur = getUserCount();
		if(cur != null)
		{
			try
			{
				// Read data from cursor
				for (cur.moveToFirst(); !cur.isAfterLast();) {
					if(cur.getString(cur.getColumnIndex("user_name")) != null)
						count = 1;
					cur.moveToNext();
				}
			}
			catch (Exception e)
			{
			}
			finally
			{
				cur.close();
			}

		}
		return count;

	}

	/**
	 * Returns null when the database is closed, and an empty list when there are no rows. An
	 * exception while reading returns the boxes read before it.
	 */
	public ArrayList<BoxPojo> getUserSearchResults() {
		ArrayList<BoxPojo> listToReturn = new ArrayList<BoxPojo>();

		if (!isOpen) {
			return null;
		}
		Cursor cursor = getSearchResults();
		if(cursor != null)
		{
			try
			{
				// Read data from cursor
				for (cursor.moveToFirst(); !cursor.isAfterLast();) {
					BoxPojo box = new BoxPojo();
					box.setAlias(cursor.getString(cursor.getColumnIndex("alias")));
					box.setBoxType(cursor.getString(cursor.getColumnIndex("box_type")));
					box.setSerialNo(cursor.getString(cursor.getColumnIndex("serialno")));
					box.setIsDefault(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isDefault"))));
					listToReturn.add(box);
					cursor.moveToNext();
				}
			}
			catch (Exception e)
			{
			}
			finally
			{
				cursor.close();
			}
		}
		else
		{
			return null;
		}
		return listToReturn;

	}
	
	
	/**
	 * Favorite has primary key (channel_num, user_name), so inserting a pair twice makes db.insert
	 * fail and return -1 rather than throw; the transaction is still committed.
	 */
	public void insertFavorites(String user_name, int channel_id){
		if (!isOpen) {
			return;
		}
		db.beginTransaction();
		try {
			if(channel_id==0){
				Log.e("@@","@");
			}
			ContentValues values = new ContentValues();
			values.put("user_name", user_name);
			values.put("channel_num", channel_id);
			db.insert(DataBase.Favorite_TABLE_NAME, null, values);
			
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	/**
	 * Returns false when closed; otherwise it returns true when at least one Favorite row has this
	 * user and channel.
	 */
	public boolean isFavorites(String user_name, int channel_id){
		boolean isFavorite=false;
		if (isOpen) {
		db.beginTransaction();
		try {
			Cursor cursor=db.rawQuery("Select  distinct channel_num from Favorite where  user_name = "+quote(user_name)+" and channel_num="+channel_id, null);
			db.setTransactionSuccessful();
			isFavorite=cursor.getCount()>0;
			cursor.close();
		} finally {
			db.endTransaction();
		}
		}
		return isFavorite;
	}

	
	/**
	 * Clears isDefault on every box and then sets it on the matching serial, inside one
	 * transaction, so readers never see two defaults. If no serial matches, no box is left as the
	 * default.
	 */
	public void setDefaultDvr(String serialNo){
		if (isOpen) {
			db.beginTransaction();
			try {
				ContentValues values = new ContentValues();
				values.put("isDefault", "false");
				db.update(DataBase.CURRENT_USER_LOGIN_DETAILS_TABLE_NAME, values,null, null);
				Cursor cursor=db.rawQuery("select serialno from CurrUserDetails where isdefault='true'", null);

				cursor.moveToFirst();
				values = new ContentValues();
				values.put("isDefault", "true");
				db.update(DataBase.CURRENT_USER_LOGIN_DETAILS_TABLE_NAME, values, "serialno ="+quote(serialNo), null);
				
				db.setTransactionSuccessful();
				cursor.close();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Renames every box row with this serial number; an unknown serial updates nothing.
	 */
	public void ChangeDvrName(String serialNo, String alias){
		if(isOpen){
			db.beginTransaction();
			try {
				ContentValues values = new ContentValues();
				values.put("alias", alias);
				db.update(DataBase.CURRENT_USER_LOGIN_DETAILS_TABLE_NAME, values, "serialno ="+quote(serialNo), null);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}

}
