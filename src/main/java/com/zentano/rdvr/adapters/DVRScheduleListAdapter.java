/*
 * Supplies the rows of a ListView of scheduled DVR programs, where a swipe on a row swaps its
 * time, date and arrow for a delete button. getView binds each recycled or new row to the
 * ProgramDetailsPOJO at its position and adds a click listener that opens DVRProgramDetails marked
 * as coming from the scheduled list. If the user is signed in and one-click is enabled, the row's
 * GestureOverlayView sends gestures to onGesturePerformed, which toggles the row's mode.
 * last_overlay and last_gestureid are shared by both handlers, so a swipe on another row or a row
 * click closes the row that was opened last. Confirming a delete is left to DVRActivity, which
 * gets the overlay id and shows a dialog.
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
 * Adapter class for ListView which displays the DVR Scheduled list of 
 * the account the user has selected in the DVR Account List
 */

public class DVRScheduleListAdapter extends ArrayAdapter<ProgramDetailsPOJO>
		implements GestureOverlayView.OnGesturePerformedListener {

	protected int Id;

	/**
	 * The constructor also hands this list to ArrayAdapter, which takes the row count from it, so
	 * it must contain an item for every position getView is asked for.
	 */
	public ArrayList<ProgramDetailsPOJO> schedule_List;
	/**
	 * Needs to be a DVRActivity because the delete button calls setClicked_id on it.
	 */
	DVRActivity context;
	LayoutInflater inflater;
	/**
	 * These view fields are overwritten on every getView call and so refer only to the row filled
	 * most recently.
	 */
	private TextView progName;
	private TextView progDuartion;
	private TextView progTime;
	private Button deleteRecord;
	/**
	 * Row overlay touched by the latest gesture. It is non-null once last_gestureid differs from
	 * -1, because both are assigned together in onGesturePerformed.
	 */
	private View last_overlay;
	private TextView progScheduledTime;
	private GestureOverlayView gestures;
	/**
	 * Request code for the details screen; the recorded-list adapter uses 10 instead.
	 */
	protected final int REQUEST_CODE = 11;
	/**
	 * Dialog id passed to showDialog for a schedule delete; the recorded-list adapter uses 2.
	 */
	private final int CONFIRM_SCHEDULELIST_DELETE_DIALOG = 1;
	/**
	 * -1 stands for no gesture so far; otherwise it holds the position-based id of the last swiped
	 * overlay.
	 */
	private int last_gestureid = -1;
	public final String POJO_KEY = "ProgramDetailsPOJO";
	protected final int AFTER_DELETE = 5;
	private LoginStatusUtility loginStatusUtil = new LoginStatusUtility();

	private int dvr_seq_num;

	/**
	 * Constructor for DVRScheduleListAdapter Class
	 * 
	 * @param  applicationContext - Reference for Application Context from which the adapter is called
	 * @param  scheduleList - Reference for the ArrayList which contains the Program Details  
	 * @param  dvr_seq_num - DVR sequence number passed on to the program details screen
	 */
	public DVRScheduleListAdapter(Activity applicationContext,
			ArrayList<ProgramDetailsPOJO> scheduleList, int dvr_seq_num) {
		super(applicationContext, R.layout.dvr_data_row, scheduleList);

		// A caller passing an Activity that is not a DVRActivity gets a ClassCastException here.
		this.context = (DVRActivity) applicationContext;
		this.schedule_List = scheduleList;
		this.dvr_seq_num = dvr_seq_num;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Method returns a view for the adapted ListView
	 * 
	 * @param  position the current position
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
			row = inflater.inflate(R.layout.dvr_data_row, null);

			/*
			 * Set Gesture Overlayer based on user setting and Login status
			 */
			gestures = (GestureOverlayView) row.findViewById(R.id.gestures);
			gestures.setGestureVisible(false);

			// The login check reads its state through this context, so the context is set before
			// checkSignedInStatus is called.
			loginStatusUtil.setContext(context);

			if ((loginStatusUtil.checkSignedInStatus() == true)
					&& (Settings.getOneClickValue(context) == true)) {
				// The position stored as the overlay id is what setClicked_id later receives. It
				// is set only when the row is first inflated, so a recycled row keeps the id from
				// its first position.
				gestures.setId(position);
				gestures.addOnGesturePerformedListener(this);
			}
		} else {
			row.setId(position);
		}

		// Puts the row back into "display" mode; "Delete" is the other mode, used while the delete
		// button is visible.
		row.setTag("display");

		progName = (TextView) row.findViewById(R.id.dvr_program_name);
		// A title whose text is "null", ignoring case, is replaced by N/A.
		if (schedule_List.get(position).getT_title().equalsIgnoreCase("null")) {
			progName.setText("N/A");
		} else {
			progName.setText(schedule_List.get(position).getT_title());
		}

		progDuartion = (TextView) row.findViewById(R.id.dvr_duration);
		progDuartion.setText(schedule_List.get(position).getOs_duration());

		row.findViewById(R.id.arrow).setVisibility(View.VISIBLE);

		/*
		 * set visibility of time to invisible
		 */
		progTime = (TextView) row.findViewById(R.id.dvr_program_time);
		// INVISIBLE rather than GONE, so the time view still takes up its space in the row layout.
		progTime.setVisibility(View.INVISIBLE);

		ImageView progImage = (ImageView) row.findViewById(R.id.series_image);
		// Reset first because a recycled row may still show the icon from an earlier item; shown
		// again only for a series recording.
		progImage.setVisibility(View.GONE);

		if (schedule_List.get(position).isSeriesRecording() == true) {
			progImage.setVisibility(View.VISIBLE);
		}

		progScheduledTime = (TextView) row
				.findViewById(R.id.dvr_program_scheduletime);
		progScheduledTime.setText(schedule_List.get(position).getOs_date());
		progScheduledTime.setVisibility(View.VISIBLE);

		deleteRecord = (Button) row.findViewById(R.id.dvr_deletebtn);
		// A recycled row may still show a delete button from an earlier swipe, so it is hidden
		// here.
		deleteRecord.setVisibility(View.GONE);

		/*
		 * Set the view to current screen width.
		 */
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		row.setMinimumWidth(width);

		row.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Intent detailsIntent = new Intent(context, DVRProgramDetails.class);
				detailsIntent.putExtra("ProgramDetailsPOJO", schedule_List.get(position));
				detailsIntent.putExtra("pos", position);
				// "scheduled" tells the details screen which list the item came from; the recorded
				// adapter sends "recorded".
				detailsIntent.putExtra("dvrList", "scheduled");
				detailsIntent.putExtra("dvr_seq_num", dvr_seq_num);
				detailsIntent.putExtra("top_heading", "DVR");

				context.startActivityForResult(detailsIntent, REQUEST_CODE);

				// Once details are launched, a row still in delete mode is closed so it is not
				// left open behind the details screen.
				if (last_gestureid != -1 && last_overlay.getTag().equals("Delete")) {

						TextView last_time = (TextView) last_overlay
								.findViewById(R.id.dvr_program_time);
						TextView last_day = (TextView) last_overlay
								.findViewById(R.id.dvr_program_scheduletime);
						TextView last_arrow = (TextView) last_overlay.findViewById(R.id.arrow);
						Button last_delete = (Button) last_overlay.findViewById(R.id.dvr_deletebtn);

						last_time.setVisibility(View.VISIBLE);
						last_day.setVisibility(View.VISIBLE);
						last_arrow.setVisibility(View.VISIBLE);

						last_arrow.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_in));
						last_time.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_in));
						last_day.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_in));
						last_delete.setVisibility(View.GONE);

						// The restored row is clickable again and back in "display" mode.
						last_overlay.setTag("display");
						last_overlay.setClickable(true);
					}

			}
		});

		return row;

	}

	/**
	 * Implements the Gesture Overlay for swiping and deleting the
	 * schedule list. A swipe shows or hides the delete button of the row.
	 */
	@SuppressWarnings("deprecation")
	public void onGesturePerformed(final GestureOverlayView overlay, Gesture gesture) {

		// The gesture is not recognised or classified: any stroke on the overlay flips its row
		// between normal and delete mode.
		TextView time = (TextView) overlay.findViewById(R.id.dvr_program_time);
		TextView day = (TextView) overlay
				.findViewById(R.id.dvr_program_scheduletime);
		TextView arrow = (TextView) overlay.findViewById(R.id.arrow);

		Button delete = (Button) overlay.findViewById(R.id.dvr_deletebtn);
		// Same delete button as the recorded list, but with the btn_cancel drawable.
		delete.setBackgroundResource(R.drawable.btn_cancel);

		/*
		 * Check for previous selection is gesture
		 */
		if ((last_gestureid != -1) && (last_overlay.getId() != overlay.getId())
				&& (last_overlay.getTag().equals("Delete"))) {

				// The earlier row is restored with the same animation used when closing a row, so
				// only the row just swiped can open.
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

		
		// Saved before the mode check so a later gesture or row click can find and close this row.
		last_gestureid = overlay.getId();
		last_overlay = overlay;

		// Example: swiping a row in "display" mode hides its time, date and arrow, shows the
		// delete button and sets "Delete"; swiping it again runs the else branch and restores it.
		if (overlay.getTag().equals("display")) {

			time.setVisibility(View.GONE);
			day.setVisibility(View.GONE);
			arrow.setVisibility(View.GONE);

			delete.setVisibility(View.VISIBLE);
			overlay.setTag("Delete");

			delete
					.startAnimation(AnimationUtils.loadAnimation(context,
							R.anim.push_left_in));

			// A new listener is attached each time the row opens. It captures this overlay, so the
			// id passed to setClicked_id is the one for this row.
			delete.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					context.setClicked_id(overlay.getId());
					context.showDialog(CONFIRM_SCHEDULELIST_DELETE_DIALOG);
				}
			});
		} else {

			// Closing: the row becomes clickable again and its time, date and arrow slide back in
			// while the delete button is hidden.
			overlay.setClickable(true);

			time.setVisibility(View.VISIBLE);
			day.setVisibility(View.VISIBLE);
			arrow.setVisibility(View.VISIBLE);

			arrow.startAnimation(AnimationUtils.loadAnimation(context,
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
