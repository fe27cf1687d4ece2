/*
 * Signs the user in, either silently from a stored user name and auth token or from the typed
 * credentials, then routes to a destination chosen by the "clicked_pos" intent extra. Each attempt
 * runs LoginStatusUtility on an AsyncTask. The task's result code picks an error dialog or a
 * destination screen, and every dialog is built by id in onCreateDialog. The credentials, the
 * utility and both tasks are carried across configuration changes through
 * onRetainNonConfigurationInstance and reattached in onCreate. The static flags completed and
 * mDialogShown decide when the progress dialog is removed. onCreate must look up the views before
 * onStart attaches their click listeners.
 */
package com.zentano.rdvr.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zentano.rdvr.dvr.DVRActivity;
import com.zentano.rdvr.home.HomeScreen;
import com.zentano.rdvr.mobile.R;
import com.zentano.rdvr.more.ExpandibleHelpList;
import com.zentano.rdvr.more.MoreOptions;
import com.zentano.rdvr.pojos.AuthenticationData;
import com.zentano.rdvr.tvlisting.TVListingActivity;
import com.zentano.rdvr.utilities.LoginStatusUtility;
import com.zentano.rdvr.utilities.Webservices;

/**
 * 
 * 
 * This class is responsible to authenticate the user details and redirect to
 * the Home Screen else shows the error messages
 * 
 * 
 */
public class LoginScreen extends Activity {

	/** Constants */
	private static final int Loading_Dialog = 21;
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog; each id must be distinct from
	 * Loading_Dialog and the two ids below.
	 */
	private static final int NULLCREDENTIALS = 11;
	private static final int SOME_ERROR = 40;
	/**
	 * 00 and 01 are octal literals equal to 0 and 1, the ids of the connection and credential
	 * dialogs.
	 */
	private final int Error_connection = 00;
	private final int Invalid_authentication_data = 01;
	/**
	 * Name of the SharedPreferences file used for every read and write here: userName, authtoken,
	 * tryitnow, loginStatus and the per-user "_oneClick" keys.
	 */
	private final String PREFS_NAME = "try";

	/** Variables */
	private EditText userId, password;
	private Button signin, guest;
	private Context context;
	private ProgressDialog myProgressDialog;
	/**
	 * nTask runs a typed-credential sign-in and mTask a stored-credential sign-in. They are
	 * package-visible so the tasks can null them when finished, and both are retained across
	 * rotation.
	 */
	SignInWaitDialog nTask;
	SignInWithOldValues mTask;
	private AuthenticationData authenticationData;
	private LoginStatusUtility loginStatusUtil = new LoginStatusUtility();
	/**
	 * Static, so the values outlive a recreated activity instance and stay visible to a task that
	 * outlives the activity that started it.
	 */
	private static boolean mDialogShown;
	private static boolean completed;

	/**
	 * Method to create menu options
	 */
	public boolean onCreateOptionsMenu(Menu menu) {

		// Item ids 1, 2 and 3 must match the cases in onOptionsItemSelected.
		menu.add(0, 1, 0, "Home").setIcon(R.drawable.home);
		menu.add(0, 2, 0, "Settings").setIcon(R.drawable.menu_settings);
		menu.add(0, 3, 0, "FAQ").setIcon(R.drawable.faqicon);
		return true;

	}

