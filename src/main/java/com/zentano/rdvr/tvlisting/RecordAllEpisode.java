/*
 * Collects the options for recording every episode of the program passed in the launching intent:
 * which box (by alias), the stop time, the Save Latest choice and the Record choice. Taps on the
 * rows open dialogs built in onCreateDialog, and those dialogs store the chosen positions and
 * values in fields. The Record button starts a background task that passes tVListingPOJO,
 * iDVR_seq_no, saveEpisode and allEpisode to RecordAllEpisodeParser. The parser's code then picks
 * a success, network-error or failure dialog. On a configuration change,
 * onRetainNonConfigurationInstance copies the fields into a holder instance, and onCreate reads
 * them back and reattaches any running task.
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
import com.zentano.rdvr.parsers.RecordAllEpisodeParser;
import com.zentano.rdvr.pojos.BoxPojo;
import com.zentano.rdvr.pojos.LoginStatusPojo;
import com.zentano.rdvr.pojos.ProgramDetailsPOJO;
import com.zentano.rdvr.utilities.GeneralTime;
import com.zentano.rdvr.utilities.LoginStatusUtility;
import com.zentano.rdvr.utilities.StringTOCalender;
import com.zentano.rdvr.utilities.Webservices;

import java.util.Calendar;

/**
 * This class is designed for the functionality of Record All Episodes
 */
public class RecordAllEpisode extends Activity {
	/**
	 * Rows that act as tap targets; onStart wires each one to open its dialog.
	 */
	private LinearLayout dvrSelection;
	private LinearLayout dvrStopTimeSelection;
	private LinearLayout dvrSaveLatestSelection;
	private LinearLayout dvrRecordSelection;

	/**
	 * Login state whose box list supplies the aliases; its order is the order iDVR_seq_no indexes.
	 */
	private LoginStatusPojo loginItemsObj;

	private TextView show_text_record_episode_dvr_name;
	private TextView show_text_record_episode_start_time;
	private TextView show_text_record_episode_stop_time;
	private TextView show_text_record_episode_save_time;
	private TextView show_text_record_episode_save_latest;

	private Button record;

	/**
	 * Stop time chosen in the picker, as hour of day and minute; the old_ pair keeps the previous
	 * choice so updateDisplay can restore it when a new one is rejected.
	 */
	private int mHour;
	private int mMinute;
	private int old_mHour;
	private int old_mMinute;

	private String[] selectDVRList;
	private String[] saveEpisodeString;
	private String[] saveAllEpisodeString;
	/**
	 * Positions (the Count fields and iDVR_seq_no) drive the labels, while saveEpisode and
	 * allEpisode are the values sent. For example, picking the second Record item sets
	 * allEpisodeCount to 1 and allEpisode to allEpisodeArray[1], which is 3.
	 */
	private int iDVR_seq_no;
	private int saveEpisode;
	private int allEpisode;

	private int allEpisodeCount;
	private int saveEpisodeCount;

	/**
	 * Holds the result of the last request: onPostExecute reads its code, and the failure dialog
	 * reads its message. It is retained across restarts.
	 */
	public RecordAllEpisodeParser recordAllEpisodeParser;
	/**
	 * Stop time exactly as displayed, for example "9:05 pm", kept so a restarted screen shows the
	 * same text.
	 */
	private String recAllStoptime;

	private ProgramDetailsPOJO tVListingPOJO;

	/**
	 * Dialog ids passed to showDialog; onCreateDialog switches on them, so every id must differ
	 * from the others.
	 */
	private final int DIALOG_SELECT_DVR_LIST = 1;
	private final int DIALOG_SAVE_TIME = 2;
	private final int DIALOG_SAVE_ALL = 3;
	private final int TIME_DIALOG_ID = 0;
	private final int INVALID_SELECTED_TIME = 100;

	private final int AFTER_RECORD_FAILURE = -1;
	private final int AFTER_RECORD_SUCCESS = 10;
	private final int LOADING_DIALOG = 7;
	private final int NO_NETWORK_ERROR_DIALOG = 6;

