package com.zentano.rdvr.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * <b>CopyOfCustom Class</b>
 * 
 * This is the class for having custom date and time selection
 * We make use of default date picker and time picker components of native android SDK for doing the same
 * 
 */
public class CopyOfCustom extends Activity
{
	/**
	 * show_time is the earliest allowed slot, fixed when the activity is constructed. send_time
	 * collects the user's date and time.
	 */
	Calendar	show_time;
	Calendar	send_time;
	private final int INVALID_SELECTED_TIME = 0;
	private final int DATE_DIALOG_ID = 1;
	private final int TIME_DIALOG_ID = 2;

	/**
	 * These record that a date or time was actually set, so the dismiss listeners can tell a
	 * selection from a back-out. The set listeners run before the dialog is dismissed.
	 */
	private Boolean dateSet = false;
	private Boolean timeSet = false;
	
	public CopyOfCustom()                           //Constructor
	{
		show_time = ConvertToSlot(Calendar.getInstance());
		send_time = Calendar.getInstance();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		showDialog(DATE_DIALOG_ID);
	}

	/**
	 * Mutates and returns the same instance, for example 14:47:12.345 becomes 14:30:00.000 and
	 * 14:05 becomes 14:00.
	 */
	private Calendar ConvertToSlot(Calendar c)           //Rounding down the time to the previous multiple of 30 minutes
	{
		if(c.get(Calendar.MINUTE) < 30)
			c.set(Calendar.MINUTE, 0);
		else
			c.set(Calendar.MINUTE, 30);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
			// Shown for an out-of-range pick. OK cancels the whole activity instead of reopening
			// the pickers.
			case INVALID_SELECTED_TIME:
		    dialog = new AlertDialog.Builder(CopyOfCustom.this)
			.setMessage("Selected date should be within the next 12 days.")
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					Intent mIntent = new Intent();
					setResult(RESULT_CANCELED, mIntent);
					finish();
				}
			})
				.create();
			    break;
			    
			case DATE_DIALOG_ID:
				DatePickerDialog dp = new DatePickerDialog(this, mDateSetListener, show_time.get(Calendar.YEAR), 
															show_time.get(Calendar.MONTH), show_time.get(Calendar.DATE));
				// Dismiss fires after both a set and a cancel. dateSet still false means no date was
				// chosen, so the activity ends with RESULT_CANCELED.
				dp.setOnDismissListener(new DatePickerDialog.OnDismissListener()        //Used to detect if the dialog has been cancelled or user has selected a date
				{
					public void onDismiss(DialogInterface dialog) 
					{
						if(dateSet==false)
						{
							Intent mIntent = new Intent();
							setResult(RESULT_CANCELED, mIntent);
							finish();
						}
					}
				});
				dp.setOnCancelListener(new DatePickerDialog.OnCancelListener() 
				{
					public void onCancel(DialogInterface dialog) 
					{
						Intent mIntent = new Intent();
						setResult(RESULT_CANCELED, mIntent);
						finish();
					}
				});
				dialog = dp;
				break;
			case TIME_DIALOG_ID:
				TimePickerDialog tp = new TimePickerDialog(this, mTimeSetListener, show_time.get(Calendar.HOUR_OF_DAY),
															show_time.get(Calendar.MINUTE), false);
				tp.setOnDismissListener(new TimePickerDialog.OnDismissListener() 
				{
					public void onDismiss(DialogInterface dialog) 		//Used to detect if the dialog has been cancelled or user has selected a time
					{
						if(timeSet==false)
						{
							Intent mIntent = new Intent();
							setResult(RESULT_CANCELED, mIntent);
							finish();
						}
					}
				});
				dialog = tp;
				break;
		}
		return dialog;
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener()   //Date Change listener
	{
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
		{
			// Only year, month and day change here. Hour and minute keep their construction-time
			// values until onTimeSet overwrites them.
			send_time.set(year, monthOfYear, dayOfMonth);
			dateSet = true;
			showDialog(TIME_DIALOG_ID);

		}
	};

	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener()      //Time Change Listener
	{
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
		{
			send_time.set(Calendar.HOUR_OF_DAY, hourOfDay);
			send_time.set(Calendar.MINUTE, minute);
			// Snaps the pick to :00 or :30 so it compares against show_time, which is also a slot,
			// for example 10:44 becomes 10:30.
			send_time = ConvertToSlot(send_time);
			timeSet = true;
			// Picking the current half hour passes, because show_time was rounded down.
			if (send_time.before(show_time))
			{
				showDialog(INVALID_SELECTED_TIME);
			}
			else
			{
				Calendar lastCalendar = Calendar.getInstance();
				// The upper bound is 23:30 on the 11th day after show_time's day. With show_time
				// on the 3rd, that is the 14th. Lenient Calendar rolls days past month end into
				// the next month.
				lastCalendar.set(Calendar.DATE, show_time.get(Calendar.DATE)+11);
				lastCalendar.set(Calendar.HOUR_OF_DAY, 23);
				lastCalendar.set(Calendar.MINUTE, 30);
				if(send_time.after(lastCalendar))
				{
					showDialog(INVALID_SELECTED_TIME);
				}
				else
				{
					// Month is zero-based, and the key "Year" is capitalised. Receivers must read
					// exactly these keys.
					Bundle bundle = new Bundle();
					bundle.putInt("day", send_time.get(Calendar.DAY_OF_MONTH));
					bundle.putInt("month", send_time.get(Calendar.MONTH));
					bundle.putInt("Year", send_time.get(Calendar.YEAR));
					bundle.putInt("hour", send_time.get(Calendar.HOUR_OF_DAY));
					bundle.putInt("minute", send_time.get(Calendar.MINUTE));
					Intent mIntent = new Intent();
					mIntent.putExtras(bundle);
					setResult(RESULT_OK, mIntent);
					finish();
				}
			}
		}
	};
}
