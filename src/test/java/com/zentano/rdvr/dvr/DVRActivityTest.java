/*
 * Tests the DVR list screen against the local server. Each test signs alice in through
 * DvrSteps.home(), opens the DVR row, and then reads the adapter's ProgramDetailsPOJO items or the
 * rendered text. Results are compared with fixed titles or with what the server reports when
 * queried directly. Changes to server data are made through alicesOtherDevice, so the app meets a
 * change it did not make itself: a vanished scheduled item on refresh, or a delete the server
 * refuses.
 */
package com.zentano.rdvr.dvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zentano.rdvr.AppHost;
import com.zentano.rdvr.DvrSteps;
import com.zentano.rdvr.mobile.R;
import com.zentano.rdvr.pojos.ProgramDetailsPOJO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The DVR jobs: alice's DVR screen, opened from the Home row "DVR". */
@RunWith(RobolectricTestRunner.class)
public class DVRActivityTest {

	private static Activity dvr(boolean oneClick) {
		Activity home = DvrSteps.home();
		// The user-prefixed one-click flag is written before the DVR screen opens. The swipe tests
		// pass true, since SettingsTest shows that turning this flag on lets a DVR row be swiped.
		RuntimeEnvironment.getApplication().getSharedPreferences("try", 0).edit().putBoolean("alice_oneClick", oneClick).commit();
		// Row 2 of the home list opens the DVR screen.
		return DvrSteps.tapRow((ListView) home.findViewById(R.id.home_menu_list), 2);
	}

	private static ListView list(Activity a) {
		return a.findViewById(R.id.dvr_main_list);
	}

