/*
 * Binds a list of program entries to listing rows. Each row is a gesture overlay that shows a
 * channel logo or name, a favourite star, new or live and recording markers, and optionally how
 * far the program has aired. Tapping a row opens the details screen, and tapping the channel image
 * opens the channel guide search. When the user is signed in and the one-click setting is on, a
 * gesture on a row toggles a hidden record or cancel button; last_gestureid and last_overlay keep
 * this to one expanded row at a time. Record runs RecordEpisodeWaitDialog on a worker thread, then
 * asks the hosting activity to show a result dialog.
 */
package com.zentano.rdvr.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.os.AsyncTask;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zentano.rdvr.mobile.R;
import com.zentano.rdvr.more.Settings;
import com.zentano.rdvr.parsers.RecordEpisodeParser;
import com.zentano.rdvr.parsers.TvListSelectTimeUtilityParser;
import com.zentano.rdvr.pojos.ProgramDetailsPOJO;
import com.zentano.rdvr.search.SearchChannelGuide;
import com.zentano.rdvr.tvlisting.TVListingActivity;
import com.zentano.rdvr.tvlisting.TVListingProgramDetailsForDatabaseListing;
import com.zentano.rdvr.utilities.GeneralTime;
import com.zentano.rdvr.utilities.GeneralUtilities;
import com.zentano.rdvr.utilities.LoginStatusUtility;
import com.zentano.rdvr.utilities.Webservices;

import java.util.Calendar;
import java.util.List;

public class TvNowListAdapter extends ArrayAdapter<ProgramDetailsPOJO> implements Filterable ,GestureOverlayView.OnGesturePerformedListener{
	TVListingActivity context;
	/**
	 * onNow_List backs both getCount and getView, so replacing it changes what the adapter shows
	 * without touching ArrayAdapter's own storage.
	 */
	public List<ProgramDetailsPOJO> onNow_List,sub_onNow_List;
	  private GestureOverlayView gestures;
	  /**
	   * -1 means no row has received a gesture yet; last_overlay is set in the same step, so it is
	   * non-null whenever this is not -1.
	   */
	  private int last_gestureid = -1;
	  private View last_overlay;
	private LayoutInflater mInflater = null;
	private  Display mDisplay;
	private int mWidth;
	static  String dvrs = "schedule_List";
	 ProgressBar progressBar;
	 public int id;
	 /**
	  * Dialog ids passed to the activity's showDialog; AFTER_RECORD_SUCCESS is also compared with
	  * REQUEST_CODE to decide whether the progress bar is filled in.
	  */
	 protected final  int CONFIRM_DELETE_NOW = 5;
	   protected final  int AFTER_RECORD_SUCCESS = 10;
	   protected final  int AFTER_RECORD_FAILURE = -1;
	   protected final  int AFTER_DELETE_SUCCESS = 20;
	   protected final  int AFTER_DELETE_FAILURE = -2;
	   private final int NO_CONNECTION2=8082;
	public RecordEpisodeParser recordEpisodeParser;
	private String stid;
	private LoginStatusUtility loginStatusUtil = new LoginStatusUtility();
	public int REQUEST_CODE;
	/**
	 * Holds the entry that RecordEpisodeWaitDialog records; it is assigned just before the task is
	 * executed.
	 */
	public ProgramDetailsPOJO programDetailsPOJO;

