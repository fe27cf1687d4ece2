/*
 * Shows the program guide for one channel, chosen by the "stid" and "channelName" intent extras,
 * and lets a signed-in user schedule or cancel recordings. ShowLoadingDialog fetches the first
 * page in the background and installs CustomGuideAdapter. When the list reaches its bottom,
 * TvListingOnScrollWaitDialog appends the next page using the onDownTag and SCtag paging values
 * saved from the previous response. Record and delete requests come from the context menu or from
 * a button a gesture reveals on a row. They store the target in programDetailsPOJO and gesturePos,
 * run a background task, and then show a result dialog whose OK button updates the row's recording
 * flag.
 */
package com.zentano.rdvr.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentano.rdvr.home.HomeScreen;
import com.zentano.rdvr.mobile.R;
import com.zentano.rdvr.more.MoreOptions;
import com.zentano.rdvr.more.Settings;
import com.zentano.rdvr.parsers.ChannelGuideOnScrollParser;
import com.zentano.rdvr.parsers.DeleteEpisodeParser;
import com.zentano.rdvr.parsers.RecordEpisodeParser;
import com.zentano.rdvr.parsers.SelectedChannelParser;
import com.zentano.rdvr.pojos.ProgramDetailsPOJO;
import com.zentano.rdvr.tvlisting.TVListingProgramDetails;
import com.zentano.rdvr.utilities.LoginStatusUtility;
import com.zentano.rdvr.utilities.Webservices;

import java.util.Calendar;
import java.util.List;

public class SearchChannelGuide extends Activity {

	/**
	 * Program rows, filled by ShowLoadingDialog and extended by the paging task. It stays null
	 * until the first load returns a list, and onRestart relies on that to decide whether to
	 * reload. Row positions serve both as view ids and as indices into this list.
	 */
	private List <ProgramDetailsPOJO> guideItemsList;
	/**
	 * Created only when the first load returns at least one row, which is why onRestart checks it
	 * for null before refreshing.
	 */
	private ArrayAdapter<String> guideAdapter;
	private TextView top_date;
	private TextView top_heading;
	private ListView searchGuideList;
	
	/**
	 * Dialog ids.
	 */
	private final int NO_RESULTS = -100;
	/**
	 * Row whose start date labels the header while scrolling: two rows above the bottom of the
	 * visible window, floored at 0.
	 */
	private int lastVisibleItemPosition = 0;
	/**
	 * Request code for TVListingProgramDetails. onActivityResult applies a change only for this
	 * code together with RESULT_OK. Its value matches AFTER_RECORD_SUCCESS, but activity results
	 * and dialog ids are separate id spaces.
	 */
	protected final int REQUEST_CODE = 10;
	private final int AFTER_RECORD_SUCCESS = 10;
	private final int AFTER_RECORD_FAILURE = -1;
	private final int AFTER_DELETE_SUCCESS = 20;
	private final int AFTER_DELETE_FAILURE = -2;
	/**
	 * The adapter declares its own constant with the same value 5, so both paths open this same
	 * confirmation dialog.
	 */
	private final int CONFIRM_DELETE = 5;
	/**
	 * Position of the row targeted by the latest record or delete request. The success dialogs' OK
	 * buttons update this row, so it must be set before the task starts.
	 */
	private int gesturePos;
	/**
	 * The row object passed to the record or delete parser. It is taken from guideItemsList by
	 * reference, so recording times set on it also change the list entry.
	 */
	private ProgramDetailsPOJO programDetailsPOJO;
	public RecordEpisodeParser recordEpisodeParser;
	public DeleteEpisodeParser deleteEpisodeParser;
	private String stid;
    /**
     * Paging token from the latest guide response; it is sent together with onDownTag when the
     * next page is requested.
     */
    private String SCtag;
	/**
	 * Key for the next page. The value "NA" stops any further loading on scroll.
	 */
	private String onDownTag;
	/**
	 * Key used for the last page that was loaded. If the current key equals it, reaching the
	 * bottom does not start another load.
	 */
	private String lastOnDownTag = new String();
	private Button deletebtn;

