/*
 * Tests Mobile Preferences and DVR Status, both reached from the Settings hub, for alice's two
 * boxes and for bob's single box. Each test compares the screen with the preferences file, the
 * boxes stored for other screens, and the server's replies queried directly. meterShows recomputes
 * each box's used percentage from the server's free memory, so the expected meter follows the
 * server's data. The last test runs the refusal, offline and unreachable-server paths in order on
 * one session.
 */
package com.zentano.rdvr.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zentano.rdvr.AppHost;
import com.zentano.rdvr.DvrSteps;
import com.zentano.rdvr.mobile.R;
import com.zentano.rdvr.pojos.BoxPojo;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings jobs: Mobile Preferences and DVR Status, from the Home menu "Settings". */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("try", 0);
	}

	/** The Settings hub (MoreOptions). */
	private static Activity hub() {
		// The hub is opened from the home screen's options menu.
		return DvrSteps.menu(DvrSteps.home(), "Settings");
	}

	/** Mobile Preferences (Settings), row 0 of the hub. */
	private static Activity settings() {
		return DvrSteps.tapRow((ListView) hub().findViewById(R.id.moreoptionslist), 0);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void sees(Activity a, String text) {
		assertTrue(AppHost.describe(a), AppHost.describe(a).contains(text));
	}

	/** Opens the rename screen for box 1 and saves the name typed. */
	private static Activity rename(Activity settings, String name) {
		Activity a = DvrSteps.tapRow((ListView) settings.findViewById(R.id.editdvrlist), 1);
		((EditText) a.findViewById(R.id.editdvrname)).setText(name);
		return DvrSteps.click(a.findViewById(R.id.savedvrname));
	}

	/** DVRmeter: each box's name and used space, 100 less the free percentage the server reports. */
	private static void meterShows(Activity a, String... aliasAndSerial) {
		assertEquals(DVRmeter.class, a.getClass());
		ListView l = a.findViewById(R.id.dvrList);
		// The arguments come in alias and serial pairs, so 4 strings make 2 rows.
		for (int i = 0; i < aliasAndSerial.length / 2; i++) {
			Matcher m = Pattern.compile("<FreeMemory>(\\d+)<").matcher(DvrSteps.alicesOtherDevice(
					"/dvr/memory?v=1&home_id=481516&serial_number=" + aliasAndSerial[2 * i + 1]));
			assertTrue(m.find());
			// Used space is 100 minus the free figure: a FreeMemory of 30 gives 70, shown as "70%"
			// and as bar progress 70.
			int used = 100 - Integer.parseInt(m.group(1));
			View row = l.getChildAt(i);
			// Each row's text is the alias and percentage, each indented two spaces and each
			// ending in a newline.
			assertEquals("  " + aliasAndSerial[2 * i] + "\n  " + used + "%\n", AppHost.texts(row));
			assertEquals(used, ((ProgressBar) row.findViewById(R.id.ProgressBar01)).getProgress());
		}
	}

	@Test
	public void oneClickIsStoredForTheUserAndLetsADvrRowBeSwiped() {
		Activity a = settings();
		assertEquals(Settings.class, a.getClass());
		// One-click is off until toggled, and it is stored under a key prefixed with the user
		// name.
		assertFalse(prefs().getBoolean("alice_oneClick", false));
		a = DvrSteps.click(a.findViewById(R.id.toggle_setting));
		assertTrue(prefs().getBoolean("alice_oneClick", false));
		a = DvrSteps.menu(a, "Home");
		a = DvrSteps.tapRow((ListView) a.findViewById(R.id.home_menu_list), 2);
		View row = ((ListView) a.findViewById(R.id.dvr_main_list)).getChildAt(0);
		DvrSteps.swipe(row);
		assertEquals(View.VISIBLE, row.findViewById(R.id.dvr_deletebtn).getVisibility());
	}

	@Test
	public void theChosenDefaultDvrMovesFirstSetsTheHubAndIsStored() {
		Activity a = settings();
		assertEquals("Living Room", text(a, R.id.setdefaultdvr));
		assertEquals(1949, prefs().getInt("hubId", 0));
		// The view with id 1 is assigned in code, not from R; for alice it opens the default-DVR
		// chooser.
		a = DvrSteps.click(a.findViewById(1));
		sees(a, "Select Default DVR");
		a = DvrSteps.pick(1);
		sees(a, "The default DVR has been changed.");
		assertEquals("Bedroom", text(a, R.id.setdefaultdvr));
		// The chosen box moves to DVR 1 and the former default drops to DVR 2.
		assertEquals("  DVR 1:\n  Bedroom\n  Edit\n  DVR 2:\n  Living Room\n  Edit\n", AppHost.texts(a.findViewById(R.id.editdvrlist)));
		// The stored hubId follows the new default box.
		assertEquals(949, prefs().getInt("hubId", 0));
		List<BoxPojo> stored = DvrSteps.storedBoxes();
		assertEquals("Bedroom", stored.get(0).getAlias());
		assertTrue(stored.get(0).getIsDefault());
		assertFalse(stored.get(1).getIsDefault());
	}

	@Test
	public void anAdminRenamesADvrButNotToAnEmptyName() {
		// A name of a single space counts as empty and keeps the user on the rename screen.
		Activity a = rename(settings(), " ");
		assertEquals(EditDVRNameActivity.class, a.getClass());
		sees(a, "Please enter the DVR name.");
		a = AppHost.clickDialog(AlertDialog.BUTTON_POSITIVE);
		((EditText) a.findViewById(R.id.editdvrname)).setText("Kids & Guests");
		a = DvrSteps.click(a.findViewById(R.id.savedvrname));
		assertEquals(Settings.class, a.getClass());
		sees(a, "The DVR name has been changed.");
		assertTrue(AppHost.texts(a.findViewById(R.id.editdvrlist)).contains("Kids & Guests"));
		assertEquals("Kids & Guests", DvrSteps.storedBoxes().get(1).getAlias());
		// The server's XML escapes the ampersand as &amp;, so the alias must match in escaped
		// form.
		assertTrue(DvrSteps.alicesOtherDevice("/loginToken?v=1").contains("<Alias>Kids &amp; Guests</Alias>"));
	}

	@Test
	public void aUserWhoIsNoAdminWithOneBoxCanNeitherRenameNorPickADefault() {
		AppHost.startServer();
		// An unknown device leaves the app on the login screen, where bob signs in by password.
		Activity a = AppHost.start("999");
		((EditText) a.findViewById(R.id.userId_text)).setText("bob");
		((EditText) a.findViewById(R.id.password_text)).setText("couch2");
		a = DvrSteps.click(a.findViewById(R.id.signin));
		// widget34 accepts the EULA that follows sign-in.
		a = DvrSteps.click(a.findViewById(R.id.widget34));
		a = DvrSteps.menu(a, "Settings");
		a = DvrSteps.tapRow((ListView) a.findViewById(R.id.moreoptionslist), 0);
		assertEquals("Den", text(a, R.id.setdefaultdvr));
		assertEquals(View.GONE, a.findViewById(R.id.editdvrlist).getVisibility());
		// The arrow is made invisible rather than gone, so it still takes its space.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.arrow).getVisibility());
		a = DvrSteps.click(a.findViewById(1));
		// For a user who is not an admin and has one box, tapping the default box opens no
		// chooser.
		assertFalse(AppHost.describe(a).contains("Select Default DVR"));
	}

	@Test
	public void theMeterShowsEachBoxsUsedSpaceFromTheHubAndFromSettings() {
		Activity a = DvrSteps.tapRow((ListView) hub().findViewById(R.id.moreoptionslist), 1);
		meterShows(a, "Living Room", "M4HD00012345", "Bedroom", "M4SD00067890");
		// Back returns to the hub, and settle() hands it over for row 0.
		a.onBackPressed();
		a = DvrSteps.tapRow((ListView) AppHost.settle().findViewById(R.id.moreoptionslist), 0);
		// Tapping TableLayout01 on Mobile Preferences opens the same meter.
		a = DvrSteps.click(a.findViewById(R.id.TableLayout01));
		meterShows(a, "Living Room", "M4HD00012345", "Bedroom", "M4SD00067890");
	}

	@Test
	public void aRefusedNameNoNetworkAndAnUnreachableServerAreTold() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		Activity a = rename(settings(), "The big bedroom upstairs on the left");
		// The name has 36 characters, over the 32 allowed, so the change is refused.
		sees(a, "A DVR name must have 1 to 32 characters.");
		a = AppHost.clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(AppHost.texts(a.findViewById(R.id.editdvrlist)).contains("Bedroom"));
		// After the refusal the stored alias of box 2 is unchanged.
		assertEquals("Bedroom", DvrSteps.storedBoxes().get(1).getAlias());

		shadowOf(cm).setActiveNetworkInfo(null);
		a = DvrSteps.click(a.findViewById(1));
		a = DvrSteps.pick(1);
		sees(a, "No network connection is available");
		sees(a, "Wifi Settings");
		a = AppHost.clickDialog(AlertDialog.BUTTON_NEGATIVE);
		// The offline default change is dropped, so Living Room stays shown and stored first.
		assertEquals("Living Room", text(a, R.id.setdefaultdvr));
		assertEquals("Living Room", DvrSteps.storedBoxes().get(0).getAlias());

		shadowOf(cm).setActiveNetworkInfo(network);
		// The network is back but the server is stopped, so requests now fail at the server rather
		// than at the connection check.
		AppHost.stopServer();
		a = DvrSteps.menu(a, "Settings");
		a = DvrSteps.tapRow((ListView) a.findViewById(R.id.moreoptionslist), 1);
		assertEquals(DVRmeter.class, a.getClass());
		// With no server, each box row reads "DVR not reachable" instead of a percentage.
		assertEquals("  Living Room\n  DVR not reachable\n  Bedroom\n  DVR not reachable\n", AppHost.texts(a.findViewById(R.id.dvrList)));
		a.onBackPressed();
		a = DvrSteps.tapRow((ListView) AppHost.settle().findViewById(R.id.moreoptionslist), 0);
		a = DvrSteps.click(a.findViewById(R.id.TableLayout01));
		// Reached from Mobile Preferences, the same failure shows a dialog instead.
		sees(a, "Unable to access the network or the server");
	}
}
