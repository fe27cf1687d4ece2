/*
 * Binds a list of ProgramDetailsPOJO items to guide_row views inside a BrowseByCategoryResults
 * activity. Rows whose indicator is "CF" act as folders and open another BrowseByCategoryResults
 * screen. All other rows are programs: tapping one opens TVListingProgramDetails for a result, and
 * tapping the channel logo or name opens SearchChannelGuide. The row's string tag ("episodes",
 * "movie/display" or "movie/delete") holds its state. When the user is signed in and one-click is
 * on, a swipe flips a program row between showing its times and showing a record or cancel button,
 * and the adapter collapses the row swiped before it. A record request runs in
 * RecordEpisodeWaitDialog, which reports back through the activity's numbered dialogs.
 */
package com.zentano.rdvr.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentano.rdvr.mobile.R;
import com.zentano.rdvr.more.Settings;
import com.zentano.rdvr.parsers.RecordEpisodeParser;
import com.zentano.rdvr.pojos.ProgramDetailsPOJO;
import com.zentano.rdvr.search.BrowseByCategoryResults;
import com.zentano.rdvr.search.SearchChannelGuide;
import com.zentano.rdvr.tvlisting.TVListingProgramDetails;
import com.zentano.rdvr.utilities.GeneralUtilities;
import com.zentano.rdvr.utilities.LoginStatusUtility;
import com.zentano.rdvr.utilities.Webservices;

import java.io.Serializable;
import java.util.List;

/**
 * The same adapter instance is registered as the gesture listener on each inflated row, so the
 * swipe state below is shared across every row of the list.
 */
public class BrowseByCategoryListAdapter extends ArrayAdapter<ProgramDetailsPOJO> implements GestureOverlayView.OnGesturePerformedListener {
	/**
	 * The constructor casts its Activity argument to this type, so the adapter only works when
	 * hosted by BrowseByCategoryResults.
	 */
	private BrowseByCategoryResults context;
	private Intent myIntent;
	private TextView date;
	private TextView time;
	private TextView duration;
	private TextView name;
	private ImageView recording;
	private ImageButton image;
	private ImageView rdvrImage;
	/**
	 * This is the same list handed to ArrayAdapter. Row ids are set to list positions, so view ids
	 * are used as indexes into this list.
	 */
	private List<ProgramDetailsPOJO> guideItemsList = null;
	String stid;
	private GestureOverlayView gestures;
	/**
	 * Holds the last swiped row. It is only read after last_gestureid leaves -1, and both are
	 * assigned together in onGesturePerformed.
	 */
	private View last_overlay;
	private Button deletebtn;
	/**
	 * -1 means no row has been swiped yet, so there is nothing to collapse.
	 */
	private int last_gestureid = -1;
	/**
	 * These dialog ids are passed to the activity's showDialog to choose which dialog appears
	 * after a record attempt.
	 */
	private final int AFTER_RECORD_SUCCESS = 10;
	private final int AFTER_RECORD_FAILURE = -1;
	private final int NO_CONNECTION = 8080;
	private LoginStatusUtility loginStatusUtil = new LoginStatusUtility();
	ProgressDialog myProgressDialog;
	public RecordEpisodeParser recordEpisodeParser;
	public ProgramDetailsPOJO programDetailsPOJO;
	/**
	 * Used as the startActivityForResult request code and also sent to the details screen as an
	 * extra.
	 */
	protected final int REQUEST_CODE = 10;
	/**
	 * Dialog id shown by the activity before a recording is cancelled.
	 */
	protected final int CONFIRM_DELETE = 5;
	private ImageView newImage;
	LayoutInflater inflater;
	String CF_Value;
	/**
	 * Forwarded as the "scValue" extra when a folder row opens the next category screen.
	 */
	String saveSCValue;

