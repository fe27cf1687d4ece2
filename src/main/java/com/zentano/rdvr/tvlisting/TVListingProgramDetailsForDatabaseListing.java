/*
 * Shows one TV program passed in the "clicked_pojo" extra and lets a signed-in user record this
 * episode or all episodes, or delete the recording when the program's recording attribute is
 * "true". On a fresh start it fills in durations, may fetch a rating, draws the view, and starts
 * ProgramDetailsTask to load fuller details in the background. The confirm-delete dialog starts
 * DeleteEpisodeWaitDialog instead. Across configuration changes, fields travel in a spare instance
 * of this class and running tasks are reattached through setActivity. The static flags completed
 * and mDialogShown, set by both tasks, decide when onTaskCompleted redraws and removes the loading
 * dialog.
 */
package com.zentano.rdvr.tvlisting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentano.rdvr.database.DBAdapter;
import com.zentano.rdvr.home.HomeScreen;
import com.zentano.rdvr.login.LoginScreen;
import com.zentano.rdvr.mobile.R;
import com.zentano.rdvr.more.MoreOptions;
import com.zentano.rdvr.parsers.DeleteEpisodeParser;
import com.zentano.rdvr.parsers.ProgramdetailsParser;
import com.zentano.rdvr.parsers.TvListSelectTimeUtilityParser;
import com.zentano.rdvr.pojos.ProgramDetailsPOJO;
import com.zentano.rdvr.utilities.GeneralTime;
import com.zentano.rdvr.utilities.GeneralUtilities;
import com.zentano.rdvr.utilities.LoginStatusUtility;
import com.zentano.rdvr.utilities.Webservices;

import java.util.Calendar;

public class TVListingProgramDetailsForDatabaseListing extends Activity {
	/**
	 * Ids passed to showDialog and matched in onCreateDialog; each id must differ from the others,
	 * or a switch case would build the wrong dialog.
	 */
	private final int LOGIN_OPTION = 1;
	private final int CONFIRM_DELETE_EPISODE = 0;
	protected final int REQUEST_CODE = 10;
	private final int AFTER_DELETE_FAILURE = -2;
	private final int AFTER_DELETE_SUCCESS = 20;
	private final int LOADING_DIALOG = 54;
	private final int NO_NETWORK_ERROR_DIALOG = 3;
	private final int PROGRAM_DETAILS_FAILURE = 23;

	/* Texts and images */
	private TextView progTitle;
	private TextView progChannelNoName;
	private TextView progDate;
	private TextView progTime;
	private TextView progShortDesc;
	private TextView progGuidance;
	private TextView progHost;
	private TextView progDesc;
	private TextView progGenre;
	private TextView progCast;

	/**
	 * Both tasks are kept in fields so onRetainNonConfigurationInstance can hand them to the
	 * recreated activity.
	 */
	ProgramDetailsTask mTask;
	DeleteEpisodeWaitDialog dTask;
	private ProgressDialog myProgressDialog;

	private Button button_delete, button_record_this_episode,
			button_record_all_episode;

	/**
	 * False right after a task's onPostExecute, meaning the loading dialog is still showing;
	 * onTaskCompleted removes it and sets this back to true so it is removed only once. Static, so
	 * it is shared by every instance and by both tasks.
	 */
	private static boolean mDialogShown;

	/**
	 * Set to true when either task finishes; setActivity reads it to deliver the completion to an
	 * activity attached after the task ended.
	 */
	private static boolean completed;

	private DeleteEpisodeParser deleteEpisodeParser;

	private ImageView channel;
	
	ProgramdetailsParser programdetailsParser;

