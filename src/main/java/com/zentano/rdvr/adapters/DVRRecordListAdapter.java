/*
 * Supplies the rows of a ListView of recorded DVR programs and lets a swipe on a row swap its
 * time, date and arrow for a delete button. getView fills each row from the ProgramDetailsPOJO at
 * its position and adds a click listener that opens DVRProgramDetails for that item. When the user
 * is signed in and the one-click setting is on, the row's GestureOverlayView reports gestures to
 * onGesturePerformed. Both handlers share last_overlay and last_gestureid: a swipe on another row
 * or a row click first returns the previously swiped row to normal. The delete button only hands
 * the overlay id to DVRActivity and asks it to show a confirmation dialog.
 */
package com.zentano.rdvr.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentano.rdvr.dvr.DVRActivity;
import com.zentano.rdvr.dvr.DVRProgramDetails;
import com.zentano.rdvr.mobile.R;
import com.zentano.rdvr.more.Settings;
import com.zentano.rdvr.pojos.ProgramDetailsPOJO;
import com.zentano.rdvr.utilities.LoginStatusUtility;

import java.util.ArrayList;

/**
 * Adapter class for ListView which displays the DVR recorded list of 
 * the account the user has selected in the DVR Account List
 */
public class DVRRecordListAdapter extends ArrayAdapter<ProgramDetailsPOJO>
		implements GestureOverlayView.OnGesturePerformedListener {

	protected int Id;

	/**
	 * The same list object is given to ArrayAdapter in the constructor, so the adapter's row count
	 * and the lookups in getView read the same data.
	 */
	public ArrayList<ProgramDetailsPOJO> record_List;
	/**
	 * Typed as DVRActivity, not plain Activity, because the delete button calls its setClicked_id.
	 */
	DVRActivity context;
	LayoutInflater inflater;
	private Button deleteRecord;
	private GestureOverlayView gestures;
	/**
	 * Overlay of the row that last received a gesture. It is assigned in the same step that moves
	 * last_gestureid off -1, so the checks on last_gestureid keep it from being read while still
	 * null.
	 */
	private View last_overlay;
	/**
	 * -1 means no gesture has happened yet; otherwise it holds the id of the last swiped overlay,
	 * which getView set to a list position.
	 */
	private int last_gestureid = -1;
	/**
	 * Dialog id passed to DVRActivity.showDialog when the delete button is pressed; the schedule
	 * adapter uses 1.
	 */
	private final int CONFIRM_RECORDLIST_DELETE_DIALOG = 2;
	/**
	 * Request code for the details screen; the schedule adapter uses 11, so results from the two
	 * lists arrive under different codes.
	 */
	protected final int REQUEST_CODE = 10;
	protected final int AFTER_DELETE = 5;
	public final String POJO_KEY = "ProgramDetailsPOJO";
	private LoginStatusUtility loginStatusUtil = new LoginStatusUtility();

	private int dvr_seq_num;

	/**
	 * Constructor for DVRRecordListAdapter Class
	 * 
	 * @param  applicationContext - Reference for Application Context from which the adpater is called
	 * @param  recordList - Reference for the ArrayList which contains the Program Details  
	 * @param  dvr_seq_num - DVR sequence number passed on to the program details screen
	 */
	public DVRRecordListAdapter(Activity applicationContext,
			ArrayList<ProgramDetailsPOJO> recordList, int dvr_seq_num) {
		super(applicationContext, R.layout.dvr_data_row, recordList);

		// The cast throws ClassCastException if the caller is any other kind of Activity.
		this.context = (DVRActivity) applicationContext;
		this.record_List = recordList;
		this.dvr_seq_num = dvr_seq_num;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Method returns a view for the adapted ListView
	 * 
	 * @param  position - ArrayList position
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View row = convertView;

		/*
		 * if view is null populate the layout and set the gesture overlayer
		 * property to true or false depending on user's one-click-settings
		 * selection
		 */
		if (row == null) {
			// Only a freshly inflated row gets the gesture listener and an overlay id; a recycled
			// convertView keeps the listener and overlay id it got when it was first inflated.
			row = inflater.inflate(R.layout.dvr_data_row, null);

			gestures = (GestureOverlayView) row.findViewById(R.id.gestures);
			gestures.setGestureVisible(false);

			loginStatusUtil.setContext(context);

			// Swipes are wired up only for a signed-in user with one-click turned on; otherwise
			// the row responds to clicks alone.
			if ((loginStatusUtil.checkSignedInStatus() == true)
					&& (Settings.getOneClickValue(context) == true)) {
				// The list position becomes the overlay id, which the delete button later passes
				// to DVRActivity.setClicked_id to say which row to delete.
				gestures.setId(position);
				gestures.addOnGesturePerformedListener(this);
			}
		} else {
			row.setId(position);
		}

		// The tag is the row's mode: "display" is normal and "Delete" means the delete button is
		// showing. Resetting it here puts a recycled row back into normal mode.
		row.setTag("display");

		TextView progName = (TextView) row.findViewById(R.id.dvr_program_name);
		// A title equal to the text "null", in any letter case, is shown as N/A.
		if (record_List.get(position).getT_title().equalsIgnoreCase("null")) {
			progName.setText("N/A");
		} else {
			progName.setText(record_List.get(position).getT_title());
		}

		TextView progDuartion = (TextView) row.findViewById(R.id.dvr_duration);
		progDuartion.setText(record_List.get(position).getOs_duration());

		row.findViewById(R.id.arrow).setVisibility(View.VISIBLE);

		/*
		 * set visibility of time to invisible
		 */
		TextView progTime = (TextView) row.findViewById(R.id.dvr_program_time);
		progTime.setVisibility(View.INVISIBLE);

		ImageView progImage = (ImageView) row.findViewById(R.id.series_image);
		// Each visibility is reset on every call because a recycled row keeps whatever the
		// previous item or a swipe left on it; the series icon is then shown only for series
		// recordings.
		progImage.setVisibility(View.GONE);

		if (record_List.get(position).isSeriesRecording() == true) {
			progImage.setVisibility(View.VISIBLE);
		}

		TextView progScheduledTime = (TextView) row
				.findViewById(R.id.dvr_program_scheduletime);
		progScheduledTime.setText(record_List.get(position).getOs_date());
		progScheduledTime.setVisibility(View.VISIBLE);

		deleteRecord = (Button) row.findViewById(R.id.dvr_deletebtn);
		// Hides a delete button that a swipe may have left visible on a recycled row.
		deleteRecord.setVisibility(View.GONE);

		/**
		 * Set the view to current screen width.	 
		 * 
		 */
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();

		int width = display.getWidth();

		row.setMinimumWidth(width);

		View.OnClickListener onclicklistner = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The details screen gets the item, its position, the DVR sequence number and
				// "recorded" to say which list it was opened from.
				Intent detailsIntent = new Intent(context, DVRProgramDetails.class);
				detailsIntent.putExtra("ProgramDetailsPOJO", record_List.get(position));
				detailsIntent.putExtra("pos", position);
				detailsIntent.putExtra("dvr_seq_num", dvr_seq_num);
				detailsIntent.putExtra("dvrList", "recorded");
				detailsIntent.putExtra("top_heading", "DVR");
				context.startActivityForResult(detailsIntent, REQUEST_CODE);

				// After details are launched, a row still left in delete mode is closed, the same
				// way onGesturePerformed closes it.
				if ((last_gestureid != -1)
						&& (last_overlay.getTag().equals("Delete"))) {

					TextView last_time = (TextView) last_overlay
							.findViewById(R.id.dvr_program_time);
					TextView last_day = (TextView) last_overlay
							.findViewById(R.id.dvr_program_scheduletime);
					TextView last_arrow = (TextView) last_overlay
							.findViewById(R.id.arrow);

					Button last_delete = (Button) last_overlay
							.findViewById(R.id.dvr_deletebtn);

					last_time.setVisibility(View.VISIBLE);
					last_day.setVisibility(View.VISIBLE);
					last_arrow.setVisibility(View.VISIBLE);

					last_arrow.startAnimation(AnimationUtils.loadAnimation(
							context, R.anim.push_left_in));
					last_time.startAnimation(AnimationUtils.loadAnimation(
							context, R.anim.push_left_in));
					last_day.startAnimation(AnimationUtils.loadAnimation(
							context, R.anim.push_left_in));
					last_delete.setVisibility(View.GONE);

					// Back in "display" mode, so the next swipe on that row opens its delete
					// button again.
					last_overlay.setTag("display");
					last_overlay.setClickable(true);
				}
			}
		};

		row.setOnClickListener(onclicklistner);

		return row;

	}

	/**
	 * Implements the Gesture Overlay for swiping and deleting the recorded
	 * list. A swipe shows or hides the delete button of the row.
	 */

	@SuppressWarnings("deprecation")
	public void onGesturePerformed(final GestureOverlayView overlay, Gesture gesture) {

		// The gesture itself is not examined: any gesture on the overlay toggles its row between
		// normal and delete mode.
		TextView time = (TextView) overlay.findViewById(R.id.dvr_program_time);
		TextView day = (TextView) overlay
				.findViewById(R.id.dvr_program_scheduletime);
		TextView arrow = (TextView) overlay.findViewById(R.id.arrow);

		Button delete = (Button) overlay.findViewById(R.id.dvr_deletebtn);
		// Red background for the delete button; the schedule adapter puts a different drawable on
		// the same button.
		delete.setBackgroundResource(R.drawable.btn_del_red);

		// A different row that is still in delete mode is closed first, so two consecutive swipes
		// on two rows do not leave both open.
		if ((last_gestureid != -1) && (last_overlay.getId() != overlay.getId())
				&& (last_overlay.getTag().equals("Delete"))) {

			TextView last_time = (TextView) last_overlay
					.findViewById(R.id.dvr_program_time);
			TextView last_day = (TextView) last_overlay
					.findViewById(R.id.dvr_program_scheduletime);
			TextView last_arrow = (TextView) last_overlay
					.findViewById(R.id.arrow);

			Button last_delete = (Button) last_overlay
					.findViewById(R.id.dvr_deletebtn);

			last_time.setVisibility(View.VISIBLE);
			last_day.setVisibility(View.VISIBLE);
			last_arrow.setVisibility(View.VISIBLE);

			last_arrow.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.push_left_in));
			last_time.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.push_left_in));
			last_day.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.push_left_in));
			last_delete.setVisibility(View.GONE);

			last_overlay.setTag("display");
			last_overlay.setClickable(true);
		}

		// Stored before the toggle so the next gesture or row click knows which row to close.
		last_gestureid = overlay.getId();
		last_overlay = overlay;

		// Example: a first swipe on the row at position 3 finds "display", hides time, date and
		// arrow, slides the delete button in and sets "Delete"; a second swipe on the same row
		// takes the else branch and restores it.
		if (overlay.getTag().equals("display")) {

			time.setVisibility(View.GONE);
			day.setVisibility(View.GONE);
			arrow.setVisibility(View.GONE);

			delete.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.push_left_in));
			delete.setVisibility(View.VISIBLE);

			overlay.setTag("Delete");
			// The listener is set again each time the row opens. It captures this overlay, so
			// pressing delete reports this row's id and opens dialog 2.
			delete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {

					context.setClicked_id(overlay.getId());
					context.showDialog(CONFIRM_RECORDLIST_DELETE_DIALOG);
				}
			});

		} else {
			// Restores the normal row. The "display" tag set at the end lets the next swipe open
			// it again.
			overlay.setClickable(true);

			time.setVisibility(View.VISIBLE);
			day.setVisibility(View.VISIBLE);
			arrow.setVisibility(View.VISIBLE);

			arrow
					.startAnimation(AnimationUtils.loadAnimation(context,
							R.anim.push_left_in));
			time.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.push_left_in));
			day.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.push_left_in));
			delete.setVisibility(View.GONE);

			overlay.setTag("display");
		}

	}
}