	/**
	 * This method sets the functionality for all the menu items
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;
		Intent intent;
		// Returns true only for the three known ids, so any other item is left for default
		// handling.
		switch (item.getItemId()) {
		case 1:
			intent = new Intent(getApplicationContext(), HomeScreen.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			// Only Home finishes this screen; Settings and FAQ return to the login form on back.
			finish();
			flag = true;
			break;
		case 2:
			intent = new Intent(getApplicationContext(), MoreOptions.class);
			intent.putExtra("top_heading", "Settings");
			startActivity(intent);
			flag = true;
			break;
		case 3:
			intent = new Intent(getApplicationContext(),
					ExpandibleHelpList.class);
			intent.putExtra("top_heading", "Settings");
			startActivity(intent);
			flag = true;
			break;
		default:
			break;
		}
		return flag;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		context = this;
		authenticationData = new AuthenticationData();

		// Holds the object built in onRetainNonConfigurationInstance after a rotation, and is null
		// on a fresh launch.
		final LoginScreen getData = (LoginScreen) getLastNonConfigurationInstance();

		if (getData == null) {

			SharedPreferences settings = context.getSharedPreferences(
					PREFS_NAME, 0);
			// An extra of 80 shows the error dialog instead of trying a silent sign-in.
			if (getIntent().getIntExtra("someError", -1) == 80) {
				showDialog(SOME_ERROR);
			} else {
				// A silent sign-in needs both the stored userName and authtoken; if either is
				// missing the form simply waits for input.
				if (settings.getString("userName", null) != null) {
					if (settings.getString("authtoken", null) != null) {

						mTask = new SignInWithOldValues(this);
						mTask.execute();
					}
				}
			}
		} else {
			// Reattaching the surviving tasks makes their callbacks act on this activity rather
			// than the destroyed one.
			authenticationData = getData.authenticationData;
			loginStatusUtil = getData.loginStatusUtil;
			mTask = getData.mTask;
			nTask = getData.nTask;
			if (nTask != null) {
				nTask.setActivity(this);
			}
			if (mTask != null) {
				mTask.setActivity(this);
			}
		}

		userId = (EditText) findViewById(R.id.userId_text);
		password = (EditText) findViewById(R.id.password_text);
		guest = (Button) findViewById(R.id.view_as_guest_btn);
		signin = (Button) findViewById(R.id.signin);

		// A missing extra reads as -1 and leaves the layout unchanged. Values 2 and 3 restyle the
		// guest button as "sign in later" and swap the "or" labels.
		if (getIntent().getIntExtra("clicked_pos", -1) == 2) {
			guest.setBackgroundResource(R.drawable.btn_signinlater);
			((TextView) findViewById(R.id.login_or)).setVisibility(View.INVISIBLE);
			findViewById(R.id.login_or_inbetween).setVisibility(
					View.VISIBLE);

		}
		// Hides the guest option and the "Try It Now" views
		else if (getIntent().getIntExtra("clicked_pos", -1) == 1) {

			guest.setVisibility(View.GONE);
			TextView t = (TextView) findViewById(R.id.login_or);
			findViewById(R.id.logintryitnow).setVisibility(
					View.GONE);
			t.setVisibility(View.GONE);

		}
		else if (getIntent().getIntExtra("clicked_pos", -1) == 3) {
			guest.setBackgroundResource(R.drawable.btn_signinlater);
			((TextView) findViewById(R.id.login_or)).setVisibility(View.INVISIBLE);
			findViewById(R.id.login_or_inbetween).setVisibility(
					View.VISIBLE);

		}

	}

	/**
	 * In the start... set onclick listeners for the login page
	 */
	@Override
	protected void onStart() {
		super.onStart();

		// Listeners are reattached on every start, replacing the previous ones on the same views.
		signin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Empty fields show the credentials dialog without any network call. Otherwise the
				// user name is lowercased, so "JDoe" is sent as "jdoe", while the password is kept
				// as typed.
				if (userId.getText().toString().equals("")
						|| password.getText().toString().equals("")) {
					showDialog(NULLCREDENTIALS); /** For Null Credentials */
				} else {
					// Hides the keyboard before the progress dialog appears.
					InputMethodManager iim = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (iim != null) {
						iim.hideSoftInputFromWindow(
								userId.getApplicationWindowToken(), 0);
					}
					authenticationData.setUserName(userId.getText().toString()
							.toLowerCase());
					authenticationData.setPassword(password.getText()
							.toString());
					nTask = new SignInWaitDialog(LoginScreen.this);
					nTask.execute();

				}
			}
		});

		// Guest mode clears the form, opens Home, records tryitnow as true and closes this screen.
		guest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userId.setText("");
				password.setText("");
				userId.requestFocus();
				Intent intent = new Intent(getApplicationContext(),
						HomeScreen.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startActivity(intent);

				SharedPreferences settings = getSharedPreferences(PREFS_NAME,
						0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("tryitnow", true);
				editor.commit();
				finish();
			}
		});

	}

	/**
	 * Saving instance precautions for the login screen during the screen
	 * rotation and calling of a dialog
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the typed text is saved here; onRestoreInstanceState writes it back into the
		// fields.
		outState.putString("userName", userId.getText().toString());
		outState.putString("password", password.getText().toString());
		super.onSaveInstanceState(outState);
	}

	/**
	 * Restoring instance reference precautions for the login screen during the
	 * screen rotation and calling Dialog
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		userId.setText(savedInstanceState.getString("userName"));
		password.setText(savedInstanceState.getString("password"));
	}

	/*
	 * set instance reference precautions for the login screen during the screen
	 * rotation and calling Dialog
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// A fresh LoginScreen is never started; it serves only as a holder for the four fields
		// that onCreate copies back.
		LoginScreen loginScreenActivity = new LoginScreen();
		loginScreenActivity.authenticationData = authenticationData;
		loginScreenActivity.loginStatusUtil = loginStatusUtil;
		loginScreenActivity.mTask = mTask;
		loginScreenActivity.nTask = nTask;
		return loginScreenActivity;
	}

	/**
	 * Show Dialog methods according to the responce got from the server
	 */
	@Override
	protected android.app.Dialog onCreateDialog(int id) {
		// The utility is given the current context each time a dialog is built.
		loginStatusUtil.setContext(context);
		android.app.Dialog dialog;
		switch (id) {
		// The activity builds each id once and reuses it until removeDialog, so a message read
		// from getMessage is fixed when the dialog is built.
		case NULLCREDENTIALS:
			dialog = new AlertDialog.Builder(this)
					.setMessage("Incorrect Optimum userid/password")
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									removeDialog(1);
								}
							}).create();
			break;

		case Loading_Dialog:
			myProgressDialog = new ProgressDialog(this);
			myProgressDialog.setMessage("Signing In...");
			myProgressDialog.setCancelable(false);
			dialog = myProgressDialog;
			break;

		// Shown when the screen is opened with an error flag
		case SOME_ERROR:
			dialog = new AlertDialog.Builder(this)
					.setMessage(loginStatusUtil.getMessage())
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// NO_NETWORK_FLAG is a static flag in Webservices. When it is
									// set, Ok opens the wireless settings and clears the flag, so
									// a later acknowledgement simply closes.
									if (Webservices.NO_NETWORK_FLAG) {
										startActivity(new Intent(
												android.provider.Settings.ACTION_WIRELESS_SETTINGS));
										Webservices.NO_NETWORK_FLAG = false;
									}
								}
							}).create();
			break;

		case Error_connection:
			dialog = new AlertDialog.Builder(this)
					.setMessage(loginStatusUtil.getMessage())
					.setPositiveButton("Wifi Settings",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									startActivity(new Intent(
											android.provider.Settings.ACTION_WIRELESS_SETTINGS));
									// The activity caches each dialog by id, so removing it makes
									// the next showDialog(Error_connection) rebuild it with the current message.
									removeDialog(Error_connection);
								}
							})
					.setNegativeButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									removeDialog(Error_connection);
								}
							}).create();
			break;

		case Invalid_authentication_data:
			dialog = new AlertDialog.Builder(this)
					.setMessage(loginStatusUtil.getMessage())
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Clears the form, and removing the dialog lets the next
									// failure rebuild it with a fresh message.
									userId.setText("");
									password.setText("");
									userId.requestFocus();
									removeDialog(Invalid_authentication_data);
								}
							}).create();
			break;

		default:
			dialog = null;
			break;

		}

		return dialog;
	}

	@Override
	/**
	 * If result code 1 it sends to Home or if 2 signs out and clears the fields.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles the result of the Dialog activity started from performAction with request code
		// 0.
		loginStatusUtil.setContext(context);
		switch (resultCode) {
		case 1:

			SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
			SharedPreferences.Editor editor = settings.edit();
			// Marks one-click for the lowercased name from the utility, for example
			// "jdoe_oneClick", then records the opt-in under the typed name before going Home.
			editor.putBoolean(loginStatusUtil.getUserName().toString()
					.toLowerCase()
					+ "_oneClick", true);
			editor.commit();
			loginStatusUtil.setOptedInflag(authenticationData.getUserName());

			Intent intent = new Intent(LoginScreen.this, HomeScreen.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();

			break;
		case 2:
			// Result 2 signs out. Removing userName and authtoken stops the next onCreate from
			// attempting a silent sign-in.
			loginStatusUtil.setSignOutPreference();
			SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
			SharedPreferences.Editor eSettings = prefs.edit();
			eSettings.putBoolean("loginStatus", false);
			eSettings.remove("userName");
			eSettings.remove("authtoken");
			eSettings.commit();
			userId.setText("");
			password.setText("");
			userId.requestFocus();

			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the cached invalid-credentials dialog so it is rebuilt with a current message next
		// time.
		removeDialog(Invalid_authentication_data);
	}

	private class SignInWaitDialog extends
			AsyncTask<Void, Void, Void> {
			@Override
		protected Void doInBackground(Void... arg0) {
			loginStatusUtil.setContext(LoginScreen.this);
			loginresult = loginStatusUtil.signIn(authenticationData);
			
			return null;
		}

		LoginScreen activity;
		int loginresult;

		private SignInWaitDialog(LoginScreen activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			// Shows the progress dialog and sets mDialogShown before the background work starts.
			activity.showDialog(Loading_Dialog);
			mDialogShown = true;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Clears the activity's reference so a finished task is not handed to a recreated
			// activity.
			activity.nTask = null;
			try {
				completed = true;
				mDialogShown = false;
				// Clearing mDialogShown first lets onTaskCompleted remove the progress dialog.
				// Exceptions are only printed, so performAction still runs.
				notifyActivityTaskCompleted();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			performAction(loginresult);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		/**
		 * Branches on the field loginresult, which holds the same value as the parameter. Code 1
		 * shows the connection error, 2 shows invalid credentials, and any other value counts as
		 * success.
		 */
		private void performAction(int responce) {
			
			if (loginresult == 1) {
				activity.userId.setText("");
				activity.password.setText("");
				activity.userId.requestFocus();
				activity.showDialog(Error_connection);
				}
			else if (loginresult == 2) {
				activity.userId.setText("");
				activity.password.setText("");
				activity.userId.requestFocus();
				activity.showDialog(Invalid_authentication_data);
			}
			else {
				// On success, tryitnow is set to false, ending guest mode.
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("tryitnow", false);
				editor.commit();
				loginStatusUtil.setContext(context);
				// The opted-in flag is looked up by the lowercased user name. If it is not set,
				// the Dialog activity is started and its answer arrives in onActivityResult.
				if (loginStatusUtil
						.getOptedInflag(authenticationData.getUserName().toString().toLowerCase())) {					
					// clicked_pos 1 just closes and returns to the caller.
					if(activity.getIntent().getIntExtra("clicked_pos", -1)==1){
						
						activity.finish();
					}
					
					else if(activity.getIntent().getIntExtra("clicked_pos", -1)==2){

						Intent intent = new Intent(activity, DVRActivity.class);
						activity.startActivity(intent);
						activity.finish();
					
					}
					// opens the TV listing with favourites showing
					else if(activity.getIntent().getIntExtra("clicked_pos", -1)==3){
						Intent intent = new Intent(getApplicationContext(),TVListingActivity.class);
						intent.putExtra("isFavShowing", true);
						activity.startActivity(intent);
						activity.finish();
					}
					else{
					Intent intent = new Intent(getApplicationContext(),
							HomeScreen.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(intent);
					activity.finish();
					}
				} else {
					Intent intent = new Intent(activity, Dialog.class);
					activity.startActivityForResult(intent, 0);

				}
				
			}

		}

		/**
		 * Notifies the activity that background work has completed.
		 */
		private void notifyActivityTaskCompleted() {
			if (null != activity) {
				activity.onTaskCompleted(activity);
			}
		}

		/**
		 * Called from onCreate after a rotation. If the work already finished, the new activity is
		 * notified at once.
		 */
		private void setActivity(LoginScreen activity) {
			this.activity = activity;
			if (completed) {
				notifyActivityTaskCompleted();
			}
		}
	}

	private class SignInWithOldValues extends
			AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			// isSignedIn returns 0 on success; any other value is treated as a failure.
			logincode = loginStatusUtil
					.isSignedIn(getApplicationContext());
			
			return null;
		}

		LoginScreen loginActivity;
		int logincode;

		private SignInWithOldValues(LoginScreen activity) {
			this.loginActivity = activity;
		}

		@Override
		protected void onPreExecute() {

			loginActivity.showDialog(Loading_Dialog);
			mDialogShown = true;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				completed = true;
				mDialogShown = false;
				notifyActivityTaskCompleted();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// On failure, the network flag is set and the connection dialog is shown, and the
			// activity stays open on the login form.
			if (logincode != 0) {
				Webservices.NO_NETWORK_FLAG = true;
				loginActivity.showDialog(Error_connection);
			} else {
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("tryitnow", false);
				editor.commit();

				// clicked_pos 2 opens the DVR and 3 the favourites; 1 just returns to the caller.
				// Anything else (from_home, or opened by the splash) goes Home.
				if (loginActivity.getIntent().getIntExtra("clicked_pos", -1) == 2) {
					Intent intent = new Intent(loginActivity, DVRActivity.class);
					loginActivity.startActivity(intent);
				} else if (loginActivity.getIntent().getIntExtra("clicked_pos", -1) == 3) {
					Intent intent = new Intent(getApplicationContext(), TVListingActivity.class);
					intent.putExtra("isFavShowing", true);
					loginActivity.startActivity(intent);
				} else if (loginActivity.getIntent().getIntExtra("clicked_pos", -1) != 1) {
					Intent homeIntent = new Intent(loginActivity, HomeScreen.class);
					homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					loginActivity.startActivity(homeIntent);
				}
				
				// Every success path closes this screen, including clicked_pos 1, which opens
				// nothing new.
				loginActivity.finish();
			}

			// Cleared on both paths, so a finished task is not reattached after a later rotation.
			loginActivity.mTask = null;
		}

		/**
		 * Notifies the activity that background work has completed.
		 */
		private void notifyActivityTaskCompleted() {
			if (null != loginActivity) {
				loginActivity.onTaskCompleted(loginActivity);
			}

		}

		private void setActivity(LoginScreen activity) {

			this.loginActivity = activity;
			if (completed) {
				notifyActivityTaskCompleted();
			}
		}

	}

	/**
	 * Called by the sign-in tasks when their background work is done.
	 */
	public void onTaskCompleted(LoginScreen activity) {

		// Removes the progress dialog only while mDialogShown is false, then sets it to true. A
		// repeated notification, such as one from setActivity after a rotation, therefore does
		// nothing.
		if (!mDialogShown) {
			removeDialog(Loading_Dialog);
			mDialogShown = true;
		}
	}
}