	/**
	 * Dialog ids for connection errors: a failed page load, a failed first load, and the network
	 * flag being set after a task.
	 */
	private final int NO_CONNECTION = 8080;
	private final int NO_CONNECTION_FROM_PARSER = 8081;
	private final int NO_NETWORK_CONNECTION = 8082;

	public SelectedChannelParser selected_Channel_Utility;
	public ChannelGuideOnScrollParser channelGuideOnScrollParser;

	/**
	 * Nonzero while a page load is in flight. It is set to 2 before the task starts and reset to 0
	 * when the task finishes, so at most one bottom load runs at a time.
	 */
	protected int scrollcount = 0;
	private LoginStatusUtility loginStatusUtil = new LoginStatusUtility();
	/**
	 * Set when the user dismisses a connection-error dialog. onRestart then retries the first load
	 * if the list is still null.
	 */
	private boolean noconnectionflag = false;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Must be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.channel_guide);
		searchGuideList = (ListView)findViewById(R.id.search_main_list);
		
		// A long press on a row shows the menu built in onCreateContextMenu.
		registerForContextMenu(searchGuideList); 
		
		//hot key action on ListView
		searchGuideList.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {	
				boolean flag = false;
				// Returning true consumes the four D-pad keys so they do not move the list
				// selection; other keys pass through.
				if(keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ){
					flag = true;
				}
				return flag;
			}
		});
		
		top_date = (TextView) findViewById(R.id.date_desc);
		top_heading = (TextView) findViewById(R.id.top_heading);
		
		top_heading.setText(getIntent().getStringExtra("channelName"));
		// Must be read before the load starts, because doInBackground requests the guide for this
		// stid.
		stid = getIntent().getStringExtra("stid");
		new ShowLoadingDialog().execute();

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		LoginStatusUtility loginStatusUtil = new LoginStatusUtility();
		loginStatusUtil.setContext(this);
		inflater.inflate(R.menu.tvlisting_menu, menu);

		// getView sets each row view's id to its adapter position, so targetView.getId() indexes
		// guideItemsList.
		menu.setHeaderTitle(guideItemsList.get(info.targetView.getId()).getT_title()+" on "+guideItemsList.get(info.targetView.getId()).getCs_channelName());
		// The menu keeps only Record or Delete, never both.
		menu.removeItem(R.id.add);
		menu.removeItem(R.id.remove);
		// A row already marked "true" (case ignored) offers Delete; every other row offers Record.
		if(guideItemsList.get(info.targetView.getId()).getAttr_recording().equalsIgnoreCase("true")){
			menu.removeItem(R.id.Record);
		}
		else{
			menu.removeItem(R.id.Delete);
		}
		
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		if(item.getItemId() == R.id.Record){
			programDetailsPOJO = new ProgramDetailsPOJO();
			gesturePos = info.targetView.getId();
			programDetailsPOJO = guideItemsList.get(info.targetView.getId());
			// The recording window is copied from the program's own start and end before the
			// request is sent.
			programDetailsPOJO.setRecst_recStartTime(programDetailsPOJO.getStart_time());
			programDetailsPOJO.setRecet_recEndTime(programDetailsPOJO.getEnd_time());
			new RecordEpisodeWaitDialog().execute();
		}
		else if(item.getItemId() == R.id.Delete){
			gesturePos = info.targetView.getId();
			// Delete first asks for confirmation; the dialog's Yes button takes the row at
			// gesturePos and starts the delete task.
			showDialog(CONFIRM_DELETE);
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Redraws rows on return, for example after a change made in the details screen.
		if(guideAdapter != null){
			guideAdapter.notifyDataSetChanged();
		}

		// Retries the first load only when it failed and the user has dismissed the error dialog.
		// The flag is then cleared, giving one retry per dismissal.
		if(guideItemsList == null&&noconnectionflag==true)
		{
			new ShowLoadingDialog().execute();
			noconnectionflag=false;
		}
	}

