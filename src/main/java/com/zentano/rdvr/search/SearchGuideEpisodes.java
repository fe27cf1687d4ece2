/*
 * Shows a scrollable list of episodes for one search result, loaded in the background from the
 * cf_value and scValue intent extras, and fetches further pages when the user scrolls to the end.
 * Each page fetch passes the paging tags (onDownTag, SCtag) returned by the previous fetch. A
 * long-press menu on a row toggles channel favorites in the local database and records or deletes
 * the episode. The selected row index is kept in id so that dialogs created later can update the
 * same list item. Network failures show a dialog that sets noconnectionflag, and onRestart then
 * retries the initial load.
 */
package com.zentano.rdvr.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentano.rdvr.adapters.SearchGuideEpisodeListAdapter;
import com.zentano.rdvr.database.DBAdapter;
import com.zentano.rdvr.mobile.R;
import com.zentano.rdvr.parsers.DeleteEpisodeParser;
import com.zentano.rdvr.parsers.DisplayEpisodes;
import com.zentano.rdvr.parsers.EpisodeGuideOnScrollParser;
import com.zentano.rdvr.parsers.RecordEpisodeParser;
import com.zentano.rdvr.pojos.ProgramDetailsPOJO;
import com.zentano.rdvr.utilities.LoginStatusUtility;
import com.zentano.rdvr.utilities.StringTOCalender;
import com.zentano.rdvr.utilities.Webservices;

import java.util.Calendar;
import java.util.List;

public class SearchGuideEpisodes extends Activity {
	/**
	 * Row positions in guideItemsList are looked up through each row view's id, so every list
	 * operation below relies on the adapter giving row views their list position as id.
	 */
	private ListView searchGuideList;
	private SearchGuideEpisodeListAdapter guideAdapter;
	private List<ProgramDetailsPOJO> guideItemsList;
	public DisplayEpisodes displayEpisodes;
	public DeleteEpisodeParser deleteEpisodeParser;
	private ProgressDialog myProgressDialog;
	private String title;
	private TextView top_heading;
	private String CF_Value, scValue;
	private String message;
	/**
	 * onDownTag is the paging token for the next page and SCtag is passed along with it. A value
	 * of "NA" in onDownTag means no further page is requested.
	 */
	private String onDownTag, SCtag;
	public EpisodeGuideOnScrollParser episodeGuideOnScrollParser;
	/**
	 * Index of the row chosen from the context menu. It is read back by the dialog click handlers
	 * after an asynchronous task finishes.
	 */
	private int id;
	private int mBusy = 0;
	public RecordEpisodeParser recordEpisodeParser;
	/**
	 * Set when Settings is opened so that onRestart rebinds the adapter on return.
	 */
	private Boolean reloadFlag = false;
	/**
	 * Token of the page fetched most recently, compared against onDownTag so the same page is not
	 * requested twice.
	 */
	private String lastOnDownTag = new String();
	/**
	 * This value is both the activity request code checked in onActivityResult and the dialog id
	 * in onCreateDialog.
	 */
	private final int AFTER_RECORD_SUCCESS = 10;
	private final int AFTER_RECORD_FAILURE = -1;
	private final int AFTER_DELETE_SUCCESS = 20;
	private ProgramDetailsPOJO programDetailsPOJO;
	/**
	 * Non-zero while a page fetch is running. It blocks a second fetch from the scroll listener
	 * and is reset to 0 when the fetch finishes.
	 */
	private int scrollcount = 0;
	private final int AFTER_DELETE_FAILURE = -2;
	private final int NO_CONNECTION = 8080;
	private final int NO_CONNECTION_FROM_PARSER = 8081;
	private final int CONFIRM_DELETE = 5;
	/**
	 * Set when a no-connection dialog is dismissed, so onRestart knows to retry the initial load.
	 */
	private boolean noconnectionflag = false;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	public void setMBusy(int mBusy) {
		this.mBusy = mBusy;
	}

	public int isMBusy() {
		return mBusy;
	}

