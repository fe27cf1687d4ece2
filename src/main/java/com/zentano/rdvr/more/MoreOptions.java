/*
 * Shows a list of five extra options and routes each tap: Mobile Preferences and DVR Status need a
 * signed-in user and otherwise raise a sign-in prompt, while About, FAQ and Contact Us open their
 * own screens. onStart reloads login state each time the screen appears, fills the array of DVR
 * aliases and swaps the sign-in and sign-out buttons. DVR Status runs DVRMemoryList, which queries
 * each box's free memory in the background behind a loading dialog, then shows a no-network dialog
 * or opens DVRmeter. The login object, alias array and running task are handed across a
 * configuration change, and the task is rebound to the new activity.
 */
package com.zentano.rdvr.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zentano.rdvr.database.DBAdapter;
import com.zentano.rdvr.home.HomeScreen;
import com.zentano.rdvr.login.LoginScreen;
import com.zentano.rdvr.mobile.R;
import com.zentano.rdvr.pojos.LoginStatusPojo;
import com.zentano.rdvr.tvlisting.TVListingActivity;
import com.zentano.rdvr.utilities.FileUtils;
import com.zentano.rdvr.utilities.LoginStatusUtility;
import com.zentano.rdvr.utilities.Webservices;

import java.util.ArrayList;

public class MoreOptions extends Activity {