	/**
	 * Mutated in place by the duration fill, the rating lookup, the details parser and, on
	 * successful delete, by setting the recording attribute to "false".
	 */
	private ProgramDetailsPOJO tVListingPOJO;
	/**
	 * setContext must be called before checkSignedInStatus; onCreate and the record-this handler
	 * both do so.
	 */
	private LoginStatusUtility loginStatusUtil = new LoginStatusUtility();

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tvlisting_program_details);
		// Non-null only when the activity is recreated after a configuration change, holding the
		// object built in onRetainNonConfigurationInstance.
		TVListingProgramDetailsForDatabaseListing data = (TVListingProgramDetailsForDatabaseListing) getLastNonConfigurationInstance();

		button_delete = (Button) findViewById(R.id.delete);
		button_delete.setVisibility(View.GONE);
		button_record_this_episode = (Button) findViewById(R.id.recThis);
		button_record_all_episode = (Button) findViewById(R.id.recAll);
		loginStatusUtil.setContext(getBaseContext());
		// When signed in, the record buttons are forced visible and delete hidden; the recording
		// check at the end of onCreate may override this again.
		if (loginStatusUtil.checkSignedInStatus()) {
			button_delete.setVisibility(View.GONE);
			button_record_this_episode.setVisibility(View.VISIBLE);
			button_record_all_episode.setVisibility(View.VISIBLE);
		}

		ImageView iv_rec = (ImageView) findViewById(R.id.recording_small_icon);
		channel = (ImageView) findViewById(R.id.channel);
		button_delete = (Button) findViewById(R.id.delete);
		button_delete.setVisibility(View.GONE);
		button_record_this_episode = (Button) findViewById(R.id.recThis);
		button_record_all_episode = (Button) findViewById(R.id.recAll);

		// Program record type
		TextView record_type = (TextView) findViewById(R.id.dvr);

		// The recording icon and record-type label start hidden; later code sets the label's text
		// but not its visibility.
		iv_rec.setVisibility(View.GONE);
		record_type.setVisibility(View.GONE);

		progTitle = (TextView) findViewById(R.id.title);
		progDate = (TextView) findViewById(R.id.date);
		progTime = (TextView) findViewById(R.id.time);
		progShortDesc = (TextView) findViewById(R.id.shortDesc);
		progChannelNoName = (TextView) findViewById(R.id.channelNoName);
		progDesc = (TextView) findViewById(R.id.desc);
		progDesc.setMovementMethod(new ScrollingMovementMethod());
		progGenre = (TextView) findViewById(R.id.genreType);
		progCast = (TextView) findViewById(R.id.cast);
		progGuidance = (TextView) findViewById(R.id.guidance);
		progHost = (TextView) findViewById(R.id.host);

		// Fresh start: the program comes from the launching intent rather than from a retained
		// instance.
		if (data == null) {
			tVListingPOJO = (ProgramDetailsPOJO) getIntent()
					.getSerializableExtra("clicked_pojo");
			TvListSelectTimeUtilityParser tvListSelectTimeUtilityParser = new TvListSelectTimeUtilityParser(
					TVListingProgramDetailsForDatabaseListing.this);
			// Uses the Calendar passed as the "calender" extra to fill in the program's duration
			// fields before anything is drawn.
			tvListSelectTimeUtilityParser.populateProgramDetailsPOJODurations(
					(Calendar) getIntent().getSerializableExtra("calender"),
					tVListingPOJO);
			// The "type" extra must be present, or compareToIgnoreCase throws. A rating is fetched
			// only for "now" listings whose rating is already non-null, and this lookup runs on
			// the UI thread.
			if (getIntent().getStringExtra("type").compareToIgnoreCase("now") == 0
					&& this.tVListingPOJO.getRa_rating() != null) {
				new ProgramdetailsParser().getRating(tVListingPOJO,
						getApplicationContext());
			}
			// Draws the intent data at once so the screen is filled while the task loads details;
			// the task's completion draws again with the updated POJO.
			refreshView(this);
			mTask = new ProgramDetailsTask(this);
			mTask.execute();
		} else {
			// Restored path: reuse the same POJO, parsers and tasks. refreshView is not called
			// directly; the view is filled through setActivity only when completed is already
			// true.
			tVListingPOJO = data.tVListingPOJO;
			mTask = data.mTask;
			mTask.setActivity(this);
			deleteEpisodeParser = data.deleteEpisodeParser;
			programdetailsParser = data.programdetailsParser;
			dTask = data.dTask;
			if (dTask != null) {
				dTask.setActivity(this);
			}
		}
		/* Programs already being recorded offer delete instead of record */
		if (!tVListingPOJO.getAttr_recording().equals("true")) {
			record_type.setVisibility(View.GONE);
		} else {
			button_delete.setVisibility(View.VISIBLE);
			button_record_this_episode.setVisibility(View.GONE);
			button_record_all_episode.setVisibility(View.GONE);
			record_type.setText("Record On: Living Room DVR");

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the child's result code and data on to this screen's caller; RESULT_OK also
		// closes this screen so the caller receives it now.
		setResult(resultCode, data);
		if (resultCode == Activity.RESULT_OK)
			finish();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// A bare instance used only as a container for state; it is never started as an activity.
		TVListingProgramDetailsForDatabaseListing data = new TVListingProgramDetailsForDatabaseListing();
		data.loginStatusUtil = loginStatusUtil;
		data.tVListingPOJO = tVListingPOJO;
		data.mTask = mTask;
		// Detaching the task from the old activity keeps a finishing task from calling into a
		// destroyed screen; the new instance reattaches it through setActivity.
		data.mTask.activity = null;
		data.dTask = dTask;
		data.deleteEpisodeParser = deleteEpisodeParser;
		data.programdetailsParser = programdetailsParser;
		return data;
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Listeners are set on every start, each call replacing the previous one. The record-all
		// path defaults clicked_pos to 0, while record-this defaults it to -1.
		button_record_all_episode.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (loginStatusUtil.checkSignedInStatus()) {

					// functionality of class "RecordAllEpisode"
					Intent in = new Intent(
							TVListingProgramDetailsForDatabaseListing.this,
							RecordAllEpisode.class);
					in.putExtra("clicked_pojo", tVListingPOJO);
					in.putExtra("clicked_pos", getIntent().getIntExtra(
							"clicked_pos", 0));
					in.putExtra("type", getIntent().getStringExtra("type"));
					in.putExtra("top_heading",
							getIntent().getStringExtra("top_heading"));
					in.putExtra("attr_value", "true");
					// For the "search_episode12" type, the record screen is started without a
					// result and this screen closes. Otherwise the caller's "REQUEST_CODE" extra
					// is used; if it is missing, -1 is a negative request code, so Android
					// delivers no result back.
					if (getIntent().getStringExtra("type").equals(
							"search_episode12")) {
						startActivity(in);
						finish();
					} else {
						startActivityForResult(in, getIntent().getIntExtra(
								"REQUEST_CODE", -1));

					}
				} else {
					// show dialog
					showDialog(LOGIN_OPTION);
				}
			}
		});

		button_record_this_episode.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The context is set again before checking, because this handler can run on an
				// instance restored after rotation.
				loginStatusUtil
						.setContext(TVListingProgramDetailsForDatabaseListing.this
								.getBaseContext());
				if (loginStatusUtil.checkSignedInStatus()) {
					// functionality for this intent is in the class that
					// resides on "RecordEpisode"
					Intent in = new Intent(
							TVListingProgramDetailsForDatabaseListing.this,
							RecordEpisode.class);
					in.putExtra("clicked_pojo", tVListingPOJO);
					in.putExtra(
							"clicked_pos",
							getIntent().getIntExtra("clicked_pos",
									-1));
					in.putExtra("type", getIntent().getStringExtra("type"));
					in.putExtra("top_heading",
							getIntent().getStringExtra("top_heading"));
					in.putExtra("attr_value", "true");
					if (getIntent().getStringExtra("type").equals(
							"search_episode12")) {
						startActivity(in);
						finish();
					}else{ 
					startActivityForResult(in, getIntent().getIntExtra(
							"REQUEST_CODE", -1)); }
				} else {
					// show dialog
					showDialog(LOGIN_OPTION);
				}
			}
		});

		button_delete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDialog(CONFIRM_DELETE_EPISODE);
			}
		});
	}

	/**
	 * Callers pass the same instance as both receiver and self, so mixing this and self makes no
	 * difference. Any null optional field hides both its value view and its label.
	 */
	private void refreshView(TVListingProgramDetailsForDatabaseListing self) {

		if (tVListingPOJO.getRa_rating() == null) {

			self.progGuidance.setVisibility(View.GONE);
			this.findViewById(R.id.rating).setVisibility(View.GONE);
		} else {
			self.progGuidance.setVisibility(View.VISIBLE);
			self.progGuidance.setText(tVListingPOJO.getRa_rating());
		}
		self.progCast.setText(tVListingPOJO.getC_cast());
		self.progChannelNoName.setText(tVListingPOJO.getVc_channelNumber()
				+ " " + tVListingPOJO.getCs_channelName());

		self.progDate.setText(tVListingPOJO.getOs_date());

		if (tVListingPOJO.getD_description() == null) {

			self.progDesc.setVisibility(View.GONE);
		} else {
			self.progDesc.setVisibility(View.VISIBLE);
			self.progDesc.setText(tVListingPOJO.getD_description());
		}
		self.progGenre.setText(tVListingPOJO.getGn_genre());
		if (tVListingPOJO.getEpt_shortDescription() == null) {

			self.progShortDesc.setVisibility(View.GONE);
		} else {
			self.progShortDesc.setVisibility(View.VISIBLE);
			self.progShortDesc
					.setText(tVListingPOJO.getEpt_shortDescription());
		}

		// Shows, for example, the start time, " - ", then the end time formatted by
		// GeneralTime.updateExactDisplay.
		self.progTime.setText(tVListingPOJO.getOs_startTime() + " - "
				+ GeneralTime.updateExactDisplay((tVListingPOJO.getEnd_time())));
		self.progTitle.setText(tVListingPOJO.getT_title());
		// INVISIBLE rather than GONE keeps the host row's space in the layout.
		self.progHost.setVisibility(View.INVISIBLE);

		if (tVListingPOJO.getGn_genre() == null) {

			self.progGenre.setVisibility(View.GONE);
			this.findViewById(R.id.genre).setVisibility(View.GONE);
		} else {
			this.progGenre.setVisibility(View.VISIBLE);
			this.findViewById(R.id.genre).setVisibility(View.VISIBLE);

		}
		if (tVListingPOJO.getC_cast() == null) {

			this.progCast.setVisibility(View.GONE);
			this.findViewById(R.id.casting).setVisibility(View.GONE);
		} else {
			this.progCast.setVisibility(View.VISIBLE);
			this.findViewById(R.id.casting).setVisibility(View.VISIBLE);

		}
		Button img_channel = (Button) findViewById(R.id.tvlist_program_image1);
		// A resource id of 0 means no logo exists for the channel name, so the name is shown as
		// text on a transparent button. If the name is also null, neither view is changed.
		int resourceID = GeneralUtilities.getResourceIdForChannel(this,
				tVListingPOJO.getCs_channelName());
		if (resourceID != 0)
			self.channel.setImageResource(resourceID);
		else if (tVListingPOJO.getCs_channelName() != null) {
			img_channel.setVisibility(View.VISIBLE);
			channel.setVisibility(View.GONE);
			img_channel.setBackgroundColor(Color.TRANSPARENT);
			img_channel.setText(tVListingPOJO.getCs_channelName());
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 and 2 are the ids matched in onOptionsItemSelected.
		menu.add(0, 1, 0, "Home").setIcon(R.drawable.home);
		menu.add(0, 2, 0, "Settings").setIcon(R.drawable.menu_settings);
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case 1:
			Intent intent = new Intent(this.getApplicationContext(),
					HomeScreen.class);
			// CLEAR_TOP returns to an existing HomeScreen in the back stack and drops the screens
			// above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			this.finish();
			return true;
		case 2:
			Intent settingsIntent = new Intent(this.getApplicationContext(),
					MoreOptions.class);
			settingsIntent.putExtra("top_heading", "Settings");
			startActivity(settingsIntent);

			return true;
		}
		// Returning false for other ids lets default menu handling continue.
		return false;
	}

	/**
	 * showDialog builds each id once and caches it. Dialogs whose message comes from a parser are
	 * cleared with removeDialog when dismissed, so the next showDialog rebuilds them with the
	 * current message.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case CONFIRM_DELETE_EPISODE:
			dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.delete_episode_message)
					.setNegativeButton("No", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							})
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									// code for deleting the given episode
									 dTask = new
									 DeleteEpisodeWaitDialog(TVListingProgramDetailsForDatabaseListing.this);
									 dTask.execute();

									
								}
							}).create();
			return dialog;
		case AFTER_DELETE_FAILURE:
			dialog = new AlertDialog.Builder(this)
					.setMessage(deleteEpisodeParser.getMessage())
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Bundle b = new Bundle();
									b.putString(
											"listname",
											getIntent().getStringExtra("type"));
									b.putInt(
											"clicked_pos",
											getIntent()
													.getIntExtra(
															"clicked_pos",
															-1));
									Intent mIntent = new Intent();
									mIntent.putExtras(b);
									// A failed delete reports RESULT_CANCELED with the list name
									// and position, and this screen stays open.
									setResult(RESULT_CANCELED, mIntent);
									TVListingProgramDetailsForDatabaseListing.this
											.removeDialog(AFTER_DELETE_FAILURE);
								}
							}).create();
			return dialog;

		case AFTER_DELETE_SUCCESS:
			dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.SceDeleteConformationMessage)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Bundle b = new Bundle();
									b.putString(
											"listname",
											getIntent().getStringExtra("type"));
									b.putInt(
											"clicked_pos",
											getIntent()
													.getIntExtra(
															"clicked_pos",
															-1));
									// A successful delete reports attr_value "false" and the
									// recording times, marks the program not recording in the
									// local database for the current user, and then closes.
									b.putString("attr_value", "false");
									b.putSerializable("rec_start_time", tVListingPOJO.getRecst_recStartTime());
									b.putSerializable("rec_end_time", tVListingPOJO.getRecet_recEndTime());
									Intent mIntent = new Intent();
									mIntent.putExtras(b);
									setResult(RESULT_OK, mIntent);
									DBAdapter db = new DBAdapter(
											TVListingProgramDetailsForDatabaseListing.this);
									db.openDataBase();
									tVListingPOJO.setAttr_recording("false");
									db.updateRecordedProgram(tVListingPOJO,
											loginStatusUtil.getUserName());
									db.closeDataBase();
									finish();
								}
							}).create();
			return dialog;

		case LOGIN_OPTION:
			dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.login_required_message)
					.setPositiveButton("Sign In",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent myIntent = new Intent(
											TVListingProgramDetailsForDatabaseListing.this,
											LoginScreen.class);
									myIntent.putExtra("clicked_pos", 1);
									// NEW_TASK starts the login screen in its own task.
									myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(myIntent);
								}
							})
					.setNegativeButton("Dismiss",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			return dialog;

		case LOADING_DIALOG:
			myProgressDialog = new ProgressDialog(this);
			myProgressDialog.setMessage("Loading...");
			// Not cancelable, so it stays until onTaskCompleted removes it.
			myProgressDialog.setCancelable(false);
			return myProgressDialog;
		case NO_NETWORK_ERROR_DIALOG:
			dialog = new AlertDialog.Builder(this)
					.setMessage("No network connection is available")
					.setPositiveButton("Wifi Settings",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									startActivity(new Intent(
											android.provider.Settings.ACTION_WIRELESS_SETTINGS));
									// Clearing the shared flag lets the next failure decide afresh
									// between the network and error dialogs.
									Webservices.NO_NETWORK_FLAG = false;

									TVListingProgramDetailsForDatabaseListing.this
											.removeDialog(NO_NETWORK_ERROR_DIALOG);
								}
							})
					.setNegativeButton("Ok",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Webservices.NO_NETWORK_FLAG = false;

									TVListingProgramDetailsForDatabaseListing.this
											.removeDialog(NO_NETWORK_ERROR_DIALOG);
								}
							}).create();
			return dialog;
		case PROGRAM_DETAILS_FAILURE:
			dialog = new AlertDialog.Builder(this)
					.setMessage(programdetailsParser.getMessage())
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									TVListingProgramDetailsForDatabaseListing.this
											.removeDialog(PROGRAM_DETAILS_FAILURE);

								}
							}).create();
			return dialog;
		}
		return null;
	}

	/**
	 * Loads fuller program details in the background into tVListingPOJO. It is an inner class, so
	 * it reads and writes the fields of the activity that created it; activity is only the target
	 * for UI calls.
	 */
	private class ProgramDetailsTask extends
			AsyncTask<Void, Void, Void> {
		TVListingProgramDetailsForDatabaseListing activity;

		private ProgramDetailsTask(
				TVListingProgramDetailsForDatabaseListing activity) {
			this.activity = activity;

		}

		/** Background task to call the services */
		protected Void doInBackground(Void... values) {
			// The parser is created on the worker thread; its code and message are read later in
			// onPostExecute.
			programdetailsParser = new ProgramdetailsParser();
			programdetailsParser.showDetails(getApplicationContext(),
					tVListingPOJO);
			return null;
		}

		protected void onPreExecute() {
			activity.showDialog(LOADING_DIALOG);
			mDialogShown = true;
		}

		protected void onPostExecute(Void result) {
			try {

				// The flags are set before notifying, so onTaskCompleted sees mDialogShown false
				// and removes the loading dialog. Any non-zero parser code then shows the network
				// dialog or the details-failure dialog.
				completed = true;
				mDialogShown = false;
				notifyActivityTaskCompleted();
				// a non-zero code means loading the details failed
				if (programdetailsParser.getCode() != 0) {
					if (Webservices.NO_NETWORK_FLAG)
						activity.showDialog(NO_NETWORK_ERROR_DIALOG);
					else
						activity.showDialog(PROGRAM_DETAILS_FAILURE);
				}
			} catch (Exception e) {
				// Any exception in this step, such as calling showDialog while activity is null
				// during a rotation, is caught and printed.
				e.printStackTrace();
			}
		}

		private void notifyActivityTaskCompleted() {
			if (null != activity) {
				activity.onTaskCompleted(activity);
			}
		}

		/**
		 * Reattaches after rotation. If the task already finished, it notifies the new activity at
		 * once so it redraws and clears the loading dialog.
		 */
		private void setActivity(
				TVListingProgramDetailsForDatabaseListing activity) {
			this.activity = activity;
			if (completed) {
				notifyActivityTaskCompleted();
			}
		}
	}

	/**
	 * Sends the delete request for the shown program in the background and then picks the success,
	 * network or failure dialog.
	 */
	private class DeleteEpisodeWaitDialog extends AsyncTask<Void, Void, Void> {
		TVListingProgramDetailsForDatabaseListing activity;

		private DeleteEpisodeWaitDialog(
				TVListingProgramDetailsForDatabaseListing activity) {
			this.activity = activity;

		}

		/** Background task to call the services */
		protected Void doInBackground(Void... values) {
			// The parser is kept in the outer field because the AFTER_DELETE_FAILURE dialog reads
			// its message.
			deleteEpisodeParser = new DeleteEpisodeParser();
			deleteEpisodeParser.deleteEpisode(
					TVListingProgramDetailsForDatabaseListing.this,
					tVListingPOJO, 0);
			return null;
		}

		protected void onPreExecute() {
			mDialogShown = true;
			activity.showDialog(LOADING_DIALOG);
		}

		protected void onPostExecute(Void result) {
			try {
				completed = true;
				mDialogShown = false;
				notifyActivityTaskCompleted();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 0 means the episode was deleted
			if (deleteEpisodeParser.getCode() == 0)
				activity.showDialog(AFTER_DELETE_SUCCESS);
			else {
				if (Webservices.NO_NETWORK_FLAG)
					activity.showDialog(NO_NETWORK_ERROR_DIALOG);
				else
					activity.showDialog(AFTER_DELETE_FAILURE);

			}
		}

		private void notifyActivityTaskCompleted() {
			if (null != activity) {
				activity.onTaskCompleted(activity);
			}
		}

		/**
		 * Same reattach rule as ProgramDetailsTask.setActivity, using the shared completed flag.
		 */
		private void setActivity(
				TVListingProgramDetailsForDatabaseListing activity) {
			this.activity = activity;
			if (completed) {
				notifyActivityTaskCompleted();
			}
		}
	}

	/**
	 * Redraws from the updated POJO. Example: a task ends, setting mDialogShown to false, so the
	 * loading dialog is removed and the flag goes back to true. A later call from setActivity then
	 * redraws only.
	 */
	public void onTaskCompleted(
			TVListingProgramDetailsForDatabaseListing activity) {
		activity.refreshView(activity);
		if (mDialogShown == false) {
			this.removeDialog(LOADING_DIALOG);
			mDialogShown = true;
		}
	}

}
