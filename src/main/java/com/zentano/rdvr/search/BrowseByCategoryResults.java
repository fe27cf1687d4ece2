/*
 * Shows the programs of one browsed category and lets the user act on them. The first page is
 * fetched on a worker thread from the "gn_value" and "scValue" extras, and each later page is
 * fetched when the list is scrolled to its end. Each request sends the onDownTag and SCtag that
 * the previous parser response returned. A long press opens a menu to add or remove a favorite
 * channel, record, or delete a recording. The row chosen from that menu is kept in id across
 * confirmation dialogs and the delete task. Dialogs are built by numeric id in onCreateDialog, and
 * a failed load can be retried when the activity restarts.
 */
package com.zentano.rdvr.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentano.rdvr.adapters.BrowseByCategoryListAdapter;
import com.zentano.rdvr.database.DBAdapter;
import com.zentano.rdvr.home.HomeScreen;
import com.zentano.rdvr.mobile.R;
import com.zentano.rdvr.more.MoreOptions;
import com.zentano.rdvr.parsers.CategoryResultsOnScrollParser;
import com.zentano.rdvr.parsers.DeleteEpisodeParser;
import com.zentano.rdvr.parsers.SearchByCategoryParser;
import com.zentano.rdvr.pojos.ProgramDetailsPOJO;
import com.zentano.rdvr.utilities.LoginStatusUtility;
import com.zentano.rdvr.utilities.Webservices;

import java.util.Calendar;
import java.util.List;

public class BrowseByCategoryResults extends Activity implements android.widget.AdapterView.OnItemClickListener {
	public String[] selectsearchCategoryList;
	private ListView searchCategory_listView;
	private List<ProgramDetailsPOJO> categoryItemsList;
	/**
	 * gnValue and scValue come from the launching intent. SCtag and onDownTag are the paging
	 * cursors returned by each parser, and onDownTag equal to "NA" means there are no further
	 * pages.
	 */
	private String gnValue, scValue, SCtag, onDownTag;
	private BrowseByCategoryListAdapter searchByCategoryListAdapter;
	private ProgramDetailsPOJO programDetailsPOJO;
	private DeleteEpisodeParser deleteEpisodeParser;
	/**
	 * There are two no-connection dialog ids because each one shows the message of a different
	 * parser: this one uses the first-load parser, NO_CONNECTION uses the paging parser, or the
	 * no-network text when a delete or record finds no network.
	 */
	private final int NO_CONNECTION_FROM_PARSER = 8081;
	private TextView top_heading;
	/**
	 * id holds the list position chosen from the context menu, so the confirmation dialog, the
	 * success dialogs and the delete task all act on that same row.
	 */
	private int id, mBusy = 0;
	private String message;
	public SearchByCategoryParser searchByCategoryUtility;
	/**
	 * Set when Settings is opened, so that onRestart rebinds the list afterwards.
	 */
	private Boolean reloadFlag = false;
	/**
	 * Zero means no page request is running; the scroll listener sets it to 2 before starting one,
	 * and the page task resets it to 0.
	 */
	protected int scrollcount = 0;
	public CategoryResultsOnScrollParser categoryResultsOnScrollParser;
	private ProgressDialog myProgressDialog = null;
	private final int AFTER_RECORD_SUCCESS = 10;
	private final int AFTER_RECORD_FAILURE = -1;
	private final int AFTER_DELETE_SUCCESS = 20;
	private final int AFTER_DELETE_FAILURE = -2;
	private final int CONFIRM_DELETE = 5;
	private final int NO_CONNECTION = 8080;

	// used to recover the list after a lost connection
	private String lastOnDownTag = new String();
	/**
	 * Set when the user dismisses a no-connection dialog. onRestart uses it to retry the first
	 * load, but only while categoryItemsList is still null.
	 */
	private boolean noconnectionflag = false;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	
	public int isMBusy() {
		return mBusy;
	}

