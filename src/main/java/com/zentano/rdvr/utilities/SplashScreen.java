/*
 * Shows the splash layout and, on each start, picks the next screen on a background thread from
 * the sign-in code that LoginStatusUtility returns: home, login, or a yes/no automatic sign-in
 * dialog built by onCreateDialog and shown through the main-thread handler. Without a network it
 * signs out through the utility and opens the login screen after the full splash delay. While that
 * thread runs, onStart also compares a stored download day with today's and asks FileUtils to
 * check the database folders when they differ. Declining the dialog calls setSignOutPreference,
 * which clears the stored user and login flag.
 */
package com.zentano.rdvr.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zentano.rdvr.database.DBAdapter;
import com.zentano.rdvr.home.HomeScreen;
import com.zentano.rdvr.login.LoginScreen;
import com.zentano.rdvr.mobile.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 
 * Splash screen activity.
 * {@link #onStart()} is used to check if user is logged in.
 * And it handles the SSO automatic sign in prompt.
 * 
 *
 */
public class SplashScreen extends Activity implements DialogInterface.OnDismissListener { 

    /**
     * Cleared by a touch to end the sign-in thread's splash wait early; the no-network wait does
     * not check it.
     */
    protected boolean _active = true;
    /**
     * The waits count in 100 ms steps, so 4000 allows up to 40 sleeps.
     */
    protected int _splashTime = 4000; // time to display the splash screen in ms
	
	private LoginStatusUtility loginStatusUtil = new LoginStatusUtility();
	private SharedPreferences settings;
	/**
	 * Preferences file holding the last download day and the login keys cleared by
	 * setSignOutPreference.
	 */
	private final String PREFS_NAME = "try";
	
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	private static final int SSO_AUTHENTICATION = 10;
	/**
	 * Text of the automatic sign-in dialog; it is set before showMessage runs, because
	 * onCreateDialog reads it when the dialog is built.
	 */
	String msg;
	ProgressBar mProgressBar;
	/**
	 * Created along with the activity on the main thread, so runnables posted from the splash
	 * thread run where views may be touched.
	 */
	private Handler mHandler = new Handler();
	

	TextView splashText;
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);    
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        setContentView(R.layout.splash);
        
        mProgressBar = (ProgressBar)findViewById(android.R.attr.theme);
        // Default target: both splash threads end by starting this login intent unless the
        // signed-in branch picked another screen.
        intent = new Intent(this,LoginScreen.class);
        loginStatusUtil.setContext(getApplicationContext());
		settings = getSharedPreferences(PREFS_NAME, 0);
       
    }
    
    Intent intent;
    FileUtils fileUtils = new FileUtils();