	// The search key is swallowed on this screen
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		} else {
			return (super.onKeyDown(keyCode, event));
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.searchguide);
		searchGuideList = (ListView) findViewById(R.id.search_main_list);
		registerForContextMenu(searchGuideList);
		searchGuideList.setOnKeyListener(new OnKeyListener() {

			// D-pad keys are consumed so the list does not react to them
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DPAD_UP
						|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN
						|| keyCode == KeyEvent.KEYCODE_DPAD_LEFT
						|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					return true;
				} else
					return false;
			}
		});
		// getExtras() is dereferenced directly, so the launching intent must carry extras. The
		// title is shown later in onStart, after top_heading is bound.
		title = getIntent().getExtras().getString("title");
		top_heading = (TextView) findViewById(R.id.top_heading);
		CF_Value = getIntent().getStringExtra("cf_value");
		scValue = getIntent().getStringExtra("scValue");
		// Starts the first page load. The list and adapter stay null until it completes, and the
		// menus and dialogs below assume a loaded list.
		new LoadSearchResultDialog().execute();
	}

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The favorite flag is re-read from the database every time the menu opens, so the menu
		// reflects changes made elsewhere. The channel number must parse as an integer, or
		// parseInt throws.
		DBAdapter db = new DBAdapter(this);
		db.openDataBase();
		LoginStatusUtility loginStatusUtil = new LoginStatusUtility();
		loginStatusUtil.setContext(this);
		guideItemsList.get(info.targetView.getId()).setChannelFav(
				db.isFavorites(loginStatusUtil.getUserName(), Integer
						.parseInt(guideItemsList.get(info.targetView.getId())
								.getVc_channelNumber())));
		inflater.inflate(R.menu.tvlisting_menu, menu);
		menu.setHeaderTitle(guideItemsList.get(info.targetView.getId())
				.getT_title()
				+ " on "
				+ guideItemsList.get(info.targetView.getId()).getCs_channelName());
		// Only one of add or remove stays in the menu, depending on the refreshed favorite flag.
		if (!guideItemsList.get(info.targetView.getId()).isChannelFav())
			menu.removeItem(R.id.remove);
		else
			menu.removeItem(R.id.add);
		// A row whose recording attribute is "true" (case ignored) offers Delete; any other value
		// offers Record. A null attribute would throw here.
		if (guideItemsList.get(info.targetView.getId()).getAttr_recording()
				.equalsIgnoreCase("true"))
			menu.removeItem(R.id.Record);
		else
			menu.removeItem(R.id.Delete);
		db.closeDataBase();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		if (item.getItemId() == R.id.add) {
			DBAdapter db = new DBAdapter(this);
			db.openDataBase();
			LoginStatusUtility loginStatusUtil = new LoginStatusUtility();
			loginStatusUtil.setContext(this);
			// Adds the favorite to the database, then marks the in-memory item and redraws, so the
			// list changes without a reload.
			db.insertFavorites(loginStatusUtil.getUserName(), Integer
					.parseInt(guideItemsList.get(info.targetView.getId())
							.getVc_channelNumber()));
			guideItemsList.get(info.targetView.getId()).setChannelFav(true);
			guideAdapter.notifyDataSetChanged();
			db.closeDataBase();
		} else if (item.getItemId() == R.id.remove) {
			DBAdapter db = new DBAdapter(this);
			db.openDataBase();
			LoginStatusUtility loginStatusUtil = new LoginStatusUtility();
			loginStatusUtil.setContext(this);
			// Single quotes in the user name are doubled to keep the SQL literal intact; for
			// example a'b becomes a''b. The channel number is appended unquoted.
			db.clearTable(
					"Favorite",
					" user_name='"
							+ String.valueOf(loginStatusUtil.getUserName())
									.replace("'", "''")
							+ "' and channel_num="
							+ guideItemsList.get(info.targetView.getId())
									.getVc_channelNumber(), null);
			guideItemsList.get(info.targetView.getId()).setChannelFav(false);
			guideAdapter.notifyDataSetChanged();
			db.closeDataBase();
		} else if (item.getItemId() == R.id.Record) {
			programDetailsPOJO = new ProgramDetailsPOJO();
			setId(info.targetView.getId());
			// The list's own item object is used, so setting the record start and end times here
			// changes the displayed row as well.
			programDetailsPOJO = guideItemsList.get(info.targetView.getId());
			programDetailsPOJO.setRecst_recStartTime(programDetailsPOJO
					.getStart_time());
			programDetailsPOJO.setRecet_recEndTime(programDetailsPOJO
					.getEnd_time());
			guideAdapter.programDetailsPOJO = programDetailsPOJO;
			// Recording runs as a task inside the adapter, which receives the item through its
			// programDetailsPOJO field.
			guideAdapter.new RecordEpisodeWaitDialog().execute();

		} else if (item.getItemId() == R.id.Delete) {
			// Only the row index is stored now; the item is looked up again when the user confirms
			// in CONFIRM_DELETE.
			setId(info.targetView.getId());
			showDialog(CONFIRM_DELETE);
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// guideAdapter is null when the first load failed or returned no items, so there is
		// nothing to rebind in that case.
		if (guideAdapter != null) {
			if (reloadFlag) {
				guideAdapter.notifyDataSetChanged();
				searchGuideList.setAdapter(guideAdapter);
				reloadFlag = false;
			}
		}
		// Retries the initial load only when it failed and the user has dismissed the
		// no-connection dialog.
		if (guideItemsList == null && noconnectionflag) {
			new LoadSearchResultDialog().execute();
			noconnectionflag = false;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, "Home").setIcon(R.drawable.home);
		menu.add(0, 2, 0, "Settings").setIcon(R.drawable.menu_settings);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case 1:
			Intent intent = new Intent(this.getApplicationContext(),
					com.zentano.rdvr.home.HomeScreen.class);
			// CLEAR_TOP together with finish() returns to an existing home screen instead of
			// stacking a new one above this screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
			finish();
			break;
		case 2:
			Intent settingsIntent = new Intent(this.getApplicationContext(),
					com.zentano.rdvr.more.MoreOptions.class);
			settingsIntent.putExtra("top_heading", "Settings");
			reloadFlag = true;
			this.startActivity(settingsIntent);
			break;
		default:
			result = false;
		}
		return result;
	}

	private class LoadSearchResultDialog extends
			AsyncTask<Void, Void, Void> {

		protected Void doInBackground(Void... params) {
			displayEpisodes = new DisplayEpisodes();
			displayEpisodes.setContext(SearchGuideEpisodes.this);
			// Runs off the UI thread. A null result means the load failed; an empty list means no
			// episodes were found.
			guideItemsList = displayEpisodes.populateEpisode(CF_Value, scValue);
			return null;
		}

		@Override
		protected void onPreExecute() {
			myProgressDialog = new ProgressDialog(SearchGuideEpisodes.this);
			myProgressDialog.setMessage("Loading...");
			myProgressDialog.setCancelable(false);
			myProgressDialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				myProgressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (guideItemsList == null)
				showDialog(NO_CONNECTION);
			else {
				// Paging tags are taken from the same parser that produced the first page, and the
				// scroll listener uses them for the next request.
				onDownTag = displayEpisodes.getOnDown();
				SCtag = displayEpisodes.getScTag();
				if (guideItemsList.size() > 0) {
					guideAdapter = new SearchGuideEpisodeListAdapter(
							SearchGuideEpisodes.this, guideItemsList, SCtag);
					searchGuideList.setAdapter(guideAdapter);
				} else {
					searchGuideList.setVisibility(View.GONE);
					findViewById(R.id.empty_text).setVisibility(View.VISIBLE);
				}

			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			myProgressDialog.setMessage("Loading...");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The scroll listener is set again on each start, which replaces the previous listener and
		// resets its lastSavedFirst.
		top_heading.setText(title);
		searchGuideList
				.setOnScrollListener(new AbsListView.OnScrollListener() {
					private int lastSavedFirst = -1;

					// Loads the next page once the end of the list is reached
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						// Fires only when the list is longer than the screen, the last item is
						// visible, and the first visible position has changed since the last
						// trigger. For example, with 20 items and 8 visible, first position 12
						// gives 12+8=20 and triggers; staying at 12 does not trigger again.
						if ((visibleItemCount < totalItemCount
								&& (firstVisibleItem + visibleItemCount) == totalItemCount && firstVisibleItem != lastSavedFirst)) {

							lastSavedFirst = firstVisibleItem;

							// A fetch starts only for a token not already fetched, not "NA", and
							// only when no other fetch is running.
							if (!lastOnDownTag.equals(onDownTag)
									&& onDownTag.compareTo("NA") != 0
									&& scrollcount == 0) {
								scrollcount = 2;
								new OnScrollWaitDialog().execute();

							}
						}

					}

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {

					}
				});

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialogs are cached by id after the first call. The failure dialogs call removeDialog so
		// their message is rebuilt the next time they are shown.
		Dialog result = null;
		switch (id) {
		case AFTER_RECORD_SUCCESS:
			result = new AlertDialog.Builder(SearchGuideEpisodes.this)
					.setMessage(R.string.RecordAckMessage)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// getId() is read when Ok is clicked, so the cached dialog
									// always updates the row that was selected most recently.
									guideItemsList.get(getId())
											.setAttr_recording("true");
									guideItemsList.get(getId())
											.setRecst_recStartTime(StringTOCalender.calenderToStringForRecord(guideItemsList
													.get(getId())
													.getStart_time()));
									guideItemsList.get(getId())
											.setRecet_recEndTime(
													guideItemsList.get(getId())
															.getEnd_time());
									guideAdapter.notifyDataSetChanged();
								}
							}).create();
			break;
		case AFTER_DELETE_SUCCESS:
			result = new AlertDialog.Builder(SearchGuideEpisodes.this)
					.setMessage(R.string.SceDeleteConformationMessage)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Marks the row as no longer recording, which makes the
									// context menu offer Record again.
									guideItemsList.get(getId())
											.setAttr_recording("false");
									guideAdapter.notifyDataSetChanged();
								}
							}).create();
			break;
		case AFTER_DELETE_FAILURE:
			result = new AlertDialog.Builder(SearchGuideEpisodes.this)
					.setMessage(deleteEpisodeParser.getMessage())
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									removeDialog(AFTER_DELETE_FAILURE);
								}
							}).create();
			break;
		case CONFIRM_DELETE:
			result = new AlertDialog.Builder(this)
					.setMessage(R.string.delete_episode_message)
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							})

					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// The item is looked up again by the stored index and put in
									// the shared field, where the delete task reads it.
									programDetailsPOJO = guideItemsList
											.get(getId());
									new DeleteEpisodeWaitDialog().execute();
								}
							}).create();
			break;
		case AFTER_RECORD_FAILURE:
			result = new AlertDialog.Builder(SearchGuideEpisodes.this)
					.setMessage(message)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									removeDialog(AFTER_RECORD_FAILURE);
								}
							}).create();
			break;
		case NO_CONNECTION:
			result = new AlertDialog.Builder(this)
					.setMessage("No network connection is available")
					.setPositiveButton("Wifi Settings",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Clearing the static Webservices flag lets later failures be
									// classified from scratch. noconnectionflag lets onRestart
									// retry the load on return from the settings screen.
									noconnectionflag = true;
									startActivity(new Intent(
											Settings.ACTION_WIRELESS_SETTINGS));
									removeDialog(NO_CONNECTION);
									Webservices.NO_NETWORK_FLAG = false;
								}
							})
					.setNegativeButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									noconnectionflag = true;
									removeDialog(NO_CONNECTION);
									Webservices.NO_NETWORK_FLAG = false;
								}
							}).create();
			break;

		case NO_CONNECTION_FROM_PARSER:
			result = new AlertDialog.Builder(this)
					.setMessage(episodeGuideOnScrollParser.getMessage())
					.setPositiveButton("Wifi Settings",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									noconnectionflag = true;
									startActivity(new Intent(
											Settings.ACTION_WIRELESS_SETTINGS));
									removeDialog(NO_CONNECTION_FROM_PARSER);
									Webservices.NO_NETWORK_FLAG = false;
								}
							})
					.setNegativeButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									noconnectionflag = true;
									removeDialog(NO_CONNECTION_FROM_PARSER);
									Webservices.NO_NETWORK_FLAG = false;
								}
							}).create();
			break;
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// AFTER_RECORD_SUCCESS is reused as the request code. The result extras carry the row
		// position under clicked_pos and the new recording attribute and times, which are copied
		// onto that row.
		if (requestCode == AFTER_RECORD_SUCCESS) {
			if (resultCode == RESULT_OK) {
				guideItemsList.get(data.getExtras().getInt("clicked_pos"))
						.setAttr_recording(data.getExtras().getString(
								"attr_value"));
				guideItemsList.get(data.getExtras().getInt("clicked_pos"))
						.setRecst_recStartTime(
								(Calendar) data.getExtras().getSerializable(
										"rec_start_time"));
				guideItemsList.get(data.getExtras().getInt("clicked_pos"))
						.setRecet_recEndTime(
								(Calendar) data.getExtras().getSerializable(
										"rec_end_time"));
				guideAdapter.notifyDataSetChanged();
			}
		}
	}

	private class DeleteEpisodeWaitDialog extends
			AsyncTask<Void, Void, Void> {
		private ProgressDialog myProgressDialog;

		protected Void doInBackground(Void... params) {
			deleteEpisodeParser = new DeleteEpisodeParser();
			// Reads the shared programDetailsPOJO set by the CONFIRM_DELETE handler, so that
			// handler must run before this task.
			deleteEpisodeParser.deleteEpisode(SearchGuideEpisodes.this,
					programDetailsPOJO, 0);
			return null;
		}

		@Override
		protected void onPreExecute() {
			myProgressDialog = new ProgressDialog(SearchGuideEpisodes.this);
			myProgressDialog.setMessage("Loading...");
			myProgressDialog.setCancelable(false);
			myProgressDialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				myProgressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Code 0 means success. For any other code, the Webservices no-network flag decides
			// between the connection dialog and the parser's error message.
			if (deleteEpisodeParser.getCode() == 0)
				showDialog(AFTER_DELETE_SUCCESS);
			else {
				if (Webservices.NO_NETWORK_FLAG)
					showDialog(NO_CONNECTION);
				else
					showDialog(AFTER_DELETE_FAILURE);
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			myProgressDialog.setMessage("Loading...");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private class OnScrollWaitDialog extends AsyncTask<Void, Void, Void> {
		private ProgressDialog myProgressDialog;
		private List<ProgramDetailsPOJO> temp;

		@Override
		protected Void doInBackground(Void... params) {
			// Requests the next page using the current token and SCtag. A null result means the
			// request failed.
			episodeGuideOnScrollParser = new EpisodeGuideOnScrollParser(
					SearchGuideEpisodes.this);
			temp = episodeGuideOnScrollParser.populateEpisode(CF_Value,
					onDownTag, SCtag);
			return null;
		}

		@Override
		protected void onPreExecute() {
			myProgressDialog = new ProgressDialog(SearchGuideEpisodes.this);
			myProgressDialog.setMessage("Loading...");
			myProgressDialog.setCancelable(false);
			myProgressDialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			// The busy counter is reset before the result is checked, so a failed fetch can be
			// retried by scrolling again.
			scrollcount = 0;
			try {
				myProgressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (temp == null)
				showDialog(NO_CONNECTION_FROM_PARSER);
			else {
				// The old token is saved before it is replaced, so the scroll listener will not
				// request the page just received. The new token may be "NA", which ends paging.
				lastOnDownTag = onDownTag;
				onDownTag = episodeGuideOnScrollParser.getOnDown();
				SCtag = episodeGuideOnScrollParser.getScTag();
				for (int i = 0; i < temp.size(); i++) {
					// New items are appended to the shared list in place, and the adapter is
					// notified so they appear below the existing rows.
					guideItemsList.add(temp.get(i));
					guideAdapter.notifyDataSetChanged();
				}

			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			myProgressDialog.setMessage("Loading...");
		}
	}
}
