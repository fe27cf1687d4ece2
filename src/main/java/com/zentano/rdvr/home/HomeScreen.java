/*
 * Builds the app's start screen. It has a three-row menu (TV listings, category browsing, DVR), a
 * search button, and an options menu with Favorites and Settings, each of which starts another
 * activity, most with a "top_heading" extra. DVR and Favorites first check sign-in through
 * LoginStatusUtility. When the user is not signed in, they open LoginScreen with a "clicked_pos"
 * extra instead. Row labels in homeItemsList and icons in HomeScreenAdapter are matched by index,
 * and the click handler matches on the same positions. Pressing back may reopen LoginScreen,
 * depending on a "tryitnow" flag in shared preferences.
 */
package com.zentano.rdvr.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentano.rdvr.dvr.DVRActivity;
import com.zentano.rdvr.login.LoginScreen;
import com.zentano.rdvr.mobile.R;
import com.zentano.rdvr.more.MoreOptions;
import com.zentano.rdvr.search.SearchBarActivity;
import com.zentano.rdvr.search.SearchByCategory;
import com.zentano.rdvr.tvlisting.TVListingActivity;
import com.zentano.rdvr.utilities.FastScrollView;
import com.zentano.rdvr.utilities.LoginStatusUtility;

import java.util.ArrayList;

public class HomeScreen extends Activity {

	private ListView homeScreenItemsList;
	private ArrayList<String> homeItemsList = new ArrayList<String>();
	private ImageView searchBarImg;
	private HomeScreenAdapter homeScreenAdapter;
	/**
	 * Name of the shared-preferences file that onKeyDown reads and writes for the "tryitnow" flag.
	 */
	private final String PREFS_NAME = "try";
	/**
	 * One instance serves both sign-in checks, so its context is set again right before each
	 * check.
	 */
	private LoginStatusUtility loginStatusUtil = new LoginStatusUtility();

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		// The item ids 1 and 2 given here are the cases matched in onOptionsItemSelected.
		menu.add(0, 1, 0, "Favorites").setIcon(R.drawable.fav_icon); // Favorites Menu Code
		menu.add(0, 2, 0, "Settings").setIcon(R.drawable.menu_settings); // More Menu Code

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			// This static flag on FastScrollView is cleared before the favorites path runs,
			// whether or not the user is signed in.
			FastScrollView.mReady = false;
			loginStatusUtil.setContext(getApplicationContext());
			if(loginStatusUtil.checkSignedInStatus()){
				Intent intent = new Intent(getApplicationContext(), TVListingActivity.class);
				// Favorites reuse TVListingActivity; this boolean extra is sent instead of a
				// "top_heading".
				intent.putExtra("isFavShowing",true);
				startActivity(intent);
			}
			else{
				Intent callLoginActivity= new Intent(this, LoginScreen.class);
				// Sends 3 for the Favorites menu, unlike the 2 sent from the DVR row, so
				// LoginScreen receives which entry asked for sign-in.
				callLoginActivity.putExtra("clicked_pos",3);
				startActivity(callLoginActivity);
			}
			return false;

