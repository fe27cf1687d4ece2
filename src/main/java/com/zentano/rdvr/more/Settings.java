/*
 * Shows a preferences screen with a per-user one-click toggle kept in shared preferences, the
 * default DVR, a list of DVR aliases that admins can rename, and a row that opens the DVR memory
 * meter. The box list comes from the login object supplied by LoginStatusUtility, and onStart
 * copies its aliases into selectDVRList. Changes are passed to three AsyncTasks that call
 * Webservices in the background. Each task shows LOADING_DIALOG first and, when done, calls
 * onTaskCompleted to remove it before showing a result dialog from onCreateDialog. Across a
 * configuration change, state and running tasks are carried through
 * onRetainNonConfigurationInstance and reattached in onCreate.
 */
package com.zentano.rdvr.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zentano.rdvr.adapters.EditDVRListAdapter;
import com.zentano.rdvr.home.HomeScreen;
import com.zentano.rdvr.mobile.R;
import com.zentano.rdvr.pojos.BoxPojo;
import com.zentano.rdvr.pojos.LoginStatusPojo;
import com.zentano.rdvr.utilities.LoginStatusUtility;
import com.zentano.rdvr.utilities.Webservices;

import java.util.ArrayList;
import java.util.Collections;

public class Settings extends Activity implements OnClickListener {

	/**
	 * Static, so it is shared by all three task classes and survives activity recreation;
	 * setActivity reads it to decide whether a reattached task has already finished.
	 */
	private static boolean completed;
	/**
	 * Gates removal of LOADING_DIALOG in onTaskCompleted: each task sets it true when the dialog
	 * is shown and false when it finishes, and onTaskCompleted sets it back to true after removing
	 * the dialog.
	 */
	private static boolean mDialogShown;
	/**
	 * Index into the box list of the DVR picked as the new default; it is read by
	 * ChangeDefaultDvrWaitDialog in the background and reset to 0 after a successful change.
	 */
	protected int whichone;
	protected int whichtwo;
	/**
	 * Alias returned by EditDVRNameActivity; ChangeDvrNameWaitDialog sends it to the server and
	 * writes it into the list on success.
	 */
	private String sNewDvrName;
	private LoginStatusPojo loginItemsObj;
	/**
	 * Aliases shown in the edit list, the default-DVR row and the selection dialog, in box-list
	 * order. The adapter holds this same array, so entries are overwritten in place rather than
	 * replaced.
	 */
	private String[] selectDVRList;
	private TextView top_heading, default_dvr_text;
	private View view1;
	private ScrollView scrollView;
	private TableLayout dvrmeterlayout;
	private ListView editDVRlistView;
	ChangeDefaultDvrWaitDialog chgdefaultDVRTask;
	ChangeDvrNameWaitDialog chgdvrNameTask;
	DVRMemoryList chkFreeMemTask;
	/**
	 * Row of the edit list last tapped; it selects the box that the rename task changes.
	 */
	public int selectedDVRPosition = 0;
	private EditDVRListAdapter editDVRListAdapter;

	/******************** DIALOG IDs *********************/
	private final int DIALOG_SELECT_DVR_LIST = 112;
	private final int EDIT_DVR_NAME = 2;
	private final int AFTER_ChangeDefaultDvrWaitDialog_SUCCESS = 11;
	private final int AFTER_ChangeDefaultDvrWaitDialog_FAILURE = 12;
	private final int AFTER_ChangeDvrNameWaitDialog_SUCCESS = 13;
	private final int AFTER_ChangeDvrNameWaitDialog_FAILURE = 14;
	private final int LOADING_DIALOG = 16;
	private final int NO_NETWORK_ERROR_DIALOG = 15;
	private final int DVR_MEMORY_STATUS_FAILURE = 17;

