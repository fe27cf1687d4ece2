/*
 * Lets the user step a date and time forward or back in half-hour slots and returns the choice to
 * the caller as int extras. show_time is the selected slot and NowCalendar the current slot. Every
 * button press moves show_time, redraws the date and time labels, and calls setPrevClick, which
 * enables each arrow only while the next step stays between the current slot and 23:30 eleven days
 * later. Pressing ok finishes with RESULT_OK and the selected fields.
 */
package com.zentano.rdvr.utilities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.zentano.rdvr.mobile.R;

import java.util.Calendar;

/**
 * <b>Custom Class</b>
 * 
 * This is the class for having custom date and time selection
 * We make use of calendar class for this purpose
 * 
 */
public class Custom extends Activity
{
	private Button next_date;
	private Button prev_date;
	private Button prev_time;
	private Button next_time;
	private TextView Date;
	private TextView Time;
	private TextView ok;
	/**
	 * Both fields start at the current time rounded down to a half hour, so at 10:47 each holds
	 * 10:30:00.000 and the back-in-time arrow starts disabled.
	 */
	Calendar show_time = ConvertToSlot(Calendar.getInstance());
	Calendar NowCalendar = ConvertToSlot(Calendar.getInstance());
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom);
		
		prev_time=(Button)findViewById(R.id.prev_time);
		prev_date=(Button)findViewById(R.id.prev_date);
		next_date=(Button)findViewById(R.id.next_date);
		next_time=(Button)findViewById(R.id.next_time);
		Date=(TextView)findViewById(R.id.date);
		Time=(TextView)findViewById(R.id.time);
		ok=(Button)findViewById(R.id.ok);
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		updateDateDisplay();
		updateTimeDisplay();
		setPrevClick();
		
		prev_time.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				// Relies on Calendar's lenient normalisation: minute 0 minus 30 becomes :30 of the
				// previous hour, and at 00:00 it rolls back to 23:30 of the previous day.
				show_time.set(Calendar.MINUTE, show_time.get(Calendar.MINUTE)-30);
				updateDateDisplay();
				updateTimeDisplay();
				setPrevClick();
			}
		});
		next_time.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				show_time.set(Calendar.MINUTE, show_time.get(Calendar.MINUTE)+30);
				updateDateDisplay();
				updateTimeDisplay();
				setPrevClick();	
			}
		});
		prev_date.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				// Day 1 minus one normalises to the last day of the previous month.
				show_time.set(Calendar.DATE, show_time.get(Calendar.DATE)-1);
				updateDateDisplay();
				updateTimeDisplay();
				setPrevClick();
			}
		});
		next_date.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				show_time.set(Calendar.DATE, show_time.get(Calendar.DATE)+1);
				updateDateDisplay();
				updateTimeDisplay();
				setPrevClick();
			}
		});
		ok.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				// Month is Calendar's zero-based value and hour uses the 24-hour clock.
				Bundle bundle = new Bundle();
				bundle.putInt("day", show_time.get(Calendar.DAY_OF_MONTH));
				bundle.putInt("month", show_time.get(Calendar.MONTH));
				bundle.putInt("Year", show_time.get(Calendar.YEAR));
				bundle.putInt("hour", show_time.get(Calendar.HOUR_OF_DAY));
				bundle.putInt("minute", show_time.get(Calendar.MINUTE));
				Intent mIntent = new Intent();
				mIntent.putExtras(bundle);
				setResult(RESULT_OK, mIntent);
				finish();
			}
		});
	}
	
	/**
	 * NowCalendar is refreshed here on every press, so the limits follow the clock while the
	 * screen stays open.
	 */
	private void setPrevClick()
	{
		prev_date.setBackgroundResource(R.drawable.btn_arrow_left_on);
		next_date.setBackgroundResource(R.drawable.btn_arrow_right_on);
		NowCalendar = ConvertToSlot(Calendar.getInstance());
		Calendar prevday = (Calendar)show_time.clone();
		prevday.set(Calendar.DATE, show_time.get(Calendar.DATE)-1);
		// Back a day is allowed only if the same time one day earlier is not before the current
		// slot; at 10:30 today that gives 10:30 yesterday, so it is disabled.
		if (prevday.before(NowCalendar))
		{
			prev_date.setEnabled(false);
			prev_date.setBackgroundResource(R.drawable.btn_arrow_left_off);
		}
		else
		{
			prev_date.setEnabled(true);
			prev_date.setBackgroundResource(R.drawable.btn_arrow_left_on);
		}
		
		// Back a half hour is allowed only when show_time is strictly later than the current slot.
		if (show_time.after(NowCalendar))
		{
			prev_time.setEnabled(true);
			prev_time.setBackgroundResource(R.drawable.btn_arrow_left_on);
		}
		else if (show_time.equals(NowCalendar))
		{
			prev_time.setEnabled(false);
			prev_time.setBackgroundResource(R.drawable.btn_arrow_left_off);
		}
		else if (show_time.before(NowCalendar))
		{
			prev_time.setEnabled(false);
			prev_time.setBackgroundResource(R.drawable.btn_arrow_left_off);
		}
		
		// The latest selectable slot is 23:30 on the day eleven days after today; from the 3rd
		// that is the 14th at 23:30.
		Calendar lastCalendar = (Calendar)NowCalendar.clone();
		lastCalendar.set(Calendar.DATE, lastCalendar.get(Calendar.DATE)+11);
		lastCalendar.set(Calendar.HOUR_OF_DAY, 23);
		lastCalendar.set(Calendar.MINUTE, 30);
		
		
		Calendar nextday = (Calendar)show_time.clone();
		nextday.set(Calendar.DATE, show_time.get(Calendar.DATE)+1);
		// Forward a day is disabled when the same time tomorrow would pass that limit, which is
		// any time on the 14th. Forward a half hour stays enabled until show_time reaches 23:30 on
		// that day.
		if (nextday.after(lastCalendar))
		{
			next_date.setEnabled(false);
			next_date.setBackgroundResource(R.drawable.btn_arrow_right_off);
		}
		else
		{
			next_date.setEnabled(true);
			next_date.setBackgroundResource(R.drawable.btn_arrow_right_on);
		}
		if (show_time.before(lastCalendar))
		{
			next_time.setEnabled(true);
			next_time.setBackgroundResource(R.drawable.btn_arrow_right_on);
		}
		else if (show_time.equals(lastCalendar))
		{
			next_time.setEnabled(false);
			next_time.setBackgroundResource(R.drawable.btn_arrow_right_off);
		}
		else if (show_time.after(lastCalendar))
		{
			next_time.setEnabled(false);
			next_time.setBackgroundResource(R.drawable.btn_arrow_right_off);
		}
	}

	private void updateDateDisplay() 
	{
		String x = null;
		// Shows Today for the current calendar day and a three-letter weekday otherwise. A
		// zero-padded month/day follows, for example Today 03/07 or Fri 03/08.
		if (show_time.get(Calendar.DATE) == NowCalendar.get(Calendar.DATE) &&
				show_time.get(Calendar.MONTH) == NowCalendar.get(Calendar.MONTH) &&
				show_time.get(Calendar.YEAR) == NowCalendar.get(Calendar.YEAR))
		{
			x= "Today ";
		}
		else 
		{
			switch (show_time.get(Calendar.DAY_OF_WEEK))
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
		}
		x= x+ pad(show_time.get(Calendar.MONTH) + 1) + "/" + pad(show_time.get(Calendar.DATE));
		Date.setText(x);
	}

	private void updateTimeDisplay()
	{
		// Calendar.HOUR is 0 at noon and midnight, which is shown as 12. So 13:30 becomes 1:30 pm
		// and 00:00 becomes 12:00 am.
		int hour =  show_time.get(Calendar.HOUR);
		if(hour == 0)
			hour = 12;
		if(show_time.get(Calendar.AM_PM) == Calendar.AM)
			Time.setText(
			new StringBuilder()
				.append(hour).append(":")
				.append(pad(show_time.get(Calendar.MINUTE))).append(" am"), BufferType.SPANNABLE);
		else
			Time.setText(
			new StringBuilder()
				.append(hour).append(":")
				.append(pad(show_time.get(Calendar.MINUTE))).append(" pm"), BufferType.SPANNABLE);
				
	}

	private static String pad(int c)
	{
		return (c >= 10) ? String.valueOf(c) : "0" + String.valueOf(c);
	}
	
	/**
	 * Minutes 0-29 become :00 and 30-59 become :30. Seconds and milliseconds are zeroed so that
	 * slot comparisons match exactly. The argument is changed in place and returned.
	 */
	private Calendar ConvertToSlot(Calendar c)    //Rounding down the time to the previous multiple of 30 minutes
	{
		if(c.get(Calendar.MINUTE) < 30)
			c.set(Calendar.MINUTE, 0);
		else
			c.set(Calendar.MINUTE, 30);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}
}
