/*
 * Shows a DVR box's recorded programs and scheduled recordings in one ListView behind two tab
 * buttons, and lets the user switch between the signed-in account's boxes, refresh, and delete
 * items. onCreate builds the list of box aliases, selects the first box and starts loading the
 * recorded list, and onStart then wires the tab and box-selection clicks. Each list is cached in a
 * field where null means not loaded, cleared or failed, so a tab tap reuses a cached list and
 * otherwise starts a background fetch. ishowingFlag records the visible tab and decides what
 * refresh, box changes and onRestart reload. Errors and confirmations go through managed dialogs
 * keyed by int ids, and the shared Webservices.NO_NETWORK_FLAG picks the network dialog over the
 * parser-message dialog.
 */
package com.zentano.rdvr.dvr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zentano.rdvr.adapters.DVRRecordListAdapter;
import com.zentano.rdvr.adapters.DVRScheduleListAdapter;
import com.zentano.rdvr.home.HomeScreen;
import com.zentano.rdvr.login.LoginScreen;
import com.zentano.rdvr.mobile.R;
import com.zentano.rdvr.more.MoreOptions;
import com.zentano.rdvr.parsers.DVRRecDataParser;
import com.zentano.rdvr.parsers.DVRScheduleDataParser;
import com.zentano.rdvr.pojos.BoxPojo;
import com.zentano.rdvr.pojos.LoginStatusPojo;
import com.zentano.rdvr.pojos.ProgramDetailsPOJO;
import com.zentano.rdvr.utilities.LoginStatusUtility;
import com.zentano.rdvr.utilities.Webservices;

import java.util.ArrayList;

public class DVRActivity extends Activity implements AdapterView.OnItemClickListener {
	private Button Btn_dvr_recorded;
	private Button Btn_dvr_scheduled;
	private Button selectDVR;
	private TextView noresult;
	/**
	 * Position of the item a delete dialog acts on, used as an index into scheduledItemsList or
	 * recordedItemsList by onCreateDialog and both erase tasks, so it must be set through
	 * setClicked_id before either delete dialog is shown.
	 */
	private int clicked_id;
	private LoginStatusPojo loginItemsObj;
	/**
	 * Box aliases in the same order as getLstBoxPojo, so an index picked in the selector dialog
	 * names the box at that same position.
	 */
	public String[] selectDVRList;
	/**
	 * Index of the selected box; passed to both list adapters and to the erase call, and compared
	 * in the selector to skip reloading the same box.
	 */
	public int i_dvr_seq_num;
	/**
	 * Serial number of the selected box; this is what the parsers fetch lists for.
	 */
	private String selected_dvr_serial_num;
	private ListView dvr_listView;
	/**
	 * Dialog ids for showDialog and onCreateDialog; every id in this class must differ because the
	 * Activity caches one managed dialog per id.
	 */
	private final int NO_CONNECTION = 8080;
	private final int NO_CONNECTION_FROM_PARSER = 8081;
	private final int NO_NETWORK_ERROR_DIALOG = 8082;
	/**
	 * Set when the user closes the no-network dialog, and consumed by onRestart to retry the
	 * failed fetch once.
	 */
	private boolean noconnectionflag = false;
	private final int CONFIRM_SCHEDULELIST_DELETE_DIALOG = 1;
	private final int CONFIRM_RECORDLIST_DELETE_DIALOG = 2;
	private final int AFTER_DELETE_REC = 3;
	private final int AFTER_DELETE_SCE = 4;
	private final int INVALID_AUTH_TOKEN = 10;
	private final int DIALOG_SELECT_DVR_LIST = 0;
	private final int INVALID_ERROR = 14;
	protected final int AFTER_DELETE = 5;

	/**
	 * A null list means not yet loaded, cleared, or failed; an empty list means loaded with
	 * nothing in it. Both lists are written in doInBackground and read on the UI thread
	 * afterwards.
	 */
	private ArrayList<ProgramDetailsPOJO> recordedItemsList;
	private ArrayList<ProgramDetailsPOJO> scheduledItemsList;

	public int getClicked_id() {
		return clicked_id;
	}

	public void setClicked_id(int clicked_id) {
		this.clicked_id = clicked_id;
	}