		case 2:
			Intent intent = new Intent(getApplicationContext(), MoreOptions.class);
			intent.putExtra("top_heading", "Settings");
			startActivity(intent);
			return true;

		}
		// Any id not added in onCreateOptionsMenu is reported as unhandled.
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newhomescreen);
		getSharedPreferences(PREFS_NAME, 0);

		searchBarImg = (ImageView) findViewById(R.id.search_img_btn);	// Get Reference of Search Image Button
		// This order fixes the positions tested in onItemClick and the icon index in
		// HomeScreenAdapter. A fourth entry would also need a fourth drawable, or getView throws
		// ArrayIndexOutOfBoundsException.
		homeItemsList.add("Browse TV Listings");
		homeItemsList.add("Browse by Category");
		homeItemsList.add("DVR");

		homeScreenItemsList = (ListView) findViewById(R.id.home_menu_list);
		
		// Consume D-pad keys so the list does not move its selection
		homeScreenItemsList.setOnKeyListener(new View.OnKeyListener() {
		    public boolean onKey(View v, int keyCode, KeyEvent event) {   
		    	
		      if(keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
		       return true;

			return false;
		    }
		});
		
		homeScreenAdapter = new HomeScreenAdapter(this, homeItemsList);
		homeScreenItemsList.setAdapter(homeScreenAdapter);

		homeScreenItemsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Positions 0 and 1 open their screens without a sign-in check; only the DVR row
				// at position 2 requires one.
				if(position==0){
					Intent intent = new Intent(getApplicationContext(), TVListingActivity.class);
					intent.putExtra("top_heading", "TV Listing");
					startActivity(intent);
				}
				if(position==1){
					Intent intent = new Intent(getApplicationContext(), SearchByCategory.class);
					intent.putExtra("top_heading", "Browse by Category");
					startActivity(intent);
				}
				if(position==2){
					loginStatusUtil.setContext(getApplicationContext());
					if(loginStatusUtil.checkSignedInStatus()){
						Intent intent = new Intent(getApplicationContext(), DVRActivity.class);
						intent.putExtra("top_heading", "DVR");
						startActivity(intent);
					}
					else{
						Intent callLoginActivity= new Intent(HomeScreen.this, LoginScreen.class);
						callLoginActivity.putExtra("clicked_pos",2);
						startActivity(callLoginActivity);
					}
				}

			}
		});
		
		// Search Image Button Listener
		searchBarImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getSystemService may return null here, so the keyboard toggle is guarded before
				// the search screen opens.
				InputMethodManager iim = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if(iim != null){
                    iim.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
				Intent myIntent = new Intent(getApplicationContext(), SearchBarActivity.class);
				myIntent. putExtra("top_heading", "Search");
				startActivity(myIntent);
				// Replaces the default transition into the search screen with a fade.
				overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			}
		});

	}

	/**
	 * Draws each home row as an icon plus a label, taking the icon from drawable by position, so
	 * drawable must have at least as many entries as homeOptionsList.
	 */
	private class HomeScreenAdapter extends ArrayAdapter<String>{

		Context homeScreenContext;
		ArrayList<String> homeOptionsList;
		LayoutInflater inflater;
		int drawable[] = {R.drawable.tv_icon, R.drawable.category_icon, R.drawable.dvr_icon};

		public HomeScreenAdapter(Context applicationContext,
				ArrayList<String> homeItemsList) {
			// Rows are built in getView from newhomescreen_data_row, so the layout id passed here
			// is not the one displayed.
			super(applicationContext, R.layout.dvrsetting_data_row, homeItemsList);
			homeScreenContext = applicationContext;
			this.homeOptionsList = homeItemsList;
			inflater = (LayoutInflater) homeScreenContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return this.homeOptionsList.size();
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View row = inflater.inflate(R.layout.newhomescreen_data_row, null);
			ImageView homeMenuImg = (ImageView) row.findViewById(R.id.home_menu_img);
			homeMenuImg.setImageResource(drawable[position]);
			TextView homeMenuText = (TextView) row.findViewById(R.id.home_menu_text);
			homeMenuText.setText(this.homeOptionsList.get(position));	
			return row;
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
		// Back finishes this screen. If "tryitnow" is set, it also opens LoginScreen with
		// "from_home" and resets the flag to false, so only the first back after the flag was set
		// leads there. The event then still reaches super.onKeyDown.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			
			final SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
			finish();
			if(settings.getBoolean("tryitnow", false)){
			Intent callLoginActivity= new Intent(this, LoginScreen.class);
			callLoginActivity.putExtra("from_home", true);
			startActivity(callLoginActivity);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("tryitnow", false);
			editor.commit();
			}

		}

		// The search key is consumed and triggers nothing on this screen.
		if(keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