	private ListView moreOptionsListView;
	private TextView top_heading ;
	private LoginStatusPojo loginItemsObj;
	private LoginStatusUtility loginStatusUtil;
	/**
	 * 0 serves both as the list position of Mobile Preferences and as a dialog id; DVR_OPTION (4)
	 * is only a dialog id, because list position 4 is Contact Us.
	 */
	private final int LOGIN_OPTION = 0;
	/**
	 * The order here must match the position checks in onItemClick: 0 preferences, 1 DVR status, 2
	 * About, 3 FAQ, 4 Contact Us.
	 */
	private String[] moreList = { "Mobile Preferences", "DVR Status", "About","FAQ","Contact Us"};
	private String[] selectDVRList;
	private MoreListAdapter moreListAdapter;
	private boolean goToHome = false;
	private final String PREFS_NAME = "try";
	private final int LOADING_DIALOG = 1;
	private final int DVR_OPTION = 4;
	private final int NO_NETWORK_ERROR_DIALOG=2;
	private final int AFTER_ChangeDefaultDvrWaitDialog_FAILURE = 3;
	/**
	 * These static fields are shared by every instance, so they outlive an activity recreated on
	 * rotation while the task runs.
	 */
	private static ProgressDialog myProgressDialog;
	private boolean isFavVisible;
	private Button sign_out,sign_in;
	private static boolean mDialogShown;
	private static boolean completed;
	DVRMemoryList chkFreeMemTask;
	FileUtils fileUtils = new FileUtils();


	
		@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
			// Swallow the search key
			if ((keyCode == KeyEvent.KEYCODE_SEARCH)) {
				return true;
			}
			// Back while favourites are showing returns to the TV listing and passes the flag
			// back; in both branches the key still goes on to super.onKeyDown.
			if((keyCode==KeyEvent.KEYCODE_BACK)&& isFavVisible)
			{
				Intent intent = new Intent(getApplicationContext(),
						TVListingActivity.class);
				intent.putExtra("isFavShowing", isFavVisible);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);			
				finish();
			}
			// goToHome is set only by sign-out, so Back after signing out returns to the home
			// screen.
			if((keyCode==KeyEvent.KEYCODE_BACK) &goToHome)
			{

				Intent intent = new Intent(getApplicationContext(),
						HomeScreen.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);			
			finish();
			
			}
			
			return super.onKeyDown(keyCode, event);
		}

	
	    @SuppressWarnings("deprecation")
		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);	
	        setContentView(R.layout.more);
	        
	        top_heading = (TextView) findViewById(R.id.top_heading);
	     	sign_out = (Button)findViewById(R.id.sign_out);
	     	sign_in = (Button)findViewById(R.id.sign_in);  	
	      
	     	moreOptionsListView = (ListView) findViewById(R.id.moreoptionslist);
	     	// The flag defaults to false when the starting intent lacks it.
	     	isFavVisible = getIntent().getBooleanExtra("isFavShowing", false);
	     	top_heading.setText(getIntent().getStringExtra("top_heading"));
	        moreListAdapter = new MoreListAdapter(MoreOptions.this,moreList);
	     	moreOptionsListView.setAdapter(moreListAdapter);
	        // Restore state kept across a configuration change
	        MoreOptions getData = (MoreOptions) getLastNonConfigurationInstance();
	        // Null on a first launch; after a rotation it is the holder returned by
	        // onRetainNonConfigurationInstance.
	        if(getData!=null)
	        {
				loginItemsObj = getData.loginItemsObj;
				loginStatusUtil = getData.loginStatusUtil;
				selectDVRList = getData.selectDVRList;
				chkFreeMemTask = getData.chkFreeMemTask;
				if(chkFreeMemTask!=null)
				{
					   // Points the running task at the new instance, so its dialogs and DVRmeter
					   // launch go through the live activity.
					   chkFreeMemTask.setActivity(MoreOptions.this);
				}
				

	        }
	        }
	    @Override
		public Object onRetainNonConfigurationInstance() {
	    	// The new instance serves only to carry these four fields to the next activity
	    	// instance and is never started.
	    	MoreOptions retained = new MoreOptions();
			retained.loginItemsObj = loginItemsObj;
			retained.loginStatusUtil = loginStatusUtil;
			retained.selectDVRList = selectDVRList;
			retained.chkFreeMemTask=chkFreeMemTask;
			return retained;
		}

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			menu.add(0, 1, 0, "Home").setIcon(R.drawable.home);		
			return true;
		}

		/* Handles item selections */
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			case 1:
				Intent intent = new Intent(getApplicationContext(),
						HomeScreen.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);			
				finish();
				return true;		
		
		
			}
			return false;
		}

	@Override
	protected void onStart() {
		super.onStart();

		// Rebuilt on every onStart, so returning from LoginScreen shows the new signed-in state.
		loginStatusUtil = new LoginStatusUtility();
		loginStatusUtil.setContext(this.getBaseContext());
		loginItemsObj = loginStatusUtil.getLoginStatusObj();

		// The array has one alias per box, in list order, so index i in the DVRmeter extras refers
		// to box i.
		selectDVRList = new String[loginItemsObj.getLstBoxPojo(getBaseContext())
				.size()];
		for (int i = 0; i < loginItemsObj.getLstBoxPojo(getBaseContext()).size(); i++) {

			selectDVRList[i] = loginItemsObj.getLstBoxPojo(getApplicationContext()).get(i)
					.getAlias();

		}
		
	
		
		if (!loginStatusUtil.checkSignedInStatus()) {
			sign_in.setVisibility(View.VISIBLE);
			sign_out.setVisibility(View.GONE);
		}

		else {
			TextView t = (TextView)findViewById(R.id.user_message);
			t.setText("You are signed in as ");
			t.setVisibility(View.VISIBLE);
			TextView t1 = (TextView)findViewById(R.id.user_message1);
			// toLowerCase() uses the default locale.
			t1.setText(loginStatusUtil.getUserName().toLowerCase());
			t1.setVisibility(View.VISIBLE);
			sign_in.setVisibility(View.GONE);
			sign_out.setVisibility(View.VISIBLE);
		}
		
		// Each onStart sets a new listener that replaces the previous one.
		moreOptionsListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

				if (position == LOGIN_OPTION) {
					if (loginStatusUtil.checkSignedInStatus()) {
						Intent myIntent = new Intent(MoreOptions.this,
								Settings.class);
						myIntent.putExtra("top_heading", getIntent().getStringExtra("top_heading"));
						startActivity(myIntent);
					} else
						showDialog(LOGIN_OPTION);
				}

				if (position == 1) {

					if (loginStatusUtil.checkSignedInStatus()) {
						// A fresh task on each tap, since an AsyncTask instance can execute only
						// once.
						chkFreeMemTask=new DVRMemoryList(MoreOptions.this);
						chkFreeMemTask.execute();
					}
					else
						showDialog(DVR_OPTION);
				}

				
				
				if (position == 3) {
		        Intent myIntent = new Intent(MoreOptions.this,
		        ExpandibleHelpList.class);
		        myIntent.putExtra("top_heading", getIntent().getStringExtra("top_heading"));
		        startActivity(myIntent);
					
				}
				if (position == 4) {
					Intent myIntent = new Intent(MoreOptions.this,
							ContactUsWebView.class);
							myIntent.putExtra("top_heading", getIntent().getStringExtra("top_heading"));
							startActivity(myIntent);
					}
				
				if (position == 2) {
					Intent myIntent = new Intent(MoreOptions.this,
							AboutPage.class);
							myIntent.putExtra("top_heading", getIntent().getStringExtra("top_heading"));
							startActivity(myIntent);
					}
				
			}
		});

				
		sign_in.setOnClickListener(new OnClickListener(){
			  
			  public void onClick(View v){  		
				  Intent intent = new Intent(MoreOptions.this,
						   LoginScreen.class);
						intent.putExtra("clicked_pos", 1);						
						startActivity(intent);	
				}
			 });
		sign_out.setOnClickListener(new OnClickListener(){
			  
			  public void onClick(View v){  		
				  
					loginStatusUtil.getLoginStatusObj().setCode(-1);	
					// Makes the next Back press go to the home screen.
					goToHome = true;
					TextView t =(TextView)findViewById(R.id.user_message);
					t.setVisibility(View.GONE);
					TextView t1 = (TextView)findViewById(R.id.user_message1);
					t1.setVisibility(View.GONE);
					sign_in.setVisibility(View.VISIBLE);
					sign_out.setVisibility(View.GONE);
					
					setSignOutPreference();
		                
				}
			 });		
	
			
	}
		
		
		
	
	/**
	 * Empties the CurrUserDetails table only when getCount() is non-zero, then sets loginStatus
	 * false and drops the name, token and both hub ids from the preferences. Mode 0 is
	 * MODE_PRIVATE, and commit() writes before returning.
	 */
	public void setSignOutPreference() {
		 SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);		
			//Database cleanup on signout.
			DBAdapter db = new DBAdapter(this.getBaseContext());
			db.openDataBase();
			if (db.getCount() != 0) {
				db.clearTable("CurrUserDetails", null, null);
			}
			db.closeDataBase();
		 
		 SharedPreferences.Editor editor = settings.edit();
		 editor.putBoolean("loginStatus", false);
		 editor.remove("userName");
		 editor.remove("authtoken");
		 editor.remove("hubId");
		 editor.remove("enhancedHubId");
		 editor.commit();
		  
	}
	
	private class MoreListAdapter extends ArrayAdapter<String> {

		private Context context;
		private String[] more_list;

		public MoreListAdapter(Context context, String[] more_list) {
			super(context, R.layout.more_data_row, more_list);

			this.context = context;
			this.more_list = more_list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// A new row is inflated on every call and convertView is ignored; position indexes
			// straight into more_list.
			View rowView = inflater.inflate(R.layout.more_data_row, null);

			TextView moreText = (TextView) rowView.findViewById(R.id.more_text);
			moreText.setText(more_list[position]);

			return rowView;
		}
	}

	/**
	 * Runs once per id until removeDialog(id); the handlers call removeDialog so the next
	 * showDialog builds the dialog again, which for the change-DVR alert re-reads
	 * Webservices.changeDefaultDvr_message.
	 */
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case LOADING_DIALOG:
			myProgressDialog = new ProgressDialog(this);
			myProgressDialog.setMessage("Loading...");
			myProgressDialog.setCancelable(false);
			return myProgressDialog;
		case LOGIN_OPTION:
			AlertDialog login_alert = new AlertDialog.Builder(this)
					.setMessage("You must be signed in to check your Mobile Preferences.")
					.setPositiveButton("Sign In",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									Intent myIntent = new Intent(MoreOptions.this,
											LoginScreen.class);
									myIntent.putExtra("clicked_pos", 1);
									startActivity(myIntent);

								}
							})
					.setNegativeButton("Dismiss",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create();
			return login_alert;
		case NO_NETWORK_ERROR_DIALOG:
			AlertDialog net_connectivity_alert =  new AlertDialog.Builder(this)
			.setMessage("No network connection is available")
			.setPositiveButton("Wifi Settings", new DialogInterface.OnClickListener() {	        	
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
	            	// Clearing the flag stops the next onPostExecute from reusing this network
	            	// result.
	            	Webservices.NO_NETWORK_FLAG = false;
	            	removeDialog(NO_NETWORK_ERROR_DIALOG);   
	            }
	        })
	        .setNegativeButton("Ok", new DialogInterface.OnClickListener() {	        	
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	Webservices.NO_NETWORK_FLAG = false;
	            	removeDialog(NO_NETWORK_ERROR_DIALOG); 
	            }
	        })
	        .create();
			return net_connectivity_alert; 
		case AFTER_ChangeDefaultDvrWaitDialog_FAILURE:
			AlertDialog changeDVRAlert =  new AlertDialog.Builder(this)
			.setMessage(Webservices.changeDefaultDvr_message)
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {	        	
	            public void onClick(DialogInterface dialog, int whichButton) {	            	
	            	removeDialog(AFTER_ChangeDefaultDvrWaitDialog_FAILURE); 
	            }
	        })
	        .create();			
			return changeDVRAlert; 
		case DVR_OPTION:
			AlertDialog dvr_alert = new AlertDialog.Builder(this)
					.setMessage("You must be signed in to check your DVR Status.")
					.setPositiveButton("Sign In",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									Intent myIntent = new Intent(MoreOptions.this,
											LoginScreen.class);
									myIntent.putExtra("clicked_pos", 1);
									startActivity(myIntent);

								}
							})
					.setNegativeButton("Dismiss",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create();
			return dvr_alert;
		}
		return null;
	}
	
	/**
	 * Removes the loading dialog once per task run. For example, onPreExecute sets mDialogShown
	 * true, onPostExecute sets it false and calls here, so the dialog is removed and the flag goes
	 * back to true; a later setActivity call then finds it true and does nothing.
	 */
	public void onTaskCompleted()
	{

		if(!mDialogShown){
			
			removeDialog(LOADING_DIALOG);
			mDialogShown = true;
		}

	}
	
	private class DVRMemoryList extends AsyncTask<Void, Void, Void> {
		private boolean success = true;
		/**
		 * One entry per box, in list order: the box index when its query failed, otherwise -9999.
		 */
		ArrayList<Integer> unreachableDVR = new ArrayList<Integer>();
		 MoreOptions memActivity;
		private  DVRMemoryList (MoreOptions activity) {
			memActivity = activity;
		}
		

		@Override
		protected Void doInBackground(Void... vid) {
			// Runs off the UI thread and reads the outer activity's loginItemsObj.
			for (int i = 0; i < loginItemsObj.getLstBoxPojo(getApplicationContext()).size(); i++) {

				success = Webservices.getDVRMemoryStatus(getApplicationContext(),loginItemsObj
						.getLstBoxPojo(getApplicationContext()).get(i).getSerialNo());
				// Unreachable DVRs are recorded by index, reachable ones as -9999
				if (!success)
				{

					unreachableDVR.add(i);

				}
				else
				{
					unreachableDVR.add(-9999);
				}


				// Webservices.freeMemory is copied into box i after each query, whether the query
				// succeeded or failed.
				loginItemsObj.getLstBoxPojo(getApplicationContext()).get(i)
						.setFreeMemory(Webservices.freeMemory);

			}
			return null;
		}

		@Override
		protected void onPreExecute() {

			// onPreExecute runs on the UI thread, so the dialog is shown through the activity
			// currently bound to the task.
			memActivity.showDialog(LOADING_DIALOG);
			mDialogShown = true;
		}

		@Override
		protected void onPostExecute(Void res) {
		

			try {
				completed=true;
				mDialogShown = false;
				notifyActivityTaskCompleted();
				// The flag is read once, after every box has been queried.
				if (Webservices.NO_NETWORK_FLAG)
				{
					memActivity.showDialog(NO_NETWORK_ERROR_DIALOG);	
				}
				else
				{
					// Started from the activity the task reports to now (a rotation replaces it);
					// the boxes and aliases are those this task filled.
					Intent i = new Intent(memActivity, DVRmeter.class);
					
					i.putExtra("dvrmeterlist", selectDVRList);
					i.putExtra("loginItemsObj", loginItemsObj);
					i.putExtra("unreachableDVR", unreachableDVR);
					memActivity.startActivity(i);
				}
			
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		private void notifyActivityTaskCompleted()
		{
			if ( null != memActivity )
			{
				memActivity.onTaskCompleted();
			}
		}
		/**
		 * A task that finished while no activity was bound reports at once to the new one.
		 */
		private void setActivity(MoreOptions activity) {
			memActivity = activity;
			if (completed)
				notifyActivityTaskCompleted();
		}

	}
	
}