	/**
	 * Parser from the most recent fetch, kept so the NO_CONNECTION dialogs can show its message.
	 */
	public DVRRecDataParser devrec;
	public DVRScheduleDataParser devschedule;
	private String error_message = "";

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {

		// Item ids 1, 2 and 3 must match the cases in onOptionsItemSelected.
		menu.add(0, 1, 0, "Home").setIcon(R.drawable.home);
		menu.add(0, 2, 0, "Refresh").setIcon(R.drawable.ic_menu_refresh);
		menu.add(0, 3, 0, "Settings").setIcon(R.drawable.menu_settings);

		return true;
	}
	
	// The search key is consumed and does nothing here
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH:
			return true;
        }
        return super.onKeyDown(keyCode, event);
}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i;
		switch (item.getItemId()) {
		case 1:

			i = new Intent(getApplicationContext(), HomeScreen.class);
			// CLEAR_TOP returns to an existing HomeScreen in the task and drops the activities
			// above it, and finish removes this screen as well.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();

			return true;

		case 2:
			// Both caches are cleared so the other tab also refetches on its next tap, but only
			// the tab chosen by ishowingFlag is fetched now.
			scheduledItemsList = null;
			recordedItemsList = null;
			if (ishowingFlag == 0) {
				new DvrRecordedRequestWaitDialog().execute();

			} else if (ishowingFlag == 1) {
				new DvrScheduledRequestWaitDialog().execute();
			}

			return true;

		case 3:
			i = new Intent(getApplicationContext(), MoreOptions.class);
			i.putExtra("top_heading", "Settings");
			startActivity(i);

			return true;

		default:
			return false;
		}

	}

	private LoginStatusUtility loginStatusUtil = new LoginStatusUtility();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to come before setContentView, since Android throws if the
		// feature is requested once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dvr_main);

		Btn_dvr_recorded = (Button) findViewById(R.id.radio_recorded);

		Btn_dvr_scheduled = (Button) findViewById(R.id.radio_scheduled);

		selectDVR = (Button) findViewById(R.id.change_dvr);

		dvr_listView = (ListView) findViewById(R.id.dvr_main_list);
		dvr_listView.setOnKeyListener(new View.OnKeyListener() {

			// D-pad navigation inside the list is swallowed
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					return true;
				} else {
					return false;
				}
			}
		});

		
		// Index 0 matches the first box selected below and the selector dialog's initially checked
		// item.
		i_dvr_seq_num = 0;
		
		loginStatusUtil.setContext(getApplicationContext());
		loginItemsObj = loginStatusUtil.getLoginStatusObj();
		// The array is sized to the box list and filled in the same order, keeping indexes aligned
		// with getLstBoxPojo.
		selectDVRList = new String[loginItemsObj.getLstBoxPojo(getApplicationContext()).size()];
		for (int i = 0; i < loginItemsObj.getLstBoxPojo(getApplicationContext()).size(); i++) {
			selectDVRList[i] = loginItemsObj.getLstBoxPojo(getApplicationContext()).get(i).getAlias();
		}

		// With no boxes, get(0) throws, the empty catch swallows it, and the screen stays without
		// a selected box or any load.
		try {
			selected_dvr_serial_num = loginItemsObj.getLstBoxPojo(getApplicationContext()).get(0).getSerialNo();
			selectDVR.setText(selectDVRList[0]);

			// With more than one box the arrow is shown and a tap on main_back opens the chooser;
			// with one box the selector is restyled as a plain centred white label 5 px larger.
			if (loginItemsObj.getLstBoxPojo(getApplicationContext()).size() > 1) {
				findViewById(R.id.arrow).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.main_back1).setBackgroundDrawable(null);
				selectDVR.setBackgroundColor(Color.TRANSPARENT);
				selectDVR.setGravity(Gravity.CENTER);
				selectDVR.setTextColor(Color.WHITE);
				selectDVR.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectDVR.getTextSize() + 5);
			}

			// Recorded is the default tab, matching ishowingFlag's starting value 0.
			resetAllTabs();
			Btn_dvr_recorded.setBackgroundResource(R.drawable.lefttab_selected);
			new DvrRecordedRequestWaitDialog().execute();

		} catch (Exception e) {
		}

	}

	/**
	 * 0 while the recorded tab is shown, 1 for scheduled; set by the tab clicks.
	 */
	private int ishowingFlag = 0;

	/**
	 * Each dialog is built on the first showDialog(id) and reused until removeDialog(id); dialogs
	 * removed on click are rebuilt with fresh content next time, while dismissed ones keep what
	 * they were built with.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case CONFIRM_SCHEDULELIST_DELETE_DIALOG:
			String msg = "";
			// The message depends on the clicked item, so both buttons remove the dialog and the
			// next showDialog rebuilds it for the current clicked_id.
			if(scheduledItemsList.get(clicked_id).isSeriesRecording()) {
				msg = "The program you selected is part of a series. Are you sure you want to cancel all episodes of this program? Your previously recorded programs will not be affected.";
			} else {
				msg = "Are you sure you want to cancel this scheduled recording?";
			}
			
			return new AlertDialog.Builder(this).setMessage(msg)
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							DVRActivity.this.removeDialog(CONFIRM_SCHEDULELIST_DELETE_DIALOG);
						}
					}).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							new DvrErasescheduledRequestWaitDialog().execute();
							removeDialog(CONFIRM_SCHEDULELIST_DELETE_DIALOG);
						}
					}).create();

		case CONFIRM_RECORDLIST_DELETE_DIALOG:
			return new AlertDialog.Builder(this).setMessage("Are you sure you want to delete this recording?")
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							new DvrEraseRequestWaitDialog().execute();
						}
					}).create();

		// Ok reloads the recorded list so the deleted item disappears; AFTER_DELETE_SCE does the
		// same for the scheduled list.
		case AFTER_DELETE_REC:
			return new AlertDialog.Builder(this).setMessage(R.string.RecDeleteConformationMessage)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							new DvrRecordedRequestWaitDialog().execute();
						}
					}).create();

		case AFTER_DELETE_SCE:
			return new AlertDialog.Builder(this).setMessage(R.string.SceDeleteConformationMessage)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							new DvrScheduledRequestWaitDialog().execute();

						}

					}).create();
		case NO_CONNECTION:
			// Shows the message of devrec from the last recorded fetch; removing the dialog on Ok
			// lets a later failure show its own message.
			return new AlertDialog.Builder(this).setMessage(devrec.getMessage())
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							removeDialog(NO_CONNECTION);
						}
					}).create();
		case NO_CONNECTION_FROM_PARSER:
			return new AlertDialog.Builder(this).setMessage(devschedule.getMessage())
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							removeDialog(NO_CONNECTION_FROM_PARSER);

						}
					}).create();
		// Item whichButton maps to the box at the same index because selectDVRList was built in
		// that order.
		case DIALOG_SELECT_DVR_LIST:
			return new AlertDialog.Builder(this).setTitle(R.string.selectdvr).setSingleChoiceItems(selectDVRList, 0,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							selected_dvr_serial_num = loginItemsObj.getLstBoxPojo(getApplicationContext()).get(whichButton).getSerialNo();
							selectDVR.setText(selectDVRList[whichButton]);

							// Both caches are cleared even when the same box is picked, but only a
							// changed index starts a fetch. For example, on box 0 picking box 0
							// again starts nothing, and the next tab tap fetches because its list
							// is now null.
							recordedItemsList = null;
							scheduledItemsList = null;
							
							if (i_dvr_seq_num != whichButton ) {
								i_dvr_seq_num = whichButton;
								
								if (ishowingFlag == 0) {
									new DvrRecordedRequestWaitDialog().execute();
								}  else {
									new DvrScheduledRequestWaitDialog().execute();
								}
							}
							// dismissDialog keeps the dialog cached, so its checked radio item
							// carries over to the next opening.
							dismissDialog(DIALOG_SELECT_DVR_LIST);
						}

					}).create();

		case NO_NETWORK_ERROR_DIALOG:
			return new AlertDialog.Builder(this).setMessage("No network connection is available")
					.setPositiveButton("Wifi Settings", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							DVRActivity.this.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));

							// Resetting the shared flag lets the next failure be judged afresh,
							// and noconnectionflag makes onRestart retry once the user returns
							// from the settings screen.
							Webservices.NO_NETWORK_FLAG = false;
							removeDialog(NO_NETWORK_ERROR_DIALOG);

							noconnectionflag = true;

						}
					}).setNegativeButton("Ok", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Webservices.NO_NETWORK_FLAG = false;
							removeDialog(NO_NETWORK_ERROR_DIALOG);
							noconnectionflag = true;
						}

					}).create();
			
		case INVALID_AUTH_TOKEN:
			return new AlertDialog.Builder(this).setMessage(error_message)
					.setPositiveButton("Sign In", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							loginStatusUtil.setContext(getBaseContext());
							// The sign-out preference is stored before opening the login screen
							// with clicked_pos 1.
							loginStatusUtil.setSignOutPreference();
							Intent myIntent = new Intent(DVRActivity.this, LoginScreen.class);
							myIntent.putExtra("clicked_pos", 1);
							startActivity(myIntent);
						}
					}).setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								return;
							}
						}).create();

		case AFTER_DELETE:
			// Shows whatever message Webservices.dvr_prog_details_erase_recording_message holds
			// when the dialog is built.
			return new AlertDialog.Builder(this).setMessage(Webservices.dvr_prog_details_erase_recording_message)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							removeDialog(AFTER_DELETE);
						}
					}).create();
		case INVALID_ERROR:
			return new AlertDialog.Builder(this).setMessage(error_message)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							removeDialog(INVALID_ERROR);
						}
					}).create();
		}
		return super.onCreateDialog(id);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onStart() {
		super.onStart();

		loginStatusUtil.setContext(getBaseContext());
		// finish does not return from onStart, so the listeners below are still attached even when
		// the user is signed out.
		if (!loginStatusUtil.checkSignedInStatus())
			finish();

		// Listeners are set on every start and replace those from the previous one.
		Btn_dvr_recorded.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				resetAllTabs();
				Btn_dvr_recorded.setBackgroundResource(R.drawable.lefttab_selected);

				ishowingFlag = 0;

				// A cached list is shown without a fetch. noresult is looked up only in the
				// recorded task's onPostExecute, so these branches and the scheduled task depend
				// on a recorded fetch having finished first.
				if (recordedItemsList == null) {
					new DvrRecordedRequestWaitDialog().execute();

				} else {
					if (recordedItemsList.size() > 0) {
						dvr_listView.setAdapter(dvrRecListAdapter);
						
						noresult.setVisibility(View.GONE);
						dvr_listView.setVisibility(View.VISIBLE);
					} else {
						dvr_listView.setVisibility(View.GONE);
						noresult.setVisibility(View.VISIBLE);
						noresult.setText("No recorded programs.");
					}

				}

			}

		});

		Btn_dvr_scheduled.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The flag is set before any fetch so refresh and onRestart act on this tab.
				ishowingFlag = 1;
				resetAllTabs();
				Btn_dvr_scheduled.setBackgroundResource(R.drawable.righttab_selectedd);
				if (scheduledItemsList == null) {
					new DvrScheduledRequestWaitDialog().execute();

				} else {
					if (scheduledItemsList.size() > 0) {
						dvr_listView.setAdapter(dvrScheduleListAdapter);
						
						noresult.setVisibility(View.GONE);
						dvr_listView.setVisibility(View.VISIBLE);
					} else {
						dvr_listView.setVisibility(View.GONE);
						noresult.setVisibility(View.VISIBLE);
						noresult.setText("No scheduled recordings");
					}

				}
			}

		});

		// The chooser opens only when the account has more than one box.
		findViewById(R.id.main_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loginItemsObj.getLstBoxPojo(getApplicationContext()).size() > 1) {
					showDialog(DIALOG_SELECT_DVR_LIST);
				}
			}

		});
	}

	private DVRRecordListAdapter dvrRecListAdapter;
	private DVRScheduleListAdapter dvrScheduleListAdapter;

	/**
	 * Shows a non-cancelable progress dialog, fetches the recorded list off the UI thread, then
	 * shows the list, the empty text, or an error dialog.
	 */
	private class DvrRecordedRequestWaitDialog extends AsyncTask<Void, Void, Void> {
		int loginresult;
		private ProgressDialog myProgressDialog;

		protected void onPreExecute() {

			resetAllTabs();
			Btn_dvr_recorded.setBackgroundResource(R.drawable.lefttab_selected);

			myProgressDialog = new ProgressDialog(DVRActivity.this);
			myProgressDialog.setMessage("Loading...");
			myProgressDialog.setCancelable(false);
			myProgressDialog.show();
			// Clearing the adapter hides the previous box's or tab's rows while loading.
			dvr_listView.setAdapter(null);

		}

		// never use any ui update here
		protected Void doInBackground(Void... params) {
			// A new parser on each run replaces devrec, so the NO_CONNECTION dialog reports this
			// run's message.
			devrec = new DVRRecDataParser(DVRActivity.this.getBaseContext());
			devrec.getRecordedProgramList(selected_dvr_serial_num);
			recordedItemsList = devrec.getDvr_recordedProgram_List();
			

			return null;
		}

		/** Called when the result is ready
		 *  This method is synchronized to UI main Thread
		 */
		@Override
		protected void onPostExecute(final Void result) {
			noresult = (TextView) findViewById(R.id.empty_text);

			try {
				// Any exception from dismiss is logged, so the result below is still shown.
				myProgressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (recordedItemsList == null) {
				// A null list is a failure: the shared network flag picks the no-network dialog,
				// otherwise the parser's message is shown.
				if(Webservices.NO_NETWORK_FLAG) {
					showDialog(NO_NETWORK_ERROR_DIALOG);
				} else{
					showDialog(NO_CONNECTION);
				}
				
			} else {
					// The adapter is given the selected box index along with the list.
					dvrRecListAdapter = new DVRRecordListAdapter(DVRActivity.this, recordedItemsList, i_dvr_seq_num);
					if (recordedItemsList.size() > 0) {
						dvr_listView.setAdapter(dvrRecListAdapter);
						
						noresult.setVisibility(View.GONE);
						dvr_listView.setVisibility(View.VISIBLE);
					} else {
						dvr_listView.setVisibility(View.GONE);
						noresult.setVisibility(View.VISIBLE);
						noresult.setText("No recorded programs.");
					}
				}
			
		}

		protected void onProgressUpdate(final Void... values) {
			super.onProgressUpdate(values);
			myProgressDialog.setMessage("Loading...");
		};
	}

	/**
	 * Follows the same flow as the recorded task, except the tab styling is applied after the
	 * progress dialog shows and the parser gets the activity itself as context.
	 */
	private class DvrScheduledRequestWaitDialog extends AsyncTask<Void, Void, Void> {
		private ProgressDialog myProgressDialog;
		int loginresult;

		@Override
		protected void onPreExecute() {
			myProgressDialog = new ProgressDialog(DVRActivity.this);
			myProgressDialog.setMessage("Loading...");
			myProgressDialog.setCancelable(false);
			myProgressDialog.show();

			resetAllTabs();
			dvr_listView.setAdapter(null);
			Btn_dvr_scheduled.setBackgroundResource(R.drawable.righttab_selectedd);
		}

		@Override
		protected Void doInBackground(final Void... params) {
			devschedule = new DVRScheduleDataParser(DVRActivity.this);
			devschedule.getScheduledProgramList(selected_dvr_serial_num);
			// A null list signals failure to onPostExecute, as with the recorded list.
			scheduledItemsList = devschedule.getDvr_ScheduleProgram_List();
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {

			try {
				myProgressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (scheduledItemsList == null) {
				if(Webservices.NO_NETWORK_FLAG) {
					showDialog(NO_NETWORK_ERROR_DIALOG);
				} else{
					showDialog(NO_CONNECTION_FROM_PARSER);
				}
			} else {
					dvrScheduleListAdapter = new DVRScheduleListAdapter(DVRActivity.this, scheduledItemsList, i_dvr_seq_num);
					if (scheduledItemsList.size() > 0) {
						dvr_listView.setAdapter(dvrScheduleListAdapter);
						
						noresult.setVisibility(View.GONE);
						dvr_listView.setVisibility(View.VISIBLE);
					} else {
						dvr_listView.setVisibility(View.GONE);
						noresult.setVisibility(View.VISIBLE);
						noresult.setText("No scheduled recordings");
					}

			}

		}

		protected void onProgressUpdate(final Void... values) {
			super.onProgressUpdate(values);
			myProgressDialog.setMessage("Loading...");
		};
	}

	private class DvrErasescheduledRequestWaitDialog extends AsyncTask<Void, Void, Void> {
		private ProgressDialog myProgressDialog;
		private Boolean erased;

		@Override
		protected void onPreExecute() {
			myProgressDialog = new ProgressDialog(DVRActivity.this);
			myProgressDialog.setMessage("Loading...");
			myProgressDialog.setCancelable(false);
			myProgressDialog.show();
		}

		@Override
		protected Void doInBackground(final Void... params) {
			// Erases the scheduled item at clicked_id on the selected box; clicked_id is read when
			// the background work runs.
			erased = Webservices.dvr_prog_details_erase_recording(DVRActivity.this, i_dvr_seq_num, scheduledItemsList.get(clicked_id));
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {

			try {
				myProgressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// On failure the network flag picks the no-network dialog over AFTER_DELETE; on
			// success AFTER_DELETE_SCE offers the reload.
			if (!erased) {
				if(Webservices.NO_NETWORK_FLAG) {
					showDialog(NO_NETWORK_ERROR_DIALOG);
				} else{
					showDialog(AFTER_DELETE);
				}
			} else

				showDialog(AFTER_DELETE_SCE);

		}

		protected void onProgressUpdate(final Void... values) {
			super.onProgressUpdate(values);
			myProgressDialog.setMessage("Loading...");
		};
	}

	private class DvrEraseRequestWaitDialog extends AsyncTask<Void, Void, Void> {
		private ProgressDialog myProgressDialog;
		private Boolean erased;

		@Override
		protected void onPreExecute() {
			myProgressDialog = new ProgressDialog(DVRActivity.this);
			myProgressDialog.setMessage("Loading...");
			myProgressDialog.setCancelable(false);
			myProgressDialog.show();
		}

		@Override
		protected Void doInBackground(final Void... params) {
			
				
			// Same erase call as for scheduled items, applied to the recorded item at clicked_id.
			erased = Webservices.dvr_prog_details_erase_recording(DVRActivity.this, i_dvr_seq_num, recordedItemsList.get(clicked_id));
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {

			try {
				myProgressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Failure and success are reported as in the scheduled erase task, with
			// AFTER_DELETE_REC reloading the recorded list on success.
			if (!erased) {
				if(Webservices.NO_NETWORK_FLAG) {
					showDialog(NO_NETWORK_ERROR_DIALOG);
				} else{
					showDialog(AFTER_DELETE);
				}
				
			} else

				showDialog(AFTER_DELETE_REC);

		}

		protected void onProgressUpdate(final Void... values) {
			super.onProgressUpdate(values);
			myProgressDialog.setMessage("Loading...");
		};

	}

	@Override
	protected void onRestart() {
		// Adapters are notified so their rows redraw with current data after the activity comes
		// back.
		if (dvrRecListAdapter != null)
			dvrRecListAdapter.notifyDataSetChanged();

		if (dvrScheduleListAdapter != null)
			dvrScheduleListAdapter.notifyDataSetChanged();
		super.onRestart();
		// Reload the current tab if it failed earlier for lack of a network connection
		if (ishowingFlag == 0) {
			// Example: an offline fetch fails, the user taps Wifi Settings and comes back; the
			// list is still null and noconnectionflag is true, so one refetch runs and the flag is
			// cleared.
			if(recordedItemsList==null && noconnectionflag){
			 new DvrRecordedRequestWaitDialog().execute();
			 noconnectionflag = false;
		 }
		} else {
			if(scheduledItemsList==null && noconnectionflag){
			new DvrScheduledRequestWaitDialog().execute();
			noconnectionflag = false;
		}
	}

	}

	/**
	 * Gives both tabs the unselected look; callers then set the selected background on one tab, so
	 * this call has to come first.
	 */
	public void resetAllTabs() {
		Btn_dvr_scheduled.setBackgroundResource(R.drawable.righttab_disabled);
		Btn_dvr_recorded.setBackgroundResource(R.drawable.lefttab_disabled);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK with request code 10 reloads the recorded list and with code 11 the
		// scheduled list; any other code or result changes nothing.
		if(requestCode == 10 && resultCode == RESULT_OK) {
			new DvrRecordedRequestWaitDialog().execute();
		} else if(requestCode==11 && resultCode == RESULT_OK){
			new DvrScheduledRequestWaitDialog().execute();
		}
	}
}
