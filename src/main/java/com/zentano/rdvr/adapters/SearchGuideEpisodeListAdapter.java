/*
 * Builds list rows for episode search results, one per ProgramDetailsPOJO, and routes taps to
 * other screens. Rows whose indicator is "CF" act as folders that open BrowseByCategoryResults.
 * Other rows show schedule details and a channel logo or name that opens SearchChannelGuide, and a
 * tap on the row opens TVListingProgramDetails. When the user is signed in with one-click on, a
 * gesture swaps a row's time, date and arrow for a record or cancel button. The row tag
 * ("movie/display" or "movie/delete") holds that state, and last_overlay remembers the one open
 * row so it is restored first.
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
import com.zentano.rdvr.search.SearchGuideEpisodes;
import com.zentano.rdvr.tvlisting.TVListingProgramDetails;
import com.zentano.rdvr.utilities.GeneralUtilities;
import com.zentano.rdvr.utilities.LoginStatusUtility;
import com.zentano.rdvr.utilities.Webservices;

import java.io.Serializable;
import java.util.List;

public class SearchGuideEpisodeListAdapter extends ArrayAdapter<ProgramDetailsPOJO>
		implements GestureOverlayView.OnGesturePerformedListener {

	/**
	 * STID of the row whose channel logo or name was last tapped; it is written just before it
	 * goes into the intent.
	 */
	String stid;
	/**
	 * Dialog ids passed to context.showDialog after a one-click record: success when the parser
	 * code is 0, otherwise failure or no connection.
	 */
	private final int AFTER_RECORD_SUCCESS = 10;
	private final int AFTER_RECORD_FAILURE = -1;
	private final int NO_CONNECTION = 8080;
	String saveSCValue;
	String CF_Value;
	/**
	 * Stays -1 until the first gesture; after that it holds the position of the last gestured row,
	 * and last_overlay is then non-null, which the row click handler relies on.
	 */
	private int last_gestureid = -1;
	/**
	 * Dialog id the activity is asked to show when the cancel button of a recorded row is tapped.
	 */
	protected final int CONFIRM_DELETE = 5;
	/**
	 * Request code for the details screen, also sent as an extra so that screen can read it.
	 */
	protected final int REQUEST_CODE = 10;
	/**
	 * Item being recorded; set on the UI thread before RecordEpisodeWaitDialog runs and read in
	 * its doInBackground.
	 */
	public ProgramDetailsPOJO programDetailsPOJO;
	/**
	 * Created anew by each record task; getCode and getMessage are read in onPostExecute.
	 */
	public RecordEpisodeParser recordEpisodeParser;
	/**
	 * These view fields point into the row most recently bound by getView and are overwritten on
	 * every call.
	 */
	private ImageView rdvrImage;
	private Button deletebtn;
	private ImageView newImage;
	private ImageView recording;
	private Intent myIntent;
	private View last_overlay;
	private ImageButton image;
	private LoginStatusUtility loginStatusUtil = new LoginStatusUtility();
	// enclosing Activity
	private SearchGuideEpisodes context;
	/**
	 * Same list given to ArrayAdapter; row positions, stored as view ids, index into it.
	 */
	private List<ProgramDetailsPOJO> guideItemsList;
	LayoutInflater inflater;
	private GestureOverlayView gestures;

	ProgressDialog myProgressDialog;

	/**
	 * Casts the Activity to SearchGuideEpisodes, so any other activity type throws
	 * ClassCastException here; scValue is forwarded to BrowseByCategoryResults.
	 */
	public SearchGuideEpisodeListAdapter(Activity applicationContext,
			List<ProgramDetailsPOJO> guideItemsList, String scValue) {
		super(applicationContext, R.layout.guide_row, guideItemsList);

		this.context = (SearchGuideEpisodes) applicationContext;
		this.guideItemsList = guideItemsList;
		saveSCValue = scValue;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	// here we are creating our row view
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = null;

		// The utility needs the context before checkSignedInStatus is called below.
		loginStatusUtil.setContext(context);

		// reuse views
		if (convertView == null) {
			// The root of guide_row must be a GestureOverlayView, as the cast on the next line
			// requires.
			view = inflater.inflate(R.layout.guide_row, null);
			gestures = (GestureOverlayView) view;
			// Overlay id equals the position; onGesturePerformed and the delete button use it to
			// index guideItemsList.
			gestures.setId(position);
			gestures.setGestureVisible(false);
			// The gesture listener is attached only when a row is first inflated, so a recycled
			// row keeps whatever sign-in and one-click state held then.
			if (loginStatusUtil.checkSignedInStatus()
					&& Settings.getOneClickValue(context))
				gestures.addOnGesturePerformedListener(this);
		} else {
			view = convertView;
			// A recycled row may have been left in delete state or used as a folder row with these
			// views hidden, so they are shown again before rebinding.
			view.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
			view.findViewById(R.id.search_program_time).setVisibility(
					View.VISIBLE);
			view.findViewById(R.id.search_program_scheduletime).setVisibility(
					View.VISIBLE);
			view.findViewById(R.id.search_duration).setVisibility(View.VISIBLE);
			gestures = (GestureOverlayView) view;
			gestures.setId(position);
		}

		final ProgramDetailsPOJO current_pojo = guideItemsList.get(position);
		// The row click handler reads this id to find the item, e.g. the third row has id 2 and
		// maps to guideItemsList.get(2).
		view.setId(position);

		recording = (ImageView) view.findViewById(R.id.recording_small_icon);
		image = (ImageButton) view.findViewById(R.id.search_program_image);
		rdvrImage = (ImageView) view.findViewById(R.id.rdvr_search_program_image);
		final Button progImageButton = (Button) view
				.findViewById(R.id.tvlist_program_image1);

		TextView name = (TextView) view.findViewById(R.id.search_program_name);
		TextView date = (TextView) view
				.findViewById(R.id.search_program_scheduletime);
		TextView time = (TextView) view.findViewById(R.id.search_program_time);
		TextView duration = (TextView) view.findViewById(R.id.search_duration);

		name.setText(current_pojo.getT_title());

		deletebtn = (Button) view.findViewById(R.id.deletebtn);
		newImage = (ImageView) view.findViewById(R.id.new_image);
		// Reset to defaults because rows are recycled; each branch below hides only what it does
		// not need.
		newImage.setVisibility(View.GONE);
		deletebtn.setVisibility(View.GONE);
		image.setVisibility(View.VISIBLE);
		progImageButton.setVisibility(View.VISIBLE);
		rdvrImage.setVisibility(View.VISIBLE);
		

		// Only the exact string "CF" makes a folder row; any other indicator is treated as a
		// program.
		if (current_pojo.getIndicator().equals("CF")) {
			date.setVisibility(View.GONE);
			time.setVisibility(View.GONE);
			duration.setVisibility(View.GONE);
			recording.setVisibility(View.GONE);
			progImageButton.setVisibility(View.GONE);
			rdvrImage.setBackgroundResource(R.drawable.foldericon);
			image.setVisibility(View.GONE);
			// The click handler reads this tag to choose folder navigation.
			view.setTag("episodes");
		} else {
			if (loginStatusUtil.checkSignedInStatus())
				view.setLongClickable(true);

			// Starting tag for the display state that onGesturePerformed toggles.
			view.setTag("movie/display");

			date.setText(current_pojo.getOs_date());
			time.setText(current_pojo.getOs_startTime());
			duration.setText(current_pojo.getOs_duration());

			// Only the exact string "false" hides the recording icon; any other value shows it.
			if (current_pojo.getAttr_recording().equals("false")) {
				recording.setVisibility(View.GONE);
			} else {
				recording.setVisibility(View.VISIBLE);
			}

			// Shown when the show is new or live; it was reset to GONE above so a recycled row
			// does not keep it.
			if (current_pojo.isNewShow() | current_pojo.isLiveShow()) {
				newImage.setBackgroundResource(R.drawable.new_icon);
				newImage.setVisibility(View.VISIBLE);
			}

			// Signed-out users never see the recording icon, whatever the flag says.
			if (!loginStatusUtil.checkSignedInStatus()) {
				recording.setVisibility(View.GONE);
			}

			// Tapping the logo opens the channel guide for this row's STID and channel, carrying
			// over top_heading from the current activity's intent.
			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					stid = current_pojo.getSTID();
					Intent myIntent = new Intent(context, SearchChannelGuide.class);
					myIntent.putExtra("top_heading", context.getIntent()
							.getStringExtra("top_heading"));
					myIntent.putExtra("channelName",
							current_pojo.getCs_channelName());
					myIntent.putExtra("stid", stid);

					context.startActivity(myIntent);

				}
			});
			image.setTag("channel");
			image.setBackgroundResource(R.drawable.channel_logo_holder);
			
			/**Set Channel Logos**/
			int resourceID = GeneralUtilities.getResourceIdForChannel(context, current_pojo
					.getCs_channelName());
			
			// A nonzero id means a bundled logo exists and is shown on image; without one but with
			// a name, the name goes on progImageButton; with neither, the defaults above stay.
			if(resourceID != 0){
				progImageButton.setVisibility(View.GONE);
				rdvrImage.setVisibility(View.GONE);
				image.setImageResource(resourceID);
			}else if(current_pojo.getCs_channelName() != null){
				image.setVisibility(View.GONE);
				rdvrImage.setVisibility(View.GONE);
				progImageButton.setVisibility(View.VISIBLE);
				progImageButton.setText(current_pojo.getCs_channelName());
			}

			// Same target as the logo tap, so either channel widget leads to the same screen.
			progImageButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					stid = current_pojo.getSTID();
					Intent myIntent = new Intent(context, SearchChannelGuide.class);
					myIntent.putExtra("top_heading", context.getIntent()
							.getStringExtra("top_heading"));
					myIntent.putExtra("channelName",
							current_pojo.getCs_channelName());
					myIntent.putExtra("stid", stid);

					context.startActivity(myIntent);

				}
			});

			/*** One Click Record/Delete functionality ****/
			if (current_pojo.getAttr_recording().equals("false")) {
				// Tag read by the delete button in onGesturePerformed: "D" asks to confirm
				// cancelling, any other tag records.
				deletebtn.setTag("R");
				deletebtn.setBackgroundResource(R.drawable.btn_red_record);
			} else {
				deletebtn.setTag("D");
				deletebtn.setBackgroundResource(R.drawable.btn_cancel);

			}
			/**** End One Click Record/Delete functionality *****/
		}

		view.setOnClickListener(new View.OnClickListener() {
			private TextView selectsearchCategory;

			@Override
			public void onClick(View v) {

				// Closes any row left in delete state before navigating, so returning to the list
				// does not show a stale cancel button.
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
				// Tag is "episodes", "movie/display", or "movie/delete" after a gesture.
				String indicate = (String) v.getTag();

				// Stores the tapped item's value in the field; the last branch below uses a local
				// of the same name holding the same value.
				CF_Value = current_pojo.getCF_OS_Value();

				// Folder tap: the activity's heading is replaced by the folder title before
				// launching.
				if (indicate.equals("episodes")) {
					selectsearchCategory = (TextView) context
							.findViewById(R.id.top_heading);
					selectsearchCategory.setText(guideItemsList.get(v.getId())
							.getT_title());
					// A first item titled "All" marks a category list: tapping "All" keeps
					// saveSCValue, any other entry sends a fixed scValue; e.g. with
					// ["All","Drama"], tapping Drama (id 1) sends Drama's gn_value and the fixed
					// value.
					if (guideItemsList.get(0).getT_title().equals("All")) {
						if (guideItemsList.get(v.getId()).getT_title()
								.equals("All")) {
							Intent intent = new Intent(context,
									BrowseByCategoryResults.class);

							intent
									.putExtra("headerText", guideItemsList.get(
											v.getId()).getT_title());
							intent.putExtra("gn_value", guideItemsList.get(
									v.getId()).getCF_OS_Value());
							intent.putExtra("scValue", saveSCValue);
							intent.putExtra("top_heading", context.getIntent()
									.getStringExtra("top_heading"));
							context.startActivity(intent);
						} else {
							Intent intent = new Intent(context,
									BrowseByCategoryResults.class);
							intent
									.putExtra("headerText", guideItemsList.get(
											v.getId()).getT_title());
							intent.putExtra("gn_value", guideItemsList.get(
									v.getId()).getCF_OS_Value());
							intent
									.putExtra("scValue",
											"vp:br:SynWhatsOnNow~");
							intent.putExtra("top_heading", context.getIntent()
									.getStringExtra("top_heading"));
							context.startActivity(intent);
						}
					} else {

						String CF_Value = guideItemsList.get(v.getId())
								.getCF_OS_Value();

						Intent intent = new Intent(context,
								BrowseByCategoryResults.class);
						intent.putExtra("headerText", guideItemsList.get(
								v.getId()).getT_title());
						// cf_value and gn_value below carry the same item value; title repeats
						// headerText.
						intent.putExtra("title", guideItemsList.get(v.getId())
								.getT_title().toString());
						intent.putExtra("gn_value", guideItemsList.get(v.getId()).getCF_OS_Value());
						intent.putExtra("cf_value", CF_Value);
						intent.putExtra("top_heading", context.getIntent()
								.getStringExtra("top_heading"));
						intent.putExtra("scValue", saveSCValue);
						context.startActivity(intent);
					}
				} else if (indicate.equals("movie/display")
						|| indicate.equals("movie/delete")) {
					// Program tap: the title comes from the row's own TextView rather than the
					// list item.
					TextView Text = (TextView) v
							.findViewById(R.id.search_program_name);
					myIntent = new Intent(context, TVListingProgramDetails.class);
					myIntent.putExtra("title", Text.getText().toString()); 
					myIntent.putExtra("clicked_pos", v.getId());
					// The cast requires ProgramDetailsPOJO to implement Serializable at run time.
					myIntent.putExtra("clicked_pojo", (Serializable)guideItemsList.get(v.getId()));
					myIntent.putExtra("type", "search_movie");// used for
																// distinguishing
																// search
																// result and
																// tv listing
																// result
					myIntent.putExtra("top_heading", "Search");
					myIntent.putExtra("REQUEST_CODE", REQUEST_CODE);
					// Started for result, so the enclosing activity receives it in
					// onActivityResult with REQUEST_CODE.
					context.startActivityForResult(myIntent, REQUEST_CODE);
				}

			}

		});

		return view;
	}

	/**
	 * Animation when user performs gesture with pushing left animation for
	 * Time,Date and Arrow,Popup Delete for One Click Delete
	 */
	public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {

		// Gestures are ignored unless the activity's isMBusy returns 0.
		if (context.isMBusy() == 0) {

			TextView time = (TextView) overlay
					.findViewById(R.id.search_program_time);
			TextView day = (TextView) overlay
					.findViewById(R.id.search_program_scheduletime);
			TextView arrow = (TextView) overlay.findViewById(R.id.arrow);
			Button delete = (Button) overlay.findViewById(R.id.deletebtn);

			// Keeps at most one row in delete state: a different open row is restored first, while
			// the same row falls through to the toggle below.
			if (last_gestureid != -1 && last_overlay.getId() != overlay.getId()) {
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

			last_gestureid = overlay.getId();
			last_overlay = overlay;

			// Display to delete: time, day and arrow hide and the button slides in; its click
			// listener is set again on every toggle.
			if (((String) overlay.getTag()).equals("movie/display")) {

				time.setVisibility(View.GONE);
				day.setVisibility(View.GONE);
				arrow.setVisibility(View.GONE);
				delete.setVisibility(View.VISIBLE);

				delete.startAnimation(AnimationUtils.loadAnimation(context,
						R.anim.push_left_in));
				overlay.setTag("movie/delete");

				delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Cancel path: the activity gets the row position through setId and shows
						// the confirm dialog.
						if (delete.getTag().equals("D")) {
							context.setId(overlay.getId());
							context.showDialog(CONFIRM_DELETE);

						} else {

							// The new object is replaced at once, so the list item itself is
							// changed: its record start and end times are copied from its start
							// and end times.
							programDetailsPOJO = new ProgramDetailsPOJO();
							programDetailsPOJO = guideItemsList.get(overlay
									.getId());
							programDetailsPOJO
									.setRecst_recStartTime(programDetailsPOJO
											.getStart_time());
							programDetailsPOJO
									.setRecet_recEndTime(programDetailsPOJO
											.getEnd_time());

							// execute returns at once and onPostExecute runs later on this UI
							// thread, so setId has already run when result dialogs appear.
							new RecordEpisodeWaitDialog().execute();
							context.setId(overlay.getId());
						}

					}
				});

			} else if (((String) overlay.getTag()).equals("movie/delete")) {
				// Delete to display: the reverse of the branch above, with the row made clickable
				// again.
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
		}
	}

	/*** One Click Record Episode functionality ****/
	public class RecordEpisodeWaitDialog extends AsyncTask<Void, Void, Void> {
		/**
		 * Separate dialog from the adapter's field of the same name.
		 */
		private ProgressDialog myProgressDialog;

		/**
		 * Runs off the UI thread, recording the item in programDetailsPOJO with both extra
		 * arguments 0.
		 */
		protected Void doInBackground(Void... voids) {
			recordEpisodeParser = new RecordEpisodeParser();
			recordEpisodeParser.recordEpisode(context, programDetailsPOJO, 0, 0);
			return null;
		}

		/**
		 * Modal dialog that cannot be cancelled, shown before the background work starts.
		 */
		protected void onPreExecute() {

			myProgressDialog = new ProgressDialog(context);
			myProgressDialog.setMessage("Loading...");
			myProgressDialog.setCancelable(false);
			myProgressDialog.show();
		}

		protected void onPostExecute(Void result) {

			// An exception from dismiss is printed and result handling still continues.
			try {
				myProgressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Code 0 means success; otherwise NO_NETWORK_FLAG chooses between a no-network message
			// and the parser's message, set before showDialog so the dialog can use it.
			if (recordEpisodeParser.getCode() == 0) {
				context.showDialog(AFTER_RECORD_SUCCESS);
			} else {
				if (Webservices.NO_NETWORK_FLAG) {
					context.setMessage("No network connection is available");
					context.showDialog(NO_CONNECTION);
				} else {
					context.setMessage(recordEpisodeParser.getMessage());
					context.showDialog(AFTER_RECORD_FAILURE);
				}
			}

		}

		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			myProgressDialog.setMessage("Loading...");
		}
	}
	/*** End One Click Record Episode functionality ****/

}