	/**
	 * Map a list position to the value sent: a Save Latest position i sends i, and the three
	 * Record positions send 1, 3 and 4.
	 */
	private int saveEpisodeArray[] = { 0, 1, 2, 3, 4, 5 };
	private int allEpisodeArray[] = { 1, 3, 4 };

	private ProgressDialog myProgressDialog;
	private LoginStatusUtility loginStatusUtil = new LoginStatusUtility();

	/**
	 * Current request task, retained so a recreated activity can reattach to it through
	 * setActivity.
	 */
	RecordAllEpisodeWaitDialog rAllTask;
	/**
	 * Static, so both flags outlive a recreated activity and are shared by every instance.
	 */
	private static boolean mDialogShown = false;
	private static boolean completed = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the Search key so it does nothing on this screen; every other key gets the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// To hide title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Follows requestWindowFeature because Android requires window features to be requested
		// before content is set.
		setContentView(R.layout.recordallepisode);

		dvrSelection = (LinearLayout) findViewById(R.id.LL_dvrSelection);
		dvrStopTimeSelection = (LinearLayout) findViewById(R.id.LL_dvrStopTimeSelection);
		dvrSaveLatestSelection = (LinearLayout) findViewById(R.id.LL_dvrSaveLatestSelection);
		dvrRecordSelection = (LinearLayout) findViewById(R.id.LL_dvrRecordSelection);

		show_text_record_episode_start_time = ((TextView) findViewById(R.id.show_text_record_episode_start_time));
		show_text_record_episode_stop_time = ((TextView) findViewById(R.id.show_text_record_episode_stop_time));
		show_text_record_episode_dvr_name = ((TextView) findViewById(R.id.show_text_record_episode_dvr_name));
		show_text_record_episode_save_time = ((TextView) findViewById(R.id.show_text_record_episode_save_time));
		show_text_record_episode_save_latest = ((TextView) findViewById(R.id.show_text_record_episode_save_latest));

		record = (Button) findViewById(R.id.button_record_episode);

		// Non-null only when the system recreated this screen after a configuration change and
		// passed back the holder from onRetainNonConfigurationInstance.
		RecordAllEpisode getData = (RecordAllEpisode) getLastNonConfigurationInstance();

		// Checks whether the activity is new or old(Not restarted)
		if (getData == null) {
			// Fresh start: first box, saveEpisode 0 and allEpisode 1; both Count fields keep their
			// default of 0.
			iDVR_seq_no = 0;
			saveEpisode = saveEpisodeArray[0];
			allEpisode = allEpisodeArray[0];
			// The launching intent must carry the program under "clicked_pojo", because the lines
			// that follow read its end time.
			tVListingPOJO = (ProgramDetailsPOJO) getIntent()
					.getSerializableExtra("clicked_pojo");
			loginStatusUtil.setContext(getBaseContext());
			loginItemsObj = loginStatusUtil.getLoginStatusObj();
			recAllStoptime = GeneralTime.updateExactDisplay(tVListingPOJO
					.getEnd_time());
		}
		// Restarted activity
		else {
			// Restart: every field the holder carries is copied back, including the task and
			// parser.
			loginItemsObj = getData.loginItemsObj;
			loginStatusUtil = getData.loginStatusUtil;
			recordAllEpisodeParser = getData.recordAllEpisodeParser;
			iDVR_seq_no = getData.iDVR_seq_no;
			allEpisodeCount = getData.allEpisodeCount;
			saveEpisodeCount = getData.saveEpisodeCount;
			saveEpisode = getData.saveEpisode;
			allEpisode = getData.allEpisode;
			tVListingPOJO = getData.tVListingPOJO;
			rAllTask = getData.rAllTask;
			recAllStoptime = getData.recAllStoptime;
			// Points the running task at this new instance, so its completion removes the loading
			// dialog here rather than on the destroyed screen.
			if (rAllTask != null)
				rAllTask.setActivity(this);
		}

