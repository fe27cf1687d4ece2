/*
 * Runs a predictive search as the user types and shows the matches in a list, with an optional
 * trailing row that fetches more. Each edit, and each tap on that row, starts a worker thread that
 * queries a PredictiveSearchParser. If that request is still the newest one, the worker posts its
 * result to the UI thread, which replaces or extends predictiveSearchList and refreshes the
 * adapter. While a request runs, the list is made non-clickable and non-focusable, and that state
 * also blocks Back; it is unlocked when results arrive or when an error dialog is closed. The
 * inner adapter reads the activity's list and the onDownTag/lastOnDownTag pair directly, and row
 * clicks open episode or program detail screens.
 */
package com.zentano.rdvr.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zentano.rdvr.home.HomeScreen;
import com.zentano.rdvr.mobile.R;
import com.zentano.rdvr.more.MoreOptions;
import com.zentano.rdvr.parsers.PredictiveSearchParser;
import com.zentano.rdvr.pojos.ProgramDetailsPOJO;
import com.zentano.rdvr.tvlisting.TVListingProgramDetails;
import com.zentano.rdvr.utilities.DeviceStateUtilities;
import com.zentano.rdvr.utilities.GeneralUtilities;
import com.zentano.rdvr.utilities.Webservices;

import java.util.ArrayList;
import java.util.List;

public class SearchBarActivity extends Activity {
	private EditText searchBar = null;
	private LinearLayout searchbarAnimation;
	/**
	 * Parser of the most recently applied request; the NO_CONNECTION dialog takes its message from
	 * it, and the next "more" tag comes from it.
	 */
	public PredictiveSearchParser predictiveSearchData;
	private InputMethodManager iim;
	private SearchBarAdapter searchBarAdapter;
	/**
	 * Dialog ids passed to showDialog: NO_CONNECTION reports a failed request with the parser's
	 * message, and NO_CONNECTION_FROM_PARSER is shown from onCreate when the device has no
	 * network.
	 */
	private final int NO_CONNECTION = 0;
	private final int NO_CONNECTION_FROM_PARSER = 10;
	private ListView searchResultList;
	/** Request numbers: taken on the UI thread, read by the workers. */
	private volatile int latestRequest = 0;
	private TextView top_heading;