	/**
	 * Static so that onTaskCompleted can find the loading dialog even after the activity that
	 * created it has been recreated.
	 */
	private static ProgressDialog myProgressDialog = null;
	private ToggleButton toggle;
	/**
	 * Name of the shared preferences file that holds the per-user "_oneClick" flags and the
	 * "hubId" value.
	 */
	private static final String PREFS_NAME = "try";
	private LoginStatusUtility loginStatusUtil = new LoginStatusUtility();

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the search key so it does nothing on this screen; every other key goes to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings);

		toggle = (ToggleButton) findViewById(R.id.toggle_setting);
		top_heading = (TextView) findViewById(R.id.top_heading);
		scrollView = (ScrollView) findViewById(R.id.ScrollView01);
		editDVRlistView = (ListView) findViewById(R.id.editdvrlist);
		default_dvr_text = (TextView) findViewById(R.id.setdefaultdvr);
		view1 = findViewById(R.id.include01);
		dvrmeterlayout = (TableLayout) findViewById(R.id.TableLayout01);

		// On a configuration change this is the holder object built in
		// onRetainNonConfigurationInstance; on a first launch it is null.
		Settings getData = (Settings) getLastNonConfigurationInstance();

		if (getData == null) {

			loginStatusUtil.setContext(getBaseContext());
			loginItemsObj = loginStatusUtil.getLoginStatusObj();
			// Sized to the number of boxes but left unfilled here; onStart writes the aliases into
			// it.
			selectDVRList = new String[loginItemsObj
					.getLstBoxPojo(getBaseContext()).size()];
		} else {
			loginItemsObj = getData.loginItemsObj;
			loginStatusUtil = getData.loginStatusUtil;
			whichone = getData.whichone;
			whichtwo = getData.whichtwo;
			sNewDvrName = getData.sNewDvrName;
			selectDVRList = getData.selectDVRList;
			chgdefaultDVRTask = getData.chgdefaultDVRTask;
			chgdvrNameTask = getData.chgdvrNameTask;
			chkFreeMemTask = getData.chkFreeMemTask;
			selectedDVRPosition = getData.selectedDVRPosition;

			// Points any running task at this new instance so that its result dialogs and list
			// updates reach the visible activity; if a task already finished, setActivity also
			// removes the loading dialog.
			if (chgdefaultDVRTask != null)
				chgdefaultDVRTask.setActivity(Settings.this);
			if (chgdvrNameTask != null)
				chgdvrNameTask.setActivity(Settings.this);
			if (chkFreeMemTask != null)
				chkFreeMemTask.setActivity(Settings.this);
		}
		editDVRListAdapter = new EditDVRListAdapter(getBaseContext(),
				selectDVRList);

		Resources r = this.getResources();
		// Gives the list a fixed height of 82/1.5 dp per DVR, converted to pixels. For 3 DVRs:
		// 3*82 = 246, 246/1.5 = 164 dp, which is 246 px at a density of 1.5.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				(float) (selectDVRList.length * 82 / 1.5), r.getDisplayMetrics());
		editDVRlistView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, (int) px));
		editDVRlistView.setAdapter(editDVRListAdapter);

		SharedPreferences settings = getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);
		// The flag is keyed by user name plus "_oneClick", so each account logged in on the device
		// keeps its own setting; it defaults to false.
		toggle.setChecked(settings.getBoolean(loginStatusUtil.getUserName()+ "_oneClick", false));

		// Gives the default-DVR row the id 1 that onClick switches on.
		view1.setId(1);

		toggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// Both branches write the new checked state straight to preferences, so the
				// setting is saved without a separate save step.
				if (isChecked) {

					SharedPreferences settings = getSharedPreferences(
							PREFS_NAME, MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean(loginStatusUtil.getUserName()+ "_oneClick", true);
					editor.commit();
				}

				else {
					SharedPreferences settings = getSharedPreferences(
							PREFS_NAME, MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean(loginStatusUtil.getUserName()+ "_oneClick", false);
					editor.commit();

				}
			}
		});

	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// The new instance is never started as an activity; it only serves as a container for the
		// fields that onCreate copies back.
		Settings as = new Settings();
		as.loginItemsObj = loginItemsObj;
		as.loginStatusUtil = loginStatusUtil;
		as.whichone = whichone;
		as.whichtwo = whichtwo;
		as.sNewDvrName = sNewDvrName;
		as.selectDVRList = selectDVRList;
		as.chgdefaultDVRTask = chgdefaultDVRTask;
		as.chgdvrNameTask = chgdvrNameTask;
		as.chkFreeMemTask = chkFreeMemTask;
		as.selectedDVRPosition = selectedDVRPosition;

		return as;
	}
	
	/**
	 * Lets other screens read the one-click flag without this activity running. The user name
	 * comes from a fresh LoginStatusUtility bound to the given context, and the flag defaults to
	 * false when nothing has been stored.
	 */
	public static Boolean getOneClickValue(Context c){
		
		SharedPreferences settings = c.getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);
		LoginStatusUtility login = new LoginStatusUtility();
		login.setContext(c);

		return settings.getBoolean(login.getUserName()+ "_oneClick", false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, "Home").setIcon(R.drawable.home);
		menu.add(0, 2, 0, "Settings").setIcon(R.drawable.menu_settings);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item ids 1 and 2 are the ones added in onCreateOptionsMenu; any other id returns false.
		switch (item.getItemId()) {
		case 1:
			Intent homeIntent = new Intent(getApplicationContext(),
					HomeScreen.class);
			// CLEAR_TOP brings back an existing HomeScreen and closes the activities above it;
			// finish then closes this screen as well.
			homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(homeIntent);
			finish();
			return true;

		case 2:
			Intent moreOptionsIntent = new Intent(getApplicationContext(),
					MoreOptions.class);
			moreOptionsIntent.putExtra("top_heading", "Settings");
			startActivity(moreOptionsIntent);
			return true;

		}
		return false;
	}

	@Override
	public void onStart() {
		super.onStart();

		top_heading.setText("Mobile Preferences");
		view1.setOnClickListener(this);
		// Each tap starts a new memory check; the loading dialog it shows is not cancelable, so it
		// blocks further taps until the check completes.
		dvrmeterlayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				chkFreeMemTask = new DVRMemoryList(Settings.this);
				chkFreeMemTask.execute();

			}
		});

		// Refreshes the aliases on every start, so names changed elsewhere show up when the user
		// returns to this screen.
		for (int i = 0; i < loginItemsObj.getLstBoxPojo(getBaseContext())
				.size(); i++) {
			selectDVRList[i] = loginItemsObj
					.getLstBoxPojo(getApplicationContext()).get(i).getAlias();
		}

		// The arrow appears only when there is another DVR to choose from, which matches the
		// condition in onClick for opening the selection dialog.
		if (selectDVRList.length > 1) {
			findViewById(R.id.arrow).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.arrow).setVisibility(View.INVISIBLE);
		}

		// Index 0 is shown as the default because a successful default change moves the chosen box
		// to the front of the list.
		if (selectDVRList.length >= 1)
			default_dvr_text.setText(selectDVRList[0]);

		// Renaming is limited to admins: for any other user the edit list and its heading are
		// hidden.
		if (!loginStatusUtil.isAdmin()) {
			editDVRlistView.setVisibility(View.GONE);
			findViewById(R.id.editdvrnametextview).setVisibility(View.GONE);
		}

		editDVRlistView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {

				// Stored before the rename screen opens, because the rename task later reads it to
				// pick the box's serial number.
				selectedDVRPosition = position;
				Intent i = new Intent(getApplicationContext(),
						EditDVRNameActivity.class);
				String selectedDVR = (((TextView) view
						.findViewById(R.id.dvrlist))).getText().toString();
				i.putExtra("changedvrname", selectedDVR);
				i.putExtra("top_heading", getIntent().getStringExtra(
						"top_heading"));
				// The result is handled in onActivityResult, where only result code 3 starts a
				// rename.
				startActivityForResult(i, EDIT_DVR_NAME);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only result code 3 starts a rename. The request code is not checked, so the result code
		// alone tells a rename apart from other results.
		if (resultCode == 3) {

			sNewDvrName = data.getStringExtra("editedDVRName");

			chgdvrNameTask = new ChangeDvrNameWaitDialog(Settings.this);
			chgdvrNameTask.execute();
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Id 1 belongs to the default-DVR row because of the setId call in onCreate.
		case 1:
			if (selectDVRList.length > 1) {
				showDialog(DIALOG_SELECT_DVR_LIST);
			}
			break;

		default:
			break;
		}
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {

		// Each failure dialog takes its text from a static Webservices message when it is built.
		// removeDialog on Ok discards it, so the next failure builds a new dialog with the latest
		// message.
		case AFTER_ChangeDvrNameWaitDialog_SUCCESS:
			dialog = new AlertDialog.Builder(Settings.this).setMessage(
					R.string.ChangeDvrNameSUCCESS).setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							removeDialog(AFTER_ChangeDvrNameWaitDialog_SUCCESS);
						}
					}).create();
			return dialog;
		case AFTER_ChangeDvrNameWaitDialog_FAILURE:
			dialog = new AlertDialog.Builder(Settings.this).setMessage(
					Webservices.changeDvrName_message).setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							removeDialog(AFTER_ChangeDvrNameWaitDialog_FAILURE);
						}
					}).create();
			return dialog;

		case AFTER_ChangeDefaultDvrWaitDialog_SUCCESS:
			dialog = new AlertDialog.Builder(Settings.this).setMessage(
					R.string.ChangeDefaultDvrSUCCESS).setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					}).create();
			return dialog;

		// Both buttons clear Webservices.NO_NETWORK_FLAG, so a later failure is not reported as a
		// network error unless the flag is set again.
		case NO_NETWORK_ERROR_DIALOG:
			dialog = new AlertDialog.Builder(Settings.this).setMessage(
					"No network connection is available").setPositiveButton(
					"Wifi Settings", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							startActivity(new Intent(
									android.provider.Settings.ACTION_WIRELESS_SETTINGS));

							Webservices.NO_NETWORK_FLAG = false;
							removeDialog(NO_NETWORK_ERROR_DIALOG);
						}
					}).setNegativeButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							Webservices.NO_NETWORK_FLAG = false;
							removeDialog(NO_NETWORK_ERROR_DIALOG);
						}
					}).create();
			return dialog;
		case AFTER_ChangeDefaultDvrWaitDialog_FAILURE:
			dialog = new AlertDialog.Builder(Settings.this).setMessage(
					Webservices.changeDefaultDvr_message).setPositiveButton(
					"Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							removeDialog(AFTER_ChangeDefaultDvrWaitDialog_FAILURE);
						}
					}).create();
			return dialog;
		case DVR_MEMORY_STATUS_FAILURE:
			dialog = new AlertDialog.Builder(Settings.this).setMessage(
					Webservices.dvr_memory_status_message).setPositiveButton(
					"Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							removeDialog(DVR_MEMORY_STATUS_FAILURE);
						}
					}).create();
			return dialog;
		case LOADING_DIALOG:

			// Not cancelable, so it stays up until onTaskCompleted removes it after a task
			// finishes.
			myProgressDialog = new ProgressDialog(this);
			myProgressDialog.setMessage("Loading...");
			myProgressDialog.setCancelable(false);
			return myProgressDialog;

		case DIALOG_SELECT_DVR_LIST:
			// Item 0 is pre-checked because the current default is always at the front. Picking it
			// does nothing. Picking any other index stores it in whichone and starts the change
			// task. The dialog is removed either way, so it is rebuilt from fresh aliases next
			// time.
			dialog = new AlertDialog.Builder(Settings.this).setTitle(
					R.string.selectDefaultDVR).setSingleChoiceItems(
					selectDVRList, 0, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							if (which != 0) {
								whichone = which;
								chgdefaultDVRTask = new ChangeDefaultDvrWaitDialog(
										Settings.this);
								chgdefaultDVRTask.execute();
							}
							removeDialog(DIALOG_SELECT_DVR_LIST);
						}
					}).setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					removeDialog(DIALOG_SELECT_DVR_LIST);

				}
			}).create();

			return dialog;
		}
		return super.onCreateDialog(id);

	}

	private class ChangeDefaultDvrWaitDialog extends
			AsyncTask<Void, Void, Void> {

		Settings mActivity;

		private Boolean result1;

		private ChangeDefaultDvrWaitDialog(Settings activity) {
			mActivity = activity;
		}

		/**
		 * Reads whichone on the worker thread; the dialog listener sets it before execute is
		 * called.
		 */
		protected Void doInBackground(Void... arg0) {

			result1 = Webservices.changeDefaultDvr(getApplicationContext(),
					loginItemsObj
							.getLstBoxPojo(getApplicationContext()).get(
									whichone).getSerialNo());

			return null;
		}

		@Override
		protected void onPreExecute() {
			mActivity.showDialog(LOADING_DIALOG);
			mDialogShown = true;
		}

		protected void onPostExecute(Void result) {
			try {
				completed = true;
				mDialogShown = false;
				notifyActivityTaskCompleted();
			} catch (Exception e) {
				e.printStackTrace();
			}
			 // On success the chosen box is moved to the front: with the list [A, B, C] and
			 // whichone 2, C is removed and reinserted at index 0, giving [C, A, B].
			 if (result1) {

				 BoxPojo chosenBox = loginItemsObj.getLstBoxPojo(getApplicationContext()).get(whichone);
				 loginItemsObj.getLstBoxPojo(getApplicationContext()).remove(whichone);
				 loginItemsObj.getLstBoxPojo(getApplication()).add(0, chosenBox);
				
				 SharedPreferences settings = getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
				 SharedPreferences.Editor editor = settings.edit();
				
				 // HD boxes store the enhanced hub id as "hubId"; every other box type stores the
				 // backup hub id.
				 if(chosenBox.getBoxType().equalsIgnoreCase("HD"))
						editor.putInt("hubId", loginStatusUtil.getEnhancedHubId());
					else
						editor.putInt("hubId", loginStatusUtil.getBackUpHubId());
				 editor.commit();
				
				 loginItemsObj.getLstBoxPojo(getApplicationContext()).get(0).setIsDefault(true, Settings.this);
				
				 
				 // Rewrites the aliases in the new order into the same array the adapter holds, so
				 // notifyDataSetChanged redraws the list in that order.
				 for (int i = 0; i < loginItemsObj.getLstBoxPojo(getApplicationContext()).size(); i++) {
					 selectDVRList[i] = loginItemsObj.getLstBoxPojo(getApplicationContext()).get(i).getAlias();
				}
				
				 mActivity.editDVRListAdapter.notifyDataSetChanged();
				
				 mActivity.showDialog(AFTER_ChangeDefaultDvrWaitDialog_SUCCESS);
				
				 whichone = 0;
			}

			else if (Webservices.NO_NETWORK_FLAG)
				mActivity.showDialog(NO_NETWORK_ERROR_DIALOG);
			else {
				mActivity.showDialog(AFTER_ChangeDefaultDvrWaitDialog_FAILURE);

			}

			// Runs on every outcome, so after a failure the row shows the unchanged first alias
			// again.
			mActivity.default_dvr_text.setText(selectDVRList[0]);
		}

		// Tells the attached activity that the task has finished
		private void notifyActivityTaskCompleted() {
			if (null != mActivity) {
				mActivity.onTaskCompleted();
			}
		}

		// Re-attaches the task to a recreated activity
		private void setActivity(Settings activity) {
			mActivity = activity;
			if (completed) {
				notifyActivityTaskCompleted();
			}
		}
	}

	private class ChangeDvrNameWaitDialog extends AsyncTask<Void, Void, Void> {

		Settings activity;
		int loginresult;
		private Boolean result1;

		private ChangeDvrNameWaitDialog(Settings activity) {
			this.activity = activity;
		}

		protected Void doInBackground(Void... arg0) {

			// Sends the serial number of the tapped row together with the new alias; both fields
			// were set before execute.
			result1 = Webservices.changeDvrName(getApplicationContext(),
					loginItemsObj
							.getLstBoxPojo(getApplicationContext()).get(
									selectedDVRPosition).getSerialNo(),
					sNewDvrName);

			return null;
		}

		@Override
		protected void onPreExecute() {
			activity.showDialog(LOADING_DIALOG);
			mDialogShown = true;
		}

		protected void onPostExecute(Void result) {
			try {
				completed = true;
				mDialogShown = false;
				notifyActivityTaskCompleted();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// On success the alias is updated both in the displayed array and in the box object.
			// The default row is refreshed only when the renamed box is the default at index 0.
			if (result1) {
				selectDVRList[selectedDVRPosition] = sNewDvrName;
				loginItemsObj.getLstBoxPojo(getApplicationContext())
						.get(selectedDVRPosition).setAlias(sNewDvrName,
						Settings.this);
				if (selectedDVRPosition == 0)
					activity.default_dvr_text.setText(selectDVRList[0]);
				activity.showDialog(AFTER_ChangeDvrNameWaitDialog_SUCCESS);
			}

			else if (Webservices.NO_NETWORK_FLAG)
				activity.showDialog(NO_NETWORK_ERROR_DIALOG);
			else {
				activity.showDialog(AFTER_ChangeDvrNameWaitDialog_FAILURE);

			}

			// Runs on every outcome, so the list is redrawn after a failure too.
			activity.editDVRListAdapter.notifyDataSetChanged();

		}

		// Tells the attached activity that the task has finished
		private void notifyActivityTaskCompleted() {
			if (null != activity) {
				activity.onTaskCompleted();
			}
		}

		// Re-attaches the task to a recreated activity
		private void setActivity(Settings activity) {
			this.activity = activity;
			if (completed) {
				notifyActivityTaskCompleted();
			}
		}
	}

	private class DVRMemoryList extends AsyncTask<Void, Void, Void> {

		Settings memActivity;
		private boolean success = true;

		private DVRMemoryList(Settings activity) {
			memActivity = activity;
		}

		@Override
		protected void onPreExecute() {

			memActivity.showDialog(LOADING_DIALOG);
			mDialogShown = true;
		}

		/**
		 * Free memory is read from the static Webservices.freeMemory right after each box's call,
		 * so that value must come from the same box. A box whose call fails still gets whatever
		 * value the field holds.
		 */
		protected Void doInBackground(Void... params) {

			for (int i = 0; i < loginItemsObj
					.getLstBoxPojo(getApplicationContext()).size(); i++) {

				// Uses the non-short-circuit & so a failure does not skip the call for later
				// boxes.
				// every box is queried, even after an earlier failure
				success = success
						& (Webservices
								.getDVRMemoryStatus(
										getApplicationContext(),
										loginItemsObj
												.getLstBoxPojo(getApplicationContext())
												.get(i).getSerialNo()));

				loginItemsObj.getLstBoxPojo(getApplicationContext())
						.get(i).setFreeMemory(Webservices.freeMemory);

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			try {
				completed = true;
				mDialogShown = false;
				notifyActivityTaskCompleted();

				// The meter opens only when every box answered; otherwise the network flag decides
				// between the network dialog and the memory-status failure dialog.
				if (success) {

					Intent i = new Intent(Settings.this, DVRmeter.class);
					i.putExtra("dvrmeterlist", selectDVRList);
					i.putExtra("loginItemsObj", loginItemsObj);
					// As MoreOptions sends it: -9999 marks a box that answered, here every box.
					i.putExtra("unreachableDVR", new ArrayList<Integer>(Collections.nCopies(selectDVRList.length, -9999)));
					startActivity(i);

				} else if (Webservices.NO_NETWORK_FLAG)
					memActivity.showDialog(NO_NETWORK_ERROR_DIALOG);
				else
					memActivity.showDialog(DVR_MEMORY_STATUS_FAILURE);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Tells the attached activity that the task has finished
		private void notifyActivityTaskCompleted() {
			if (memActivity != null) {
				memActivity.onTaskCompleted();
			}
		}

		// Re-attaches the task to a recreated activity
		private void setActivity(Settings activity) {
			memActivity = activity;
			if (completed) {
				notifyActivityTaskCompleted();
			}
		}
	}

	/**
	 * Removes the loading dialog only when a task has finished since the last removal. Setting the
	 * flag back to true stops a repeat call, for example from setActivity after recreation, from
	 * removing a loading dialog that a later task has shown.
	 */
	public void onTaskCompleted() {
		if (!mDialogShown) {
			removeDialog(LOADING_DIALOG);
			mDialogShown = true;
		}
	}

}
