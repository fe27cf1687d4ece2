/*
 * Holds the table names and the SQL text that creates and drops the three tables. The static
 * initializer builds each CREATE statement once. The helper in DBAdapter fetches them by table
 * name in onCreate and drops them in onUpgrade.
 */
package com.zentano.rdvr.database;

public final class DataBase
{
	public static final String CURRENT_USER_LOGIN_DETAILS_TABLE_NAME = "CurrUserDetails";
	public static final String PROGRAM_DETAILS_TABLE_NAME="ProgramTimes";
	public static final String Favorite_TABLE_NAME="Favorite";
	
	/**
	 * Each builder is filled only in the static block below; toString returns a new String each
	 * time it is called.
	 */
	public static final class DDL
	{
		private static final String DROP_TABLE = "DROP TABLE IF EXISTS ";
		
		private static final StringBuilder CURRENT_USER_DETAILS = new StringBuilder(256);
		private static final StringBuilder PROGRAM_DETAILS= new StringBuilder(256);
		private static final StringBuilder Favorite= new StringBuilder(256);

		static
		{
			CURRENT_USER_DETAILS.append("CREATE  TABLE ");
			CURRENT_USER_DETAILS.append(CURRENT_USER_LOGIN_DETAILS_TABLE_NAME);
			CURRENT_USER_DETAILS.append(" (user_name VARCHAR(32) NOT NULL,");
			CURRENT_USER_DETAILS.append(" serialno VARCHAR(50) NOT NULL,");
			CURRENT_USER_DETAILS.append("alias VARCHAR(50) NOT NULL,");
			CURRENT_USER_DETAILS.append("box_type VARCHAR(50),");
			CURRENT_USER_DETAILS.append("isDefault VARCHAR(32));");
			
			PROGRAM_DETAILS.append("CREATE TABLE ");
			PROGRAM_DETAILS.append(PROGRAM_DETAILS_TABLE_NAME);
			PROGRAM_DETAILS.append(" (channel_num integer NOT NULL,");
			PROGRAM_DETAILS.append(" user_name VARCHAR(256) NOT NULL,");
			PROGRAM_DETAILS.append(" show_name VARCHAR(256) NOT NULL,");
			PROGRAM_DETAILS.append(" start_time Date NOT NULL,");
			PROGRAM_DETAILS.append("end_time Date NOT NULL);");
			
			Favorite.append("CREATE TABLE ");
			Favorite.append(Favorite_TABLE_NAME);
			Favorite.append(" (channel_num integer NOT NULL,");
			// The composite key allows a channel to be favorited once per user.
			Favorite.append(" user_name VARCHAR(256) NOT NULL,CONSTRAINT pk_fav PRIMARY KEY (channel_num,user_name) );");
			
		}

		/**
		 * IF EXISTS lets onUpgrade run even when a table was never created.
		 */
		public static String dropTableQuery(String tableName)
		{
			return new StringBuilder(DROP_TABLE).append(tableName).toString();
		}

		/**
		 * Matches names ignoring case and returns an empty string for unknown names, so execSQL
		 * receives no statement in that case.
		 */
		public static final String getTableCreationQuery(String tableName)
		{
			return   ( tableName.equalsIgnoreCase(CURRENT_USER_LOGIN_DETAILS_TABLE_NAME) ? CURRENT_USER_DETAILS.toString() :
				(tableName.equalsIgnoreCase(PROGRAM_DETAILS_TABLE_NAME) ? PROGRAM_DETAILS.toString() :
					tableName.equalsIgnoreCase(Favorite_TABLE_NAME)? Favorite.toString():
						""));
			
		}
	}
}