	public TvNowListAdapter(Activity applicationContext,List<ProgramDetailsPOJO> nowItemsList, int req_code)
	{
		super(applicationContext, R.layout.tvlist_data_row_for_packaged_icons, nowItemsList);
		REQUEST_CODE= req_code;
		// The cast requires the caller to be a TVListingActivity, which is also used for
		// listingCalendar, setId, isMBusy and the dialogs; any other Activity throws
		// ClassCastException.
		context = (TVListingActivity)applicationContext;
		 onNow_List=nowItemsList;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDisplay=((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Screen width, later applied as each row's minimum width.
		mWidth=mDisplay.getWidth();
	}
	
	/**
	 * Does not call notifyDataSetChanged, so the caller must trigger a refresh for the new list to
	 * be drawn.
	 */
	public void setOnNow_List(List<ProgramDetailsPOJO> onNow_List2)
	{
		onNow_List=onNow_List2;
	}
	
	@Override
	public int getCount() {
		return onNow_List.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		View row = convertView;
		if (row == null) 
		{
		 // The layout's root is a GestureOverlayView, which the cast below relies on. The gesture
		 // listener is attached only when a row is first inflated, so recycled rows keep the
		 // listener state they were created with.
		 row = mInflater.inflate(R.layout.tvlist_data_row_for_packaged_icons, null);
		 
			// The tag tracks row state: "display" means collapsed and "Delete" means the record
			// button is showing.
			row.setTag("display");
			gestures = (GestureOverlayView) row;
			gestures.setId(position);
			gestures.setGestureVisible(false);
			loginStatusUtil.setContext(context);
			if( loginStatusUtil.checkSignedInStatus()){
				row.setLongClickable(true);
				if( Settings.getOneClickValue(context))
				gestures.addOnGesturePerformedListener(this);
			}
		}
		else {
			// A recycled row may have been expanded, so it is reset to the collapsed tag and its
			// arrow is shown again.
			row.setTag("display");
			row.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
		}
		// The id is reset on every bind because recycled rows move between positions, and
		// onGesturePerformed and the record handler use it to index onNow_List.
		row.setId(position);
		
		ImageView recordingIcon=(ImageView)row.findViewById(R.id.recording_small_icon);
		recordingIcon.setVisibility(View.VISIBLE);
		
		// Hidden when the entry is not recording or the user is signed out; a null recording
		// attribute throws NullPointerException here.
		if((((onNow_List.get(position)).getAttr_recording()).equals("false")) || ( !loginStatusUtil.checkSignedInStatus())){
			recordingIcon.setVisibility(View.GONE);
		}
		
		 ImageButton progImage = (ImageButton)row.findViewById(R.id.tvlist_program_image);
		 Button progImageButton = (Button)row.findViewById(R.id.tvlist_program_image1);
		 
		 if(onNow_List.get(position).isChannelFav())   
		{
		 ((ImageView)row.findViewById(R.id.fav_icon)).setImageResource(R.drawable.fav_on);
		}
		 else 
		 {
			 ((ImageView)row.findViewById(R.id.fav_icon)).setImageResource(R.drawable.fav_off); 
		 }
		 progImage.setVisibility(View.VISIBLE);
		 progImageButton.setVisibility(View.VISIBLE);
		 
		 // A resource id of 0 means no logo drawable exists for the channel, so the channel name
		 // is shown as button text instead. If the name is also null, both views stay visible.
		 int  resourceID = GeneralUtilities.getResourceIdForChannel(context, onNow_List.get(position).getCs_channelName());
		 if( resourceID != 0)
		{
			progImageButton.setVisibility(View.GONE);
			progImage.setImageResource( resourceID);
		}
		 else if( onNow_List.get(position).getCs_channelName()!= null)
		 {
			 progImage.setVisibility(View.GONE);
			 progImageButton.setText(onNow_List.get(position).getCs_channelName());
		 }
		 
		Calendar c;
		TextView progName = (TextView)row.findViewById(R.id.tvlist_program_name);
		c = onNow_List.get(position).getStart_time();
		 if(REQUEST_CODE == AFTER_RECORD_SUCCESS){

				Calendar c_now = Calendar.getInstance();
				// Minutes between start and end become the bar's maximum, and minutes elapsed
				// since start become its progress. For example, start 20:00, end 21:00 and now
				// 20:25 give max 60 and progress 25.
				long diff = (onNow_List.get(position).getEnd_time().getTimeInMillis() - onNow_List.get(position).getStart_time().getTimeInMillis())/(1000 * 60);
				progressBar = (ProgressBar)row.findViewById(R.id.ProgressBar01);
				progressBar.setVisibility(View.GONE);
				progressBar.setMax((int) diff); 
				diff = (c_now.getTimeInMillis() - onNow_List.get(position).getStart_time().getTimeInMillis())/(1000 * 60);
				progressBar.setProgress((int) diff);
			}
			else
				row.findViewById(R.id.ProgressBar01).setVisibility(View.GONE);
			
		 ImageView newImage = (ImageView)row.findViewById(R.id.new_image);
			// The non-short-circuit | evaluates both flags; either one shows the new icon.
			if(	onNow_List.get(position).isNewShow()	| 	onNow_List.get(position).isLiveShow() )
			{
				newImage.setBackgroundResource(R.drawable.new_icon);
				newImage.setVisibility(View.VISIBLE);
			}
			else {
				newImage.setVisibility(View.INVISIBLE);
			}
		
		
		// round the start time down to the half hour
		if(c.get(Calendar.MINUTE)<30)
			c.set(Calendar.MINUTE, 0);
		else
			c.set(Calendar.MINUTE, 30);
		
		c.set(Calendar.SECOND,0);
		c.set(Calendar.MILLISECOND, 0);

		Calendar c1 = Calendar.getInstance();
		if(c1.get(Calendar.MINUTE)<30)
			c1.set(Calendar.MINUTE, 0);
		else
			c1.set(Calendar.MINUTE, 30);
		
		c1.set(Calendar.SECOND,0);
		c1.set(Calendar.MILLISECOND, 0);
			
			progName.setText(onNow_List.get(position).getT_title());
			TextView progDesc = (TextView)row.findViewById(R.id.tvlist_program_desc);
			progDesc.setText(onNow_List.get(position).getEpt_shortDescription());
			 Button record = (Button)row.findViewById(R.id.tvlist_recordbtn);
			// Overwrites the description with the padded channel number and name. A non-numeric
			// channel number makes parseInt throw NumberFormatException.
			progDesc.setText(GeneralTime.channel_num_pad(Integer.parseInt(onNow_List.get(position).getVc_channelNumber()))+"      "+onNow_List.get(position).getCs_channelName());
			// Tag "R" means record and "D" means cancel; the click handler set in
			// onGesturePerformed branches on this tag.
			if(((onNow_List.get(position).getAttr_recording()).equals("false"))){
				record.setTag("R");
				record.setBackgroundResource(R.drawable.btn_red_record);

			}else{
				record.setTag("D");
				record.setBackgroundResource(R.drawable.btn_cancel);
			}
			// Stays hidden until a gesture expands the row.
			record.setVisibility(View.GONE);
			row.setMinimumWidth(mWidth);
			// Opens the details screen for a result under REQUEST_CODE, then collapses whichever
			// row was last expanded.
			row.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					Intent detailsIntent = new Intent(context, TVListingProgramDetailsForDatabaseListing.class);
					detailsIntent.putExtra("clicked_pojo", onNow_List.get(position));
	                detailsIntent.putExtra("clicked_pos", position);
	                detailsIntent.putExtra("type", "now");
	                detailsIntent.putExtra("top_heading","TV Listing");
	                detailsIntent.putExtra("REQUEST_CODE", REQUEST_CODE);
	    				detailsIntent.putExtra("calender", context.listingCalendar);
	    				context.startActivityForResult(detailsIntent, REQUEST_CODE);
	    		if(last_gestureid != -1 && last_overlay.getTag().equals("Delete")){
	    			TextView last_arrow = (TextView)last_overlay.findViewById(R.id.arrow);
	    			last_arrow.setVisibility(View.VISIBLE);
					last_arrow.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_in));
					last_overlay.findViewById(R.id.tvlist_recordbtn).setVisibility(View.GONE);
					last_overlay.setTag("display");
					last_overlay.setClickable(true);
	    		}				}
			});
			// Both channel views open the same channel guide search, keyed by the entry's station
			// id and name.
			progImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					stid = onNow_List.get(position).getSTID();
					Intent myIntent = new Intent(context,SearchChannelGuide.class);
					myIntent.putExtra("top_heading",context.getIntent().getStringExtra("top_heading"));
					myIntent.putExtra("channelName", onNow_List.get(position).getCs_channelName() );
					myIntent.putExtra("stid", stid);
					context.startActivity(myIntent);
				}
			});
			progImageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					stid = onNow_List.get(position).getSTID();
					Intent myIntent = new Intent(context,SearchChannelGuide.class);
					myIntent.putExtra("top_heading",context.getIntent().getStringExtra("top_heading"));
					myIntent.putExtra("channelName", onNow_List.get(position).getCs_channelName() );
					myIntent.putExtra("stid", stid);
					context.startActivity(myIntent);
				}
			});
		return row;
	}

	
	@Override
    public void onGesturePerformed(final GestureOverlayView overlay, Gesture gesture) {

		 // Gestures are ignored while the activity reports a nonzero busy state.
		 if(context.isMBusy()!= 0)
		 {
           return;
		 }
		  final Button recordEpisode = (Button) overlay.findViewById(R.id.tvlist_recordbtn);
		  TextView arrow = (TextView)overlay.findViewById(R.id.arrow);
           final ProgressBar toggleProgressbar = (ProgressBar) overlay.findViewById(R.id.ProgressBar01);
           // Another row is still expanded, so it is collapsed first to keep only one open.
           if(last_gestureid != -1 && last_overlay.getId()!= overlay.getId() && last_overlay.getTag().equals("Delete"))
           {
             	  TextView last_arrow = (TextView)last_overlay.findViewById(R.id.arrow);
             	 last_arrow.setVisibility(View.VISIBLE);
                 last_arrow.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_in));
                 last_overlay.findViewById(R.id.tvlist_recordbtn).setVisibility(View.GONE);
                 last_overlay.setTag("display");
                 if(REQUEST_CODE == AFTER_RECORD_SUCCESS)
                 {
					  toggleProgressbar.setVisibility(View.GONE);
                 }
                 last_overlay.setClickable(true);
           }
           last_gestureid = overlay.getId();
           last_overlay=overlay;    // one overlay at a time
          // Durations for the gestured entry are filled in from the activity's listing calendar
          // before the record button can act on it.
          TvListSelectTimeUtilityParser timeUtilityParser = new TvListSelectTimeUtilityParser(context);
         timeUtilityParser.populateProgramDetailsPOJODurations(context.listingCalendar,onNow_List.get(overlay.getId()));
  		
  		// A collapsed row expands to show the button; an expanded row, in the else branch,
  		// collapses back.
  		if(overlay.getTag().equals("display"))
  		{

          recordEpisode.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_in));
          arrow.setVisibility(View.GONE);
		  toggleProgressbar.setVisibility(View.GONE);
  			recordEpisode.setVisibility(View.VISIBLE);
          overlay.setTag("Delete");
  	recordEpisode.setOnClickListener(new View.OnClickListener() {
          	@Override
          	public void onClick(View v) {
          		
      			// Cancel stores the row index on the activity and lets its confirm dialog perform
      			// the delete.
      			if(recordEpisode.getTag().equals("D"))
      			{   

          			context.setId(overlay.getId());
          			context.showDialog(CONFIRM_DELETE_NOW);
      			}
      			else
      			{
                    programDetailsPOJO = new ProgramDetailsPOJO();
          			context.setId(overlay.getId());
          			// The recording window is set to the program's own start and end times before
          			// the task sends it.
          			programDetailsPOJO = onNow_List.get(overlay.getId());
                  programDetailsPOJO.setRecst_recStartTime(programDetailsPOJO.getStart_time());
                  programDetailsPOJO.setRecet_recEndTime(programDetailsPOJO.getEnd_time());
                  // A fresh task instance is needed for each press, since an AsyncTask can be
                  // executed only once.
                  new RecordEpisodeWaitDialog().execute();
                  }
          	}
          });
  		}
  		else{
  			 recordEpisode.setVisibility(View.GONE);
  			 arrow.setVisibility(View.VISIBLE);
  			 arrow.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_in));
             overlay.setClickable(true);
  			 toggleProgressbar.setVisibility(View.GONE);
             overlay.setTag("display");
  		     
  		}    		
                }
    
      /**
       * Runs the record request off the UI thread and reports the outcome through the activity's
       * dialogs.
       */
      public  class RecordEpisodeWaitDialog extends AsyncTask<Void, Void, Void> {
  		private ProgressDialog myProgressDialog ;

  		@Override
  		protected Void doInBackground(Void... params) {
  			
          	recordEpisodeParser = new RecordEpisodeParser();
              // The worker thread reads programDetailsPOJO, which was set just before execute.
              recordEpisodeParser.recordEpisode(context.getApplicationContext(),programDetailsPOJO,0,0);

  			return null;			  
  		}

  		protected void onPreExecute(){
              myProgressDialog = new ProgressDialog(context);
              myProgressDialog.setMessage("Loading...");

              // Non-cancelable, so the user cannot act on the list until the request finishes.
              myProgressDialog.setCancelable(false);
              myProgressDialog.show();
  		}

  		protected  void onPostExecute(Void result) {
  			
  			// Any exception from dismiss is printed so the result dialog below is still shown.
  			try{
  				myProgressDialog.dismiss(); 
  			}catch(Exception e){
  				e.printStackTrace();
  			}
  			// Code 0 means success. Otherwise the static NO_NETWORK_FLAG picks the no-connection
  			// dialog over the failure dialog.
  			if(recordEpisodeParser.getCode() == 0){
  				
  				context.showDialog(AFTER_RECORD_SUCCESS);
  			}else{
  				if(Webservices.NO_NETWORK_FLAG)
  				{
  					context.showDialog(NO_CONNECTION2);
  				}
  				else
  				{
  				// The message must be stored before showDialog so the failure dialog can display
  				// the parser's text.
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
                
}
