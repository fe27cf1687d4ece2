/*
 * Shows the details of one DVR program that the calling screen passes in the intent, and lets the
 * user cancel a scheduled recording or delete a recorded one. A confirmation dialog starts a
 * background erase through Webservices, and a result dialog then finishes the activity with a
 * result for the caller. Across configuration changes the fields are packed into a holder by
 * onRetainNonConfigurationInstance and restored in onCreate, which also reattaches any running
 * erase task. The static flags completed and mDialogShown let the task and the current activity
 * instance agree on when to remove the loading dialog.
 */
package com.zentano.rdvr.dvr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zentano.rdvr.home.HomeScreen;
import com.zentano.rdvr.mobile.R;
import com.zentano.rdvr.more.MoreOptions;
import com.zentano.rdvr.pojos.ProgramDetailsPOJO;
import com.zentano.rdvr.utilities.GeneralTime;
import com.zentano.rdvr.utilities.LoginStatusUtility;
import com.zentano.rdvr.utilities.Webservices;

public class DVRProgramDetails extends Activity {

	/**
	 * Dialog ids handled by onCreateDialog; each must be distinct because showDialog caches one
	 * dialog per id.
	 */
	private final int CONFIRM_SCHEDULELIST_DELETE_DIALOG = 1;
	private final int CONFIRM_RECORDLIST_DELETE_DIALOG = 2;
	private final int AFTER_DELETE_REC = 3;
	private final int AFTER_DELETE_SCE = 4;
	private final int NO_NETWORK_ERROR_DIALOG = 6;
	private final int LOADING_DIALOG = 10;
	private final int AFTER_DELETE = 5;
	/**
	 * Intent extra key under which the caller passes the serialized ProgramDetailsPOJO.
	 */
	public final String POJO_KEY = "ProgramDetailsPOJO";

	private TextView progDate, progChannelNoName, progGuidance, progTitle,
			progTime, progDvr, progHost, progDesc;

	private Button delete;
	private ProgramDetailsPOJO programDetails;
	/**
	 * Index into the box list from getLstBoxPojo, used for the alias and sent to the erase call;
	 * it is 0 when the extra is absent.
	 */
	private int dvr_seq_num;
	/**
	 * Carried across configuration changes so an erase that is running reports to the recreated
	 * activity.
	 */
	DvrEraseRequestWaitDialog eraseTask;
	private ProgressDialog myProgressDialog;
	/**
	 * Static, so every instance shares them, including the one recreated after rotation;
	 * setActivity reads completed to learn that the task already finished.
	 */
	private static boolean completed = false;
	private static boolean mDialogShown = false;
	/**
	 * Either "scheduled" or "recorded"; it picks labels, button art, the confirmation dialog and
	 * the success dialog. It must be non-null because equals is called on it.
	 */
	private String dvrlist;
	private LoginStatusUtility loginStatusUtil = new LoginStatusUtility();

	// The search key is swallowed on this screen.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == android.view.KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Item ids 1 and 2 must match the cases in onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, "Home").setIcon(R.drawable.home);
		menu.add(0, 2, 0, "Settings").setIcon(R.drawable.menu_settings);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case 1:
			Intent intent = new Intent(getApplicationContext(), HomeScreen.class);
			// CLEAR_TOP pops any activities above an existing HomeScreen so Home returns to it
			// instead of stacking a new copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			this.finish();
			return true;