	/**
	 * Rows the adapter shows; a new search replaces this reference and a "more" request appends to
	 * it, both on the UI thread.
	 */
	private List<ProgramDetailsPOJO> predictiveSearchList = new ArrayList<ProgramDetailsPOJO>();
	/**
	 * onDownTag is the paging tag from the latest parser, and lastOnDownTag is the one before it;
	 * a trailing "more" row appears only while they differ and onDownTag is not "NA". The starting
	 * pair "NA"/"n" shows no such row.
	 */
	private String onDownTag = "NA";
	private String lastOnDownTag = "n";

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware search key is consumed so it does nothing here.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true; // Pretend we did something.
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Block back while a search request is running
			if (!searchResultList.isClickable()) {
				// The list is made non-clickable when a request starts, so that state marks a
				// request in flight.
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.searchbar);
		top_heading=(TextView)findViewById(R.id.top_heading);
		top_heading.setText("Search for Shows to Record");
		searchBar = (EditText) findViewById(R.id.search_bar);
		searchResultList = (ListView) findViewById(R.id.searchResultList);
		searchResultList.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Arrow keys are swallowed so they cannot move a selection in the list; all other
				// keys pass on.
				if (keyCode == KeyEvent.KEYCODE_DPAD_UP
						|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN
						|| keyCode == KeyEvent.KEYCODE_DPAD_LEFT
						|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					return true;
				} else {
					return false;
				}

			}
		});
		searchbarAnimation = (LinearLayout) findViewById(R.id.searchbarAnimation);
		searchbarAnimation.setAnimation(AnimationUtils.loadAnimation(this
				.getApplicationContext(), R.anim.push_up_in));

		searchBarAdapter = new SearchBarAdapter(SearchBarActivity.this,
				predictiveSearchList);

		searchResultList.setAdapter(searchBarAdapter);
		// The dialog is shown at once when there is no network, but typing still starts requests
		// afterwards.
		if (!DeviceStateUtilities.isNetworkAvailable(this)) {

			showDialog(NO_CONNECTION_FROM_PARSER);

		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, "Home").setIcon(R.drawable.home);
		menu.add(0, 2, 0, "Settings").setIcon(R.drawable.menu_settings);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		Intent myIntent = null;

		// Ids 1 and 2 match the items added in onCreateOptionsMenu; any other id returns false and
		// is left to the framework.
		switch (item.getItemId()) {

		case 1:

			myIntent = new Intent(getApplicationContext(), HomeScreen.class);
			// CLEAR_TOP reuses an existing HomeScreen below this activity, and finish removes this
			// screen as well.
			myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(myIntent);
			finish();
			result = true;

			break;

		case 2:

			myIntent = new Intent(getApplicationContext(), MoreOptions.class);
			myIntent.putExtra("top_heading", "Settings");
			startActivity(myIntent);
			result = true;

			break;

		}

		return result;

	}

	/**
	 * showDialog caches each dialog by id, and every button here calls removeDialog so the next
	 * showDialog builds a fresh one. This matters for NO_CONNECTION, whose message comes from the
	 * current parser.
	 */
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;

		switch (id) {

		case NO_CONNECTION_FROM_PARSER:

			dialog = new AlertDialog.Builder(SearchBarActivity.this).setMessage(

			"No network connection is available").setPositiveButton(

			"Wifi Settings",

			new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					// Each button closes the dialog, hides the view shown during requests, unlocks
					// the list and clears Webservices.NO_NETWORK_FLAG.
					startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					removeDialog(NO_CONNECTION_FROM_PARSER);
					findViewById(android.R.attr.theme).setVisibility(
							LinearLayout.GONE);
					searchResultList.setClickable(true);
					searchResultList.setFocusable(true);
					Webservices.NO_NETWORK_FLAG = false;
				}

			}).setNegativeButton("Ok",

			new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {

					removeDialog(NO_CONNECTION);
					findViewById(android.R.attr.theme).setVisibility(
							LinearLayout.GONE);
					searchResultList.setClickable(true);
					searchResultList.setFocusable(true);
					Webservices.NO_NETWORK_FLAG = false;
				}

			}).create();

			break;

		case NO_CONNECTION:
			// predictiveSearchData is assigned on the UI thread just before any
			// showDialog(NO_CONNECTION) call, so it is set here. A null message falls back to the
			// generic text.
			String errorMsg = predictiveSearchData.getMessage();
			if (errorMsg == null) {
				errorMsg = "Unable to access the network or the server at this time. Please try again.";
			}

			// Kept in a variable so the cancel listener below can run the same steps.
			final DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {

					removeDialog(NO_CONNECTION);
					findViewById(android.R.attr.theme).setVisibility(
							LinearLayout.GONE);
					searchResultList.setClickable(true);
					searchResultList.setFocusable(true);
					Webservices.NO_NETWORK_FLAG = false;
				}

			};
			dialog = new AlertDialog.Builder(SearchBarActivity.this)
					.setMessage(errorMsg).setPositiveButton(

					"Wifi Settings",

					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {

							startActivity(new Intent(
									Settings.ACTION_WIRELESS_SETTINGS));
							removeDialog(NO_CONNECTION);
							findViewById(android.R.attr.theme).setVisibility(
									LinearLayout.GONE);
							searchResultList.setClickable(true);
							searchResultList.setFocusable(true);
							Webservices.NO_NETWORK_FLAG = false;
						}

					}).setNegativeButton("Ok", ok).setOnCancelListener(new DialogInterface.OnCancelListener() {

						// Back closes the dialog as Ok does, so the list is not left locked.
						public void onCancel(DialogInterface dialog) {
							ok.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}

					}).create();

			break;

		default:
			dialog = super.onCreateDialog(id);

		}

		return dialog;

	}

	protected void onStart() {
		super.onStart();
		iim = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		if (iim != null) {

			// HIDE_IMPLICIT_ONLY lets this toggle hide a keyboard that was opened implicitly when
			// the screen appears.
			iim.toggleSoftInput(0,
					InputMethodManager.HIDE_IMPLICIT_ONLY);

		}
		TextWatcher filterTextWatcher = new TextWatcher() {

			public void afterTextChanged(Editable s) {
				System.out.println("afterTextChanged");

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				System.out.println("before text changed");
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				System.out.println("onTextChanged");

				if (s.length() == 0) {
					// Clearing the field empties the list and unlocks it. Numbering restarts at 1
					// on the next edit, and any worker still running whose number differs from the
					// current value drops its list.
					latestRequest = 0;
					predictiveSearchList.clear();
					searchBarAdapter.notifyDataSetChanged();
					searchResultList.setClickable(true);
					searchResultList.setFocusable(true);
					findViewById(android.R.attr.theme).setVisibility(
							LinearLayout.GONE);
				}

				if (s.length() > 0) {
					findViewById(R.id.noresults1).setVisibility(
							LinearLayout.GONE);
					findViewById(android.R.attr.theme).setVisibility(
							LinearLayout.VISIBLE);
					// A new worker thread starts on every edit. Results are applied through
					// runOnUiThread because the list and adapter may only be touched on the UI
					// thread. The request's number is taken here, in the order of the edits.
					latestRequest = latestRequest + 1;
					final int threadnum = latestRequest;
					// Locks the list until this request's result is applied or its error dialog is
					// closed.
					searchResultList.setClickable(false);
					searchResultList.setFocusable(false);
					Thread t = new Thread() {
						public void run() {
							// Each request has its own parser; it becomes predictiveSearchData
							// only when its result is applied.
							final PredictiveSearchParser parser = new PredictiveSearchParser();
							// The worker reads the search bar's text when it runs, not the text of
							// the edit that started it, so quick edits can send the same query
							// twice.
							parser.setContext(getApplicationContext());
							final ArrayList<ProgramDetailsPOJO> predictiveSearchListtemp = parser
									.populateSearchList(searchBar.getText()
											.toString());
							// Each request takes a number from latestRequest, and only the newest one
							// applies its result. If typing "ab" starts requests 1 and 2, and
							// request 1 finishes after latestRequest reached 2, its list is dropped.
							if (threadnum == latestRequest) {
								runOnUiThread(new Runnable() {
									public void run() {
										predictiveSearchData = parser;
										/* Check whether network is On or Not */
										if (predictiveSearchListtemp == null) {
											// A null list means the request failed; the list stays
											// locked until a button or Back closes the dialog.
											showDialog(NO_CONNECTION);
										} else {
											searchResultList.setClickable(true);
											searchResultList.setFocusable(true);
											// The field is repointed rather than copied into;
											// getCount and getView read this field, so the new
											// rows show after notifyDataSetChanged.
											predictiveSearchList = predictiveSearchListtemp;
											// An empty result reveals the noresults1 view, which
											// the next non-empty edit hides again.
											if(predictiveSearchList.size() == 0){
												findViewById(R.id.noresults1).setVisibility(
														LinearLayout.VISIBLE);
											}											
											// Resetting lastOnDownTag to "NA" means a fresh search
											// shows a "more" row whenever the parser's onDown tag
											// is anything other than "NA".
											lastOnDownTag = "NA";
											onDownTag = predictiveSearchData
													.getOnDown();
											searchBarAdapter
													.notifyDataSetChanged();
											findViewById(android.R.attr.theme)
													.setVisibility(
															LinearLayout.GONE);
										}

									}
								});

							}
						}
					};
					t.start();

				}

			}
		};

		searchBar.addTextChangedListener(filterTextWatcher);
		searchResultList.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Starting a touch scroll hides the keyboard so it does not cover the results.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					InputMethodManager mgr = (InputMethodManager) SearchBarActivity.this
							.getSystemService(INPUT_METHOD_SERVICE);
					mgr.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
				}
			}

		});

	}

	/* Adapter for the predictive search results */
	private class SearchBarAdapter extends ArrayAdapter implements
			View.OnClickListener, Filterable {

		private Activity context;
		private LayoutInflater inflater;
		private ImageView programImage;
		private ImageView dvrProgramImage;
		private TextView programName;
		private Button programImageButton;

		public SearchBarAdapter(SearchBarActivity searchBarActivity,
				List<ProgramDetailsPOJO> predictiveSearchList) {
			// The list handed to ArrayAdapter is only the one from construction; getCount and
			// getView are overridden to read the activity's current predictiveSearchList field
			// instead.
			super(getApplicationContext(), R.layout.search_list_row,
					predictiveSearchList);
			this.context = searchBarActivity;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Worked example: with 5 rows, lastOnDownTag "NA" and onDownTag "p2", the tags differ
			// and onDownTag is not "NA", so the count is 6 and position 5 is the "more" row. If
			// onDownTag were "NA", or equal to lastOnDownTag, the count would be 5. An empty or
			// null list gives 0.
			int count = 0;
			try {
				if (predictiveSearchList == null) {
					return count;
				} else {
					if (predictiveSearchList.size() > 0) {
						if (lastOnDownTag.equals(onDownTag)
								|| onDownTag.compareTo("NA") == 0) {
							count = predictiveSearchList.size();
						} else {
							count = predictiveSearchList.size() + 1;
						}
						
					} else {
						count = 0;
					}
				}
			} catch (Exception e) {

			}
			return count;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View currentRow = convertView;

			/* A View object that needs to be inflated separately */
			if ((position == getCount() - 1)
					&& (!lastOnDownTag.equals(onDownTag))
					&& (onDownTag.compareTo("NA") != 0)) {
				// The "more" row ignores convertView, so a recycled program row is never reused
				// for it.
				currentRow = null;
			}
			/* If no View object has been passed,create a view */

			if (currentRow == null) {
				if ((position == getCount() - 1)
						&& (!lastOnDownTag.equals(onDownTag))
						&& (onDownTag.compareTo("NA") != 0)) {
					// The "more" row is returned without binding data, since no list item exists
					// at that position; its "moreresult" tag routes clicks to the paging branch of
					// onClick.
					currentRow = inflater.inflate(R.layout.noreresultrow, null);
					currentRow.setId(position);
					if (onDownTag.compareTo("NA") == 0) {
						currentRow.findViewById(R.id.moreresult).setVisibility(
								LinearLayout.GONE);
					}
					currentRow.setTag("moreresult");
					currentRow.setOnClickListener(this);
					return currentRow;
				}

				else {
					currentRow = inflater.inflate(R.layout.search_list_row,
							null);

				}

			} else if (!currentRow.getTag().toString().equals("channel")) {
				/*
				 * Check whether the current View object is compatible with the
				 * current program details.If not,repeat the View creation in
				 * the previous step
				 */

				currentRow = inflater.inflate(R.layout.search_list_row, null);

			}
			// The row id is set to its position, and onClick uses that id as the index into
			// predictiveSearchList.
			currentRow.setId(position);
			currentRow.setOnClickListener(this);
			dvrProgramImage = (ImageView) currentRow
					.findViewById(R.id.dvr_searchmain_program_image);
			programImage = (ImageView) currentRow
					.findViewById(R.id.searchmain_program_image);

			programImageButton = (Button) currentRow
					.findViewById(R.id.searchmain_program_image1);

			programName = (TextView) currentRow
					.findViewById(R.id.searchmain_program_name);
			programName.setText(predictiveSearchList.get(position).getT_title());
			programImage.setOnClickListener(this);
			// The image's "channel" tag matches no branch in onClick, so tapping the image itself
			// starts nothing.
			programImage.setTag("channel");

			// An "episodes" row tag sends a click to SearchGuideEpisodes with the item's CF value.
			if (predictiveSearchList.get(position).getIndicator().equals("CF")) {
				// CF = collection folder
				programImage.setBackgroundResource(R.drawable.foldericon);
				programImageButton.setVisibility(Button.GONE);
				dvrProgramImage.setVisibility(ImageView.GONE);
				currentRow.setTag("episodes");
			} else if (predictiveSearchList.get(position).getIndicator()
					.equals("CI")) {
				// For CI items, a channel logo resource is looked up by channel name, with 0
				// meaning none. Without a logo, the channel name is shown as button text. If the
				// name is also null, neither branch runs and the icons stay as inflated.
				int resourceID = GeneralUtilities.getResourceIdForChannel(
						this.context, predictiveSearchList.get(position)
								.getCs_channelName());
				if (resourceID != 0) {

					programImageButton.setVisibility(Button.GONE);
					programImage.setVisibility(ImageView.GONE);
					dvrProgramImage.setId(1);
					dvrProgramImage.setImageResource(resourceID);
				} else if (predictiveSearchList.get(position)
						.getCs_channelName() != null) {
					programImage.setVisibility(ImageView.GONE);
					dvrProgramImage.setVisibility(ImageView.GONE);
					programImageButton.setVisibility(Button.VISIBLE);
					programImageButton.setBackgroundResource(0);
					programImageButton.setText(predictiveSearchList.get(
							position).getCs_channelName());
				}

				// A "movie" row tag sends a click to TVListingProgramDetails with the clicked
				// item.
				currentRow.setTag("movie");

			}
			// Only item 0 is checked, so a list headed by a "No Results" placeholder hides the
			// icons on every row.
			if (predictiveSearchList.get(0).getT_title().equalsIgnoreCase(
					"No Results")) {
				programImageButton.setVisibility(Button.GONE);
				programImage.setVisibility(ImageView.GONE);
				dvrProgramImage.setVisibility(ImageView.GONE);
			}

			return currentRow;

		}
		
		

		public void onClick(View v) {
			// Clicks are ignored while a request has the list locked.
			if (searchResultList.isClickable()) {
				String indicate = (String) v.getTag();
				if (indicate.equals("episodes")) {
					String CF_Value = predictiveSearchList.get(v.getId())
							.getCF_OS_Value();
					TextView Text = (TextView) v
							.findViewById(R.id.searchmain_program_name);
					Intent myIntent = new Intent(context,
							SearchGuideEpisodes.class);
					myIntent.putExtra("title", Text.getText().toString());
					// The heading given to this activity is passed on unchanged to the next
					// screen.
					myIntent.putExtra("top_heading", getIntent().getStringExtra("top_heading"));
					myIntent.putExtra("cf_value", CF_Value);
					startActivity(myIntent);

				} else if (indicate.equals("movie")) {
					int REQUEST_CODE = 10;
					TextView Text = (TextView) v
							.findViewById(R.id.searchmain_program_name);
					Intent myIntent = new Intent(context,
							TVListingProgramDetails.class);
					myIntent.putExtra("title", Text.getText().toString());
					myIntent.putExtra("clicked_pos", v.getId());
					myIntent.putExtra("clicked_pojo", predictiveSearchList
							.get(v.getId()));
					myIntent.putExtra("type", "search_movie");
					myIntent.putExtra("top_heading", getIntent().getStringExtra("top_heading"));
					startActivityForResult(myIntent, REQUEST_CODE);
				} else

				if (indicate.equals("moreresult")) {
					findViewById(android.R.attr.theme).setVisibility(
							LinearLayout.VISIBLE);
					// A "more" request takes a number from the same counter as text searches, so
					// an edit made while it runs makes its result be dropped.
					latestRequest = latestRequest + 1;
					final int threadnum = latestRequest;
					searchResultList.setClickable(false);
					searchResultList.setFocusable(false);
					Thread t = new Thread() {
						public void run() {
							final PredictiveSearchParser parser = new PredictiveSearchParser();
							parser.setContext(getApplicationContext());
							// The current onDownTag is sent to fetch the next page for the text in
							// the search bar.
							final List<ProgramDetailsPOJO> predictiveSearchListTemp = parser
									.populateMoreSearchList(
											searchBar.getText().toString(),
											onDownTag);

							if (threadnum == latestRequest) {
								runOnUiThread(new Runnable() {
									public void run() {
										predictiveSearchData = parser;
										// Unlike a text search, the list is unlocked before the
										// null check, so it is already usable when the error
										// dialog appears.
										searchResultList.setClickable(true);
										searchResultList.setFocusable(true);
										if (predictiveSearchListTemp != null) {
											// New rows are appended to the current list, so
											// earlier pages stay in place.
											predictiveSearchList
													.addAll(predictiveSearchListTemp);
											// The tags shift along: the tag just used becomes
											// lastOnDownTag and the parser supplies the next one.
											// If the server returns the same tag again, the two
											// are equal and the "more" row disappears.
											lastOnDownTag = onDownTag;
											onDownTag = predictiveSearchData
													.getOnDown();
											searchBarAdapter
													.notifyDataSetChanged();
											findViewById(android.R.attr.theme)
													.setVisibility(
															LinearLayout.GONE);
										} else {
											showDialog(NO_CONNECTION);
										}

									}
								});

							}
						}
					};
					t.start();

				}

			}
		}
	}

}
