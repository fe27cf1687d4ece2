/*
 * Formats Calendar values as short 12-hour time strings and as weekday-and-date strings for
 * display.
 */
package com.zentano.rdvr.utilities;

import java.util.Calendar;

public class GeneralTime {

	private static Calendar c;
	
	public static String updateExactDisplay(Calendar c) 
	{
		// Calendar.HOUR is 0 at noon and midnight, which is shown as 12. So 00:05 gives 12:05 am
		// and 13:05 gives 1:05 pm.
		int hour =  c.get(Calendar.HOUR);
		if(hour == 0)
			hour = 12;
		if(c.get(Calendar.AM_PM) == Calendar.AM)
			return hour+":"+pad(c.get(Calendar.MINUTE))+" am";
		else
			return hour+":"+pad(c.get(Calendar.MINUTE))+" pm";
				
	}
	
	public static String channel_num_pad(int c) 
	{
				// Returns the number as plain digits with no padding, so 7 gives 7.
				return String.valueOf(c);
	}
	
	public static String updateDisplay(Calendar c) 
	{
		int hour =  c.get(Calendar.HOUR);
		if(hour == 0)
			hour = 12;
		if(c.get(Calendar.AM_PM) == Calendar.AM)
			return hour+":"+pad(c.get(Calendar.MINUTE))+" am";
		else
			return hour+":"+pad(c.get(Calendar.MINUTE))+" pm";
				
	}
	
	private static String pad(int c)
	{
		return (c >= 10) ? String.valueOf(c) : "0" + String.valueOf(c);
	}
	

	/**
	 * Stores the argument in the shared static field before formatting. A Friday with month index
	 * 2 and day 8 gives Fri 03/08, because the month is shown one-based.
	 */
	public static String updateDateDisplay(Calendar d) 
	{
		c = d;
		String x = "";
		switch (c.get(Calendar.DAY_OF_WEEK))
		{
			case Calendar.SUNDAY:
				x = "Sun ";
				break;
			case Calendar.MONDAY:
				x = "Mon ";
				break;
			case Calendar.TUESDAY:
				x = "Tue ";
				break;
			case Calendar.WEDNESDAY:
				x = "Wed ";
				break;
			case Calendar.THURSDAY:
				x = "Thu ";
				break;
			case Calendar.FRIDAY:
				x = "Fri ";
				break;
			case Calendar.SATURDAY:
				x = "Sat ";
				break;
		}
		return x+pad(c.get(Calendar.MONTH) + 1) + "/" +	pad(c.get(Calendar.DATE));
	}
	
}