		case 2:
			Intent intent2 = new Intent(getApplicationContext(),MoreOptions.class);
			intent2.putExtra("top_heading", "Settings");
			startActivity(intent2);
			return true;

		}
		return false;
	}

	@Override
	public Object onRetainNonConfigurationInstance() {

		// A fresh instance serves only as a holder for these fields; it is never started, only
		// read back in onCreate.
		DVRProgramDetails ref = new DVRProgramDetails();
		ref.programDetails = programDetails;
		ref.dvr_seq_num = dvr_seq_num;
		ref.loginStatusUtil = loginStatusUtil;
		ref.eraseTask = eraseTask;
		ref.dvrlist=dvrlist;
		return ref;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.dvr_program_details);
		 
		progTitle = (TextView) findViewById(R.id.title);
		progDate = (TextView) findViewById(R.id.date);
		progTime = (TextView) findViewById(R.id.time);
		progChannelNoName = (TextView) findViewById(R.id.channelNoName);
		progDesc = (TextView) findViewById(R.id.desc);
		progDvr = (TextView) findViewById(R.id.dvr);
		progGuidance = (TextView) findViewById(R.id.guidance);
		progHost = (TextView) findViewById(R.id.host);
		progGuidance.setVisibility(View.GONE);
		progHost.setVisibility(View.GONE);
		delete = (Button) findViewById(R.id.deleteBtn);
		
		// Non-null only when the activity is recreated after a configuration change; then state
		// comes from the holder, not the intent.
		DVRProgramDetails ref = (DVRProgramDetails) getLastNonConfigurationInstance();

		if (ref == null) {
			dvrlist = getIntent().getStringExtra("dvrList");
			programDetails = (ProgramDetailsPOJO) getIntent().getSerializableExtra(POJO_KEY);
			dvr_seq_num = getIntent().getIntExtra("dvr_seq_num", 0);
		} else {
			dvrlist = ref.dvrlist;
			programDetails = ref.programDetails;
			dvr_seq_num = ref.dvr_seq_num;
			eraseTask = ref.eraseTask;
			if (eraseTask != null) {
				// Points the task at the new activity so its dialogs go to the visible window; if
				// the task already finished, setActivity notifies at once.
				eraseTask.setActivity(DVRProgramDetails.this);
			}

		}

		// Any other value leaves the DVR line with its layout text.
		if (dvrlist.equals("scheduled")) {
			progDvr.setText("Scheduled on: "
					+ loginStatusUtil.getLoginStatusObj()
							.getLstBoxPojo(getApplicationContext())
							.get(dvr_seq_num).getAlias());
			progDvr.setEllipsize(TextUtils.TruncateAt.END);

		} else if (dvrlist.equals("recorded")) {

			progDvr.setText("Recorded on: "
					+ loginStatusUtil.getLoginStatusObj()
							.getLstBoxPojo(getApplicationContext())
							.get(dvr_seq_num).getAlias());

			progDvr.setEllipsize(TextUtils.TruncateAt.END);
		}

		progGuidance.setText("TVPG (Parental Guidance Suggested)");
		progHost.setText(programDetails.getH_host());
		progChannelNoName.setText(programDetails.getVc_channelNumber() + " " + programDetails.getCs_channelName());
		progDate.setText(programDetails.getOs_date());
		
		// A literal "null" string in the POJO is shown as N/A; the description and the title must
		// not be a real null.
		if (programDetails.getD_description().equalsIgnoreCase("null")) {
			progDesc.setText("N/A");
		} else {

			progDesc.setText(programDetails.getD_description());
		}
		// Only the end time goes through GeneralTime.updateExactDisplay; the start time is shown
		// as stored.
		progTime.setText(programDetails.getOs_startTime() + " - "
				+ GeneralTime.updateExactDisplay(programDetails.getEnd_time()));


		if (programDetails.getT_title().equalsIgnoreCase("null")) {
			progTitle.setText("N/A");
		} else {
			progTitle.setText(programDetails.getT_title());
		}

		if(dvrlist.equals("scheduled")){
			delete.setBackgroundResource(R.drawable.btn_red_cancel_scheduled_recording);
		}else{
			delete.setBackgroundResource(R.drawable.btn_delete_recording);
		}
		
		
	
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The listener is set in onStart, so it is set again each time the screen becomes visible;
		// it reads "dvrList" from the intent, not from the field.
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getIntent().getStringExtra("dvrList").equals("scheduled"))
					showDialog(CONFIRM_SCHEDULELIST_DELETE_DIALOG);

				else
					showDialog(CONFIRM_RECORDLIST_DELETE_DIALOG);
			}
		});

	}

	/**
	 * Each dialog is built once per id and reused until removeDialog, so text chosen here, such as
	 * the series message, is fixed at first display.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case CONFIRM_SCHEDULELIST_DELETE_DIALOG:
			String msg;
			// For a series the user is warned that all episodes are cancelled while past
			// recordings stay.
			if(programDetails.isSeriesRecording()){
				msg = "The program you selected is part of a series. Are you sure you want to cancel all episodes of this program? Your previously recorded programs will not be affected.";
			}else{
				msg = "Are you sure you want to cancel this scheduled recording?";
			}
			dialog = new AlertDialog.Builder(DVRProgramDetails.this).setMessage(msg).setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							
						}
					}).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Both lists use the same task; the webservice gets the box index and
							// the POJO.
							eraseTask = new DvrEraseRequestWaitDialog(DVRProgramDetails.this);
							eraseTask.execute();

							
						}
					}).create();
			break;
		case CONFIRM_RECORDLIST_DELETE_DIALOG:
			dialog = new AlertDialog.Builder(DVRProgramDetails.this).setMessage("Are you sure you want to delete this recording?").setNegativeButton("No",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							
						}
					}).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							eraseTask = new DvrEraseRequestWaitDialog(DVRProgramDetails.this);
							eraseTask.execute();

						}
					}).create();
			break;

		// On success the result is RESULT_OK with listname and position, taken from the "pos"
		// extra or -1 if missing, so the caller can update that row.
		case AFTER_DELETE_REC:
			dialog = new AlertDialog.Builder(DVRProgramDetails.this).setMessage(R.string.RecDeleteConformationMessage).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Bundle b = new Bundle();
						b.putString("listname", dvrlist);
						b.putInt("position", getIntent().getIntExtra("pos", -1));
						Intent i = new Intent();
						i.putExtras(b);
						setResult(RESULT_OK, i);
						finish();
					}
				}).create();

			break;
		case AFTER_DELETE_SCE:
			dialog = new AlertDialog.Builder(DVRProgramDetails.this).setMessage(R.string.SceDeleteConformationMessage).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Bundle b = new Bundle();
						b.putString("listname", dvrlist);
						b.putInt("position", getIntent().getIntExtra("pos", -1));
						Intent i = new Intent();
						i.putExtras(b);
						
						setResult(RESULT_OK, i);
						finish();
					}
				}).create();

			break;
		case AFTER_DELETE:
			// On failure the message comes from a Webservices static field, and the result is
			// RESULT_CANCELED with the same extras.
			dialog = new AlertDialog.Builder(DVRProgramDetails.this).setMessage(Webservices.dvr_prog_details_erase_recording_message).setPositiveButton("Ok",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Bundle b = new Bundle();
						b.putString("listname", dvrlist);
						b.putInt("position",  getIntent().getIntExtra("pos", -1));
						Intent i = new Intent();
						i.putExtras(b);

						setResult(RESULT_CANCELED, i);
						finish();
						// Dropping the cached dialog makes a later showDialog(AFTER_DELETE) build
						// it again and read the message anew.
						removeDialog(AFTER_DELETE);
					}
				}).create();
			break;
		case NO_NETWORK_ERROR_DIALOG:
			dialog=new AlertDialog.Builder(this)
			.setMessage("No network connection is available")
			.setPositiveButton("Wifi Settings", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int whichButton) {
					startActivity(new Intent(
							Settings.ACTION_WIRELESS_SETTINGS));
					// Resets the shared flag that onPostExecute checks, so the next failed erase
					// is judged afresh.
					Webservices.NO_NETWORK_FLAG=false;
					removeDialog(NO_NETWORK_ERROR_DIALOG);
				}
			})
			.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int whichButton) {
					Webservices.NO_NETWORK_FLAG=false;
					removeDialog(NO_NETWORK_ERROR_DIALOG);
				}
			})
			.create();

			break;
		case LOADING_DIALOG:
			myProgressDialog = new ProgressDialog(this);
			myProgressDialog.setMessage("Loading...");
			// Not cancelable, so the user cannot dismiss it while the erase runs; onTaskCompleted
			// removes it.
			myProgressDialog.setCancelable(false);
			dialog = myProgressDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;

	}

	/**
	 * mDialogShown false means the task finished and the loading dialog is still up. Setting it
	 * true makes later calls do nothing. For example, onPreExecute sets true, onPostExecute sets
	 * false and notifies, and this removes the dialog and sets true again.
	 */
	public void onTaskCompleted(DVRProgramDetails activity) {
		if (mDialogShown == false) {
			removeDialog(LOADING_DIALOG);
			mDialogShown = true;
		}

	}

	/**
	 * Runs the erase call off the UI thread; onPreExecute and onPostExecute run on the UI thread
	 * against whichever activity setActivity last supplied.
	 */
	private class DvrEraseRequestWaitDialog extends AsyncTask<Void, Void, Void> {

		DVRProgramDetails activity;
		/**
		 * Set in doInBackground and unboxed in onPostExecute.
		 */
		private Boolean erased;

		private DvrEraseRequestWaitDialog(DVRProgramDetails activity) {
			this.activity = activity;

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Reads dvr_seq_num and programDetails from the activity instance that created this
			// inner task.
			erased = Webservices.dvr_prog_details_erase_recording(
					getApplicationContext(), dvr_seq_num, programDetails);

			return null;
		}

		@Override
		protected void onPreExecute() {
			activity.showDialog(LOADING_DIALOG);
			mDialogShown = true;
		}

		@Override
		protected void onPostExecute(Void result) {

			try {
				// completed is set before notifying, so a recreated activity that calls
				// setActivity afterwards still learns that the task finished.
				completed = true;
				mDialogShown = false;
				notifyActivityTaskCompleted();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Not erased with NO_NETWORK_FLAG set shows the network dialog; not erased otherwise
			// shows AFTER_DELETE; erased and scheduled shows AFTER_DELETE_SCE; erased otherwise
			// shows AFTER_DELETE_REC.
			if (!erased) {
				if (Webservices.NO_NETWORK_FLAG)
					activity.showDialog(NO_NETWORK_ERROR_DIALOG);
				else
					activity.showDialog(AFTER_DELETE);

			} else if (dvrlist.equals("scheduled")) {
				activity.showDialog(AFTER_DELETE_SCE);

			} else
				activity.showDialog(AFTER_DELETE_REC);

		}

		private void notifyActivityTaskCompleted() {
			if (null != activity) {
				activity.onTaskCompleted(activity);
			}
		}

		/**
		 * Called from onCreate after a configuration change to swap in the new activity.
		 */
		private void setActivity(DVRProgramDetails activity) {
			this.activity = activity;
			if (completed) {
				notifyActivityTaskCompleted();
			}
		}

	}

}
