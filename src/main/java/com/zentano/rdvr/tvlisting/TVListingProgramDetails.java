/*
 * Shows the details of one TV program, received as a serialized ProgramDetailsPOJO under the
 * "clicked_pojo" extra, and lets the user record one episode, record all episodes, or delete a
 * scheduled recording. onCreate wires the buttons, and onStart fills the views and picks which
 * buttons are visible from the program's recording flag and SHID. The record buttons forward the
 * caller's extras to RecordEpisode or RecordAllEpisode, and the child's result is relayed back to
 * the caller. Delete goes through a confirmation dialog. DeleteEpisodeWaitDialog then calls the
 * parser off the UI thread, and the parser's code picks a success or failure dialog. On success
 * the local database row is marked as not recording and RESULT_OK is returned.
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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import com.zentano.rdvr.pojos.ProgramDetailsPOJO;
import com.zentano.rdvr.utilities.GeneralTime;
import com.zentano.rdvr.utilities.GeneralUtilities;
import com.zentano.rdvr.utilities.LoginStatusUtility;

public class TVListingProgramDetails extends Activity {

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog; each must differ from the
	 * others or the wrong dialog is built.
	 */
	private final int LOGIN_OPTION = 1;
	private final int CONFIRM_DELETE_EPISODE = 0;
	protected final int REQUEST_CODE = 10;
	private final int AFTER_DELETE_FAILURE = -2;
	private final int AFTER_DELETE_SUCCESS = 20;

	/**
	 * Set once in onCreate from the intent and read by the click listeners, onStart and the delete
	 * task. onStart dereferences it directly, so the launching intent must carry it.
	 */
	private ProgramDetailsPOJO tVListingPOJO;
	private Button button_record_this_episode, button_record_all_episode,
			button_delete;
	private TextView progTitle, progDesc, progTime, progDate, progChannelNoName,
			progCast, progGuidance, progHost, progGenre, progShortDesc;
	private ImageView channel;

	/**
	 * Assigned on the background thread by the delete task, then read in onPostExecute and when
	 * the failure dialog is built; it stays null until the first delete runs.
	 */
	private DeleteEpisodeParser deleteEpisodeParser;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// swallow the search key
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			// Returning true consumes the key, so the system search is not launched from this
			// screen.
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Its context is set in onCreate before the first signed-in check.
	 */
	private LoginStatusUtility loginStatusUtil = new LoginStatusUtility();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tvlisting_program_details);

		tVListingPOJO = (ProgramDetailsPOJO) this.getIntent()
				.getSerializableExtra("clicked_pojo");

		button_delete = (Button) findViewById(R.id.delete);
		button_delete.setVisibility(View.GONE);

		button_record_this_episode = (Button) this.findViewById(R.id.recThis);
		button_record_all_episode = (Button) this.findViewById(R.id.recAll);

		loginStatusUtil.setContext(getBaseContext());
		// A signed-in user sees both record buttons here, but onStart runs after this and may hide
		// them again depending on the program.
		if (loginStatusUtil.checkSignedInStatus()) {
			button_delete.setVisibility(View.GONE);
			button_record_this_episode.setVisibility(View.VISIBLE);
			button_record_all_episode.setVisibility(View.VISIBLE);
		}

		button_record_all_episode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (loginStatusUtil.checkSignedInStatus()) {
					Intent myIntent = new Intent(TVListingProgramDetails.this,
							RecordAllEpisode.class);
					myIntent.putExtra("clicked_pojo", tVListingPOJO);
					// Record-all forwards clicked_pos with a default of 0, while record-this uses
					// -1.
					myIntent.putExtra("clicked_pos", getIntent()
							.getIntExtra("clicked_pos", 0));
					myIntent.putExtra("type",
							getIntent().getStringExtra("type"));
					myIntent.putExtra("top_heading", getIntent()
							.getStringExtra("top_heading"));
					myIntent.putExtra("attr_value", "true");
					// For type "search_episode12" the child is started without a result and this
					// screen closes. Otherwise the request code comes from the caller's
					// "REQUEST_CODE" extra. If that extra is missing the code is -1, and Android
					// returns no result for a negative code, so onActivityResult is never called.
					if (getIntent().getStringExtra("type").equals(
							"search_episode12")) {
						startActivity(myIntent);
						finish();
					} else
						startActivityForResult(myIntent, getIntent()
								.getIntExtra("REQUEST_CODE", -1));

				} else {

					showDialog(LOGIN_OPTION);
				}
			}
		});

		button_record_this_episode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The context is set again before each check, so the current signed-in state is
				// read at click time.
				loginStatusUtil.setContext(getBaseContext());
				if (loginStatusUtil.checkSignedInStatus()) {
					Intent myIntent = new Intent(TVListingProgramDetails.this,
							RecordEpisode.class);
					myIntent.putExtra("clicked_pojo", tVListingPOJO);
					myIntent.putExtra("clicked_pos", getIntent()
							.getIntExtra("clicked_pos", -1));
					myIntent.putExtra("type",
							getIntent().getStringExtra("type"));
					myIntent.putExtra("top_heading", getIntent()
							.getStringExtra("top_heading"));
					myIntent.putExtra("attr_value", "true");
					if (getIntent().getStringExtra("type").equals(
							"search_episode12")) {
						startActivity(myIntent);
						finish();
					} else
						startActivityForResult(myIntent, getIntent()
								.getIntExtra("REQUEST_CODE", -1));

				} else {
					showDialog(LOGIN_OPTION);
				}

			}
		});

		button_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No login check here, because the button only becomes visible in onStart when the
				// program is already recording.
				showDialog(CONFIRM_DELETE_EPISODE);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, final int resultCode,
			Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		this.setResult(resultCode, data);
		// Passes the child's result straight to this screen's caller; a successful recording
		// (RESULT_OK) also closes this screen and the caller sees that same result.
		if (resultCode == RESULT_OK)
			this.finish();

	}

	@Override
	protected void onStart() {
		// This runs every time the screen becomes visible, for example after a child returns
		// without RESULT_OK. Button visibility and all text are rebuilt from tVListingPOJO each
		// time.
		super.onStart();

		ImageView smallIcon = (ImageView) findViewById(R.id.recording_small_icon);
		channel = (ImageView) findViewById(R.id.channel);

		button_delete = (Button) findViewById(R.id.delete);
		button_delete.setVisibility(View.GONE);

		button_record_this_episode = (Button) this.findViewById(R.id.recThis);
		button_record_all_episode = (Button) this.findViewById(R.id.recAll);

		TextView dvr = (TextView) findViewById(R.id.dvr);

		smallIcon.setVisibility(View.GONE);
		dvr.setVisibility(View.GONE);

		// A recording program shows only the delete button; any other value keeps the record
		// buttons that onCreate set up.
		if (tVListingPOJO.getAttr_recording().equals("true")) {
			button_delete.setVisibility(View.VISIBLE);
			button_record_this_episode.setVisibility(View.GONE);
			button_record_all_episode.setVisibility(View.GONE);
			String dvrName = "Living Room DVR";
			dvr.setText("Record On: " + dvrName);
		} else {
			dvr.setVisibility(View.GONE);
		}

		progTitle = (TextView) findViewById(R.id.title);
		progDate = (TextView) findViewById(R.id.date);
		progTime = (TextView) findViewById(R.id.time);
		progShortDesc = (TextView) findViewById(R.id.shortDesc);
		progChannelNoName = (TextView) findViewById(R.id.channelNoName);
		progDesc = (TextView) findViewById(R.id.desc);

		progGenre = (TextView) findViewById(R.id.genreType);
		progCast = (TextView) findViewById(R.id.cast);
		progGuidance = (TextView) findViewById(R.id.guidance);
		progHost = (TextView) findViewById(R.id.host);

		progGuidance.setText(tVListingPOJO.getRa_rating());
		progCast.setText(tVListingPOJO.getC_cast());
		// Channel number and name are joined with a space, for example 101 and "News" give "101
		// News".
		progChannelNoName.setText(tVListingPOJO.getVc_channelNumber() + " "
				+ tVListingPOJO.getCs_channelName());
		progDate.setText(tVListingPOJO.getOs_date());

		// Only null hides the description; an empty string still leaves the view visible.
		if (tVListingPOJO.getD_description() == null)
			progDesc.setVisibility(View.GONE);
		else
			progDesc.setText(tVListingPOJO.getD_description());

		progGenre.setText(tVListingPOJO.getGn_genre());

		if (tVListingPOJO.getEpt_shortDescription() == null)
			progShortDesc.setVisibility(View.GONE);
		else
			progShortDesc.setText(tVListingPOJO.getEpt_shortDescription());

		// The start time is shown as stored, while the end time is formatted by
		// GeneralTime.updateExactDisplay.
		progTime.setText(tVListingPOJO.getOs_startTime()
				+ " - "
				+ GeneralTime.updateExactDisplay(tVListingPOJO.getEnd_time()));
		progTitle.setText(tVListingPOJO.getT_title());
		progHost.setVisibility(View.INVISIBLE);

		// Missing genre or cast hides both the value and its label view.
		if (tVListingPOJO.getGn_genre() == null) {
			progGenre.setVisibility(View.GONE);
			findViewById(R.id.genre).setVisibility(View.GONE);
		}
		if (tVListingPOJO.getC_cast() == null) {
			progCast.setVisibility(View.GONE);
			findViewById(R.id.casting).setVisibility(View.GONE);
		}
		// only shows and episodes can be recorded as a series
		if (!tVListingPOJO.getSHID().equals("SH")
				&& !tVListingPOJO.getSHID().equals("EP")) {
			// Programs with any SHID other than "SH" or "EP" lose the record-all button, and
			// record-this gets its own background.
			button_record_this_episode
					.setBackgroundResource(R.drawable.btn_blue_rec_episode);
			button_record_all_episode.setVisibility(View.GONE);
		}
		// channel image
		Button progImageButton = (Button) findViewById(R.id.tvlist_program_image1);
		// A result of 0 is treated as having no channel image. The channel name is then shown as
		// text on a transparent button instead. If the name is also null, neither view is changed.
		int resourceID = GeneralUtilities.getResourceIdForChannel(this,
				tVListingPOJO.getCs_channelName());
		if (resourceID != 0) {
			channel.setImageResource(resourceID);
		} else {
			if (tVListingPOJO.getCs_channelName() != null) {
				progImageButton.setVisibility(View.VISIBLE);
				channel.setVisibility(View.GONE);
				progImageButton.setBackgroundColor(Color.TRANSPARENT);
				progImageButton.setText(tVListingPOJO.getCs_channelName());
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Item ids 1 and 2 are the cases handled in onOptionsItemSelected.
		menu.add(0, 1, 0, "Home").setIcon(R.drawable.home);
		menu.add(0, 2, 0, "Settings").setIcon(R.drawable.menu_settings);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case 1: {

			Intent intent = new Intent(getApplicationContext(),
					HomeScreen.class);
			// CLEAR_TOP brings an existing HomeScreen forward and closes the activities above it;
			// this screen also finishes itself.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			result = true;
			break;
		}
		case 2: {
			Intent intent = new Intent(getApplicationContext(),
					MoreOptions.class);
			intent.putExtra("top_heading", "Settings");
			startActivity(intent);
			result = true;
			break;
		}

		default:
			result = false;
		}
		return result;
	}

	// dialogues management
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case LOGIN_OPTION:
			AlertDialog.Builder loginBox = new AlertDialog.Builder(this)
					.setMessage(R.string.login_required_message);
			loginBox.setPositiveButton("Sign In",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent myIntent = new Intent(
									TVListingProgramDetails.this,
									LoginScreen.class);
							// The login screen receives LOGIN_OPTION (1) as clicked_pos and is
							// started in a new task.
							myIntent.putExtra("clicked_pos", LOGIN_OPTION);
							myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(myIntent);
						}
					});
			loginBox.setNegativeButton("Dismiss",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			dialog = loginBox.create();
			break;
		case CONFIRM_DELETE_EPISODE:
			AlertDialog.Builder confirmationBox = new AlertDialog.Builder(this)
					.setMessage(R.string.delete_episode_message);

			confirmationBox.setNegativeButton("No",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					});

			confirmationBox.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// An AsyncTask can execute only once, so each confirmation creates a
							// new task.
							new DeleteEpisodeWaitDialog().execute();
						}
					});

			dialog = confirmationBox.create();
			break;

		case AFTER_DELETE_SUCCESS:
			AlertDialog.Builder alert = new AlertDialog.Builder(this)
					.setMessage(R.string.SceDeleteConformationMessage);

			alert.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// The result tells the caller which list and position changed, that
							// the item is no longer recording, and the recording start and end
							// times.
							Bundle b = new Bundle();
							b.putString("listname",
									getIntent().getStringExtra("type"));
							b.putInt("clicked_pos",
									getIntent().getIntExtra("clicked_pos", -1));

							b.putString("attr_value", "false");
							b.putSerializable("rec_start_time", tVListingPOJO.getRecst_recStartTime());
							b.putSerializable("rec_end_time", tVListingPOJO.getRecet_recEndTime());

							Intent mIntent = new Intent();
							mIntent.putExtras(b);
							setResult(RESULT_OK, mIntent);

							// The database is opened only for this one update and closed before
							// the screen finishes.
							DBAdapter db = new DBAdapter(
									TVListingProgramDetails.this);
							db.openDataBase();
							LoginStatusUtility loginStatusUtil = new LoginStatusUtility();
							loginStatusUtil
									.setContext(TVListingProgramDetails.this);
							// The shared POJO is marked as not recording before it is saved under
							// the current user name, so the stored row matches the result sent
							// back.
							tVListingPOJO.setAttr_recording("false");
							db.updateRecordedProgram(tVListingPOJO,
									loginStatusUtil.getUserName());
							db.closeDataBase();
							finish();
						}
					});

			dialog = alert.create();
			break;
		case AFTER_DELETE_FAILURE:
			// The parser's message is read once, when the dialog is first created.
			dialog = new AlertDialog.Builder(this)
					.setMessage(deleteEpisodeParser.getMessage())
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Bundle b = new Bundle();
									b.putString("listname", getIntent()
											.getStringExtra("type"));
									b.putInt("clicked_pos", getIntent()
											.getIntExtra("clicked_pos", -1));

									Intent mIntent = new Intent();
									mIntent.putExtras(b);
									setResult(RESULT_CANCELED, mIntent);
									// showDialog reuses a dialog already created for an id, so
									// removing this one makes a later failure build a new dialog
									// with the parser's latest message.
									removeDialog(AFTER_DELETE_FAILURE);
								}
							}).create();
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	private class DeleteEpisodeWaitDialog extends
			AsyncTask<Void, Void, Void> {

		private ProgressDialog myProgressDialog;

		protected Void doInBackground(Void... params) {
			// A fresh parser is made on each run. The UI thread reads it only in onPostExecute,
			// after this method has returned.
			deleteEpisodeParser = new DeleteEpisodeParser();
			deleteEpisodeParser.deleteEpisode(TVListingProgramDetails.this,
					tVListingPOJO, 0);

			return null;
		}

		@Override
		protected void onPreExecute() {
			myProgressDialog = new ProgressDialog(TVListingProgramDetails.this);
			myProgressDialog.setMessage("Loading...");
			// The progress dialog cannot be cancelled, so the user cannot act on the screen while
			// the request runs.
			myProgressDialog.setCancelable(false);
			myProgressDialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				// An exception from dismiss is printed and ignored, so the result dialog below is
				// still shown.
				myProgressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A code of 0 means the delete succeeded; any other code shows the failure dialog with
			// the parser's message.
			if (deleteEpisodeParser.getCode() == 0)
				showDialog(AFTER_DELETE_SUCCESS);
			else
				showDialog(AFTER_DELETE_FAILURE);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			myProgressDialog.setMessage("Loading...");
		}

	}

}
