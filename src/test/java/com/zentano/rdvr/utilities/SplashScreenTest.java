/*
 * Starts the app with a saved sign-in while no server can be reached and expects it to end at
 * LoginScreen showing the network error. The user name and token go into the "try" preferences
 * before AppHost.start(), so the app finds them at launch.
 */
package com.zentano.rdvr.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zentano.rdvr.AppHost;
import com.zentano.rdvr.login.LoginScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	@Test
	public void storedSignInWithNoServerReachableEndsAtLoginScreenWithTheMessage() {
		// Stopped first, so the launch-time sign-in check cannot reach any server.
		AppHost.stopServer();
		RuntimeEnvironment.getApplication().getSharedPreferences("try", 0).edit()
				.putString("userName", "alice").putString("authtoken", "tok-alice-5e1f0c7a").commit();
		Activity a = AppHost.start();
		assertEquals(LoginScreen.class, a.getClass());
		assertTrue(AppHost.describe(a), AppHost.describe(a).contains("Unable to access the network or the server"));
	}
}