//disable search button
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Consumes the Search key so it has no effect on this screen.
		if (keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			  return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 and 2 are matched in onOptionsItemSelected.
		menu.add(0, 1, 0, "Home").setIcon(R.drawable.home);
		menu.add(0, 2, 0, "Settings").setIcon(R.drawable.menu_settings);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent myIntent;
		boolean flag = false;
		switch (item.getItemId()) {
		case 1:
			myIntent = new Intent(getApplicationContext(), HomeScreen.class);
			// CLEAR_TOP brings an existing HomeScreen to the front and removes the activities
			// above it; finish also closes this one.
			myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(myIntent);
			finish();
			flag = true;
			break;
		case 2:
			myIntent = new Intent(getApplicationContext(), MoreOptions.class);
			// Settings opens on top of this activity, which stays on the back stack.
			myIntent.putExtra("top_heading", "Settings");
			startActivity(myIntent);
			flag = true;
			break;
		}
		return flag;

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The header shows today's date until scrolling relabels it from the rows.
		top_date.setText(updateDateDisplay(Calendar.getInstance()));

		// A new listener is set on each onStart, so its saved positions start again at -1.
		searchGuideList.setOnScrollListener(new OnScrollListener() {
			
			// Positions at which the header was last updated and a bottom load was last triggered;
			// onScroll fires often, so repeated positions are skipped.
			private int lastSavedFirst = -1;
			private int lastSavedBottomFirst = -1;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {


				// Runs only when the rows overflow the screen. Example: first=5, visible=8,
				// total=40 gives 5+8-2=11, so the header shows the date of row 11.
				if (visibleItemCount < totalItemCount && (firstVisibleItem + visibleItemCount - 2) > 0 && firstVisibleItem != lastSavedFirst) {
					lastSavedFirst = firstVisibleItem;

					lastVisibleItemPosition = firstVisibleItem + visibleItemCount - 2;	
					if(lastVisibleItemPosition<0){
						lastVisibleItemPosition = 0;
					}
					top_date.setText(updateDateDisplay(guideItemsList.get(lastVisibleItemPosition).getStart_time()));
				}

				// Bottom reached when first+visible equals total, e.g. first=32, visible=8,
				// total=40.
				if(visibleItemCount < totalItemCount && (firstVisibleItem + visibleItemCount) ==  totalItemCount && firstVisibleItem != lastSavedBottomFirst){
					lastSavedBottomFirst = firstVisibleItem;
					// No load when the next key repeats the last one loaded or is "NA".
					if(lastOnDownTag.equals(onDownTag)||onDownTag.compareTo("NA")==0){
					}
					else{	
						// The gate is claimed before the task starts so that further scroll events
						// do not queue a second load.
						if(scrollcount==0){
							scrollcount = 2;
							new TvListingOnScrollWaitDialog().execute();
						}
					}
				}
			}
		});
	}

	/**
	 * The activity caches each dialog after its first creation. The failure and connection dialogs
	 * call removeDialog in their handlers so the next showDialog rebuilds them with the current
	 * parser message; the success dialogs stay cached.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alertDialog;
		switch (id) {
		case NO_RESULTS:
			alertDialog = new AlertDialog.Builder(SearchChannelGuide.this)
			.setMessage("No results")
			.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// OK on "No results" closes this screen.
					finish();
				}
			}).create();
			return alertDialog;
		case AFTER_RECORD_FAILURE:
			// The message comes from the record parser, so the record task must have run before
			// this dialog is shown.
			alertDialog = new AlertDialog.Builder(SearchChannelGuide.this)
			.setMessage(recordEpisodeParser.getMessage())
			.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					removeDialog(AFTER_RECORD_FAILURE);
				}
			}).create();
			return alertDialog;
		case AFTER_DELETE_FAILURE:
			alertDialog = new AlertDialog.Builder(SearchChannelGuide.this)
			.setMessage(deleteEpisodeParser.getMessage())
			.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					removeDialog(AFTER_DELETE_FAILURE);
				}
			}).create();
			return alertDialog;
		case AFTER_RECORD_SUCCESS:
			alertDialog = new AlertDialog.Builder(SearchChannelGuide.this)
			.setMessage(R.string.RecordAckMessage)
			.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// The row at gesturePos is marked as recording only when OK is tapped, and the
					// icon is redrawn.
					guideItemsList.get(gesturePos).setAttr_recording("true");
					guideAdapter.notifyDataSetChanged();					
				}
			}).create();
			return alertDialog;

		case AFTER_DELETE_SUCCESS://remove success  dialog
			alertDialog = new AlertDialog.Builder(SearchChannelGuide.this)
			.setMessage(R.string.SceDeleteConformationMessage)
			.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Clears the recording flag on the row at gesturePos so it offers Record
					// again.
					guideItemsList.get(gesturePos).setAttr_recording("false");
					guideAdapter.notifyDataSetChanged();
				}
			}).create();
			return alertDialog;

		//delete episode confirmation
		case CONFIRM_DELETE:
			alertDialog = new AlertDialog.Builder(SearchChannelGuide.this)
			.setMessage(R.string.delete_episode_message)
			.setNegativeButton("No",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).setPositiveButton("Yes",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					programDetailsPOJO = new ProgramDetailsPOJO();
					// Takes the row at gesturePos, set by the context menu or the row button, as
					// the row to delete.
					programDetailsPOJO = guideItemsList.get(gesturePos);
					new DeleteEpisodeWaitDialog().execute();					
				}
			}).create();
			return alertDialog;
        //for on scrolling no connection alert     
		case NO_CONNECTION:
			alertDialog = new AlertDialog.Builder(SearchChannelGuide.this)
			.setMessage(channelGuideOnScrollParser.getMessage())
			.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Lets onRestart retry the first load if the list is still null.
					noconnectionflag=true;
					 removeDialog(NO_CONNECTION);
				}
			}).create();
			return alertDialog;

		//channel guide list acquisition no connection
		case NO_CONNECTION_FROM_PARSER:
			alertDialog = new AlertDialog.Builder(SearchChannelGuide.this)
			.setMessage(selected_Channel_Utility.getMessage())
			.setPositiveButton("Wifi Settings",new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					noconnectionflag = true;
					// Opens the system wireless settings; returning from them runs onRestart,
					// which can retry because the flag is now set.
					startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
					 removeDialog(NO_CONNECTION_FROM_PARSER);
					// Clears the shared network flag so that later tasks report their own result.
					Webservices.NO_NETWORK_FLAG = false;
				}
			})
			.setNegativeButton("Ok",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					noconnectionflag=true;
					removeDialog(NO_CONNECTION_FROM_PARSER);
					Webservices.NO_NETWORK_FLAG = false;
				}
			}).create();
			return alertDialog;
		case NO_NETWORK_CONNECTION:
			// Shown when a task ends with Webservices.NO_NETWORK_FLAG set; both buttons clear the
			// flag.
			alertDialog =new AlertDialog.Builder(this)
			.setMessage("No network connection is available")
			.setPositiveButton("Wifi Settings", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					noconnectionflag = true;
					startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
					removeDialog(NO_NETWORK_CONNECTION);
					Webservices.NO_NETWORK_FLAG = false;
				}
			})
			.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					noconnectionflag = true;
					removeDialog(NO_NETWORK_CONNECTION);
					Webservices.NO_NETWORK_FLAG = false;
				}
			}).create();
			return alertDialog;
		}
		return null;
	}

	//for record and remove
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// "clicked_pos" is the position the adapter put into the intent, so the row that opened
		// the details screen receives the returned recording flag and times.
		if(requestCode == REQUEST_CODE && resultCode == RESULT_OK)
		{
			guideItemsList.get(data.getExtras().getInt("clicked_pos")).setAttr_recording(data.getExtras().getString("attr_value")); 
			guideItemsList.get(data.getExtras().getInt("clicked_pos")).setRecst_recStartTime((Calendar)data.getExtras().getSerializable("rec_start_time")); 
			guideItemsList.get(data.getExtras().getInt("clicked_pos")).setRecet_recEndTime((Calendar)data.getExtras().getSerializable("rec_end_time")); 
			guideAdapter.notifyDataSetChanged();
		}
	}

	// update date in the header section
	public String updateDateDisplay(Calendar calender) {
		// Returns "Today " plus MM/DD when the date is the current day. Otherwise it returns a
		// three-letter weekday plus MM/DD: a Friday with MONTH 2 and day 3 gives "Fri 03/03".
		Calendar current_calender = Calendar.getInstance();
		String display_text = "";
		if (calender.get(Calendar.DAY_OF_MONTH) == current_calender
				.get(Calendar.DAY_OF_MONTH)
				&& calender.get(Calendar.MONTH) == current_calender
				.get(Calendar.MONTH)
				&& calender.get(Calendar.YEAR) == current_calender
				.get(Calendar.YEAR)) {
			display_text = "Today ";
		} else {
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
			switch (calender.get(Calendar.DAY_OF_WEEK)) {
			case 1:
				display_text = "Sun ";
				break;
			case 2:
				display_text = "Mon ";
				break;
			case 3:
				display_text = "Tue ";
				break;
			case 4:
				display_text = "Wed ";
				break;
			case 5:
				display_text = "Thu ";
				break;
			case 6:
				display_text = "Fri ";
				break;
			case 7:
				display_text = "Sat ";
				break;
			default:
				break;
			}

		}
		// Calendar.MONTH is zero-based, hence the +1.
		return display_text + pad(calender.get(Calendar.MONTH) + 1) + "/"
		+ pad(calender.get(Calendar.DAY_OF_MONTH));
	}



	private String pad(int digit) {
		// Pads to two digits: 7 gives "07", 12 gives "12".
		return digit >= 10 ? String.valueOf(digit) : "0" + String.valueOf(digit);
	}

	/**
	 * Builds each program row and opens its details on tap. When the one-click setting is on, a
	 * gesture on a row reveals a record or cancel button. The last gestured overlay is remembered
	 * so that only one row shows its button at a time.
	 */
	class CustomGuideAdapter extends ArrayAdapter   implements View.OnClickListener, GestureOverlayView.OnGesturePerformedListener{


		private LayoutInflater inflater;
		private SearchChannelGuide context;
		/**
		 * The same list object as the outer field, so rows appended by the paging task appear here
		 * once notifyDataSetChanged is called.
		 */
		private List <ProgramDetailsPOJO> guideItemsList;
		private Intent myIntent;
		private TextView name,desc,date,duration;
		private ImageView recording;

		/**
		 * last_overlay is the overlay that received the latest gesture; last_gestureid stays -1
		 * until the first gesture.
		 */
		private GestureOverlayView gestures,last_overlay;
		private int last_gestureid = -1;
		private final int CONFIRM_DELETE = 5;


		public CustomGuideAdapter(SearchChannelGuide searchChannelGuide, List <ProgramDetailsPOJO> guideItemsList) {
			super(getApplicationContext(), R.layout.selected_channel_guide, guideItemsList);
			this.context = SearchChannelGuide.this;
			this.guideItemsList = guideItemsList;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			try{
				// One-time setup per inflated view: the gesture trail is hidden, and for signed-in
				// users long-click is enabled. If the one-click setting is also on, the overlay
				// listens for gestures.
				if (view == null) {
					view = inflater.inflate(R.layout.selected_channel_guide, null);
					gestures = (GestureOverlayView)view.findViewById(R.id.gestures);
					gestures.setGestureVisible(false);
					loginStatusUtil.setContext(getBaseContext());
					if(loginStatusUtil.checkSignedInStatus()){
						view.setLongClickable(true);
						if(Settings.getOneClickValue(context) == true){
							gestures.setId(position);
							gestures.addOnGesturePerformedListener(this);
						}
					}
				}
				// The position is stored as the view id on every bind so that click and
				// context-menu handlers can index the list.
				view.setId(position);
				view.setOnClickListener(this);


				view.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
				name = (TextView) view.findViewById(R.id.guide_name);
				desc = (TextView) view.findViewById(R.id.guide_description);
				date = (TextView) view.findViewById(R.id.channel_guide_date);
				recording = (ImageView)view.findViewById(R.id.recording_small_icon);
				duration =(TextView)view.findViewById(R.id.channel_guide_duration);

				name.setText(guideItemsList.get(position).getT_title());
				desc.setText(guideItemsList.get(position).getD_description());
				duration.setText(guideItemsList.get(position).getOs_duration());
				date.setText(guideItemsList.get(position).getOs_startTime());
				deletebtn = (Button)view.findViewById(R.id.deletebtn);
				// The button is hidden on every bind; only a gesture shows it.
				deletebtn.setVisibility(View.GONE);
				recording.setVisibility(View.VISIBLE);
				// The recording icon stays visible only when the flag is not "false" and the user
				// is signed in.
				if(guideItemsList.get(position).getAttr_recording().equals("false")){
					recording.setVisibility(View.GONE);					
				}
				if(loginStatusUtil.checkSignedInStatus() == false){
					recording.setVisibility(View.GONE);
				}
				view.setTag("display");
				// Tag "R" makes the button record and tag "D" makes it delete; the background
				// image matches the tag.
				if(guideItemsList.get(position).getAttr_recording().equals("false")){
					deletebtn.setTag("R");
					deletebtn.setBackgroundResource(R.drawable.btn_red_record);
				}
				else{
					deletebtn.setTag("D");
					deletebtn.setBackgroundResource(R.drawable.btn_cancel);
				}

			}
			catch (Exception e) {
			}
			return view;
		}

		@Override
		public void onClick(View arg0) {
			// Opens the details screen for a result, passing the position and the row so
			// onActivityResult can update that row.
			myIntent = new Intent(context,TVListingProgramDetails.class);
			myIntent.putExtra("clicked_pos", arg0.getId());
			myIntent.putExtra("clicked_pojo", guideItemsList.get(arg0.getId()));
			myIntent.putExtra("top_heading", getIntent().getStringExtra("top_heading") );
			myIntent.putExtra("type", "search_channel");
			myIntent.putExtra("REQUEST_CODE", REQUEST_CODE);
			startActivityForResult(myIntent, REQUEST_CODE);

			// Tapping any row collapses whichever row was left showing its button.
			if(last_gestureid != -1 ){

				if(last_overlay.getTag().equals("delete")){
					TextView last_arrow = (TextView) last_overlay.findViewById(R.id.arrow);
					last_arrow.setVisibility(View.VISIBLE);
					last_arrow.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_in));
					last_overlay.findViewById(R.id.deletebtn).setVisibility(View.GONE);    
					last_overlay.setTag("display");
					last_overlay.setClickable(true);
				}
			}
		}

		@Override
		public void onGesturePerformed(final GestureOverlayView overlay,
				Gesture gesture) {

			final Button delete = (Button) overlay.findViewById(R.id.deletebtn);
			TextView arrow = (TextView) overlay.findViewById(R.id.arrow);
			// A gesture on a different row first collapses the previous row's button.
			if(last_gestureid != -1 && last_overlay.getId()!=overlay.getId()){
				
				if(last_overlay.getTag().equals("delete")){
					TextView last_arrow = (TextView) last_overlay.findViewById(R.id.arrow);
					last_arrow.setVisibility(View.VISIBLE);
					last_arrow.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_in));
					last_overlay.findViewById(R.id.deletebtn).setVisibility(View.GONE);
					last_overlay.setTag("display");
					last_overlay.setClickable(true);
				}

			}
			last_gestureid = overlay.getId(); 
			last_overlay = overlay;
			// Tag "display" means the button is hidden and "delete" means it is shown; each
			// gesture on a row toggles between the two.
			if(overlay.getTag().equals("display")){
				arrow.setVisibility(View.GONE);
				delete.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_in));
				delete.setVisibility(View.VISIBLE);


				overlay.setTag("delete");

				// The click handler is set again at each reveal. A "D" button asks for delete
				// confirmation; any other tag records at once using the program's own times.
				delete.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v){
						if(delete.getTag().equals("D")){
							gesturePos = overlay.getId();
							context.showDialog(CONFIRM_DELETE);
						}
						else{
							programDetailsPOJO = new ProgramDetailsPOJO();
							programDetailsPOJO = guideItemsList.get(overlay.getId());
							programDetailsPOJO.setRecst_recStartTime(programDetailsPOJO.getStart_time());
							programDetailsPOJO.setRecet_recEndTime(programDetailsPOJO.getEnd_time());
							gesturePos = overlay.getId();
							new RecordEpisodeWaitDialog().execute();
						}
					}
				});
			}
			else{
				// A second gesture on the same row hides the button and restores the arrow.
				arrow.setVisibility(View.VISIBLE);
				arrow.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_in));
				delete.setVisibility(View.GONE);
				overlay.setTag("display");
				overlay.setClickable(true);
			}	
		}
	}

	//delete episode callable class 
	private class DeleteEpisodeWaitDialog extends AsyncTask<Void, Void, Void>{

		/**
		 * Blocking progress dialog, shown while the request runs.
		 */
		private ProgressDialog myProgressDialog;

		protected Void doInBackground(Void... values) {

			// Runs off the UI thread and uses programDetailsPOJO, which must be set before
			// execute.
			deleteEpisodeParser = new DeleteEpisodeParser();
			deleteEpisodeParser.deleteEpisode(SearchChannelGuide.this,programDetailsPOJO,0);

			return null;
		}
		@Override
		protected void onPreExecute() {
			myProgressDialog = new ProgressDialog(SearchChannelGuide.this);
			myProgressDialog.setMessage("Loading...");
			// Not cancelable, so the user cannot act until the result arrives.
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

			// Code 0 means success. Otherwise the network flag decides between the no-network
			// dialog and the parser's failure message.
			if(deleteEpisodeParser.getCode() == 0){
				showDialog(AFTER_DELETE_SUCCESS);
			}
			else if(Webservices.NO_NETWORK_FLAG){
				showDialog(NO_NETWORK_CONNECTION);
			}
			else{
				showDialog(AFTER_DELETE_FAILURE);
			}

		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			myProgressDialog.setMessage("Loading...");
		}
	}

	//record episode callable class
	private class RecordEpisodeWaitDialog extends AsyncTask<Void, Void, Void>{

		private ProgressDialog myProgressDialog;

		protected Void doInBackground(Void... values) {

			// Runs off the UI thread with the programDetailsPOJO prepared by the caller.
			recordEpisodeParser = new RecordEpisodeParser();
			recordEpisodeParser.recordEpisode(SearchChannelGuide.this,programDetailsPOJO,0,0);

			return null;
		}
		@Override
		protected void onPreExecute() {
			myProgressDialog = new ProgressDialog(SearchChannelGuide.this);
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

			// Same result handling as the delete task: code 0 means success, then the network
			// flag, then the parser message.
			if(recordEpisodeParser.getCode() == 0){
				showDialog(AFTER_RECORD_SUCCESS);
			}
			else if(Webservices.NO_NETWORK_FLAG){
				showDialog(NO_NETWORK_CONNECTION);
			}
			else{
				showDialog(AFTER_RECORD_FAILURE);
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);			
			myProgressDialog.setMessage("Loading...");
		}
	}

	private class TvListingOnScrollWaitDialog extends AsyncTask<Void, Void, Void>{

		private ProgressDialog myProgressDialog;
		/**
		 * Rows of the next page, left null when the request fails.
		 */
		private List<ProgramDetailsPOJO> temp;

		protected Void doInBackground(Void... values) {


			try{
				channelGuideOnScrollParser = new ChannelGuideOnScrollParser(SearchChannelGuide.this);
				// Requests the next page for this channel with the current paging keys.
				channelGuideOnScrollParser.populateChannelProgramList(stid, onDownTag,SCtag );
				temp = channelGuideOnScrollParser.getChannelProgramList(); 
			}
			catch (Exception e) {
			}
			return null;
		}
		@Override
		protected void onPreExecute() {
			try{
				myProgressDialog = new ProgressDialog(SearchChannelGuide.this);
				myProgressDialog.setMessage("Loading...");
				myProgressDialog.setCancelable(false);

				myProgressDialog.show();       	
			}
			catch (Exception e) {
			}

		}
		@Override
		protected void onPostExecute(Void result) {
			// The gate is reset before anything else, so a failed load still allows a later
			// attempt.
			scrollcount = 0;
			try{
				myProgressDialog.dismiss();
				// Null rows lead to the no-network dialog if the shared flag is set, otherwise to
				// NO_CONNECTION with the parser's message.
				if(temp == null){
					if(Webservices.NO_NETWORK_FLAG){
						showDialog(NO_NETWORK_CONNECTION);					
					}
					else{
						showDialog(NO_CONNECTION);
					}
				}
				else{
					// The paging keys move on: the key just used becomes lastOnDownTag and the
					// response supplies the new ones.
					lastOnDownTag = onDownTag;
					onDownTag = channelGuideOnScrollParser.getOnDown();
					SCtag = channelGuideOnScrollParser.getScTag();
					//now add the records to main guidetabs
					for(int i=0;i<temp.size();i++){
						// Rows are appended to the shared list, which the adapter also reads, and
						// the list view is refreshed.
						guideItemsList.add(temp.get(i));
						guideAdapter.notifyDataSetChanged();
					}
				}
			}
			catch (Exception e) {
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			myProgressDialog.setMessage("Loading...");
		}
	}
	
	private class ShowLoadingDialog extends AsyncTask<Void, Void, Void>{
		
		private ProgressDialog myProgressDialog;

		protected Void doInBackground(Void... values) {
			
			  // Runs off the UI thread. A null result means the load failed; an empty list means
			  // the channel has no programs.
			  selected_Channel_Utility = new SelectedChannelParser();
			  selected_Channel_Utility.setContext(SearchChannelGuide.this);
			  guideItemsList = selected_Channel_Utility.populateChannelProgramList(stid);  
			  
			  return null;
		}
		@Override
		protected void onPreExecute() {

			myProgressDialog = new ProgressDialog(SearchChannelGuide.this);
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
			if(guideItemsList == null){
				// Failure shows the dialog whose buttons set noconnectionflag, which lets
				// onRestart retry.
				showDialog(NO_CONNECTION_FROM_PARSER);
			}
			else{
				// Stores the paging keys from the first response for the scroll loader.
				onDownTag = selected_Channel_Utility.getOnDown();
				SCtag = selected_Channel_Utility.getScTag();
				// Without rows no adapter is created; the list is hidden and the empty text is
				// shown instead.
				if(guideItemsList.size() > 0){
					guideAdapter = new CustomGuideAdapter(SearchChannelGuide.this, guideItemsList);
					searchGuideList.setAdapter(guideAdapter);
				}
				else{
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
	
	

}