		// Array Objects for save episodes
		saveEpisodeString = getResources().getStringArray(R.array.saveEpisodes);
		saveAllEpisodeString = getResources().getStringArray(
				R.array.saveAllEpisodes);

		// One slot per box; the array is empty when there are no boxes, and then refreshView shows
		// no name.
		selectDVRList = new String[loginItemsObj.getLstBoxPojo(getBaseContext())
				.size()];
		refreshView();
	}

	/**
	 * Method for displaying the activity
	 */
	private void refreshView() {

		if (selectDVRList.length >= 1)
			show_text_record_episode_dvr_name
					.setText((selectDVRList[iDVR_seq_no]));
		show_text_record_episode_start_time.setText(tVListingPOJO
				.getOs_startTime());
		show_text_record_episode_stop_time.setText(recAllStoptime);

		// Getting the DVR list
		for (int i = 0; i < loginItemsObj.getLstBoxPojo(getBaseContext()).size(); i++) {
			BoxPojo boxObj = loginItemsObj
					.getLstBoxPojo(getBaseContext()).get(i);
			selectDVRList[i] = boxObj.getAlias();
		}

		if (selectDVRList.length >= 1)
			show_text_record_episode_dvr_name
					.setText(selectDVRList[iDVR_seq_no]);

		// Labels come from the stored positions, so a restarted screen shows the earlier choices.
		show_text_record_episode_save_time
				.setText(saveEpisodeString[saveEpisodeCount]);
		show_text_record_episode_save_latest
				.setText(saveAllEpisodeString[allEpisodeCount]);

		// Sets the default recording window to the program's own start and end. A restarted
		// activity keeps the window already chosen, as its stop time is still shown.
		if (getLastNonConfigurationInstance() == null) {
			tVListingPOJO.setRecst_recStartTime((tVListingPOJO.getStart_time()));
			tVListingPOJO.setRecet_recEndTime((tVListingPOJO.getEnd_time()));
		}
	}

	/**
	 * Pads a value below 10 with a leading zero
	 */
	private String pad(int value) {

		// Example: 5 gives "05" and 12 gives "12"; used for minutes.
		if (value >= 10)
			return String.valueOf(value);
		else
			return "0" + String.valueOf(value);

	}

	/**
	 * Method for updating the display of the stop time
	 */
	private void updateDisplay() {
		int hour = 0;
		Calendar startTime = tVListingPOJO.getStart_time();
		// Cloned so that changing hour and minute leaves the program's own end time untouched. Only
		// the clock time is replaced; the date is the day before the end when that still falls
		// after the start (a program running past midnight), else the end's own date.
		Calendar stopTime = (Calendar) tVListingPOJO.getEnd_time().clone();
		stopTime.set(Calendar.HOUR_OF_DAY, mHour);
		stopTime.set(Calendar.MINUTE, mMinute);
		stopTime.set(Calendar.SECOND, 0);
		stopTime.add(Calendar.DAY_OF_YEAR, -1);
		if (startTime.after(stopTime))
			stopTime.add(Calendar.DAY_OF_YEAR, 1);

		// Example: for a same-day program from 20:00 to 21:00, picking 19:00 gives the previous
		// day at 19:00, which is before the start. Adding a day back gives 19:00 on that day,
		// still before 20:00, so the old time is restored and the error dialog is shown. A stop
		// time equal to the start is accepted.
		if (startTime.after(stopTime)) {
			mHour = old_mHour;
			mMinute = old_mMinute;
			showDialog(INVALID_SELECTED_TIME);
		}
		else {
			tVListingPOJO.setRecet_recEndTime(stopTime);
			// HOUR runs from 0 to 11, so 0 is shown as 12: 00:15 reads "12:15 am" and 12:30 reads
			// "12:30 pm".
			hour = stopTime.get(Calendar.HOUR);
			if (hour == 0)
				hour = 12;

			if (stopTime.get(Calendar.AM_PM) == Calendar.AM) {
				show_text_record_episode_stop_time.setText(new StringBuilder()
						.append(hour).append(":")
						.append(pad(stopTime.get(Calendar.MINUTE)))
						.append(" am"));
				// Kept in step with the shown text so that onRetainNonConfigurationInstance
				// carries it.
				recAllStoptime = (hour + ":"
						+ pad(stopTime.get(Calendar.MINUTE)) + " am");
			}
			else {
				show_text_record_episode_stop_time.setText(new StringBuilder()
						.append(hour).append(":")
						.append(pad(stopTime.get(Calendar.MINUTE))).append(" pm"));
				recAllStoptime = (hour + ":"
						+ pad(stopTime.get(Calendar.MINUTE)) + " pm");
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Android calls this only the first time an id is shown, or again after removeDialog. A
		// dialog closed with dismissDialog is reused with the content it was built with.
		Dialog dialog = null;
		switch (id) {

		case INVALID_SELECTED_TIME:
			dialog = new AlertDialog.Builder(this)
			.setMessage("Start time should be before stop time")
			.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int whichButton) {
				}
			}).create();
			return dialog;

		case TIME_DIALOG_ID:
			// The picker opens at the program end time in 12-hour mode. This also resets mHour and
			// mMinute, which the listener then saves as the old pair.
			mHour = tVListingPOJO.getEnd_time().get(Calendar.HOUR_OF_DAY);
			mMinute = tVListingPOJO.getEnd_time().get(Calendar.MINUTE);
			dialog = new TimePickerDialog(this, mTimeSetListener, mHour,
					mMinute, false);
			return dialog;

		case LOADING_DIALOG:
			myProgressDialog = new ProgressDialog(this);
			myProgressDialog.setMessage("Loading...");
			// Cannot be cancelled, so it stays up until onTaskCompleted removes it after the
			// request.
			myProgressDialog.setCancelable(false);
			return myProgressDialog;

		case DIALOG_SELECT_DVR_LIST:
			dialog = new AlertDialog.Builder(
					RecordAllEpisode.this)
					.setTitle(R.string.selectdvr)
					.setSingleChoiceItems(selectDVRList, 0,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							show_text_record_episode_dvr_name
							.setText(selectDVRList[whichButton]);
							iDVR_seq_no = whichButton;
							// Dismissed rather than removed, so the same list dialog is reused the
							// next time.
							dismissDialog(DIALOG_SELECT_DVR_LIST);
						}
					}).create();
			break;

		case NO_NETWORK_ERROR_DIALOG:
			dialog = new AlertDialog.Builder(RecordAllEpisode.this)
			.setMessage("No network connection is available")
			.setPositiveButton("Wifi Settings",
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int whichButton) {
					// Opens the system wireless settings. Both buttons clear the shared flag and
					// remove the dialog, so the next failure is judged afresh.
					startActivity(new Intent(
							android.provider.Settings.ACTION_WIRELESS_SETTINGS));
					Webservices.NO_NETWORK_FLAG = false;
					RecordAllEpisode.this
					.removeDialog(NO_NETWORK_ERROR_DIALOG);
				}
			})
			.setNegativeButton("Ok",
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int whichButton) {
					Webservices.NO_NETWORK_FLAG = false;
					RecordAllEpisode.this
					.removeDialog(NO_NETWORK_ERROR_DIALOG);
				}
			}).create();
			break;

		case AFTER_RECORD_FAILURE:
			// Shows the message from the request that just failed. The dialog is removed when
			// closed, so a later failure rebuilds it with the new message.
			dialog = new AlertDialog.Builder(RecordAllEpisode.this)
			.setMessage(recordAllEpisodeParser.getMessage())
			.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int whichButton) {
					Intent mIntent = new Intent();
					// Return the status to the parent class for further
					// operations
					mIntent.putExtras(getIntent().getExtras());
					setResult(RESULT_CANCELED, mIntent);
					RecordAllEpisode.this.removeDialog(AFTER_RECORD_FAILURE);
				}
			}).create();
			break;

		case AFTER_RECORD_SUCCESS:
			dialog = new AlertDialog.Builder(RecordAllEpisode.this)
			.setMessage(R.string.RecordAckMessage)
			.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int whichButton) {

					Intent mIntent = new Intent();
					// Return the status to the parent class for further
					// operations
					mIntent.putExtras(getIntent().getExtras());
					// Start time is returned as a string through StringTOCalender, and the end
					// time as the Calendar itself.
					mIntent.putExtra("rec_start_time",
							(StringTOCalender
									.calenderToStringForRecord(tVListingPOJO
											.getRecst_recStartTime())));
					mIntent.putExtra("rec_end_time",
							tVListingPOJO.getRecet_recEndTime());
					setResult(RESULT_OK, mIntent);

					// Marks the program as recording in the local database under the current
					// user's name, then closes so the caller receives RESULT_OK.
					DBAdapter db = new DBAdapter(RecordAllEpisode.this);
					db.openDataBase();
					LoginStatusUtility loginStatusUtil = new LoginStatusUtility();
					loginStatusUtil.setContext(RecordAllEpisode.this);
					// Update attr_recording to true
					tVListingPOJO.setAttr_recording("true");
					db.updateRecordedProgram(tVListingPOJO, loginStatusUtil
							.getUserName());
					db.closeDataBase();
					finish();
				}
			}).create();
			break;

		case DIALOG_SAVE_TIME:
			dialog = new AlertDialog.Builder(
					RecordAllEpisode.this)
					.setTitle("Save Latest")
					.setSingleChoiceItems(
							R.array.saveEpisodes,
							0,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									show_text_record_episode_save_time
									.setText(saveEpisodeString[whichButton]);
									saveEpisode = saveEpisodeArray[whichButton];
									saveEpisodeCount = whichButton;
									dismissDialog(DIALOG_SAVE_TIME);
								}
							}).create();
			break;

		case DIALOG_SAVE_ALL:
			dialog = new AlertDialog.Builder(
					RecordAllEpisode.this)
					.setTitle("Record")
					.setSingleChoiceItems(
							R.array.saveAllEpisodes,
							0,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									show_text_record_episode_save_latest
									.setText(saveAllEpisodeString[whichButton]);
									allEpisode = allEpisodeArray[whichButton];
									allEpisodeCount = whichButton;
									dismissDialog(DIALOG_SAVE_ALL);
								}
							}).create();
			break;
		}

		return dialog;
	}

	/* End of onCreateDialog */

	/* Handling Menu Screen */

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 and 2 are matched in onOptionsItemSelected.
		menu.add(0, 1, 0, "Home").setIcon(R.drawable.home);
		menu.add(0, 2, 0, "Settings").setIcon(R.drawable.menu_settings);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {

		case 1: {
			/* Navigating to HomeScreen */

			final Intent mIntent = new Intent(getApplicationContext(),
					HomeScreen.class);
			// CLEAR_TOP brings an existing HomeScreen forward and drops the activities above it;
			// this screen also finishes.
			mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mIntent);
			finish();
			result = true;
			break;
		}

		case 2: {
			/* Navigating to MoreOptions Screen */

			Intent settingsActivity = new Intent(getApplicationContext(),
					MoreOptions.class);
			// Settings opens MoreOptions with a heading extra and leaves this screen on the stack.
			settingsActivity.putExtra("top_heading", "Settings");
			startActivity(settingsActivity);
			result = true;
			break;
		}

		default:
			// Unknown ids return false so the default menu handling applies.
			result = false;
			break;
		}
		return result;
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// The instance is used only as a holder of fields. Its list must match the restart branch
		// of onCreate; the picker's mHour and mMinute are not carried.
		RecordAllEpisode mData = new RecordAllEpisode();
		mData.loginItemsObj = loginItemsObj;
		mData.loginStatusUtil = loginStatusUtil;
		mData.recordAllEpisodeParser = recordAllEpisodeParser;
		mData.iDVR_seq_no = iDVR_seq_no;
		mData.allEpisodeCount = allEpisodeCount;
		mData.saveEpisodeCount = saveEpisodeCount;
		mData.saveEpisode = saveEpisode;
		mData.allEpisode = allEpisode;
		mData.tVListingPOJO = tVListingPOJO;
		mData.rAllTask = rAllTask;
		mData.recAllStoptime = recAllStoptime;
		return mData;
	}

	@Override
	protected void onStart() {
		super.onStart();

		// With zero or one box there is nothing to choose, so the selector button is hidden and
		// the row gets no listener.
		if (selectDVRList.length <= 1) {
			findViewById(R.id.button_record_allepisode_dvr_name).setVisibility(
					View.INVISIBLE);
		} else {
			dvrSelection.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showDialog(DIALOG_SELECT_DVR_LIST);
				}
			});
		}

		dvrSaveLatestSelection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_SAVE_TIME);
			}
		});

		dvrRecordSelection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_SAVE_ALL);
			}
		});

		record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap builds a new task; the non-cancellable loading dialog covers the screen
				// while a request runs.
				rAllTask = new RecordAllEpisodeWaitDialog(RecordAllEpisode.this);
				rAllTask.execute();
			}
		});

		dvrStopTimeSelection.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(TIME_DIALOG_ID);
			}
		});
	}

	/**
	 * This is the Time Setting Listener
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Saves the previous time before updateDisplay, which may reject the new one.
			old_mHour = mHour;
			old_mMinute = mMinute;
			mHour = hourOfDay;
			mMinute = minute;
			updateDisplay();
		}
	};

	/**
	 * AsynCtask class for loading the Record All Episode
	 *
	 */
	private class RecordAllEpisodeWaitDialog extends
	AsyncTask<Void, Void, Void> {
		/**
		 * Swapped through setActivity when the screen is recreated, so results reach the visible
		 * instance.
		 */
		RecordAllEpisode activity;

		public RecordAllEpisodeWaitDialog(RecordAllEpisode activity) {
			this.activity = activity;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread. The new parser replaces the field, and onPostExecute then
			// reads its code and message.
			recordAllEpisodeParser = new RecordAllEpisodeParser();

			recordAllEpisodeParser
			.recordAllEpisode(RecordAllEpisode.this, tVListingPOJO,
					iDVR_seq_no, saveEpisode, allEpisode);
			return null;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the request starts.
			activity.showDialog(LOADING_DIALOG);
			mDialogShown = true;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				completed = true;
				mDialogShown = false;
				// The loading dialog is removed before the result dialog is chosen.
				notifyActivityTaskCompleted();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Code 0 means success. For any other code, the network flag set during the request
			// decides between the network dialog and the failure dialog.
			if (recordAllEpisodeParser.getCode() == 0) {
				activity.showDialog(AFTER_RECORD_SUCCESS);
			} else {
				if (Webservices.NO_NETWORK_FLAG)
					activity.showDialog(NO_NETWORK_ERROR_DIALOG);
				else
					activity.showDialog(AFTER_RECORD_FAILURE);
			}
		}

		private void notifyActivityTaskCompleted() {
			if (null != activity) {
				activity.onTaskCompleted();
			}
		}

		private void setActivity(RecordAllEpisode activity) {
			this.activity = activity;
			// If the task has already finished by the time a recreated screen attaches, the screen
			// is notified at once so it drops its loading dialog.
			if (completed) {
				notifyActivityTaskCompleted();
			}
		}
	}

	/**
	 * Method called on completion of the task
	 */
	public void onTaskCompleted() {
		// Checks whether the progess dialog is already in dismiss state
		if (!mDialogShown) {
			// Removed rather than dismissed, so the next request builds a fresh dialog. Setting
			// the flag stops a second notification from removing it again.
			removeDialog(LOADING_DIALOG);
			mDialogShown = true;
		}
	}

}
