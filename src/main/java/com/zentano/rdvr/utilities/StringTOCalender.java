package com.zentano.rdvr.utilities;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 
 * Deals with way of setting date and time. 
 */
public class StringTOCalender {

	/**
	 * 
	 * @param dateTime : String to be converted to the Calendar Object.
	 * @return
	 */
	public static Calendar getCalender(String dateTime) {
		// dateTime must start with 14 digits in yyyyMMddHHmmss form. Shorter input throws
		// StringIndexOutOfBoundsException, and non-digits throw NumberFormatException. The month
		// is stored 0-based, so "05" becomes 4, and the default time zone is used.
		Calendar temp = Calendar.getInstance();
		temp.set(Integer.parseInt(dateTime.substring(0, 4)), Integer.parseInt(dateTime.substring(4, 6)) - 1, Integer
				.parseInt(dateTime.substring(6, 8)), Integer.parseInt(dateTime.substring(8, 10)), Integer
				.parseInt(dateTime.substring(10, 12)), Integer.parseInt(dateTime.substring(12, 14)));

		temp.set(Calendar.MILLISECOND, 0);

		return temp;
	}
	
	 
	
	/**
	 * 
	 * @param startTime1 : Represents the start time.
	 * @param endTime1	: Represents the end time.
	 * @return : Returns the Duration
	 */
	public static String calculateDuration(Calendar startTime1, Calendar endTime1) {
		
		
		// The clones leave the caller's calendars unchanged when seconds are cleared.
		Calendar startTime = (Calendar) startTime1.clone();
		Calendar endTime = (Calendar) endTime1.clone();
		
		String duration = "";

		// Seconds are dropped before subtracting, so 10:00:59 to 10:30:00 counts as 30 minutes.
		startTime.set(Calendar.SECOND, 0);
		startTime.set(Calendar.MILLISECOND, 0);

		endTime.set(Calendar.SECOND, 0);
		endTime.set(Calendar.MILLISECOND, 0);

		Long milliseconds = endTime.getTimeInMillis() - startTime.getTimeInMillis();
		Long hours = (milliseconds / (60 * 60 * 1000));
		Long minutes = (milliseconds % (60 * 60 * 1000)) / (60 * 1000);

		// For example, 45 minutes gives "45 min.", 60 gives "60 min.", 61 gives "1 hr. 1 min." and
		// 150 gives "2 hrs. 30 min.".
		if (hours == 1 && minutes == 0) {
			duration = "60 min.";
		} else if (hours > 1) {
			duration = hours + " hrs. ";
			if (minutes > 0) {
				duration += minutes + " min.";
			}
		} else if (hours < 1) {
			duration += minutes + " min.";
		} else if (hours == 1) {
			duration = hours + " hr. ";
			if (minutes > 0) {
				duration += minutes + " min.";
			}
		}
		return duration;

	}
	
	/**
	 * 
	 * @param timeDefault : Takes time as parameter.
	 * @return			  : Converts to GMT time.
	 */
	public static Calendar changeToGMT(Calendar timeDefault){
		// The copy holds the same instant; only the field values read through get() switch to GMT.
		Calendar timeInGMT = (Calendar) timeDefault.clone();
		TimeZone gmtTime = TimeZone.getTimeZone("GMT"); //Shift calendar to GMT time zone
		timeInGMT.setTimeZone(gmtTime);
		return timeInGMT;
	}
	
	/**
	 * 
	 * @param c: Takes the number as parameter.
	 * @return 	The number padded with a leading 0 to two digits.
	 */
	public static String pad(int c) {		
	    // Values of 10 or more are returned as they are, so 7 gives "07" and 123 gives "123".
	    if (c >= 10)		    	
			return String.valueOf(c);	    	
		else		
	        return "0" + String.valueOf(c);	    
	}	
	
	/**
	 * 
	 * @param c : Takes the Calendar as parameter.
	 * @return : String representing the Calendar object date.
	 */
	public static String calenderToString(Calendar c){		
		 // This produces the 14-digit yyyyMMddHHmmss form that getCalender reads, in c's own time
		 // zone.
		 return	c.get(Calendar.YEAR) +""+		 
		 pad(c.get(Calendar.MONTH) + 1) +""+		
		 pad(c.get(Calendar.DAY_OF_MONTH)) + ""+ 		
		 pad(c.get(Calendar.HOUR_OF_DAY)) + ""+ 		
		 pad(c.get(Calendar.MINUTE)) + ""+		 	        
		 pad(c.get(Calendar.SECOND));			 		 
	}
	
	/**
	 * 
	 * @param c: Takes the Calendar object as parameter.
	 * @return : c, or five minutes from now if c is not later than that.
	 */
	public static Calendar calenderToStringForRecord(Calendar c){
		// The floor is five minutes ahead, truncated to the minute. At 10:02:40 it is 10:07:00,
		// and any c at or before that is replaced by it.
		Calendar currencalender = Calendar.getInstance();
		currencalender.add( Calendar.MINUTE, 5 );
		currencalender.set(Calendar.SECOND, 0);
		currencalender.set(Calendar.MILLISECOND, 0);
		
		if(currencalender.before(c)){
			return c;
		}else{
			return currencalender;
		}
	}
}
