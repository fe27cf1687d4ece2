/*
 * Tests how the app chooses between device sign-in, stored-token sign-in, password sign-in and
 * guest use. Each test starts the server, seeds the "try" preferences as needed and starts the app
 * with the default device or UNKNOWN_DEVICE. It then checks the resulting activity, dialogs,
 * preference keys and database rows. turnWhileSigningIn holds the sign-in's AsyncTask, so the
 * screen can rotate before the task completes.
 */
package com.zentano.rdvr.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.KeyEvent;
import android.widget.EditText;

import com.zentano.rdvr.AppHost;
import com.zentano.rdvr.DvrSteps;
import com.zentano.rdvr.database.DBAdapter;
import com.zentano.rdvr.home.HomeScreen;
import com.zentano.rdvr.mobile.R;
import com.zentano.rdvr.more.MoreOptions;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Start and account jobs: splash, device sign-in, password sign-in, EULA, guest. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	/** A phone the stand-in does not know, so no device sign-in happens. */
	static final String UNKNOWN_DEVICE = "999";

	@Before
	public void server() {
		// This runs before every test, so each test starts with the server running.
		AppHost.startServer();
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("try", 0);
	}

	static Activity signIn(String user, String password) {
		Activity login = AppHost.top();
		((EditText) login.findViewById(R.id.userId_text)).setText(user);
		((EditText) login.findViewById(R.id.password_text)).setText(password);
		login.findViewById(R.id.signin).performClick();
		return AppHost.settle();
	}

	static int rows(String sql) {
		// The database is opened and closed around each count, so the test leaves no connection
		// open.
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		db.openDataBase();
		Cursor c = db.executeSQL(sql, null);
		int n = c.getCount();
		c.close();
		db.closeDataBase();
		return n;
	}

	@Test
	public void storedSignInReSignsInWithTheTokenAndOpensHome() {
		// Seeding both name and token makes the token the only way in, since UNKNOWN_DEVICE rules
		// out device sign-in.
		prefs().edit().putString("userName", "alice").putString("authtoken", "tok-alice-5e1f0c7a").commit();
		assertEquals(HomeScreen.class, AppHost.start(UNKNOWN_DEVICE).getClass());
		assertTrue(prefs().getBoolean("loginStatus", false));
	}

	@Test
	public void knownDeviceIsAskedAndYesOpensHome() {
		AppHost.start();
		assertTrue(AppHost.describe(AppHost.top()).contains("Automatically sign in"));
		assertEquals(HomeScreen.class, AppHost.clickDialog(AlertDialog.BUTTON_POSITIVE).getClass());
		assertEquals("alice", prefs().getString("userName", null));
	}

	@Test
	public void knownDeviceAnsweringNoIsSignedOutAtLoginScreen() {
		AppHost.start();
		assertEquals(LoginScreen.class, AppHost.clickDialog(AlertDialog.BUTTON_NEGATIVE).getClass());
		assertFalse(prefs().getBoolean("loginStatus", true));
		assertNull(prefs().getString("userName", null));
	}

	@Test
	public void passwordSignInShowsTheEulaOnceThenHomeAndStoresBoxesAndRecordingTimes() {
		assertEquals(LoginScreen.class, AppHost.start(UNKNOWN_DEVICE).getClass());
		// Dialog resolves to this package's own class, not android.app.Dialog, which is not
		// imported; here it is the EULA screen.
		assertEquals(Dialog.class, signIn("Alice", "alice123").getClass());
		assertTrue(AppHost.texts(AppHost.top().findViewById(R.id.eulatxt)).contains("LICENSE AGREEMENT"));
		// widget34 accepts the EULA.
		AppHost.top().findViewById(R.id.widget34).performClick();
		assertEquals(HomeScreen.class, AppHost.settle().getClass());
		// Two rows in CurrUserDetails, one per box of alice's account.
		assertEquals(2, rows("select * from CurrUserDetails"));
		assertTrue(rows("select * from ProgramTimes") > 0);
		// Signed out and in again from the DVR row, the accepted EULA is not shown again.
		prefs().edit().putBoolean("loginStatus", false).remove("userName").remove("authtoken").commit();
		AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), LoginScreen.class).putExtra("clicked_pos", 2), -1);
		// clicked_pos 2 sends a finished sign-in to the DVR screen. The check compares class names
		// because DVRActivity is not imported.
		assertEquals("com.zentano.rdvr.dvr.DVRActivity", signIn("alice", "alice123").getClass().getName());
	}

	@Test
	public void declinedEulaSignsOut() {
		AppHost.start(UNKNOWN_DEVICE);
		signIn("bob", "couch2");
		// widget30 declines the EULA.
		AppHost.top().findViewById(R.id.widget30).performClick();
		assertEquals(LoginScreen.class, AppHost.settle().getClass());
		assertFalse(prefs().getBoolean("loginStatus", true));
		assertNull(prefs().getString("authtoken", null));
	}

	@Test
	public void emptyFieldOrWrongPasswordShowsItsDialog() {
		AppHost.start(UNKNOWN_DEVICE);
		// An empty password is rejected before any server call, with the userid/password dialog.
		signIn("alice", "");
		assertTrue(AppHost.describe(AppHost.top()).contains("userid/password"));
		AppHost.clickDialog(AlertDialog.BUTTON_POSITIVE);
		signIn("alice", "wrong");
		String shown = AppHost.describe(AppHost.top());
		assertEquals(LoginScreen.class, AppHost.top().getClass());
		// The text is lowercased so that the check does not depend on the message's
		// capitalisation.
		assertTrue(shown, shown.toLowerCase().contains("password"));
		assertFalse(prefs().getBoolean("loginStatus", false));
	}

	@Test
	public void unknownDeviceWithNoStoredUserEndsAtLoginScreen() {
		assertEquals(LoginScreen.class, AppHost.start(UNKNOWN_DEVICE).getClass());
		assertNull(AppHost.dialog());
	}

	@Test
	public void guestGoesHomeAndBackReturnsToLogin() {
		AppHost.start(UNKNOWN_DEVICE);
		AppHost.top().findViewById(R.id.view_as_guest_btn).performClick();
		Activity home = AppHost.settle();
		assertEquals(HomeScreen.class, home.getClass());
		// The back key is sent to onKeyDown directly instead of going through dispatch.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(LoginScreen.class, AppHost.settle().getClass());
	}

	@Test
	public void anAccountWithoutBoxesSignsInByPasswordAndThenByItsStoredToken() {
		// carol has no DVR box, and her token holds "+", "/" and "=".
		AppHost.start(UNKNOWN_DEVICE);
		assertEquals(Dialog.class, signIn("carol", "lists4u").getClass());
		AppHost.top().findViewById(R.id.widget34).performClick();
		assertEquals(HomeScreen.class, AppHost.settle().getClass());
		// The second start has no password, so reaching home shows the stored token, with its "+",
		// "/" and "=", was accepted.
		assertEquals(HomeScreen.class, AppHost.start(UNKNOWN_DEVICE).getClass());
	}

	/** Runs what starts a sign-in, turns the screen while the sign-in waits, then lets it run and end. */
	static Activity turnWhileSigningIn(Runnable start) {
		List<Runnable> held = new ArrayList<>();
		// Every AsyncTask submitted from here on is added to held instead of run, so the sign-in
		// waits.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		start.run();
		AppHost.rotate();
		// The executor is reset after the rotation, so tasks started later, including any started
		// when the held one finishes, run normally.
		ShadowPausedAsyncTask.reset();
		// Only the first held task runs, which is the one start queued; it completes against the
		// rotated activity.
		held.get(0).run();
		return AppHost.settle();
	}

	@Test
	public void aSignInEndingAfterTheScreenTurnedReturnsToTheHub() {
		// The Settings hub's Sign In, by password, for a user who accepted the EULA before.
		prefs().edit().putBoolean("alice_opted_in", true).commit();
		AppHost.start(UNKNOWN_DEVICE).findViewById(R.id.view_as_guest_btn).performClick();
		Activity hub = DvrSteps.menu(AppHost.settle(), "Settings");
		Activity login = DvrSteps.click(hub.findViewById(R.id.sign_in));
		((EditText) login.findViewById(R.id.userId_text)).setText("alice");
		((EditText) login.findViewById(R.id.password_text)).setText("alice123");
		assertEquals(MoreOptions.class, turnWhileSigningIn(() -> login.findViewById(R.id.signin).performClick()).getClass());
		// A LoginScreen opened again with the name and token kept signs in by itself.
		Intent again = new Intent(RuntimeEnvironment.getApplication(), LoginScreen.class).putExtra("clicked_pos", 1);
		// build creates the activity, whose stored name and token start the sign-in itself;
		// clicked_pos 1 sends it to the hub.
		assertEquals(MoreOptions.class, turnWhileSigningIn(() -> AppHost.build(again, -1)).getClass());
	}

	@Test
	public void storedSignInOnLoginScreenOpenedBySplashGoesHome() {
		prefs().edit().putString("userName", "alice").putString("authtoken", "tok-alice-5e1f0c7a").commit();
		// Opened without clicked_pos, as the splash does, a LoginScreen with a stored token ends
		// on HomeScreen.
		Activity a = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), LoginScreen.class), -1);
		assertEquals(HomeScreen.class, a.getClass());
	}
}