	/** Title and day of each programme the list holds. */
	private static List<String> items(Activity a) {
		ListAdapter ad = list(a).getAdapter();
		List<String> l = new ArrayList<>();
		// A null adapter yields an empty list instead of failing, so a screen that has not loaded
		// reads as no items.
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			ProgramDetailsPOJO p = (ProgramDetailsPOJO) ad.getItem(i);
			// Title plus date lets tests check order by title prefix and still tell apart rows
			// with the same title.
			l.add(p.getT_title() + " " + p.getOs_date());
		}
		return l;
	}

	private static void sees(Activity a, String text) {
		// The whole screen description is the failure message, so a failed check shows what was
		// actually on screen.
		assertTrue(AppHost.describe(a), AppHost.describe(a).contains(text));
	}

	/** Swipes a row, taps the button it shows, answers Yes and then Ok. */
	private static Activity swipeAndConfirm(View row, String question, String done) {
		Activity a = DvrSteps.swipe(row);
		// The delete button is looked up inside the swiped row, because each row carries its own.
		a = DvrSteps.click(row.findViewById(R.id.dvr_deletebtn));
		sees(a, question);
		a = AppHost.clickDialog(AlertDialog.BUTTON_POSITIVE);
		sees(a, done);
		// This positive button dismisses the confirmation; the activity returned is the one that
		// callers check the list on.
		return AppHost.clickDialog(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void recordedThenScheduledProgrammesOfTheDefaultBox() {
		Activity a = dvr(false);
		assertEquals("Living Room", ((TextView) a.findViewById(R.id.change_dvr)).getText().toString());
		assertEquals(2, items(a).size());
		// The recorded list puts "The Long Orbit" before "Harbor Lights"; the list of items is the
		// failure message.
		assertTrue(items(a).toString(), items(a).get(0).startsWith("The Long Orbit ") && items(a).get(1).startsWith("Harbor Lights "));
		sees(a, "The Long Orbit");
		a = DvrSteps.click(a.findViewById(R.id.radio_scheduled));
		String onServer = DvrSteps.alicesOtherDevice("/dvr/scheduled?v=1&serial_number=M4HD00012345");
		// Counting tags by split: a body with three "<Recording>" tags splits into four pieces, so
		// length - 1 is 3. The expected count therefore follows the server's data rather than a
		// fixed number.
		assertEquals(onServer.split("<Recording>").length - 1, list(a).getCount());
		sees(a, "Wild Planet");
	}

	@Test
	public void anotherBoxIsChosenInTheHeaderAndRefreshFetchesAgain() {
		Activity a = dvr(false);
		// On this screen main_back opens the box chooser instead of going back.
		a = DvrSteps.click(a.findViewById(R.id.main_back));
		sees(a, "Select DVR");
		a = DvrSteps.pick(1);
		assertEquals("Bedroom", ((TextView) a.findViewById(R.id.change_dvr)).getText().toString());
		// This view is kept from this activity and read again after Refresh, so the checks there
		// hold only if Refresh keeps the same activity.
		TextView empty = a.findViewById(R.id.empty_text);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("No recorded programs.", empty.getText().toString());
		a = DvrSteps.click(a.findViewById(R.id.radio_scheduled));
		assertEquals(1, list(a).getCount());
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 1);
		// The start time is tomorrow's yyyyMMdd followed by 080000, 14 digits in all. Erasing it
		// from outside removes the Bedroom box's one scheduled item on the server without the app
		// knowing.
		String at = new SimpleDateFormat("yyyyMMdd").format(c.getTime()) + "080000";
		DvrSteps.alicesOtherDevice("/dvr/erase?v=1&serial_number=M4SD00067890&call_sign=TOON&start_time=" + at);
		a = DvrSteps.menu(a, "Refresh");
		// The list itself is hidden once nothing is scheduled, and the shared empty text switches
		// to the scheduled wording.
		assertEquals(View.GONE, list(a).getVisibility());
		assertEquals("No scheduled recordings", empty.getText().toString());
	}

	@Test
	public void aScheduledProgrammesDetails() {
		Activity a = dvr(false);
		a = DvrSteps.click(a.findViewById(R.id.radio_scheduled));
		a = DvrSteps.click(DvrSteps.rowWith(list(a), "Wild Planet"));
		assertEquals(DVRProgramDetails.class, a.getClass());
		assertEquals("Wild Planet", ((TextView) a.findViewById(R.id.title)).getText().toString());
		// The details screen names the box the recording is scheduled on, prefixed by "Scheduled
		// on: ".
		assertEquals("Scheduled on: Living Room", ((TextView) a.findViewById(R.id.dvr)).getText().toString());
		assertEquals("25 DISC", ((TextView) a.findViewById(R.id.channelNoName)).getText().toString());
	}

	@Test
	public void aRecordingIsDeletedFromItsDetailsAndAScheduledOneCancelledBySwipe() {
		Activity a = dvr(true);
		a = DvrSteps.click(DvrSteps.rowWith(list(a), "The Long Orbit"));
		a = DvrSteps.click(a.findViewById(R.id.deleteBtn));
		sees(a, "Are you sure you want to delete this recording?");
		a = AppHost.clickDialog(AlertDialog.BUTTON_POSITIVE);
		sees(a, "The recording has been deleted.");
		a = AppHost.clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(DVRActivity.class, a.getClass());
		// After the delete the list reloads with only the other recording left.
		assertEquals(1, items(a).size());
		assertTrue(items(a).get(0).startsWith("Harbor Lights "));

		a = DvrSteps.click(a.findViewById(R.id.radio_scheduled));
		// The count is taken before cancelling, because the scheduled set comes from the server
		// and is not fixed by the test.
		int n = items(a).size();
		a = swipeAndConfirm(DvrSteps.rowWith(list(a), "Wild Planet"), "Are you sure you want to cancel this scheduled recording?",
				"The scheduled recording has been cancelled.");
		assertEquals(n - 1, items(a).size());
		assertTrue(items(a).toString(), !items(a).toString().contains("Wild Planet"));
	}

	/** A row reused while scrolling must cancel the programme it now shows. */
	@Test
	@Config(qualifiers = "w320dp-h330dp")
	public void aSwipeOnARowReusedWhileScrollingCancelsTheProgrammeItShows() {
		// The 330dp-tall screen holds fewer rows than the scheduled list, so dragging scrolls the
		// list and rows get reused.
		Activity a = dvr(true);
		a = DvrSteps.click(a.findViewById(R.id.radio_scheduled));
		ListView l = list(a);
		// The drag runs from 10 px above the bottom to 10 px below the top at x 160, the middle of
		// the 320dp width, scrolling the list upward.
		DvrSteps.drag(l, 160, l.getHeight() - 10, 160, 10);
		View row = l.getChildAt(l.getChildCount() - 1);
		int pos = l.getPositionForView(row);
		// A last child at a position of at least the child count shows the list has scrolled. With
		// 4 children, position 4 or more means the first rows have left the screen.
		assertTrue(pos >= l.getChildCount());
		// The reused row must display the date of the item at its current position, not that of
		// the item it showed before.
		assertTrue(AppHost.texts(row).contains(((ProgramDetailsPOJO) l.getItemAtPosition(pos)).getOs_date()));
		List<String> left = items(a);
		// remove(int) drops by index, and items() lists in adapter order, so the expected list
		// loses exactly the swiped programme.
		left.remove(pos);
		a = swipeAndConfirm(row, "Are you sure", "The scheduled recording has been cancelled.");
		assertEquals(left, items(a));
	}

	@Test
	public void noNetworkAndARefusedDeleteAreTold() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored once the offline case is done.
		NetworkInfo network = cm.getActiveNetworkInfo();
		Activity home = DvrSteps.home();
		// The network is removed after home() has signed in, so only the DVR screen's own request
		// meets the missing connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity a = DvrSteps.tapRow((ListView) home.findViewById(R.id.home_menu_list), 2);
		sees(a, "No network connection is available");
		sees(a, "Wifi Settings");
		// The negative button dismisses the dialog without opening Wifi Settings, leaving the DVR
		// screen on top.
		a = AppHost.clickDialog(AlertDialog.BUTTON_NEGATIVE);

		shadowOf(cm).setActiveNetworkInfo(network);
		a = DvrSteps.click(a.findViewById(R.id.radio_recorded));
		a = DvrSteps.click(DvrSteps.rowWith(list(a), "The Long Orbit"));
		// The lazy .*? stops at the first StartTime after the AMC call sign, and group 1 captures
		// its digits.
		Matcher m = Pattern.compile("<CallSign>AMC</CallSign>.*?<StartTime>(\\d+)<")
				.matcher(DvrSteps.alicesOtherDevice("/dvr/recorded?v=1&serial_number=M4HD00012345"));
		assertTrue(m.find());
		// The recording is erased from another device, so the details screen still offers it while
		// the server no longer has it.
		DvrSteps.alicesOtherDevice("/dvr/erase?v=1&serial_number=M4HD00012345&call_sign=AMC&start_time=" + m.group(1));
		a = DvrSteps.click(a.findViewById(R.id.deleteBtn));
		a = AppHost.clickDialog(AlertDialog.BUTTON_POSITIVE);
		sees(a, "No recording on Living Room matches that channel and time.");
		a = AppHost.clickDialog(AlertDialog.BUTTON_POSITIVE);
		// After the refusal is acknowledged the user is back on the DVR list.
		assertEquals(DVRActivity.class, a.getClass());
	}
}
