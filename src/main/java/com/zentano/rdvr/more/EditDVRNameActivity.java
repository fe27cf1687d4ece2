/*
 * Lets the user rename a DVR. The current name arrives in the changedvrname extra and is placed in
 * a text field, and the save button decides the outcome. A blank entry shows an alert, an
 * unchanged entry just closes the screen, and a new name is returned with result code 3 along with
 * the incoming top_heading extra. The options menu and search key behave as on the other screens
 * here.
 */
package com.zentano.rdvr.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.zentano.rdvr.home.HomeScreen;
import com.zentano.rdvr.mobile.R;

/**
 * Activity which allows a user to view and edit the DVR name.
 */
public class EditDVRNameActivity extends Activity
{
	private Button saveDVRName;
	private EditText editDVRname;
	private String previousDVR;
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	private final int EMPTY_NAME = 0;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		// Search key presses return true without action, so they are swallowed; other keys get the
		// default handling.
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

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Ids 1 and 2 are the cases matched in onOptionsItemSelected.
		menu.add(0, 1, 0, "Home").setIcon(R.drawable.home);
	    menu.add(0, 2, 0, "Settings").setIcon(R.drawable.menu_settings);
	    return true;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
	    	Intent myIntent = new Intent(getApplicationContext(), HomeScreen.class);
	        // Closes any activities above an existing home screen before this one finishes.
	        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(myIntent);
	        finish();
	    	
	        return true;
	    case 2:
	    	Intent myIntent1 = new Intent(getApplicationContext(), MoreOptions.class);
	    	myIntent1.putExtra("top_heading", "Settings");
	        // This screen is not finished, so Back from settings returns here.
	        startActivity(myIntent1);
	        
	    	return true;
	    }
		return false;
	}
	

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  //Hiding title bar of this activity screen
		setContentView(R.layout.editdvrname);
		saveDVRName = (Button)findViewById(R.id.savedvrname);
		editDVRname = (EditText)findViewById(R.id.editdvrname);
    }
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
	    // Any id other than EMPTY_NAME returns null.
	    Dialog dialog = null;
	    switch(id) 
	    {
	        case EMPTY_NAME:
	            AlertDialog.Builder emptyAlert = new AlertDialog.Builder(this)
	                .setMessage("Please enter the DVR name.")
	                .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
	                	 // The empty handler still closes the alert, because a dialog button
	                	 // dismisses it by default.
	                	 public void onClick(DialogInterface dialog, int whichButton) {
	                	                
	                	    }
	                    });
	           	                
	            dialog = emptyAlert.create();
	            break; 
		} 
	    return dialog;
	}
	
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// Because this runs in onStart, the field is reset to the passed-in name each time the
		// screen becomes visible again.
		previousDVR = getIntent().getStringExtra("changedvrname");
		editDVRname.setText(previousDVR);
		saveDVRName.setOnClickListener(new View.OnClickListener() {
	          public void onClick(View v) {
	                   // Perform action on click

	        	  if(editDVRname.getText().toString().trim().length() == 0){
	                   showDialog(EMPTY_NAME);
	        	  }else if(previousDVR.equals(editDVRname.getText().toString())){
	        		  finish();
		        }else{
		        	Intent intent = new Intent(getApplicationContext(), EditDVRNameActivity.class);
		        	intent.putExtra("editedDVRName", editDVRname.getText().toString().trim().toString());
		        	intent.putExtra("top_heading", getIntent().getStringExtra("top_heading"));
			        // The result carries code 3 and the trimmed name under the editedDVRName key.
			        setResult(3, intent);
			        finish();
		        }
	          }
	    });
	}

}
