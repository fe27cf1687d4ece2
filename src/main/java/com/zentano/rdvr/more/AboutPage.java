/*
 * Shows a static about screen from the about layout with no title bar, and offers the same Home
 * and Settings menu and search-key handling as the other screens here.
 */
package com.zentano.rdvr.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.zentano.rdvr.home.HomeScreen;
import com.zentano.rdvr.mobile.R;

/**
 * This is AboutPage which gives details about this application.
 */
public class AboutPage extends Activity
{
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 and 2 are the values onOptionsItemSelected switches on, so the two methods
		// must change together.
		menu.add(0, 1, 0, "Home").setIcon(R.drawable.home);
	    menu.add(0, 2, 0, "Settings").setIcon(R.drawable.menu_settings);
	    return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		// The search key is consumed by returning true with no action; every other key gets the
		// default Activity handling.
		boolean handled=true;
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_SEARCH:
				 break;
			default:
				handled=super.onKeyDown(keyCode, event);
				 break;
	    }
			return handled;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
	    	Intent myIntent = new Intent(getApplicationContext(), HomeScreen.class);
	        // Clear-top closes any activities stacked above an existing home screen, and finish
	        // removes this one as well.
	        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(myIntent);
	        finish();
	    	
	        return true;
	    case 2:
	    	Intent myIntent1 = new Intent(getApplicationContext(), MoreOptions.class);
	    	myIntent1.putExtra("top_heading", "Settings");
	        startActivity(myIntent1);
	        
	    	return true;
	    }
		return false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  //Hiding title bar of this activity screen
		setContentView(R.layout.about);
    }
}
