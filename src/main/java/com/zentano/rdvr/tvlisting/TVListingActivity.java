/*
 * Shows TV listings for one half-hour slot, either for every channel or only for favourite
 * channels, and lets the user change the slot, manage favourites, and record or delete episodes.
 * listingCalendar holds the slot on screen and NowCalendar holds the current slot. The prev and
 * next buttons move by 30 minutes, from the current slot up to 23:30 eleven days ahead, and the
 * date label opens a picker. Each load runs in TvListingSelectTimeWaitDialog: it downloads the
 * listing database, refills selectTimeItemsList on the UI thread, derives FavItemsList from it,
 * and then binds TvNowListAdapter. Context-menu actions store the chosen row index in id, and the
 * dialogs and the delete task read it back from the list that isFavShowing selects.
 */
package com.zentano.rdvr.tvlisting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Spannable;
import android.text.style.StyleSpan;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentano.rdvr.adapters.TvNowListAdapter;
import com.zentano.rdvr.database.DBAdapter;
import com.zentano.rdvr.home.HomeScreen;
import com.zentano.rdvr.login.LoginScreen;
import com.zentano.rdvr.mobile.R;
import com.zentano.rdvr.more.EditFavorites;
import com.zentano.rdvr.more.MoreOptions;
import com.zentano.rdvr.parsers.DeleteEpisodeParser;
import com.zentano.rdvr.parsers.TvListSelectTimeUtilityParser;
import com.zentano.rdvr.pojos.ProgramDetailsPOJO;
import com.zentano.rdvr.utilities.Custom;
import com.zentano.rdvr.utilities.FastScrollView;
import com.zentano.rdvr.utilities.FileUtils;
import com.zentano.rdvr.utilities.LoginStatusUtility;
import com.zentano.rdvr.utilities.Webservices;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TVListingActivity extends Activity {
	private TextView Date;

	private Button next, prev;
	private Button editfav;

	private final String PREFS_NAME = "try";

	/**
	 * Slot being listed. It is snapped to :00 or :30, and prev/next shift it by exactly 30
	 * minutes, so it stays on a slot. The load task snaps this same instance in place.
	 */
	public Calendar listingCalendar;

	/**
	 * Current half-hour slot. setPrevClick and onRestart refresh it, and updateDisplay compares
	 * against it to print "Today".
	 */
	private Calendar NowCalendar;

	/**
	 * Last slot the next button may reach. setPrevClick rebuilds it each time from NowCalendar.
	 */
	private Calendar lastCalendar;

	private int mBusy = 0;

	/**
	 * Request code for the time picker opened from the date label. onActivityResult applies its
	 * day, month, year, hour and minute extras.
	 */
	private final int PICK_TIME_REQUEST = 0;
	private TvListSelectTimeUtilityParser tvSelectTimeUtilityParser;
	private final int CONFIRM_DELETE_NOW = 5;
	private final int CONFIRM_DELETE_SELECT_TIME = 6;

	public List<ProgramDetailsPOJO> selectTimeItemsList;
	private TvNowListAdapter selectTimeListAdapter;
	private ListView listView;

	/**
	 * Holds a channel number, not a list index, even though the name says position. It is taken
	 * from the first visible row before a reload and used afterwards to scroll back. Only values
	 * above zero trigger the restore, so the initial -9999 and the fallback 0 both skip it.
	 */
	private int lastVisibleChannelPosition = -9999;
	/**
	 * Ids passed to showDialog and handled in onCreateDialog. The value 10 is also passed to the
	 * TvNowListAdapter constructor in onRestart.
	 */
	private final int NO_CONNECTION_FROM_PARSER = 8081;
	private final int NO_CONNECTION2 = 8082;
	private final int AFTER_RECORD_SUCCESS = 10;
	private final int AFTER_RECORD_FAILURE = -1;
	private final int AFTER_DELETE_SUCCESS = 20;
	private final int AFTER_DELETE_FAILURE = -2;

	/**
	 * Holds the favourite rows of selectTimeItemsList as the same objects, rebuilt by populateFav.
	 * Changing a row here also changes it in the full list.
	 */
	public List<ProgramDetailsPOJO> FavItemsList = new ArrayList<ProgramDetailsPOJO>();

	/**
	 * 0 until a listing load has started, and set to 1 by the load task's background step.
	 * onRestart uses it to pick the adapter code and decide whether to jump back to the current
	 * slot.
	 */
	private int onFocus = 0;
	protected int scrollcount = 0;
	private WindowManager mWindowManager;
	private TextView mDialogText;
	private ImageView favIcon;
	/**
	 * Chooses which list the adapter shows and which list the context menu, dialogs and delete
	 * task index with id.
	 */
	public Boolean isFavShowing = false;
	WebView noFavText;
	FileUtils fileUtils = new FileUtils();
	private LoginStatusUtility loginStatusUtility = new LoginStatusUtility();

	private ProgramDetailsPOJO programDetailsPOJO;

	/**
	 * Index of the row last chosen for record or delete, in the list that isFavShowing selects. It
	 * is the adapter position minus one for the header divider.
	 */
	private int id;

	Handler mHandler = new Handler();
	/**
	 * Set before opening Settings or Edit Favourites so that onRestart rebuilds the adapter once
	 * on return, then cleared.
	 */
	private Boolean reloadFlag = false;

	public int getId() {
		return id;
	}

	/**
	 * Text for the AFTER_RECORD_FAILURE dialog, supplied through setMessage.
	 */
	private String message;

	public void setId(int id) {
		this.id = id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Parser of the last delete run. onPostExecute reads its code, and the AFTER_DELETE_FAILURE
	 * dialog shows its message.
	 */
	public DeleteEpisodeParser deleteEpisodeParser;
	/**
	 * Request code for Edit Favourites. Any result for it reloads the listing in onActivityResult.
	 */
	private static final int RESULT_CODE_FOR_EDIT_FAV = 9001;

	/**
	 * Consumes the search key by returning true so it has no effect on this screen. All other keys
	 * go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Builds the screen, snaps both calendars to the current half-hour slot, sets the arrow states
	 * and starts the first listing load. prev starts disabled because the listing starts at the
	 * current slot.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		setContentView(R.layout.tvlisting_main);

		isFavShowing = getIntent().getBooleanExtra("isFavShowing", false);

		favIcon = (ImageView) findViewById(R.id.favimg);
		Date = (TextView) findViewById(R.id.date);
		prev = (Button) findViewById(R.id.prev_time);

		prev.setBackgroundResource(R.drawable.btn_arrow_left_off);
		next = (Button) findViewById(R.id.next_time);

		next.setBackgroundResource(R.drawable.btn_arrow_right_on);
		editfav = (Button) findViewById(R.id.editfav);

		listView = (ListView) findViewById(R.id.tvlist_main_list);
		noFavText = (WebView) findViewById(R.id.empty_text);

		registerForContextMenu(listView);

		listingCalendar = Calendar.getInstance();
		NowCalendar = Calendar.getInstance();

		// ConvertToSlot rounds down to :00 or :30 and zeroes seconds and milliseconds. Two
		// calendars taken at the same time then compare equal, which the equals checks in
		// setPrevClick rely on.
		listingCalendar = ConvertToSlot(listingCalendar);
		NowCalendar = ConvertToSlot(NowCalendar);

		updateDisplay();
		setPrevClick();

		// A divider is added as a list header. Because of it, adapter positions run one ahead of
		// list indexes, which is why every lookup uses info.position - 1.
		ImageView divider = new ImageView(getApplicationContext());
		divider.setBackgroundDrawable(listView.getDivider());
		listView.addHeaderView(divider);

		prev.setEnabled(false);

		listingCalendar = Calendar.getInstance();
		NowCalendar = Calendar.getInstance();

		listingCalendar = ConvertToSlot(listingCalendar);
		NowCalendar = ConvertToSlot(NowCalendar);

		if (isFavShowing) {
			editfav.setVisibility(View.VISIBLE);
			favIcon.setVisibility(View.VISIBLE);
		}

		/* prevent listview scrolling */
		((ListView) findViewById(R.id.tvlist_main_list))
				.setOnKeyListener(new View.OnKeyListener() {
					// Returns true for the four D-pad keys so the list never receives them.
					// Returns false for all other keys so they are handled normally.
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						switch (keyCode) {
						case KeyEvent.KEYCODE_DPAD_UP:
						case KeyEvent.KEYCODE_DPAD_DOWN:
						case KeyEvent.KEYCODE_DPAD_LEFT:
						case KeyEvent.KEYCODE_DPAD_RIGHT: {
							return true;
						}
						}
						return false;
					}
				});

		// First load for the current slot. The list stays without an adapter until the task's
		// onPostExecute sets one.
		new TvListingSelectTimeWaitDialog().execute();
	}

	/**
	 * Enables prev only when the listed slot is after the current slot. Enables next only while
	 * the listed slot is before the last allowed slot.
	 */
	private void setPrevClick() {
		// Recomputed from the clock on every call, so the prev bound follows real time. For
		// example, if the slot changes from 14:30 to 15:00 while 14:30 is shown, prev turns off.
		NowCalendar = ConvertToSlot(Calendar.getInstance());

		if (listingCalendar.after(NowCalendar)) {
			prev.setEnabled(true);
			prev.setBackgroundResource(R.drawable.btn_arrow_left_on);
		}
		if (listingCalendar.equals(NowCalendar)) {
			prev.setEnabled(false);
			prev.setBackgroundResource(R.drawable.btn_arrow_left_off);
		}
		if (listingCalendar.before(NowCalendar)) {
			prev.setEnabled(false);
			prev.setBackgroundResource(R.drawable.btn_arrow_left_off);
		}

		// Cloned so that moving the day does not change NowCalendar. With the current slot at
		// 14:30 on the 3rd, the limit becomes 23:30 on the 14th. Calendar rolls an overflowing day
		// into the next month.
		lastCalendar = (Calendar) NowCalendar.clone();

		lastCalendar.set(Calendar.DAY_OF_MONTH,
				lastCalendar.get(Calendar.DAY_OF_MONTH) + 11);
		lastCalendar.set(Calendar.HOUR_OF_DAY, 23);
		lastCalendar.set(Calendar.MINUTE, 30);

		// Before, equal and after cover every case, so each call leaves next either enabled with
		// the "on" image or disabled with the "off" image.
		if (listingCalendar.before(lastCalendar)) {
			next.setEnabled(true);
			next.setBackgroundResource(R.drawable.btn_arrow_right_on);
		}
		if (listingCalendar.equals(lastCalendar)) {
			next.setEnabled(false);
			next.setBackgroundResource(R.drawable.btn_arrow_right_off);
		}
		if (listingCalendar.after(lastCalendar)) {
			next.setEnabled(false);
			next.setBackgroundResource(R.drawable.btn_arrow_right_off);
		}
	}

	/**
	 * Inflates the full menu, then removes one item from each pair. Add or Remove depends on the
	 * row's favourite flag, and Record or Delete depends on its recording attribute. The header
	 * shows "title on channel".
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		MenuInflater inflater = getMenuInflater();
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		inflater.inflate(R.menu.tvlisting_menu, menu);

		// Takes the row from the list the adapter currently shows. The minus one skips the header
		// divider.
		if (!isFavShowing) {
			menu.setHeaderTitle(selectTimeItemsList.get(info.position - 1)
					.getT_title()
					+ " on "
					+ selectTimeItemsList.get(info.position - 1
							).getCs_channelName());

			if (selectTimeItemsList.get(info.position - 1).isChannelFav()) {
				menu.removeItem(R.id.add);
			} else {
				menu.removeItem(R.id.remove);
			}
			// A recording attribute of "true", in any letter case, means a recording exists, so
			// only Delete is offered. Any other value offers only Record.
			if (selectTimeItemsList.get(info.position - 1).getAttr_recording()
					.equalsIgnoreCase("true")) {
				menu.removeItem(R.id.Record);
			} else {
				menu.removeItem(R.id.Delete);
			}

		} else if (isFavShowing) {
			menu.setHeaderTitle(FavItemsList.get(info.position - 1)
					.getT_title()
					+ " on "
					+ FavItemsList.get(info.position - 1
							).getCs_channelName());

			if (FavItemsList.get(info.position - 1).isChannelFav()) {
				menu.removeItem(R.id.add);
			} else {
				menu.removeItem(R.id.remove);
			}
			if (FavItemsList.get(info.position - 1).getAttr_recording()
					.equalsIgnoreCase("true")) {
				menu.removeItem(R.id.Record);
			} else {
				menu.removeItem(R.id.Delete);
			}
		}

	}

	/**
	 * Runs the chosen action on the row under the menu, then puts the list or the empty view back
	 * in sync. The recording durations are filled in for listingCalendar first, so Record and
	 * Delete work with the shown slot.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		TvListSelectTimeUtilityParser timeUtilityParser = new TvListSelectTimeUtilityParser(
				TVListingActivity.this);
		timeUtilityParser.populateProgramDetailsPOJODurations(listingCalendar,
				(isFavShowing ? FavItemsList : selectTimeItemsList).get(info.position - 1));

		// Stores the favourite in the local database under the signed-in user name and the channel
		// number parsed as an int. A non-numeric channel number throws here.
		if (item.getItemId() == R.id.add) {
			DBAdapter db = new DBAdapter(TVListingActivity.this);
			db.openDataBase();

			LoginStatusUtility loginStatusUtil = new LoginStatusUtility();
			loginStatusUtil.setContext(TVListingActivity.this);

			// The favourites row and the full-list row are the same object, so setting the flag on
			// either one marks both lists.
			if (isFavShowing) {
				db.insertFavorites(loginStatusUtil.getUserName(),
						Integer.parseInt(FavItemsList.get(info.position - 1)
								.getVc_channelNumber()));
				FavItemsList.get(info.position - 1).setChannelFav(true);
			} else {
				db.insertFavorites(loginStatusUtil.getUserName(), Integer
						.parseInt(selectTimeItemsList.get(info.position - 1)
								.getVc_channelNumber()));
				selectTimeItemsList.get(info.position - 1).setChannelFav(true);
			}

			 db.closeDataBase();
			// Rebuilds FavItemsList from the full list, so the newly flagged channel appears in
			// favourites.
			populateFav();
		} else if (item.getItemId() == R.id.remove) {
			DBAdapter db = new DBAdapter(TVListingActivity.this);
			db.openDataBase();

			LoginStatusUtility loginStatusUtil = new LoginStatusUtility();
			loginStatusUtil.setContext(TVListingActivity.this);

			if (isFavShowing) {
				// Deletes the row matching this user and channel. The user name is quoted with
				// sqlEscapeString, and the channel number goes in as a parsed int.
				db.clearTable(
						"Favorite",
						" user_name="
								+ DatabaseUtils.sqlEscapeString(String
										.valueOf(loginStatusUtil.getUserName()))
								+ " and channel_num="
								+ Integer.parseInt(FavItemsList.get(
										info.position - 1)
										.getVc_channelNumber()), null);
				// With the flag cleared, the populateFav call below drops this row from
				// FavItemsList.
				FavItemsList.get(info.position - 1).setChannelFav(false);
			} else {
				selectTimeItemsList.get(info.position - 1).setChannelFav(false);
				db.clearTable("Favorite", " user_name="
						+ DatabaseUtils.sqlEscapeString(String
								.valueOf(loginStatusUtil.getUserName()))
						+ " and channel_num="
						+ Integer.parseInt(selectTimeItemsList.get(info.position
								- 1).getVc_channelNumber()), null);
			}

			populateFav();
			 db.closeDataBase();

		} else if (item.getItemId() == R.id.Record) {
			// Copies the listing start and end into the recording start and end. The row is handed
			// to the adapter, whose RecordEpisodeWaitDialog task sends the request. id keeps the
			// row index for the AFTER_RECORD_SUCCESS handler.
			if (isFavShowing) {

				programDetailsPOJO = new ProgramDetailsPOJO();
				setId((info.position - 1));
				programDetailsPOJO = FavItemsList.get(info.position - 1);
				programDetailsPOJO.setRecst_recStartTime(programDetailsPOJO
						.getStart_time());
				programDetailsPOJO.setRecet_recEndTime(programDetailsPOJO
						.getEnd_time());
				selectTimeListAdapter.programDetailsPOJO = programDetailsPOJO;
				selectTimeListAdapter.new RecordEpisodeWaitDialog().execute();
			} else {
				programDetailsPOJO = new ProgramDetailsPOJO();
				setId((info.position - 1));
				programDetailsPOJO = selectTimeItemsList.get(info.position - 1);
				programDetailsPOJO.setRecst_recStartTime(programDetailsPOJO
						.getStart_time());
				programDetailsPOJO.setRecet_recEndTime(programDetailsPOJO
						.getEnd_time());
				selectTimeListAdapter.programDetailsPOJO = programDetailsPOJO;
				selectTimeListAdapter.new RecordEpisodeWaitDialog().execute();
			}

		} else if (item.getItemId() == R.id.Delete) {
			// Only the index is kept here. The confirmation dialog starts DeleteEpisodeWaitDialog,
			// which reads it back.
			setId((info.position - 1));
			showDialog(CONFIRM_DELETE_NOW);
		}

		// In favourites mode, an empty FavItemsList, for example after the last favourite is
		// removed, hides the list and shows the empty-favourites page.
		if (isFavShowing) {
			selectTimeListAdapter.setOnNow_List(FavItemsList);
			if (FavItemsList.size() == 0) {

				findViewById(R.id.tvlist_main_list).setVisibility(View.GONE);
				noFavText.setVisibility(View.VISIBLE);

			} else {
				findViewById(R.id.tvlist_main_list).setVisibility(
						View.VISIBLE);
				noFavText.setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.tvlist_main_list).setVisibility(View.VISIBLE);
			noFavText.setVisibility(View.GONE);
		}
		selectTimeListAdapter.notifyDataSetChanged();
		return super.onContextItemSelected(item);
	}

	/**
	 * Refreshes the label and wires the buttons. The click handlers read the fields when clicked,
	 * so later state changes take effect.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		if (isFavShowing) {
			// The empty view shows the bundled favourites help page whenever FavItemsList is empty
			// in favourites mode.
			noFavText.loadUrl("file:///android_asset/fav.html");
		}

		updateDisplay();

		// Opens the Custom time picker with the listed slot as its starting value. The adapter is
		// detached while the picker is open. onActivityResult reattaches it on cancel or loads the
		// picked slot on OK.
		Date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), Custom.class);
				i.putExtra("show_time", listingCalendar);

				try {
					// Records the channel number of the first visible row. Any failure, such as an
					// empty or null list, stores 0, which turns off the scroll restore.
					if (onFocus == 0) {
						lastVisibleChannelPosition = (Integer
								.parseInt(selectTimeItemsList.get(
										listView.getFirstVisiblePosition())
										.getVc_channelNumber()));
					} else {
						lastVisibleChannelPosition = (Integer
								.parseInt(selectTimeItemsList.get(
										listView.getFirstVisiblePosition())
										.getVc_channelNumber()));
					}
				} catch (Exception e) {
					lastVisibleChannelPosition = 0;
				}
				listView.setAdapter(null);
				startActivityForResult(i, PICK_TIME_REQUEST);
			}
		});

		// Moves back one slot and reloads. In favourites mode with no favourites, nothing is
		// loaded, because there would be nothing to show.
		prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calendar is lenient, so minute arithmetic carries over. From 14:00, minute -30
				// becomes 13:30. From 00:00, it becomes 23:30 of the previous day.
				listingCalendar.set(Calendar.MINUTE,
						listingCalendar.get(Calendar.MINUTE) - 30);

				updateDisplay();
				setPrevClick();

				if (isFavShowing) {
					if (FavItemsList.size() != 0) {
						new TvListingSelectTimeWaitDialog().execute();
					}
				} else {
					new TvListingSelectTimeWaitDialog().execute();
				}

				// The refill of selectTimeItemsList is queued to this UI thread, so the rows read
				// here still belong to the slot being left.
				try {
					if (onFocus == 0) {
						lastVisibleChannelPosition = (Integer
								.parseInt(selectTimeItemsList
										.get(listView.getFirstVisiblePosition())
										.getVc_channelNumber()));
					} else {
						lastVisibleChannelPosition = (Integer
								.parseInt(selectTimeItemsList
										.get(listView.getFirstVisiblePosition())
										.getVc_channelNumber()));
					}
				} catch (Exception e) {
					lastVisibleChannelPosition = 0;
				}
			}
		});

		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves forward one slot. From 23:30, minute 60 carries to 00:00 of the next day,
				// and updateDisplay then prints that weekday and date.
				listingCalendar.set(Calendar.MINUTE,
						listingCalendar.get(Calendar.MINUTE) + 30);

				updateDisplay();
				setPrevClick();

				if (isFavShowing) {
					if (FavItemsList.size() != 0) {
						new TvListingSelectTimeWaitDialog().execute();
					}
				} else {
					new TvListingSelectTimeWaitDialog().execute();
				}

				try {
					if (onFocus == 0) {
						lastVisibleChannelPosition = (Integer
								.parseInt(selectTimeItemsList
										.get(listView.getFirstVisiblePosition())
										.getVc_channelNumber()));
					} else {
						lastVisibleChannelPosition = (Integer
								.parseInt(selectTimeItemsList
										.get(listView.getFirstVisiblePosition())
										.getVc_channelNumber()));
					}
				} catch (Exception e) {
					lastVisibleChannelPosition = 0;
				}
			}
		});

		// Opens Edit Favourites only when a listing is loaded. Its result triggers a reload so
		// that changed favourite flags show.
		editfav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectTimeItemsList.size() != 0) {
					Intent editFavoritesIntent = new Intent(getApplicationContext(),
							EditFavorites.class);
					editFavoritesIntent.putExtra("top_heading", "Settings");
					startActivityForResult(editFavoritesIntent, RESULT_CODE_FOR_EDIT_FAV);
				}

			}
		});

	}

	/**
	 * Rebuilds the menu every time it opens. The third item offers the other view, "All Listings"
	 * in favourites mode and "Favorites" otherwise. Item ids 1 to 4 are the cases in
	 * onOptionsItemSelected.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		menu.add(0, 1, 0, "Home").setIcon(R.drawable.home);
		if (isFavShowing) {
			menu.add(0, 4, 0, "All Listings").setIcon(R.drawable.all_icon);
		} else {
			menu.add(0, 3, 0, "Favorites").setIcon(R.drawable.fav_icon);
		}
		menu.add(0, 2, 0, "Settings").setIcon(R.drawable.menu_settings);

		return true;
	}

	/**
	 * Handles the option ids added in onPrepareOptionsMenu. Id 5 is also handled, though that menu
	 * never adds it. Unknown ids return false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case 1: {
			// Returns to the home screen, clearing the activities above it, and finishes this one.
			Intent intent = new Intent(getApplicationContext(), HomeScreen.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return true;
		}
		case 2: {
			Intent settingsIntent = new Intent(getApplicationContext(), MoreOptions.class);
			settingsIntent.putExtra("top_heading", "Settings");
			settingsIntent.putExtra("isFavShowing", isFavShowing);
			// reloadFlag makes onRestart rebuild the adapter when the user comes back from
			// Settings.
			reloadFlag = true;
			startActivity(settingsIntent);
			return true;
		}
		case 3: {
			LoginStatusUtility loginStatusUtil = new LoginStatusUtility();
			loginStatusUtil.setContext(TVListingActivity.this);

			// Favourites need a signed-in user. The switch reuses the loaded rows: it points the
			// adapter at FavItemsList without downloading again.
			if (loginStatusUtil.checkSignedInStatus()) {
				isFavShowing = true;
				editfav.setVisibility(View.VISIBLE);
				favIcon.setVisibility(View.VISIBLE);

				if (FavItemsList.size() == 0) {

					findViewById(R.id.tvlist_main_list).setVisibility(
							View.GONE);
					noFavText.loadUrl("file:///android_asset/fav.html");
					noFavText.setVisibility(View.VISIBLE);

				} else {
					findViewById(R.id.tvlist_main_list).setVisibility(
							View.VISIBLE);

					noFavText.setVisibility(View.GONE);

				}

				try {
					if (FavItemsList != null) {
						selectTimeListAdapter.setOnNow_List(FavItemsList);
					}
					selectTimeListAdapter.notifyDataSetChanged();
				} catch (Exception e) {
				}
			} else {
				// Without a sign-in, the login screen opens with clicked_pos 3, the id of this
				// menu item.
				Intent loginIntent = new Intent(this, LoginScreen.class);
				loginIntent.putExtra("clicked_pos", 3);
				startActivity(loginIntent);
			}
			return true;
		}
		case 4:

			// Returns to all listings by pointing the adapter back at the full list. An empty list
			// shows an inline "No Programs Available" page instead.
			editfav.setVisibility(View.GONE);
			favIcon.setVisibility(View.GONE);
			isFavShowing = false;
			try {

				if (selectTimeItemsList.size() == 0) {

					findViewById(R.id.tvlist_main_list)
							.setVisibility(View.GONE);
					noFavText.setVisibility(View.VISIBLE);
					noFavText.loadData("No Programs Available", "text/html",
							"utf-8");

				} else {
					findViewById(R.id.tvlist_main_list).setVisibility(
							View.VISIBLE);
					noFavText.setVisibility(View.GONE);
				}

				if (selectTimeItemsList != null) {
					selectTimeListAdapter.setOnNow_List(selectTimeItemsList);
				}
				selectTimeListAdapter.notifyDataSetChanged();
				return true;
			} catch (Exception e) {
			}
			return true;
		case 5: {
			// Like the Edit Favourites button, but it also sets reloadFlag so onRestart rebuilds
			// the adapter.
			Intent editFavoritesIntent = new Intent(getApplicationContext(), EditFavorites.class);
			editFavoritesIntent.putExtra("top_heading", "Settings");
			reloadFlag = true;
			startActivityForResult(editFavoritesIntent, RESULT_CODE_FOR_EDIT_FAV);
			return true;
		}

		}
		return false;
	}

	/**
	 * On return to this screen, rebuilds the adapter if reloadFlag is set, passing 10 or 11 as the
	 * adapter code depending on onFocus. If the clock has moved into a later slot, or an earlier
	 * load failed and left no list, it reloads.
	 */
	@Override
	protected void onRestart() {

		if (selectTimeListAdapter != null && onFocus == 0 && reloadFlag) {
			selectTimeListAdapter = new TvNowListAdapter(TVListingActivity.this,
					selectTimeItemsList, AFTER_RECORD_SUCCESS);
			listView.setAdapter(selectTimeListAdapter);
			reloadFlag = false;

		}

		if (selectTimeListAdapter != null && onFocus == 1 && reloadFlag) {
			selectTimeListAdapter = new TvNowListAdapter(TVListingActivity.this,
					selectTimeItemsList, 11);
			listView.setAdapter(selectTimeListAdapter);
			reloadFlag = false;

		}

		super.onRestart();

		if (onFocus == 0) {

			Calendar c_now = Calendar.getInstance();
			c_now = ConvertToSlot(c_now);

			// noconnectionflag is set by the network dialogs. Together with a null list, it means
			// the last load produced nothing. The listing then jumps back to the current slot and
			// loads again.
			if (c_now.after(NowCalendar)
					|| (noconnectionflag && selectTimeItemsList == null)) {
				NowCalendar = Calendar.getInstance();
				NowCalendar = ConvertToSlot(NowCalendar);
				listingCalendar = (Calendar) NowCalendar.clone();
				noconnectionflag = false;
				new TvListingSelectTimeWaitDialog().execute();
			}

			// Runs on every restart with onFocus 0, so "Today" and the arrow states follow the
			// clock even without a reload.
			updateDisplay();
			setPrevClick();

		} else {

			// Once a load has run, the listing stays on the chosen slot. It reloads only after a
			// failed load that left no list.
			if (selectTimeItemsList == null && noconnectionflag) {
				noconnectionflag = false;
				new TvListingSelectTimeWaitDialog().execute();
			}

		}

	}

	/**
	 * Builds each dialog the first time its id is shown. The Activity then reuses it, so dialogs
	 * whose text changes call removeDialog on dismiss to force a rebuild with fresh text.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {

		// Shows the failure text of the last delete parser.
		case AFTER_DELETE_FAILURE: {
			return new AlertDialog.Builder(TVListingActivity.this)
					.setMessage(deleteEpisodeParser.getMessage())
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									removeDialog(AFTER_DELETE_FAILURE);
									selectTimeListAdapter.notifyDataSetChanged();
								}
							}).create();
		}
		case AFTER_RECORD_FAILURE: {
			return new AlertDialog.Builder(TVListingActivity.this)
					.setMessage(message)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									removeDialog(AFTER_RECORD_FAILURE);
									selectTimeListAdapter.notifyDataSetChanged();
								}
							}).create();

		}
		// Offered when Webservices.NO_NETWORK_FLAG was set. Either button clears that global flag
		// and sets noconnectionflag so the next onRestart retries the load. "Wifi Settings" also
		// opens the system wireless settings screen.
		case NO_CONNECTION2: {
			return new AlertDialog.Builder(TVListingActivity.this)
					.setMessage("No network is available.")
					.setPositiveButton("Wifi Settings",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									startActivity(new Intent(
											"android.settings.WIRELESS_SETTINGS"));
									removeDialog(NO_CONNECTION_FROM_PARSER);
									noconnectionflag = true;
									Webservices.NO_NETWORK_FLAG = false;
								}
							})
					.setNegativeButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									removeDialog(NO_CONNECTION2);
									noconnectionflag = true;
									Webservices.NO_NETWORK_FLAG = false;
								}
							}).create();

		}
		// "Yes" starts DeleteEpisodeWaitDialog, which deletes the row at id. "No" simply closes
		// the dialog.
		case CONFIRM_DELETE_NOW: {
			return new AlertDialog.Builder(TVListingActivity.this)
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

									new DeleteEpisodeWaitDialog().execute();

								}
							}).create();
		}
		case CONFIRM_DELETE_SELECT_TIME: {
			return new AlertDialog.Builder(TVListingActivity.this)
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

									new DeleteEpisodeWaitDialog().execute();
								}
							}).create();
		}
		// On OK, marks the row at id as recording and saves it to the local database. The handler
		// reads getId() when clicked, so even a reused dialog acts on the row chosen most
		// recently.
		case AFTER_RECORD_SUCCESS: {
			return new AlertDialog.Builder(TVListingActivity.this)
					.setMessage(R.string.RecordAckMessage)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									DBAdapter db = new DBAdapter(
											TVListingActivity.this);
									db.openDataBase();

									LoginStatusUtility loginStatusUtil = new LoginStatusUtility();
									loginStatusUtil
											.setContext(TVListingActivity.this);

									// Updates the row in the list selected by isFavShowing,
									// matching the list id was taken from in
									// onContextItemSelected.
									if (isFavShowing) {
										FavItemsList.get(getId())
												.setAttr_recording("true");
										selectTimeListAdapter
												.notifyDataSetChanged();
										db.updateRecordedProgram(
												FavItemsList.get(getId()),
												loginStatusUtil.getUserName());
									} else {
										selectTimeItemsList.get(getId())
												.setAttr_recording("true");
										selectTimeListAdapter
												.notifyDataSetChanged();
										db.updateRecordedProgram(
												selectTimeItemsList.get(getId()),
												loginStatusUtil.getUserName());
									}
										db.closeDataBase();
								}
							}).create();
		}
		// Mirror of the record case: sets the recording attribute to "false" on the row at id and
		// saves that row to the database.
		case AFTER_DELETE_SUCCESS: {

			return new AlertDialog.Builder(TVListingActivity.this)
					.setMessage(R.string.SceDeleteConformationMessage)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									DBAdapter db = new DBAdapter(
											TVListingActivity.this);
									db.openDataBase();

									LoginStatusUtility loginStatusUtil = new LoginStatusUtility();
									loginStatusUtil
											.setContext(TVListingActivity.this);

									if (isFavShowing) {
										FavItemsList.get(getId())
												.setAttr_recording("false");
										selectTimeListAdapter
												.notifyDataSetChanged();
										db.updateRecordedProgram(
												FavItemsList.get(getId()),
												loginStatusUtil.getUserName());
									} else {
										selectTimeItemsList.get(getId())
												.setAttr_recording("false");
										selectTimeListAdapter
												.notifyDataSetChanged();
										db.updateRecordedProgram(
												selectTimeItemsList.get(getId()),
												loginStatusUtil.getUserName());
									}

									db.closeDataBase();

								}
							}).create();
		}
		// Shown when a load leaves no rows and the network flag is clear. The text comes from the
		// listing parser. Dismissing it sets noconnectionflag so onRestart retries.
		case NO_CONNECTION_FROM_PARSER:
			return new AlertDialog.Builder(TVListingActivity.this)
					.setMessage(tvSelectTimeUtilityParser.getMessage())
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									removeDialog(NO_CONNECTION_FROM_PARSER);
									noconnectionflag = true;
								}
							}).create();

		}
		return null;
	}

	/**
	 * Applies results from the time picker, Edit Favourites and the screens the adapter opens with
	 * codes 10 and 11. It finishes by refreshing the adapter.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Reloads whatever the result code, because favourite flags are read from the database
		// during the load.
		if (requestCode == RESULT_CODE_FOR_EDIT_FAV) {
			new TvListingSelectTimeWaitDialog().execute();
		}

		// Results carry clicked_pos, attr_value, rec_start_time and rec_end_time. Codes 10 and 11
		// update the favourites list while favourites are shown; otherwise the full list.
		if ((requestCode == 10 || requestCode == 11) && resultCode == RESULT_OK && isFavShowing) {
			// The result's clicked_pos indexes the list the adapter was showing. In favourites
			// mode that is FavItemsList, and through shared rows the change also reaches the full
			// list.
			FavItemsList.get(intent.getExtras().getInt("clicked_pos"))
					.setAttr_recording(
							intent.getExtras().getString("attr_value"));
			FavItemsList.get(intent.getExtras().getInt("clicked_pos"))
					.setRecst_recStartTime(
							(Calendar) intent.getExtras().getSerializable(
									"rec_start_time"));
			FavItemsList.get(intent.getExtras().getInt("clicked_pos"))
					.setRecet_recEndTime(
							(Calendar) intent.getExtras().getSerializable(
									"rec_end_time"));
			selectTimeListAdapter.setOnNow_List(FavItemsList);
			selectTimeListAdapter.notifyDataSetChanged();
		} else if (requestCode == 10 && resultCode == RESULT_OK) {
			selectTimeItemsList.get(intent.getExtras().getInt("clicked_pos"))
					.setAttr_recording(
							intent.getExtras().getString("attr_value"));
			selectTimeItemsList.get(intent.getExtras().getInt("clicked_pos"))
					.setRecst_recStartTime(
							(Calendar) intent.getExtras().getSerializable(
									"rec_start_time"));
			selectTimeItemsList.get(intent.getExtras().getInt("clicked_pos"))
					.setRecet_recEndTime(
							(Calendar) intent.getExtras().getSerializable(
									"rec_end_time"));
			selectTimeListAdapter.notifyDataSetChanged();

		} else if (requestCode == 11 && resultCode == RESULT_OK) {
			selectTimeItemsList.get(
					intent.getExtras().getInt("clicked_pos", -1)).setAttr_recording(intent.getExtras().getString("attr_value"));

					selectTimeItemsList.get(
							intent.getExtras().getInt("clicked_pos"))
							.setRecst_recStartTime(
									(Calendar) intent.getExtras()
											.getSerializable("rec_start_time"));
					selectTimeItemsList.get(
							intent.getExtras().getInt("clicked_pos"))
							.setRecet_recEndTime(
									(Calendar) intent.getExtras().getSerializable("rec_end_time"));
					selectTimeListAdapter.notifyDataSetChanged();

			
		}

		// Builds the picked time on listingCalendar and snaps it to a slot. The month extra is
		// given straight to Calendar, so it uses Calendar's numbering.
		if (resultCode == RESULT_OK && requestCode == PICK_TIME_REQUEST) {
			Bundle extras = intent.getExtras();
			listingCalendar.set(Calendar.DAY_OF_MONTH, extras.getInt("day"));
			listingCalendar.set(Calendar.MONTH, extras.getInt("month"));
			listingCalendar.set(Calendar.YEAR, extras.getInt("Year"));
			listingCalendar.set(Calendar.HOUR_OF_DAY, extras.getInt("hour"));
			listingCalendar.set(Calendar.MINUTE, extras.getInt("minute"));
			listingCalendar.set(Calendar.SECOND, 0);
			listingCalendar.set(Calendar.MILLISECOND, 0);
			listingCalendar = ConvertToSlot(listingCalendar);

			// setPrevClick runs before updateDisplay because it refreshes NowCalendar, which
			// updateDisplay uses to decide on "Today".
			setPrevClick();

			updateDisplay();
			new TvListingSelectTimeWaitDialog().execute();

		} else if (requestCode == PICK_TIME_REQUEST) {
			// Picker cancelled: the Date click detached the adapter, so it is attached again with
			// the old rows.
			if (onFocus == 0) {
				listView.setAdapter(selectTimeListAdapter);
			} else {
				listView.setAdapter(selectTimeListAdapter);
			}

		}

		// Wrapped because the adapter is still null if no load has finished yet.
		try {
			selectTimeListAdapter.notifyDataSetChanged();
		} catch (Exception e) {
		}

	}

	/**
	 * Set by the network dialogs after a failed load. onRestart reads it to retry, then clears it.
	 */
	private boolean noconnectionflag;

	/**
	 * Writes "h:mm am|pm" and, on a second line, either "Today " or a weekday with MM/DD. The time
	 * line is bold. Example: 14:30 on the current day gives "2:30 pm\nToday ".
	 */
	private void updateDisplay() {
		String dayText = null;
		if ((listingCalendar.get(Calendar.DATE) == NowCalendar
				.get(Calendar.DATE))
				&& (listingCalendar.get(Calendar.MONTH) == NowCalendar
						.get(Calendar.MONTH))
				&& (listingCalendar.get(Calendar.YEAR) == NowCalendar
						.get(Calendar.YEAR))) {

			dayText = "Today ";
		} else {
			switch (listingCalendar.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.SUNDAY:
				dayText = "Sun ";
				break;
			case Calendar.MONDAY:
				dayText = "Mon ";
				break;
			case Calendar.TUESDAY:
				dayText = "Tue ";
				break;
			case Calendar.WEDNESDAY:
				dayText = "Wed ";
				break;
			case Calendar.THURSDAY:
				dayText = "Thu ";
				break;
			case Calendar.FRIDAY:
				dayText = "Fri ";
				break;
			case Calendar.SATURDAY:
				dayText = "Sat ";
				break;
			}

			dayText += (pad(listingCalendar.get(Calendar.MONTH) + 1) + "/" + pad(listingCalendar
					.get(Calendar.DATE)));
		}

		// Calendar.HOUR runs 0 to 11, so midnight and noon read 0 and are shown as 12.
		int hour = listingCalendar.get(Calendar.HOUR);
		if (hour == 0) {
			hour = 12;
		}

		if (listingCalendar.get(Calendar.AM_PM) == Calendar.AM) {
			Date.setText(new StringBuilder()
					.append(hour)
					.append(":")
					.append(pad(listingCalendar.get(Calendar.MINUTE)))
					.append(" am").append("\n").append(dayText),
					TextView.BufferType.SPANNABLE);
		} else {
			Date.setText(new StringBuilder()
					.append(hour)
					.append(":")
					.append(pad(listingCalendar.get(Calendar.MINUTE)))
					.append(" pm").append("\n").append(dayText),
					TextView.BufferType.SPANNABLE);
		}

		// Bolds everything except the last six characters. For "2:30 pm\nToday " (14 characters),
		// characters 0 to 7 are bold. For "Mon 03/05" on the second line, " 03/05" stays plain and
		// "Mon" is bold.
		Spannable spanTextView = (Spannable) Date.getText();
		spanTextView.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
				Date.getText().length() - 6,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		Date.setText(spanTextView);

	}

	/**
	 * Zero-pads to two digits: 5 becomes "05" and 12 stays "12".
	 */
	private static String pad(int c) {
		return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
	}

	/**
	 * Rounds down to the half hour and zeroes seconds and milliseconds. It changes the given
	 * calendar and returns that same instance: 14:47:22.500 becomes 14:30:00.000.
	 */
	private Calendar ConvertToSlot(Calendar c) {

		if (c.get(Calendar.MINUTE) < 30) {
			c.set(Calendar.MINUTE, 0);
		} else {
			c.set(Calendar.MINUTE, 30);
		}
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	public void setMBusy(int mBusy) {
		this.mBusy = mBusy;
	}

	public int isMBusy() {
		return mBusy;
	}

	/**
	 * Deletes the episode at id through DeleteEpisodeParser behind a modal progress dialog, then
	 * shows success, no-network or failure.
	 */
	private class DeleteEpisodeWaitDialog extends AsyncTask<Void, Void, Void> {

		private ProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			myProgressDialog = new ProgressDialog(TVListingActivity.this);
			myProgressDialog.setMessage("Loading...");
			// Not cancelable, so the user cannot act on the list while id is being used.
			myProgressDialog.setCancelable(false);
			myProgressDialog.show();
		}

		/**
		 * The row is read from the list selected by isFavShowing, the same one id was taken from.
		 */
		protected Void doInBackground(Void... unused) {

			if (isFavShowing) {
				programDetailsPOJO = FavItemsList.get(id);
			} else {
				programDetailsPOJO = selectTimeItemsList.get(id);
			}
			deleteEpisodeParser = new DeleteEpisodeParser();
			deleteEpisodeParser.deleteEpisode(TVListingActivity.this,
					programDetailsPOJO, 0);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Code 0 means success. Otherwise the global no-network flag decides between the
			// network dialog and the parser's message.
			if (deleteEpisodeParser.getCode() == 0) {
				showDialog(AFTER_DELETE_SUCCESS);
			} else {
				if (Webservices.NO_NETWORK_FLAG) {
					showDialog(NO_CONNECTION2);
				} else {
					showDialog(AFTER_DELETE_FAILURE);
				}

			}
			try {
				myProgressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onProgressUpdate(Void... text) {
			super.onProgressUpdate(text);
			myProgressDialog.setMessage("Loading...");
		}
	}

	/**
	 * Loads the listing for listingCalendar. The background step downloads the listing database
	 * (and the previous day's before 5 AM), parses it and queues the list refill. onPostExecute
	 * binds the adapter, picks its request code, toggles the empty view and restores the scroll
	 * position.
	 */
	private class TvListingSelectTimeWaitDialog extends
			AsyncTask<Void, Void, Void> {

		private ProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			if (isFavShowing) {
				// In favourites mode the adapter is detached while loading, so stale favourite
				// rows are not shown.
				listView.setAdapter(null);
			}
			myProgressDialog = new ProgressDialog(TVListingActivity.this);
			myProgressDialog.setMessage("Loading...");
			myProgressDialog.setCancelable(false);
			myProgressDialog.show();

		}

		File dbFile = null;
		int loginresult;

		protected Void doInBackground(Void... unused) {
			// Set here so that onRestart, seeing a load has started, stops forcing the current
			// slot.
			onFocus = 1;
			loginStatusUtility.setContext(TVListingActivity.this);

			// The "hubIdFordbFile" key records the hub the cached listing database was downloaded
			// for. When it differs from the current "hubId", the cached database folders on
			// external storage and in the cache directory are passed to isDatabaseToBeDeleted.
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);

			// the hub changed since the listing database was downloaded
			if (settings.getInt("hubIdFordbFile", -1) != settings.getInt(
					"hubId", 949)) {
				fileUtils.isDatabaseToBeDeleted(
						Environment.getExternalStorageDirectory()
								+ "/Database/", TVListingActivity.this);
				fileUtils.isDatabaseToBeDeleted(
						getCacheDir() + "/Database/", TVListingActivity.this);
			}

			// Not a copy: snapping timeInGMT also snaps listingCalendar.
			Calendar timeInGMT = listingCalendar;

			tvSelectTimeUtilityParser = new TvListSelectTimeUtilityParser(
					TVListingActivity.this);

			timeInGMT = ConvertToSlot(timeInGMT);
			Calendar timeInGMTYesterday = (Calendar) timeInGMT.clone();
			timeInGMTYesterday.set(
					Calendar.DAY_OF_MONTH,
					timeInGMTYesterday.get(Calendar.DAY_OF_MONTH) - 1);
			// Records the hub of this download so the check above passes next time, unless the hub
			// changes.
			dbFile = tvSelectTimeUtilityParser.downloadDBFile(timeInGMT);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("hubIdFordbFile",
					loginStatusUtility.getHubId());
			editor.commit();

			File dbFileYesterDay = null;

			// check if listing time is before 5 AM then do this
			if (timeInGMT.get(Calendar.HOUR_OF_DAY) < 5) {
				dbFileYesterDay = tvSelectTimeUtilityParser
						.downloadDBFile(timeInGMTYesterday);

			}

			// Before 5 AM, the previous day's file is parsed first and then today's, so the list
			// holds rows from two files. The sort below then orders them.
			if (timeInGMT.get(Calendar.HOUR_OF_DAY) < 5) {
				tvSelectTimeUtilityParser.populatetvlist(dbFileYesterDay,
						timeInGMT);
			}

			tvSelectTimeUtilityParser.populatetvlist(dbFile, timeInGMT);

			if (timeInGMT.get(Calendar.HOUR_OF_DAY) < 5) {
				// Sorts by channel number compared numerically and ascending, so "9" comes before
				// "10". Channel numbers must parse as ints or the sort throws.
				Collections.sort(
						tvSelectTimeUtilityParser.getTvlist_selectTimeProgramList(),
						new Comparator<ProgramDetailsPOJO>() {
							@Override
							public int compare(ProgramDetailsPOJO one,
									ProgramDetailsPOJO other) {

								int x = Integer.parseInt(one
										.getVc_channelNumber());
								int y = Integer.parseInt(other
										.getVc_channelNumber());

								// sort array based on channel number here
								if (x > y) {
									return 1;
								} else if (x < y) {
									return -1;
								} else {
									return 0;
								}

							}
						});
			}
			// Taken in the background step. It is copied into selectTimeItemsList only inside the
			// UI-thread runnable below.
			final ArrayList<ProgramDetailsPOJO> selectTimeItemsList_temp = tvSelectTimeUtilityParser
					.getTvlist_selectTimeProgramList();

			// The existing list object is refilled rather than replaced because the adapter was
			// built with this same list instance. Swapping in a new list would leave the adapter
			// showing the old rows. The list view reads that list on the UI thread, so the refill
			// (and the favourites built from it) runs there, queued before onPostExecute.
			runOnUiThread(new Runnable() {
				public void run() {
					if (selectTimeItemsList != null) {
						selectTimeItemsList.clear();
						selectTimeItemsList.addAll(selectTimeItemsList_temp);
					} else {
						selectTimeItemsList = selectTimeItemsList_temp;
					}

					populateFav();
				}
			});

			return null;

		}

		/**
		 * Runs after the queued refill. A non-empty list binds the adapter and may restore the
		 * scroll position. An empty or missing list shows the empty view and a network dialog.
		 */
		protected void onPostExecute(Void result) {
			try {
				myProgressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (selectTimeItemsList != null
					&& selectTimeItemsList.size() != 0) {

				listView.setVisibility(View.VISIBLE);
				noFavText.setVisibility(View.GONE);

				// The adapter is created once and keeps the same list instance, which the refill
				// updates in place.
				if (selectTimeListAdapter == null) {
					selectTimeListAdapter = new TvNowListAdapter(
							TVListingActivity.this, selectTimeItemsList,
							11);
				}

				// Request code 10 is used when the listing is at the current slot (prev disabled)
				// and 11 for any later slot. onActivityResult updates the shown list for either.
				if (!(prev.isEnabled())) {
					selectTimeListAdapter.REQUEST_CODE = 10;

				}

				else if (prev.isEnabled())
					selectTimeListAdapter.REQUEST_CODE = 11;
				 

				// In favourites mode the adapter is switched to FavItemsList, built during the
				// refill. No favourites hides the list behind the help page.
				if (isFavShowing) {

					selectTimeListAdapter.setOnNow_List(FavItemsList);
					selectTimeListAdapter.notifyDataSetChanged();

					if (FavItemsList.size() == 0) {

						findViewById(R.id.tvlist_main_list).setVisibility(
								View.GONE);
						noFavText.setVisibility(View.VISIBLE);

					} else {
						findViewById(R.id.tvlist_main_list).setVisibility(
								View.VISIBLE);

						noFavText.setVisibility(View.GONE);

					}
				}

				listView.setAdapter(selectTimeListAdapter);

				// Scrolls back to the channel noted before the reload. The channel number is first
				// used as a list index, clamped to the last row. The index then steps down while
				// that row's channel is higher, or up while it is lower. Example: saved channel 7,
				// with index 7 holding channel 12, steps down to the first row at or below channel
				// 7.
				if (lastVisibleChannelPosition > 0) {

					int temp_position = lastVisibleChannelPosition;

					if (lastVisibleChannelPosition > (selectTimeItemsList
							.size() - 1)) {
						temp_position = selectTimeItemsList.size() - 1;
					}

					int current_channel = Integer.parseInt(selectTimeItemsList
							.get(temp_position).getVc_channelNumber());

					if (lastVisibleChannelPosition > current_channel) {
						while (lastVisibleChannelPosition > Integer
								.parseInt(selectTimeItemsList.get(temp_position)
										.getVc_channelNumber())) {
							temp_position++;
						}
					} else if (lastVisibleChannelPosition < current_channel) {
						while (lastVisibleChannelPosition < Integer
								.parseInt(selectTimeItemsList.get(temp_position)
										.getVc_channelNumber())) {
							temp_position--;
						}

					}
					listView.setSelection(temp_position);

				}

			} else {

				// No rows: the empty view takes the list's place. The global network flag picks
				// which dialog explains why.
				listView
				.setVisibility(View.GONE);
				
				noFavText.setVisibility(View.VISIBLE);
				if (Webservices.NO_NETWORK_FLAG) {
					showDialog(NO_CONNECTION2);
				} else {
					showDialog(NO_CONNECTION_FROM_PARSER);
				}
			}

		}
	}

	/**
	 * Rebuilds FavItemsList in list order from the rows of selectTimeItemsList flagged as
	 * favourites, sharing the same objects. selectTimeItemsList must be non-null.
	 */
	private void populateFav() {

		FavItemsList.clear();

		for (int index = 0; index < selectTimeItemsList.size(); index++) {
			if (selectTimeItemsList.get(index).isChannelFav()) {
				FavItemsList.add(selectTimeItemsList.get(index));
			}

		}
	}

	/**
	 * Removes the FastScrollView's floating mDialogText from the window manager when the activity
	 * is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		WindowManager mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		FastScrollView fs = (FastScrollView) findViewById(R.id.fastscroll);
		mWindowManager.removeView(fs.mDialogText);
	}

}
