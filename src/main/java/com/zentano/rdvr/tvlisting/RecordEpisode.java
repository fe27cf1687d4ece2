/*
 * Runs a screen that schedules a recording of one program. It shows the program's start and stop
 * times, the chosen box and a save-time choice, and dialogs let the user change the stop time, box
 * and save time. onCreate reads its state from the launching intent and login data, or takes it
 * from the holder object passed across a configuration change, and re-attaches any running task.
 * Pressing record starts the inner AsyncTask: it shows a loading dialog, calls the parser on a
 * worker thread, then removes the dialog and shows a success, no-network or failure dialog. On
 * success, OK marks the program as recording in the local database, returns the recording window
 * to the caller and finishes.
 */
package com.zentano.rdvr.tvlisting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zentano.rdvr.database.DBAdapter;
import com.zentano.rdvr.home.HomeScreen;
import com.zentano.rdvr.mobile.R;
import com.zentano.rdvr.more.MoreOptions;
import com.zentano.rdvr.parsers.RecordEpisodeParser;
import com.zentano.rdvr.pojos.LoginStatusPojo;
import com.zentano.rdvr.pojos.ProgramDetailsPOJO;
import com.zentano.rdvr.utilities.GeneralTime;
import com.zentano.rdvr.utilities.LoginStatusUtility;
import com.zentano.rdvr.utilities.Webservices;

import java.util.Calendar;

public class RecordEpisode extends Activity {

	/**
	 * Ids passed to showDialog; onCreateDialog builds the matching dialog for each, and
	 * onPrepareDialog also refreshes TIME_DIALOG_ID before each showing.
	 */
	private final int DIALOG_SELECT_DVR_LIST = 1;
	private final int DIALOG_SAVE_TIME = 2;
	private final int TIME_DIALOG_ID = 0;
	private final int INVALID_SELECTED_TIME = 100;
	private final int AFTER_RECORD_SUCCESS = 10;
	private final int AFTER_RECORD_FAILURE = -1;
	private final int NO_NETWORK_ERROR_DIALOG = 3;
	private final int LOADING_DIALOG = 31;