@Override
	protected void onStart() {
		super.onStart();
		
		// The network check picks which splash thread runs; either one is started and onStart goes
		// on at once, so the download-day code below runs on the main thread without waiting for
		// it.
		if(DeviceStateUtilities.isNetworkAvailable(this)){
			Thread splashTread = new Thread() {
            @Override
            public void run() {
            	loginStatusUtil.setContext(SplashScreen.this);
				// Code 0 leads to home, the login screen or the sign-in prompt; codes 1 and 2 go
				// to the login screen at once with an error extra; any other code waits out the
				// splash first.
				int logincode = loginStatusUtil.isSignedIn(getApplicationContext());
				if(logincode == 0){
					// Under SSO a "SUCCESS" message, in any case, asks the user before signing in;
					// any other message sends them to the login screen.
					if(LoginStatusUtility.isSSO){
						if(loginStatusUtil.getMessage().equalsIgnoreCase("SUCCESS")){
							msg = "This device accesses Optimum WiFi as \"" + loginStatusUtil.getUserName() + "\".\n\n"
									+ "Automatically sign in to Optimum as \"" + loginStatusUtil.getUserName()
									+ "\"?";
							showMessage();
						}
						else{
							Intent intent = new Intent(SplashScreen.this, LoginScreen.class);
							startActivity(intent);
							SplashScreen.this.finish();
						}
					}
					else{
						Intent intent = new Intent(SplashScreen.this, HomeScreen.class);
						startActivity(intent);
						SplashScreen.this.finish();
					}
				}
				
				else {
	            	try {
	            		if(logincode!=2 && logincode!=1){
		                    int waited = 0;
		                    // Stops after 4000 ms of counted sleep, or early once a touch clears
		                    // _active; the counter then stops rising and the loop exits on its
		                    // next check.
		                    while(_active && (waited < _splashTime)) {
		                        sleep(100);
		                        if(_active) {
		                            waited += 100;
		                        }
		                    }
	            		}
	            		else{
	            			// The someError value depends only on whether SSO is set.
	            			if(LoginStatusUtility.isSSO)
	            				intent.putExtra("someError", -1);
	            			else
	            				intent.putExtra("someError", 80);
	            		}
	                } catch(InterruptedException e) {
	                    // do nothing
	                } finally {
	                	// Runs after the wait, after the error extra or after an interrupt alike:
	                	// signs out through the utility, closes the splash and opens the login
	                	// intent.
	                	loginStatusUtil.setSignOutPreference();
	                	SplashScreen.this.finish();
	                    startActivity(intent);
	                }
				}
            }
        };
       splashTread.start();
    }
		
		else{
			// Sign-out comes before the wait; this loop ignores _active and interrupts, so it
			// always counts to 4000 ms before opening the login screen.
			loginStatusUtil.setSignOutPreference();
			Thread splashTread = new Thread() {
	            @Override
	            public void run() {
	            int waited = 0;
	                while(waited < _splashTime) {
	                    try {
							sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
	                        waited += 100;
	                    }
	            	SplashScreen.this.finish();
                    startActivity(intent);
	                }
	            };
	            splashTread.start();
		}
		
		String downloadDay;
		String lastDownloadDay = settings.getString("lastdwnled", "default");
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date lastDownloadDate,downloadDate;
		Calendar cal = Calendar.getInstance();
		// before 6 AM the previous day still counts as the current download day
		if(cal.get(Calendar.HOUR_OF_DAY) <= 5)
			cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) - 1);
		// With no stored day yet ("default") no folders are checked; the current day is just
		// stored below.
		if(!lastDownloadDay.equals("default")){
			try {
					lastDownloadDate = formatter.parse(lastDownloadDay);
					// Formatting and parsing back drops the time of day, so the compare matches
					// dates only, and cal is reset to that midnight. Example: at 03:00 the
					// previous day is used; on the 1st, day 0 rolls back to the previous month's
					// last day.
					downloadDay = formatter.format(cal.getTime());
					downloadDate = formatter.parse(downloadDay);
					cal.setTime(downloadDate);
					// A different stored day sends both the external-storage and the cache
					// Database folders to FileUtils for its delete check; a parse failure is only
					// printed.
					if(lastDownloadDate.compareTo(downloadDate)!=0){
						String dvrDB=Environment.getExternalStorageDirectory()+"/Database/";
						fileUtils.isDatabaseToBeDeleted(dvrDB,this);

						dvrDB=getCacheDir()+"/Database/";
						fileUtils.isDatabaseToBeDeleted(dvrDB,this);
					}

				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		settings = getSharedPreferences(PREFS_NAME, 0);
		downloadDay = formatter.format(cal.getTime());
	    settings = getSharedPreferences(PREFS_NAME, 0);
	    // get an editor                   
	    SharedPreferences.Editor editor = settings.edit();
	    // The download day is stored on every start, even when the compare failed, so the next
	    // start compares against it.
	    editor.putString("lastdwnled", downloadDay);     // set value
	    editor.commit(); 

	}
		 
	/**
	 * Called from the splash thread; hides the progress bar and shows the sign-in dialog on the
	 * main thread through mHandler.
	 */
	protected void showMessage(){
		if(mHandler!=null){
				mHandler.post(new Runnable() {			

						@Override
						public void run() {
							mProgressBar.setVisibility(View.GONE);
							showDialog(SSO_AUTHENTICATION);
							 			
						}
					});
		}
	}	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d;
		switch (id) {
		case SSO_AUTHENTICATION:
				// The dialog cannot be cancelled, so only its buttons close it; each calls
				// removeDialog so a later showDialog builds it again with the current msg.
				d = new AlertDialog.Builder(SplashScreen.this).setTitle("Automatic Sign In")				
				.setMessage(msg)		 
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {		 
					public void onClick(DialogInterface dialog, int whichButton) {	
						removeDialog(SSO_AUTHENTICATION);
						Intent intent = new Intent(SplashScreen.this, HomeScreen.class);
						// Yes keeps the stored sign-in and goes to the home screen.
						startActivity(intent);
						SplashScreen.this.finish();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {			
			
						public void onClick(DialogInterface dialog, int whichButton) {		
							removeDialog(SSO_AUTHENTICATION);
							// No clears the stored user details and login flag before the login
							// screen opens.
							setSignOutPreference();
							Intent intent = new Intent(SplashScreen.this,LoginScreen.class);
							startActivity(intent);
							SplashScreen.this.finish();
						}
				})			
				.create();
				return d;
				
			default:
				d = super.onCreateDialog(id);
				
		}
	    return d;
	}
	public void setSignOutPreference(){
		
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		
		try
		{
			// Database errors are swallowed so the preference keys below are still cleared; the
			// table is cleared only when getCount is non-zero.
			DBAdapter db = new DBAdapter(getBaseContext());
			db.openDataBase();
			if(db.getCount() != 0)
				db.clearTable("CurrUserDetails",null,null);
			
			db.closeDataBase();
		}
		catch (Exception e) {}
			
		// get an editor                   
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("loginStatus", false); //stores boolean that determines whether login was successful or not
	 	// With these keys removed no user name, token or hub id is left for the next start.
	 	editor.remove("userName");
	 	editor.remove("authtoken");
	 	editor.remove("hubId"); 	
	 	
		editor.commit(); //call commit at the end of edits  
	}
	
	@Override 
	public boolean onTouchEvent(MotionEvent event){
	    // Only a touch-down clears the flag; every event is consumed by returning true.
	    if(event.getAction() == MotionEvent.ACTION_DOWN) {
	        _active = false;
	    }
	    return true;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Inflates the splash layout again for the new configuration.
		setContentView(R.layout.splash);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// A dismissal reported here signs the user out and closes the splash without opening
		// another screen.
		setSignOutPreference();
		SplashScreen.this.finish();
	}
}