	public void setMBusy(int busy) {
		mBusy = busy;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning true consumes the search key, so the system search is not started from this
		// screen.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	protected void onRestart() {
		// The adapter is notified and set on the list again, so rows redraw with any state changed
		// while Settings was open.
		if (searchByCategoryListAdapter != null && reloadFlag) {
			searchByCategoryListAdapter.notifyDataSetChanged();
			searchCategory_listView.setAdapter(searchByCategoryListAdapter);
			reloadFlag = false;
		}
		super.onRestart();
		// reload if the first load failed for lack of a connection
		if(categoryItemsList==null && noconnectionflag)
		{
				 new ShowLoadingDialog().execute();
				 noconnectionflag=false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_category_results);
		top_heading = (TextView) findViewById(R.id.top_heading);
		searchCategory_listView = (ListView) findViewById(R.id.search_main_list);
		registerForContextMenu(searchCategory_listView);
		searchCategory_listView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Consuming the D-pad arrow keys stops key navigation through the list; touch
				// scrolling still works.
				if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					return true;
				}
				return false;
			}
		});
		gnValue = getIntent().getStringExtra("gn_value");
		scValue = getIntent().getStringExtra("scValue");
		// The extras are passed as read; a missing extra reaches the parser as null.
		new ShowLoadingDialog().execute();
	}

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// adding menu item for fav channel in popup menu
		DBAdapter db = new DBAdapter(this);
		db.openDataBase();
		LoginStatusUtility loginStatusUtil = new LoginStatusUtility();
		loginStatusUtil.setContext(this);
		// Favorite state is re-read from the database every time the menu opens, keyed by user
		// name and the channel number. Integer.parseInt throws NumberFormatException if the
		// channel number is not numeric.
		categoryItemsList.get(info.position).setChannelFav(db.isFavorites(loginStatusUtil.getUserName(), Integer.parseInt(categoryItemsList.get(info.position).getVc_channelNumber())));
		inflater.inflate(R.menu.tvlisting_menu, menu);
		menu.setHeaderTitle(categoryItemsList.get(info.position).getT_title() + " on " + categoryItemsList.get(info.position).getCs_channelName());
		// The inflated menu holds both add/remove and record/delete, and one item of each pair is
		// removed. For example, a favorite channel that is already recording keeps only Remove and
		// Delete.
		if (categoryItemsList.get(info.position).isChannelFav()) {
			menu.removeItem(R.id.add);
		} else {
			menu.removeItem(R.id.remove);
		}
		if (categoryItemsList.get(info.position).getAttr_recording().equalsIgnoreCase("true")) {
			menu.removeItem(R.id.Record);
		} else {
			menu.removeItem(R.id.Delete);
		}
		db.closeDataBase();
	}

	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Add reads the row from info.position, while the branches below read it from the row
		// view's id.
		if (item.getItemId() == R.id.add) {
			DBAdapter db = new DBAdapter(this);
			db.openDataBase();
			LoginStatusUtility loginStatusUtil = new LoginStatusUtility();
			loginStatusUtil.setContext(this);
			db.insertFavorites(loginStatusUtil.getUserName(), Integer.parseInt(categoryItemsList.get(info.position).getVc_channelNumber()));
			categoryItemsList.get(info.position).setChannelFav(true);
			searchByCategoryListAdapter.notifyDataSetChanged();
			db.closeDataBase();
		} else if (item.getItemId() == R.id.remove) {
			DBAdapter db = new DBAdapter(this);
			db.openDataBase();
			LoginStatusUtility loginStatusUtil = new LoginStatusUtility();
			loginStatusUtil.setContext(this);
			// Only the user name is quoted through sqlEscapeString; the channel number is appended
			// into the where clause as is.
			db.clearTable("Favorite", " user_name=" + DatabaseUtils.sqlEscapeString(String.valueOf(loginStatusUtil.getUserName())) + " and channel_num=" + categoryItemsList.get(info.targetView.getId()).getVc_channelNumber(), null);
			categoryItemsList.get(info.targetView.getId()).setChannelFav(false);
			searchByCategoryListAdapter.notifyDataSetChanged();
			db.closeDataBase();
		} else if (item.getItemId() == R.id.Record) {
			// The program's own start and end times become its recording window. The row is handed
			// to the adapter, whose record task performs the request and reports the result.
			programDetailsPOJO = new ProgramDetailsPOJO();
			setId(info.targetView.getId());
			programDetailsPOJO = categoryItemsList.get(info.targetView.getId());
			programDetailsPOJO.setRecst_recStartTime(programDetailsPOJO.getStart_time());
			programDetailsPOJO.setRecet_recEndTime(programDetailsPOJO.getEnd_time());
			searchByCategoryListAdapter.programDetailsPOJO = programDetailsPOJO;
			searchByCategoryListAdapter.new RecordEpisodeWaitDialog().execute();
		} else if (item.getItemId() == R.id.Delete) {
			// The row position is stored before the confirmation dialog, and the Yes handler reads
			// it back through getId().
			setId(info.targetView.getId());
			showDialog(CONFIRM_DELETE);
		}
		return super.onContextItemSelected(item);
	}

	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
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
		case 1: {
			Intent intent = new Intent(getApplicationContext(), HomeScreen.class);
			// CLEAR_TOP together with finish returns to an existing home screen instead of
			// stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		}
		case 2: {
			Intent intent = new Intent(getApplicationContext(), MoreOptions.class);
			intent.putExtra("top_heading", "Settings");
			reloadFlag = true;
			startActivity(intent);
			break;
		}
		default:
			result = false;
			break;
		}
		return result;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Requires the "headerText" extra; if it is missing, getStringExtra returns null and
		// toString throws NullPointerException.
		top_heading.setText(getIntent().getStringExtra("headerText").toString());
		searchCategory_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// The listener is installed again on every onStart, so this marker starts over at -1
			// each time.
			private int lastSavedFirst = -1;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// A page loads only when all of these hold. The list is longer than the screen and
				// its last row is visible. The first visible row differs from the last trigger,
				// the cursor was not already used, it is not "NA", and no request is running. For
				// example, with 10 rows, 6 visible and first visible 4, 4+6 equals 10, so a page
				// loads.
				if (visibleItemCount < totalItemCount) {
					if (firstVisibleItem + visibleItemCount == totalItemCount) {
						if (firstVisibleItem != lastSavedFirst) {
							lastSavedFirst = firstVisibleItem;
							// load the next page of results
							if (!lastOnDownTag.equals(onDownTag)) {
								if (onDownTag.compareTo("NA") != 0) {
									if (scrollcount == 0) {
										scrollcount = 2;
										new TvListingOnScrollWaitDialog().execute();
									}
								}
							}
						}
					}
				}
			}
		});
	}

	private class ShowLoadingDialog extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			// Runs on a worker thread. A null result is treated as a failed connection, and the
			// parser keeps the message for that case.
			searchByCategoryUtility = new SearchByCategoryParser(BrowseByCategoryResults.this);
			categoryItemsList = searchByCategoryUtility.populateCategoryData(gnValue, scValue);
			return null;
		}

		@Override
		protected void onPreExecute() {

			// Stored in the outer field so that onPostExecute can dismiss it.
			myProgressDialog = new ProgressDialog(BrowseByCategoryResults.this);
			myProgressDialog.setMessage("Loading...");
			myProgressDialog.setCancelable(false);
			myProgressDialog.show();
		}

		protected void onPostExecute(Void result) {
			try {

				// Dismissal errors, such as the window being gone, are printed rather than allowed
				// to stop the result handling.
				myProgressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (categoryItemsList == null) {
				showDialog(NO_CONNECTION_FROM_PARSER);
			} else {
				// The tags are saved before the empty check, so they are also set when no rows
				// came back.
				SCtag = searchByCategoryUtility.getScTag();
				onDownTag = searchByCategoryUtility.getOnDown();
				if (categoryItemsList.size() > 0) {
					searchByCategoryListAdapter = new BrowseByCategoryListAdapter(BrowseByCategoryResults.this, categoryItemsList, SCtag);
					searchCategory_listView.setAdapter(searchByCategoryListAdapter);
				} else {
					// An empty result hides the list and shows the empty_text view instead.
					searchCategory_listView.setVisibility(View.GONE);
					findViewById(R.id.empty_text).setVisibility(View.VISIBLE);
				}
			}
		}

		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			myProgressDialog.setMessage("Loading...");
		}
	}

	private class TvListingOnScrollWaitDialog extends AsyncTask<Void, Void, Void> {

		/**
		 * This task's own dialog shadows the activity field, so the two load tasks never dismiss
		 * each other's dialog.
		 */
		private ProgressDialog myProgressDialog;
		private List<ProgramDetailsPOJO> temp;

		@Override
		protected Void doInBackground(Void... params) {
			categoryResultsOnScrollParser = new CategoryResultsOnScrollParser(BrowseByCategoryResults.this);
			temp = categoryResultsOnScrollParser.populateCategoryData(onDownTag, SCtag);
			return null;
		}

		@Override
		protected void onPreExecute() {
			myProgressDialog = new ProgressDialog(BrowseByCategoryResults.this);
			myProgressDialog.setMessage("Loading...");
			myProgressDialog.setCancelable(false);
			myProgressDialog.show();
		}

		protected void onPostExecute(Void result) {
			try {
				myProgressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reset even on failure so that a later scroll can try the same page again.
			scrollcount = 0;
			if (temp == null) {
				showDialog(NO_CONNECTION);
			} else {
				// Recording the cursor just used stops the scroll listener from requesting that
				// page twice. On failure the cursors stay unchanged, so the same page can be
				// retried.
				lastOnDownTag = onDownTag;
				onDownTag = categoryResultsOnScrollParser.getOnDown();
				SCtag = categoryResultsOnScrollParser.getScTag();
				// The new rows are appended to the same list the adapter holds, so one notify
				// shows them.
				categoryItemsList.addAll(temp);
				searchByCategoryListAdapter.notifyDataSetChanged();
			}
		}

		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			myProgressDialog.setMessage("Loading...");
		}
	}

	/**
	 * The Activity caches each dialog by id until removeDialog is called. The failure and
	 * no-connection dialogs remove themselves on their buttons, so the next showDialog rebuilds
	 * them with the current message. The success dialogs stay cached.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case AFTER_RECORD_SUCCESS:
			dialog = new AlertDialog.Builder(this).setMessage(R.string.RecordAckMessage).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Reads getId() at click time, so a cached dialog still marks the row most
					// recently chosen.
					categoryItemsList.get(getId()).setAttr_recording("true");
					searchByCategoryListAdapter.notifyDataSetChanged();
				}
			}).create();
			break;
		case AFTER_DELETE_SUCCESS:
			dialog = new AlertDialog.Builder(this).setMessage(R.string.SceDeleteConformationMessage).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).create();
			break;
		case CONFIRM_DELETE:
			dialog = new AlertDialog.Builder(BrowseByCategoryResults.this).setMessage(R.string.delete_episode_message).setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Reads the row at click time, so the cached confirmation dialog deletes the
					// currently selected row.
					programDetailsPOJO = categoryItemsList.get(getId());
					new DeleteEpisodeWaitDialog().execute();
				}
			}).create();
			break;
		case AFTER_RECORD_FAILURE:
			// Shows the message field set through setMessage; the dialog is removed on Ok, so each
			// failure shows fresh text.
			dialog = new AlertDialog.Builder(BrowseByCategoryResults.this).setMessage(message).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					removeDialog(AFTER_RECORD_FAILURE);
				}
			}).create();
			break;
		case AFTER_DELETE_FAILURE:
			dialog = new AlertDialog.Builder(BrowseByCategoryResults.this).setMessage(deleteEpisodeParser.getMessage()).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					removeDialog(AFTER_DELETE_FAILURE);

				}
			}).create();
			break;
		case NO_CONNECTION:
			// The text is fixed when the dialog is built. When NO_NETWORK_FLAG is set it shows the
			// no-network text, otherwise the paging parser's message. Both buttons clear the
			// static flag and mark the screen for a retry on restart.
			dialog = new AlertDialog.Builder(BrowseByCategoryResults.this).setMessage(Webservices.NO_NETWORK_FLAG ? "No network connection is available" : categoryResultsOnScrollParser.getMessage()).setPositiveButton("Wifi Settings", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					noconnectionflag=true;
					startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					removeDialog(NO_CONNECTION);
					Webservices.NO_NETWORK_FLAG = false;
				}
			}).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					noconnectionflag=true;
					removeDialog(NO_CONNECTION);
					Webservices.NO_NETWORK_FLAG = false;
				}
			}).create();
			break;
		case NO_CONNECTION_FROM_PARSER:
			// Shows the first-load parser's message. Both buttons remove the dialog, clear the
			// static flag and set noconnectionflag so that onRestart reloads.
			dialog = new AlertDialog.Builder(BrowseByCategoryResults.this).setMessage(searchByCategoryUtility.getMessage()).setPositiveButton("Wifi Settings", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					removeDialog(NO_CONNECTION_FROM_PARSER);
					startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					noconnectionflag=true;
					Webservices.NO_NETWORK_FLAG = false;
				}
			}).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					noconnectionflag=true;
					removeDialog(NO_CONNECTION_FROM_PARSER);
					Webservices.NO_NETWORK_FLAG = false;
				}
			}).create();
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request code 10 with RESULT_OK, the row at "clicked_pos" takes the returned
		// recording flag and the start and end Calendars, then the list is redrawn.
		if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
			categoryItemsList.get(data.getExtras().getInt("clicked_pos")).setAttr_recording(data.getExtras().getString("attr_value"));
			categoryItemsList.get(data.getExtras().getInt("clicked_pos")).setRecst_recStartTime((Calendar) data.getExtras().getSerializable("rec_start_time"));
			categoryItemsList.get(data.getExtras().getInt("clicked_pos")).setRecet_recEndTime((Calendar) data.getExtras().getSerializable("rec_end_time"));
			searchByCategoryListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	private class DeleteEpisodeWaitDialog extends AsyncTask<Void, Void, Void> {
		private ProgressDialog myProgressDialog;

		@Override
		protected Void doInBackground(Void... params) {
			// Runs on a worker thread for the row stored by the confirmation dialog, passing 0 as
			// the final argument.
			deleteEpisodeParser = new DeleteEpisodeParser();
			deleteEpisodeParser.deleteEpisode(BrowseByCategoryResults.this, programDetailsPOJO, 0);
			return null;
		}

		@Override
		protected void onPreExecute() {
			myProgressDialog = new ProgressDialog(BrowseByCategoryResults.this);
			myProgressDialog.setMessage("Loading...");
			myProgressDialog.setCancelable(false);
			myProgressDialog.show();
		}

		protected void onPostExecute(Void result) {
			try {
				myProgressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Code 0 means success: the success dialog is shown and the row is marked not
			// recording. Any other code shows the no-connection dialog when NO_NETWORK_FLAG is
			// set, otherwise the parser's failure message.
			if (deleteEpisodeParser.getCode() == 0) {
				showDialog(AFTER_DELETE_SUCCESS);
				categoryItemsList.get(getId()).setAttr_recording("false");
				searchByCategoryListAdapter.notifyDataSetChanged();
			} else {
				if (Webservices.NO_NETWORK_FLAG) {
					showDialog(NO_CONNECTION);
				} else {
					showDialog(AFTER_DELETE_FAILURE);
				}
			}
		}

		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			myProgressDialog.setMessage("Loading...");
		}
	}
}