	/**
	 * Index of the chosen box in selectDVRList, and the box value sent with the record request; it
	 * starts at 0, the first box.
	 */
	private int iDVR_seq_no;
	private TextView show_text_record_episode_dvr_name;
	private TextView show_text_record_episode_start_time;
	private TextView show_text_record_episode_stop_time;
	private TextView show_text_record_episode_save_time;
	private LinearLayout dvrSelection;
	private LinearLayout dvrStopTimeSelection;
	private LinearLayout dvrSaveLatestSelection;
	private String[] selectDVRList;
	/**
	 * Value from saveTimeArray for the chosen save-time row, sent with the request; selectedTime
	 * holds that row's index, used for the label.
	 */
	private int saveTime;
	private ProgramDetailsPOJO tVListingPOJO;
	private Button record;
	private RecordEpisodeParser recordEpisodeParser;
	private String[] items;
	/**
	 * Matched by position to the rows of the savetime string array, so row i sends
	 * saveTimeArray[i].
	 */
	private int[] saveTimeArray = { 0, 1, 2, 7, 14 };
	private LoginStatusUtility loginStatusUtil = new LoginStatusUtility();
	private LoginStatusPojo loginItemsObj;
	private TimePickerDialog tp;
	/**
	 * Hour (0 to 23) and minute of the stop-time picker, seeded from the program's end when the
	 * picker is built and updated by each accepted pick.
	 */
	private int mHour;
	private int mMinute;
	private String recEndTime;
	private int selectedTime;
	/**
	 * Current record task, carried across a configuration change so it can be pointed at the new
	 * instance.
	 */
	RecordEpisodeWaitDialog rTask;
	/**
	 * Static, so they are shared by every instance, including one rebuilt after a configuration
	 * change. onPreExecute sets mDialogShown true and onPostExecute sets it false; onTaskCompleted
	 * removes the loading dialog only while it is false, then sets it true again, so the removal
	 * happens once.
	 */
	private static boolean completed;
	private static boolean mDialogShown;
	private ProgressDialog myProgressDialog;
	/**
	 * Previous picker values, restored by updateDisplay when a new pick would end before the
	 * start.
	 */
	private int old_mHour;
	private int old_mMinute;
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallows the search key so it does nothing on this screen; every other key gets the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_SEARCH)
			return true;
		else
			return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recordepisode);

		show_text_record_episode_dvr_name = (TextView) findViewById(R.id.show_text_record_episode_dvr_name);
		show_text_record_episode_start_time = (TextView) findViewById(R.id.show_text_record_episode_start_time);
		dvrSelection = (LinearLayout) findViewById(R.id.LL_dvrSelection);
		dvrStopTimeSelection = (LinearLayout) findViewById(R.id.LL_dvrStopTimeSelection);
		dvrSaveLatestSelection = (LinearLayout) findViewById(R.id.LL_dvrSaveLatestSelection);
		show_text_record_episode_stop_time = (TextView) findViewById(R.id.show_text_record_episode_stop_time);
		show_text_record_episode_save_time = (TextView) findViewById(R.id.show_text_record_episode_save_time);
		record = (Button) findViewById(R.id.button_record_episode);
		// Non-null only when this instance replaces one destroyed for a configuration change; it
		// is the holder built in onRetainNonConfigurationInstance.
		RecordEpisode data = (RecordEpisode) getLastNonConfigurationInstance();
		if (data == null) {
			iDVR_seq_no = 0;
			saveTime = saveTimeArray[0];
			loginStatusUtil.setContext(getBaseContext());
			loginItemsObj = loginStatusUtil.getLoginStatusObj();
			// The launching intent must carry the program under clicked_pojo; its end time is
			// formatted as the initial stop-time label.
			tVListingPOJO = (ProgramDetailsPOJO) getIntent().getSerializableExtra("clicked_pojo");
			recEndTime = GeneralTime.updateExactDisplay(tVListingPOJO.getEnd_time());
		}
		else{
			iDVR_seq_no = data.iDVR_seq_no;
			saveTime = data.saveTime;
			selectedTime = data.selectedTime;
			loginStatusUtil = data.loginStatusUtil;
			loginItemsObj = data.loginItemsObj;
			tVListingPOJO = data.tVListingPOJO;
			recordEpisodeParser = data.recordEpisodeParser;
			recEndTime = data.recEndTime;
			// Points the task at this live instance so its dialogs and completion callback reach a
			// running activity.
			rTask=data.rTask;
			if(rTask!=null)
				rTask.setActivity(this);
		}

		// Save-time labels, indexed by selectedTime.
		items = getResources().getStringArray(R.array.savetime);
		// One entry per box. iDVR_seq_no indexes this array; with no box refreshView shows no
		// alias.
		selectDVRList = new String[loginItemsObj.getLstBoxPojo(getBaseContext()).size()];
		refreshView();
	}

	private void refreshView() {

		show_text_record_episode_start_time.setText(tVListingPOJO.getOs_startTime());

		show_text_record_episode_stop_time.setText(recEndTime);

		// Copies each box alias in list order; the array was sized from the same list in onCreate.
		for (int i = 0; i < loginItemsObj.getLstBoxPojo(getBaseContext()).size(); i++) {
			selectDVRList[i] = loginItemsObj.getLstBoxPojo(getBaseContext()).get(i).getAlias();
		}

		// Guards the index when there are no boxes.
		if (selectDVRList.length >= 1)
			show_text_record_episode_dvr_name.setText(selectDVRList[iDVR_seq_no]);
		// selectedTime is 0 on a fresh start, so the first save-time label shows.
		show_text_record_episode_save_time.setText(items[selectedTime]);
                
		// A new screen starts the recording window at the program's full start and end times; a
		// restarted one keeps the window already chosen, as its stop time is still shown.
		if (getLastNonConfigurationInstance() == null) {
			tVListingPOJO.setRecst_recStartTime(tVListingPOJO.getStart_time());
			tVListingPOJO.setRecet_recEndTime(tVListingPOJO.getEnd_time());
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// A bare instance used only to hold fields; onCreate reads them back through
		// getLastNonConfigurationInstance.
		RecordEpisode data = new RecordEpisode();
		data.loginItemsObj = loginItemsObj;
		data.loginStatusUtil = loginStatusUtil;
		data.iDVR_seq_no = iDVR_seq_no;
		data.selectDVRList = selectDVRList;
		data.tVListingPOJO = tVListingPOJO;
		data.saveTime = saveTime;
		data.selectedTime = selectedTime;
		data.rTask=rTask;
		data.recEndTime = recEndTime;
		data.recordEpisodeParser = recordEpisodeParser;
		return data;
	}

	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        // Keeps the previous pick so updateDisplay can undo a rejected one.
                        old_mHour = mHour;
                        old_mMinute = mMinute;
			mHour = hourOfDay;
			mMinute = minute;
			updateDisplay();
		}
	};

	private void updateDisplay() {
		Calendar startTime = tVListingPOJO.getStart_time();

		// Cloned, so setting its fields leaves the program's own end time unchanged.
		Calendar stopTime = (Calendar) tVListingPOJO.getEnd_time().clone();
		stopTime.set(Calendar.HOUR_OF_DAY, mHour);
		stopTime.set(Calendar.MINUTE, mMinute);
		stopTime.set(Calendar.SECOND, 0);
		// Example: a program runs from 23:00 on day D to 01:00 on D+1, and the user picks 00:30.
		// The end date gives D+1 00:30, and one day back gives D 00:30, which is before the 23:00
		// start, so a day is added back and D+1 00:30 is accepted.
		stopTime.add(Calendar.DAY_OF_YEAR, -1);
		if (startTime.after(stopTime))
			stopTime.add(Calendar.DAY_OF_YEAR, 1);
		// The picked time is applied to the day before the program's end date when that still
		// falls after the start (a program running past midnight), else to the end date. For
		// example, with a start of 20:00, picking 19:30 puts the stop time before the start, so
		// the earlier hour and minute are restored and the error dialog is shown.
		if (startTime.after(stopTime)) {
                        mHour = old_mHour;
                        mMinute = old_mMinute;
			showDialog(INVALID_SELECTED_TIME);
		} else {
			// Only an accepted pick changes the recording end sent with the request.
			tVListingPOJO.setRecet_recEndTime(stopTime);
			// HOUR runs 0 to 11, so 0 is shown as 12; for example 00:05 shows as 12:05 am and
			// 13:40 as 1:40 pm.
			int hour = stopTime.get(Calendar.HOUR);
			if (hour == 0)
				hour = 12;
			if (stopTime.get(Calendar.AM_PM) == Calendar.AM) {
				show_text_record_episode_stop_time.setText(hour + ":" + pad(stopTime.get(Calendar.MINUTE)) + " am");
				recEndTime = hour + ":" + pad(stopTime.get(Calendar.MINUTE)) + " am";
			} else {
				show_text_record_episode_stop_time.setText(hour + ":" + pad(stopTime.get(Calendar.MINUTE)) + " pm");
				recEndTime = hour + ":" + pad(stopTime.get(Calendar.MINUTE)) + " pm";
			}
		}
	}

	/**
	 * Adds one leading zero below 10, so 5 becomes "05" and 42 stays "42"; used for minutes.
	 */
	private String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// The picker is built once in onCreateDialog, so each showing resets it to the latest
		// accepted hour and minute.
		switch (id) {
		case TIME_DIALOG_ID:
			((TimePickerDialog) dialog).updateTime(mHour, mMinute);
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_SELECT_DVR_LIST:
			dialog = new AlertDialog.Builder(RecordEpisode.this).setTitle(R.string.selectdvr)
					.setSingleChoiceItems(selectDVRList, 0, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							show_text_record_episode_dvr_name.setText(selectDVRList[whichButton]);
							iDVR_seq_no = whichButton;
							dismissDialog(DIALOG_SELECT_DVR_LIST);
						}
					}).create();
			break;
		case DIALOG_SAVE_TIME:
			dialog = new AlertDialog.Builder(RecordEpisode.this).setTitle("Save Time")
					.setSingleChoiceItems(R.array.savetime, 0, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							show_text_record_episode_save_time.setText(items[whichButton]);
							saveTime = saveTimeArray[whichButton];
							selectedTime = whichButton;
							dismissDialog(DIALOG_SAVE_TIME);
						}
					}).create();
			break;
		case TIME_DIALOG_ID:
			// Runs only when the picker is first built; the program's end seeds it, in 12-hour
			// mode.
			mHour = tVListingPOJO.getEnd_time().get(Calendar.HOUR_OF_DAY);
			mMinute = tVListingPOJO.getEnd_time().get(Calendar.MINUTE);
			tp = new TimePickerDialog(this, mTimeSetListener, mHour, mMinute, false);
			dialog = tp;
			break;
		case INVALID_SELECTED_TIME:
			dialog = new AlertDialog.Builder(RecordEpisode.this)
					.setMessage("Start time should be before stop time.")
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
			break;
		case AFTER_RECORD_SUCCESS:
			dialog = new AlertDialog.Builder(RecordEpisode.this).setMessage(R.string.RecordAckMessage)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							// The result carries the launching intent's extras plus the chosen
							// recording start and end.
							Intent mIntent = new Intent();
							mIntent.putExtra("type", "record_back");
							mIntent.putExtras(getIntent().getExtras());
							mIntent.getExtras().remove("type");
							mIntent.putExtra("rec_start_time", tVListingPOJO.getRecst_recStartTime());
							mIntent.putExtra("rec_end_time", tVListingPOJO.getRecet_recEndTime());

							setResult(RESULT_OK, mIntent);

							// The program is stored as recording for the logged-in user before the
							// screen closes.
							DBAdapter db = new DBAdapter(RecordEpisode.this);
							db.openDataBase();
							LoginStatusUtility loginStatusUtility = new LoginStatusUtility();
							loginStatusUtility.setContext(RecordEpisode.this);
							
							tVListingPOJO.setAttr_recording("true");
							db.updateRecordedProgram(tVListingPOJO, loginStatusUtility.getUserName());
							db.closeDataBase();
							finish();
						}
					}).create();

			break;
		case AFTER_RECORD_FAILURE:
			// The message is read from the parser when the dialog is built; removeDialog on OK
			// makes the next failure build a new dialog with the newer message.
			dialog = new AlertDialog.Builder(RecordEpisode.this)
					.setMessage(recordEpisodeParser.getMessage())
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							Intent mIntent = new Intent();
							mIntent.putExtras(getIntent().getExtras());
							setResult(RESULT_CANCELED, mIntent);
							removeDialog(AFTER_RECORD_FAILURE);
						}

					}).create();
			break;
		case NO_NETWORK_ERROR_DIALOG:
			dialog = new AlertDialog.Builder(RecordEpisode.this)
					.setMessage("No network connection is available")
					.setPositiveButton("Wifi Settings", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
							// Both buttons clear the shared no-network flag that onPostExecute
							// reads.
							Webservices.NO_NETWORK_FLAG = false;
							removeDialog(NO_NETWORK_ERROR_DIALOG);

						}

					}).setNegativeButton("Ok", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							Webservices.NO_NETWORK_FLAG = false;
							removeDialog(NO_NETWORK_ERROR_DIALOG);

						}

					}).create();
			break;
		case LOADING_DIALOG:
			// Not cancelable, so it stays until onTaskCompleted removes it.
			myProgressDialog = new ProgressDialog(this);
			myProgressDialog.setMessage("Loading...");
			myProgressDialog.setCancelable(false);
			dialog = myProgressDialog;
			break;

		}
		return dialog;
	}

	/**
	 * Menu item ids; Menu.FIRST keeps them apart from the dialog ids' use.
	 */
	private static final int MAIN_SCREEN = Menu.FIRST;
	private static final int MENU_SETTINGS = Menu.FIRST + 1;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MAIN_SCREEN, 0, "Home").setIcon(R.drawable.home);
		menu.add(0, MENU_SETTINGS, 0, "Settings").setIcon(R.drawable.menu_settings);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MAIN_SCREEN:

			Intent intent = new Intent(getApplicationContext(), HomeScreen.class);
			// CLEAR_TOP closes the activities above an existing home screen, and this screen also
			// finishes.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			this.finish();
			return true;

		case MENU_SETTINGS:

			Intent mIntent = new Intent(getApplicationContext(), MoreOptions.class);
			mIntent.putExtra("top_heading", "Settings");
			startActivity(mIntent);

			return true;
		}
		return false;
	}

	@Override
	protected void onStart() {
		// Listeners are set again on each start; the views come from onCreate.
		super.onStart();

		/**
		 * Listeners
		 **/

		dvrStopTimeSelection.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showDialog(TIME_DIALOG_ID);
			}
		});

		record.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Each press starts a new task, which reads the program, box index and save-time
				// value when it runs.
				rTask = new RecordEpisodeWaitDialog(RecordEpisode.this);
				rTask.execute();
			}
		});

		// With one box or none, the selector button is hidden and the row gets no click handler,
		// so the first box stays chosen.
		if (selectDVRList.length <= 1)
			findViewById(R.id.button_record_episode_dvr_name).setVisibility(View.INVISIBLE);
		else {
			dvrSelection.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					showDialog(DIALOG_SELECT_DVR_LIST);
				}
			});
		}
		dvrSaveLatestSelection.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showDialog(DIALOG_SAVE_TIME);
			}
		});

	}

	/**
	 * Holds the activity that shows its dialogs; setActivity swaps it after a restart.
	 */
	private class RecordEpisodeWaitDialog extends AsyncTask<Void,Void,Void>	{

		RecordEpisode activity ;
		private RecordEpisodeWaitDialog(RecordEpisode activity){
			this.activity=activity;
		}
		@Override
		protected Void doInBackground(Void... params) {
           // Runs on a worker thread; the parser is kept in a field so onPostExecute and the
           // failure dialog can read its code and message.
           recordEpisodeParser = new RecordEpisodeParser();
         
           recordEpisodeParser.recordEpisode(activity, tVListingPOJO, iDVR_seq_no, saveTime);

		return null;
		}
		
		@Override
        protected void onPreExecute() {
     
                activity.showDialog(LOADING_DIALOG);
                mDialogShown = true;
           
    }
        
		 @Override
	        protected void onPostExecute(Void result) {
			 // The flag is set before notifying, so a setActivity call that comes later still
			 // triggers the loading-dialog removal.
			 completed = true;
			 mDialogShown = false;
		        notifyActivityTaskCompleted(); 
             // Code 0 means success; any other code uses the shared no-network flag to choose
             // between the network dialog and the parser's failure message.
             if(recordEpisodeParser.getCode() == 0)
               	activity.showDialog(AFTER_RECORD_SUCCESS);
             else{
            	 if(Webservices.NO_NETWORK_FLAG){
  					activity.showDialog(NO_NETWORK_ERROR_DIALOG);
  				}
  				else{
  					activity.showDialog(AFTER_RECORD_FAILURE);
  				}
             }
	        }
		 
		 private void notifyActivityTaskCompleted(){
		        if (null != activity) {
		            activity.onTaskCompleted();
		        }
		    }
		    /**
		     * Called from onCreate on the new instance; if the task has already finished, the new
		     * instance is told at once.
		     */
		    private void setActivity(RecordEpisode activity) {
		        this.activity = activity;
		        if(completed){
		        	notifyActivityTaskCompleted();
		        }
		    }
	
				
	
		
	}
	/**
	 * Removes the loading dialog only if onPostExecute cleared mDialogShown, and then sets it true
	 * so later calls do nothing.
	 */
	public void onTaskCompleted(){
		if (!mDialogShown)
		{
			removeDialog(LOADING_DIALOG);
			mDialogShown =true;
		}
	}
}
