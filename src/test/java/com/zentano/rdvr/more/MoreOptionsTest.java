/*
 * Tests the Settings hub, MoreOptions, reached from the home menu after a stored-token sign-in.
 * The first test signs out from the hub and checks that a row needing an account then offers
 * sign-in through a LoginScreen without the guest button. The second opens About, FAQ and Contact
 * Us in turn, returning to the hub between them by finishing the page and settling.
 */
package com.zentano.rdvr.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.zentano.rdvr.AppHost;
import com.zentano.rdvr.login.LoginScreen;
import com.zentano.rdvr.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Settings hub: sign-in state, Sign Out / Sign In, About, FAQ, Contact Us. */
@RunWith(RobolectricTestRunner.class)
public class MoreOptionsTest {

	static Activity hub() {
		AppHost.startServer();
		RuntimeEnvironment.getApplication().getSharedPreferences("try", 0).edit()
				.putString("userName", "alice").putString("authtoken", "tok-alice-5e1f0c7a").commit();
		// Device "999" is unknown, so the stored token signs in and home opens; menu item 2 opens
		// the hub.
		shadowOf(AppHost.start("999")).clickMenuItem(2);
		return AppHost.settle();
	}

	static Activity row(Activity hub, int row) {
		ListView list = (ListView) hub.findViewById(R.id.moreoptionslist);
		// The row view is built fresh, so the click works without the list being laid out.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return AppHost.settle();
	}

	@Test
	public void signedInHubSignsOutThenAsksForSignInFirst() {
		Activity hub = hub();
		assertEquals(MoreOptions.class, hub.getClass());
		assertTrue(AppHost.describe(hub).contains("You are signed in as \n  alice"));
		hub.findViewById(R.id.sign_out).performClick();
		// Sign-out removes the authtoken key entirely rather than blanking it.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("try", 0).contains("authtoken"));
		assertEquals(View.VISIBLE, hub.findViewById(R.id.sign_in).getVisibility());
		row(hub, 0);
		assertTrue(AppHost.describe(hub).contains("You must be signed in"));
		Activity login = AppHost.clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(LoginScreen.class, login.getClass());
		// A LoginScreen opened from the hub's prompt hides the guest button.
		assertEquals(View.GONE, login.findViewById(R.id.view_as_guest_btn).getVisibility());
	}

	@Test
	public void aboutFaqAndContactUsShowTheirPages() {
		Activity hub = hub();
		assertTrue(AppHost.describe(row(hub, 2)).contains("About"));
		// The top activity, About, is finished and settle() hands back the hub for the next row.
		AppHost.top().finish();
		Activity faq = row(AppHost.settle(), 3);
		assertEquals(ExpandibleHelpList.class, faq.getClass());
		CheckBox second = (CheckBox) faq.findViewById(R.id.radio2);
		assertTrue(second.getText().length() > 0);
		// Ticking the second FAQ entry shows its web view and keeps the first collapsed.
		second.performClick();
		assertEquals(View.VISIBLE, faq.findViewById(R.id.webview2).getVisibility());
		assertEquals(View.GONE, faq.findViewById(R.id.webview1).getVisibility());
		faq.finish();
		Activity contact = row(AppHost.settle(), 4);
		assertEquals(ContactUsWebView.class, contact.getClass());
		assertEquals("file:///android_asset/contactus.html",
				shadowOf((WebView) contact.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
