/*
 * Checks where each home-screen control leads without following it. Clicks are made on the
 * HomeScreen, and the next started intent is read from its shadow and reduced to the target class
 * and its clicked_pos extra. With the server stopped and no one signed in, rows and menu items
 * that need an account lead to LoginScreen and carry their own index.
 */
package com.zentano.rdvr.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.zentano.rdvr.AppHost;
import com.zentano.rdvr.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Home rows, search button and menu; signed out, DVR and Favorites ask for sign-in first. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	static String opened(Activity home, int row) {
		ListView list = (ListView) home.findViewById(R.id.home_menu_list);
		// getView builds a fresh row rather than using one on screen, so the click works without
		// the list being laid out.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return next(home);
	}

	static String next(Activity home) {
		Intent i = shadowOf(home).getNextStartedActivity();
		// A missing clicked_pos extra shows as -1. For example, "…LoginScreen 2" means LoginScreen
		// was started with clicked_pos 2.
		return i.getComponent().getShortClassName() + " " + i.getIntExtra("clicked_pos", -1);
	}

	@Test
	public void rowsSearchAndMenuOpenTheirScreensAndSignedOutOnesAskForSignIn() {
		AppHost.stopServer();
		// HomeScreen is opened directly, skipping the splash and any sign-in.
		Activity home = AppHost.launch(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), HomeScreen.class), -1);
		assertEquals("com.zentano.rdvr.tvlisting.TVListingActivity -1", opened(home, 0));
		assertEquals("com.zentano.rdvr.search.SearchByCategory -1", opened(home, 1));
		assertEquals("com.zentano.rdvr.login.LoginScreen 2", opened(home, 2));
		home.findViewById(R.id.search_img_btn).performClick();
		assertEquals("com.zentano.rdvr.search.SearchBarActivity -1", next(home));
		// Menu item 1 needs an account and is passed on as clicked_pos 3; item 2 opens the
		// Settings hub without one.
		shadowOf(home).clickMenuItem(1);
		assertEquals("com.zentano.rdvr.login.LoginScreen 3", next(home));
		shadowOf(home).clickMenuItem(2);
		assertEquals("com.zentano.rdvr.more.MoreOptions -1", next(home));
	}
}