	public BrowseByCategoryListAdapter(Activity context,
			List<ProgramDetailsPOJO> guideItemsList, String scValue) {
		super(context, R.layout.guide_row, guideItemsList);
		this.context = (BrowseByCategoryResults) context;
		this.guideItemsList = guideItemsList;
		this.saveSCValue = scValue;
		// If the inflater lookup throws, the exception is swallowed and inflater stays null.
		try {
			inflater = (LayoutInflater) this.context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		} catch (Exception e) {

		}
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		View row = null;
		if (view == null) {
			try {
				// The cast below requires the root of guide_row to be a GestureOverlayView.
				row = inflater.inflate(R.layout.guide_row, null);
				row.setTag("movie/display");
			} catch (Exception e) {
			}
			gestures = (GestureOverlayView) row;
			// The view id is set to the list position, so gesture and click handlers can find
			// their item by calling getId().
			gestures.setId(position);
			gestures.setGestureVisible(false);
			// The sign-in and one-click checks happen only when a row is first inflated. Recycled
			// rows keep whatever listener they were given then.
			loginStatusUtil.setContext(context);
			if (loginStatusUtil.checkSignedInStatus()) {
				// swipe-to-record/delete only with one-click enabled
				if(Settings.getOneClickValue(context))
				{  gestures.addOnGesturePerformedListener(this);}
			}
		} else {
			row = view;
			row.setTag("movie/display");
			// A recycled row may have been swiped into "movie/delete" state, or been a folder row,
			// which hid these views, so they are shown again before reuse.
			row.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
			row.findViewById(R.id.search_program_time).setVisibility(View.VISIBLE);
			row.findViewById(R.id.search_program_scheduletime).setVisibility(View.VISIBLE);
			row.findViewById(R.id.search_duration).setVisibility(View.VISIBLE);
			gestures = (GestureOverlayView) row;
			gestures.setId(position);
		}
		// Declared final so the click listeners created below can capture this row's item.
		final ProgramDetailsPOJO current_pojo = guideItemsList.get(position);
		row.setId(position);
		recording = (ImageView) row.findViewById(R.id.recording_small_icon);
		image = (ImageButton) row.findViewById(R.id.search_program_image);
		rdvrImage = (ImageView) row.findViewById(R.id.rdvr_search_program_image);
		Button progImageButton = (Button)row.findViewById(R.id.tvlist_program_image1);
		name = (TextView) row.findViewById(R.id.search_program_name);
		date = (TextView) row.findViewById(R.id.search_program_scheduletime);
		time = (TextView) row.findViewById(R.id.search_program_time);
		duration = (TextView) row.findViewById(R.id.search_duration);
		name.setText(current_pojo.getT_title());
		deletebtn = (Button) row.findViewById(R.id.deletebtn);
		newImage = (ImageView)row.findViewById(R.id.new_image);
		// Every bind resets these views, because a recycled row may still have the icon, button or
		// logo state of a different item.
		newImage.setVisibility(View.GONE);
		deletebtn.setVisibility(View.GONE);
		image.setVisibility(View.VISIBLE);
		progImageButton.setVisibility(View.VISIBLE);
		rdvrImage.setVisibility(View.VISIBLE);

		// "CF" marks a folder row. Its tag "episodes" sends taps to the folder branch of the row
		// click handler.
		if (current_pojo.getIndicator().equals("CF")) {
			date.setVisibility(View.GONE);
			time.setVisibility(View.GONE);
			duration.setVisibility(View.GONE);
			recording.setVisibility(View.GONE);
			progImageButton.setVisibility(View.GONE);
			rdvrImage.setBackgroundResource(R.drawable.foldericon);
			image.setVisibility(View.GONE);
			row.setTag("episodes");
		} else {
			if (loginStatusUtil.checkSignedInStatus())
				row.setLongClickable(true);
			date.setText(current_pojo.getOs_date());
			time.setText(current_pojo.getOs_startTime());
			duration.setText(current_pojo.getOs_duration());
			// The recording flag is compared as the string "false"; any other value shows the
			// small recording icon.
			if (current_pojo.getAttr_recording().equals("false"))
				recording.setVisibility(View.GONE);
			else
				recording.setVisibility(View.VISIBLE);
			
			// The non-short-circuit | evaluates both flags. The icon is made visible only when the
			// launching intent's "top_heading" equals "search", ignoring case. Otherwise it stays
			// hidden from the reset above.
			if (current_pojo.isNewShow() | current_pojo.isLiveShow()){
				newImage.setBackgroundResource(R.drawable.new_icon);
		         if(context.getIntent().getStringExtra("top_heading")
						 .equalsIgnoreCase("search"))
		         newImage.setVisibility(View.VISIBLE);
			}
			
			if (!loginStatusUtil.checkSignedInStatus())
				recording.setVisibility(View.GONE);
			
			// Tapping the logo opens the channel guide for this item's STID and channel name, and
			// forwards the current top_heading.
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					stid = current_pojo.getSTID();
					Intent myIntent = new Intent(context, SearchChannelGuide.class);
					myIntent.putExtra("top_heading", context.getIntent().getStringExtra("top_heading"));
					myIntent.putExtra("channelName", current_pojo.getCs_channelName());
					myIntent.putExtra("stid", stid);
					context.startActivity(myIntent);
				}
			});
			
			// A result of 0 means no bundled logo matches the channel name. The name is then shown
			// as text on the button instead. If the name is null as well, the image views keep
			// their reset visibility.
			int resourceID=GeneralUtilities.getResourceIdForChannel(context, current_pojo.getCs_channelName());
			if(resourceID!=0){
				image.setTag(current_pojo.getCmi_channelURL());
				progImageButton.setVisibility(View.GONE);
				rdvrImage.setVisibility(View.GONE);
				image.setImageResource(resourceID);
			}else if(current_pojo.getCs_channelName() != null){
				// no channel logo available: show the channel name as text
				image.setVisibility(View.GONE);
				rdvrImage.setVisibility(View.GONE);
				progImageButton.setVisibility(View.VISIBLE);
				progImageButton.setText(current_pojo.getCs_channelName());
			}
			progImageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					stid = current_pojo.getSTID();
					Intent myIntent = new Intent(context, SearchChannelGuide.class);
					myIntent.putExtra("top_heading", context.getIntent().getStringExtra("top_heading"));
					myIntent.putExtra("channelName", current_pojo.getCs_channelName());
					myIntent.putExtra("stid", stid);
					context.startActivity(myIntent);
				}
			});

			// The tag is reset on every bind, so a recycled row never keeps a swiped state. The
			// button tag "R" means record and "D" means cancel; the swipe handler reads it.
			row.setTag("movie/display");
			if (current_pojo.getAttr_recording().equals("false")) {
				deletebtn.setTag("R");
				deletebtn.setBackgroundResource(R.drawable.btn_red_record);
			} else {
				deletebtn.setTag("D");
				deletebtn.setBackgroundResource(R.drawable.btn_cancel);
			}
		}
		// Each bind installs a fresh click listener that captures this position's item.
		row.setOnClickListener(new View.OnClickListener() {

			private TextView selectsearchCategory;
			@Override
			public void onClick(View arg0) {
				// collapse a row that is still showing its record/delete button
				if (last_gestureid != -1) {

					if (last_overlay.getTag().equals("movie/delete")) {
						TextView last_time = (TextView) last_overlay
						.findViewById(R.id.search_program_time);
						TextView last_day = (TextView) last_overlay
						.findViewById(R.id.search_program_scheduletime);
						TextView last_arrow = (TextView) last_overlay
						.findViewById(R.id.arrow);
						Button last_delete = (Button) last_overlay
						.findViewById(R.id.deletebtn);

						last_time.setVisibility(View.VISIBLE);
						last_day.setVisibility(View.VISIBLE);
						last_arrow.setVisibility(View.VISIBLE);
						last_time.startAnimation(AnimationUtils.loadAnimation(
								context, R.anim.push_left_in));
						last_day.startAnimation(AnimationUtils.loadAnimation(
								context, R.anim.push_left_in));
						last_arrow.startAnimation(AnimationUtils.loadAnimation(
								context, R.anim.push_left_in));
						last_delete.setVisibility(View.GONE);
						last_overlay.setTag("movie/display");
						last_overlay.setClickable(true);
					}
				}
				// The tag set during binding selects the branch: "episodes" for folders,
				// "movie/..." for programs.
				final String indicate = (String) arg0.getTag();
				CF_Value = current_pojo.getCF_OS_Value();
				if (indicate.equals("episodes")) {
					selectsearchCategory = (TextView) context.findViewById(R.id.top_heading);
					selectsearchCategory.setText(current_pojo.getT_title());
					// The check looks at the list's first item. When that item is titled "All",
					// tapping the "All" folder passes on the saved scValue, while any other folder
					// gets a fixed scValue string.
					if (guideItemsList.get(0).getT_title().equals("All")) {
						if (current_pojo.getT_title().equals("All")) {
							Intent intent=new Intent(context,BrowseByCategoryResults.class);
							intent.putExtra("headerText", current_pojo.getT_title());
							intent.putExtra("gn_value", current_pojo.getCF_OS_Value());
							intent.putExtra("scValue", saveSCValue);
							intent.putExtra("top_heading", context.getIntent().getStringExtra("top_heading"));
							context.startActivity(intent);
						} else {
							Intent intent=new Intent(context,BrowseByCategoryResults.class);
							intent.putExtra("headerText", current_pojo.getT_title());
							intent.putExtra("gn_value", current_pojo.getCF_OS_Value());
							intent.putExtra("scValue", "vp:br:SynWhatsOnNow~");
							intent.putExtra("top_heading", context.getIntent().getStringExtra("top_heading"));
							context.startActivity(intent);
						}

					} else {
						// This local shadows the CF_Value field. Because the row id equals the
						// position, it reads the same item as current_pojo, so gn_value and
						// cf_value carry the same value.
						String CF_Value = guideItemsList.get(arg0.getId())
						.getCF_OS_Value();
						Intent intent=new Intent(context,BrowseByCategoryResults.class);
						intent.putExtra("headerText", current_pojo.getT_title());
						intent.putExtra("title", current_pojo.getT_title()
								.toString());
						intent.putExtra("gn_value", current_pojo.getCF_OS_Value());
						intent.putExtra("cf_value", CF_Value);
						intent.putExtra("top_heading", context.getIntent().getStringExtra("top_heading"));
						intent.putExtra("scValue", saveSCValue);
						context.startActivity(intent);
					}
				} else if (indicate.equals("movie/display")
						|| indicate.equals("movie/delete")) {
					// Program rows open the details screen for a result. The cast requires the
					// item to be Serializable, and top_heading is always "Search" here.
					TextView Text = (TextView) arg0
					.findViewById(R.id.search_program_name);
					myIntent = new Intent(context,
							TVListingProgramDetails.class);
					myIntent.putExtra("title", Text.getText().toString());
					myIntent.putExtra("clicked_pos", arg0.getId());
					myIntent.putExtra("clicked_pojo",
							(Serializable) guideItemsList.get(arg0.getId()));
					myIntent.putExtra("type", "search_movie");
					myIntent.putExtra("top_heading", "Search");
					myIntent.putExtra("REQUEST_CODE", REQUEST_CODE);
					context.startActivityForResult(myIntent, REQUEST_CODE);
				}

			}

		});
		return row;
	}

	@Override
	public void onGesturePerformed(final GestureOverlayView overlay, Gesture gesture) {
		// Swipes are ignored while the activity reports a non-zero busy value.
		if(context.isMBusy()==0){
		final TextView time = (TextView) overlay
		.findViewById(R.id.search_program_time);
		final TextView day = (TextView) overlay
		.findViewById(R.id.search_program_scheduletime);
		final TextView arrow = (TextView) overlay.findViewById(R.id.arrow);
		final Button delete = (Button) overlay.findViewById(R.id.deletebtn);
		// collapse the previously swiped row if it is a different one
		if (last_gestureid != -1) {
			// Ids are list positions, so a second swipe on the same row falls through to the
			// toggle below instead of collapsing it first.
			if (last_overlay.getId() != overlay.getId()) {
				if (last_overlay.getTag().equals("movie/delete")) {
					TextView last_time = (TextView) last_overlay
					.findViewById(R.id.search_program_time);
					TextView last_day = (TextView) last_overlay
					.findViewById(R.id.search_program_scheduletime);
					TextView last_arrow = (TextView) last_overlay
					.findViewById(R.id.arrow);
					Button last_delete = (Button) last_overlay
					.findViewById(R.id.deletebtn);
					last_time.setVisibility(View.VISIBLE);
					last_day.setVisibility(View.VISIBLE);
					last_arrow.setVisibility(View.VISIBLE);
					last_delete.setVisibility(View.GONE);
					last_time.startAnimation(AnimationUtils.loadAnimation(
							context, R.anim.push_left_in));
					last_day.startAnimation(AnimationUtils.loadAnimation(
							context, R.anim.push_left_in));
					last_arrow.startAnimation(AnimationUtils.loadAnimation(
							context, R.anim.push_left_in));
					last_overlay.setTag("movie/display");
				}
			}
		}
		// The current row is recorded before toggling, so the next swipe or tap can collapse it.
		last_gestureid = overlay.getId();
		last_overlay = overlay;
		// A displayed row hides its times and arrow and slides in the record/cancel button. A row
		// already in "movie/delete" state is restored instead.
		if (((String) overlay.getTag()).equals("movie/display")) {
			time.setVisibility(View.GONE);
			day.setVisibility(View.GONE);
			arrow.setVisibility(View.GONE);
			delete.setVisibility(View.VISIBLE);
			delete.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.push_left_in));
			overlay.setTag("movie/delete");
			// Each swipe replaces the button's listener, so it always acts on the row position of
			// the latest swipe.
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// "D" cancels an existing recording, otherwise record it
					if (delete.getTag().equals("D")) {
						// The position is stored on the activity before the confirmation dialog
						// opens, so the dialog knows which item to cancel.
						context.setId(overlay.getId());
						context.showDialog(CONFIRM_DELETE);
					} else {
						// The new object is replaced at once by the list element. The two setters
						// therefore write the recording start and end times onto the list's own
						// item.
						programDetailsPOJO = new ProgramDetailsPOJO();
						programDetailsPOJO = guideItemsList.get(overlay
								.getId());
						programDetailsPOJO.setRecst_recStartTime(programDetailsPOJO.getStart_time());
						programDetailsPOJO.setRecet_recEndTime(programDetailsPOJO.getEnd_time());
						// The background task reads programDetailsPOJO from the adapter field, not
						// from a parameter.
						new RecordEpisodeWaitDialog().execute();
						context.setId(overlay.getId());
					}
				}
			});
		} else if (overlay.getTag().equals("movie/delete")) {
			overlay.setClickable(true);
			time.setVisibility(View.VISIBLE);
			day.setVisibility(View.VISIBLE);
			arrow.setVisibility(View.VISIBLE);
			delete.setVisibility(View.GONE);
			time.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.push_left_in));
			day.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.push_left_in));
			arrow.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.push_left_in));
			overlay.setTag("movie/display");
		}
	}}

	/**
	 * Runs the record request off the UI thread and shows a non-cancelable progress dialog while
	 * it runs.
	 */
	public class RecordEpisodeWaitDialog extends AsyncTask<Void, Void, Void> {
		private ProgressDialog myProgressDialog;

		@Override
		protected Void doInBackground(Void... arg0) {
			// The parser is stored in an adapter field so onPostExecute can read its result code
			// and message.
			recordEpisodeParser = new RecordEpisodeParser();
			recordEpisodeParser.recordEpisode(context, programDetailsPOJO, 0, 0);
			return null;
		}

		@Override
		protected void onPreExecute() {
			myProgressDialog = new ProgressDialog(context);
			myProgressDialog.setMessage("Loading...");
			myProgressDialog.setCancelable(false);
			myProgressDialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				// Dismiss failures, such as a dialog no longer attached, are only logged, so the
				// result is still reported.
				myProgressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Code 0 means success. Otherwise the static no-network flag is checked first, and the
			// parser's own message is shown only for other failures.
			if (recordEpisodeParser.getCode() == 0) {
				context.showDialog(AFTER_RECORD_SUCCESS);
			} else if (Webservices.NO_NETWORK_FLAG) {
				context.setMessage("No network connection is available");
				context.showDialog(NO_CONNECTION);
			} else {
				context.setMessage(recordEpisodeParser.getMessage());
				context.showDialog(AFTER_RECORD_FAILURE);
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			myProgressDialog.setMessage("Loading...");
		}
	}

}
