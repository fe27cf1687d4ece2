/*
 * Runs recording jobs against the test server as a signed-in user. Before each test a default
 * ResponseCache records every requested URL in sent and returns null, so requests still go out.
 * lastSent then finds the newest request to a path. After each action the tests check three
 * things: the request sent, the row's recording dot and ProgramTimes rows in the local DB, and the
 * server's own schedule read directly through server. listing opens the grid one hour ahead so
 * that its rows have not yet aired.
 */
package com.zentano.rdvr.tvlisting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zentano.rdvr.AppHost;
import com.zentano.rdvr.database.DBAdapter;
import com.zentano.rdvr.mobile.R;
import com.zentano.rdvr.parsers.RecordAllEpisodeParser;
import com.zentano.rdvr.parsers.RecordEpisodeParser;
import com.zentano.rdvr.pojos.ProgramDetailsPOJO;
import com.zentano.rdvr.utilities.StringTOCalender;

import java.io.InputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Recording jobs against stubs/server.py, as alice signed in on her device. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

	/**
	 * Serial numbers of the user's two boxes. Requests go to HD unless the Bedroom DVR is chosen,
	 * which sends SD.
	 */
	static final String HD = "M4HD00012345", SD = "M4SD00067890";
	/** The URLs the app requests (seen by a ResponseCache that never answers). */
	final List<String> sent = new ArrayList<>();

	@Before
	public void recordRequests() {
		ResponseCache.setDefault(new ResponseCache() {
			public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
				synchronized (sent) { sent.add(uri.toString()); }
				return null;
			}
			public CacheRequest put(URI uri, URLConnection c) { return null; }
		});
	}

	@After
	public void stopRecording() {
		ResponseCache.setDefault(null);
	}

	@Test
	public void recordThisEpisodeFromListingDetailsOnTheChosenDvr() {
		TVListingActivity list = listing();
		View row = row(list, "CNN");
		row.performClick();
		Activity details = AppHost.settle();
		assertEquals(TVListingProgramDetailsForDatabaseListing.class, details.getClass());
		details.findViewById(R.id.recThis).performClick();
		Activity rec = AppHost.settle();
		ProgramDetailsPOJO p = (ProgramDetailsPOJO) rec.getIntent().getSerializableExtra("clicked_pojo");

		rec.findViewById(R.id.LL_dvrSelection).performClick();
		choose("Bedroom");
		// The stop time: 10 minutes before the programme's end, or 15 after it just after midnight.
		Calendar stop = (Calendar) p.getEnd_time().clone();
		// An end of 22:30 gives a stop of 22:20. An end of 00:05 gives 00:20, rather than 23:55 on
		// the day before.
		stop.add(Calendar.MINUTE, stop.get(Calendar.HOUR_OF_DAY) == 0 && stop.get(Calendar.MINUTE) < 10 ? 15 : -10);
		rec.findViewById(R.id.LL_dvrStopTimeSelection).performClick();
		((TimePickerDialog) AppHost.dialog()).updateTime(stop.get(Calendar.HOUR_OF_DAY), stop.get(Calendar.MINUTE));
		AppHost.clickDialog(AlertDialog.BUTTON_POSITIVE);
		rec.findViewById(R.id.LL_dvrSaveLatestSelection).performClick();
		choose("1 week");
		rec.findViewById(R.id.button_record_episode).performClick();
		AppHost.settle();
		assertTrue(AppHost.describe(rec), AppHost.describe(rec).contains("Your recording has been scheduled."));
		assertEquals(list, AppHost.clickDialog(AlertDialog.BUTTON_POSITIVE));

		// The stop time is cut to the minute and given "00" seconds, the format used in the
		// request, the ProgramTimes check and the server's EndTime.
		String end = StringTOCalender.calenderToString(stop).substring(0, 12) + "00";
		// Bedroom sends the SD serial, Record This sends rec_type 0, and "1 week" becomes
		// saveDays=7.
		assertTrue(lastSent("/record?"), lastSent("/record?").matches(".*serial_number=" + SD + "&rec_type=0&channel_num=7&call_sign=CNN&.*&end_time=" + end + "&saveDays=7"));
		assertTrue(dotShown(row(list, "CNN")));
		assertEquals(1, programTimes(7, end));
		String scheduled = server("/dvr/scheduled?v=1", SD);
		assertTrue(scheduled, scheduled.contains("<ShowName>" + p.getT_title() + "</ShowName>") && scheduled.contains("<EndTime>" + end + "</EndTime>"));
	}

	@Test
	public void recordAllEpisodesSendsTheChosenKeepAndEpisodeCodes() {
		TVListingActivity list = listing();
		row(list, "CNN").performClick();
		AppHost.settle().findViewById(R.id.recAll).performClick();
		Activity rec = AppHost.settle();
		assertEquals(RecordAllEpisode.class, rec.getClass());
		rec.findViewById(R.id.LL_dvrRecordSelection).performClick();
		choose("All episodes");
		rec.findViewById(R.id.LL_dvrSaveLatestSelection).performClick();
		choose("3 episodes");
		rec.findViewById(R.id.button_record_episode).performClick();
		AppHost.settle();
		assertTrue(AppHost.describe(rec), AppHost.describe(rec).contains("Your recording has been scheduled."));
		assertEquals(list, AppHost.clickDialog(AlertDialog.BUTTON_POSITIVE));

		// On the default HD box, Record All sends rec_type 1, "3 episodes" becomes save_episodes=3
		// and "All episodes" becomes all_episodes=4.
		assertTrue(lastSent("/recordAll?"), lastSent("/recordAll?").matches(".*serial_number=" + HD + "&rec_type=1&channel_num=7&.*&save_episodes=3&all_episodes=4"));
		assertTrue(dotShown(row(list, "CNN")));
		assertTrue(server("/dvr/scheduled?v=1", HD).contains("<ChannelNum>7</ChannelNum><ShowName>"));
	}

	@Test
	public void aRotationKeepsTheChosenStopTimeAndRecordChoices() {
		TVListingActivity list = listing();
		Calendar stop = pickStop(openRecord(list, "CNN", R.id.recThis), 10);
		// Rotation recreates the record screen, and the request must still carry the stop time
		// picked before it.
		String sent = record(AppHost.rotate(), list, "/record?");
		assertTrue(sent, sent.contains("&end_time=" + minute(stop) + "&"));

		Activity rec = openRecord(list, "DISC", R.id.recAll);
		stop = pickStop(rec, 10);
		rec.findViewById(R.id.LL_dvrRecordSelection).performClick();
		choose("All episodes");
		rec.findViewById(R.id.LL_dvrSaveLatestSelection).performClick();
		choose("3 episodes");
		sent = record(AppHost.rotate(), list, "/recordAll?");
		assertTrue(sent, sent.endsWith("&end_time=" + minute(stop) + "&save_episodes=3&all_episodes=4"));
	}

	@Test
	public void aStopTimeBeforeMidnightStaysOnTheProgrammesStartDay() {
		// Moves the listing to 11 pm tomorrow.
		TVListingActivity list = Listing.pick(listing(), 1, "11:00 pm");
		String[][] cases = { { "CNN", "/record?" }, { "DISC", "/recordAll?" } };
		for (String[] c : cases) {
			Activity rec = openRecord(list, c[0], c[1].equals("/record?") ? R.id.recThis : R.id.recAll);
			// The programme runs 11 pm to midnight: half past eleven is on its start day.
			Calendar stop = pickStop(rec, 30);
			assertEquals(23, stop.get(Calendar.HOUR_OF_DAY));
			String sent = record(rec, list, c[1]);
			assertTrue(sent, sent.contains("&end_time=" + minute(stop) + "&"));
		}
	}

	@Test
	public void oneTapRecordFromTheContextMenuAndBySwipeOnAScrolledList() {
		// With one-click on for the user, Record in the context menu schedules at once instead of
		// opening the record screen.
		RuntimeEnvironment.getApplication().getSharedPreferences("try", 0).edit().putBoolean("alice_oneClick", true).commit();
		TVListingActivity list = listing();
		contextMenu(row(list, "CNN"), "Record");
		assertTrue(AppHost.describe(list), AppHost.describe(list).contains("Your recording has been scheduled."));
		AppHost.clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(dotShown(row(list, "CNN")));
		assertTrue(lastSent("/record?"), lastSent("/record?").contains("&serial_number=" + HD + "&rec_type=0&channel_num=7&call_sign=CNN&"));

		// Scrolling rebinds a recycled row: the swipe must still act on the row's own programme.
		ListView l = (ListView) list.findViewById(R.id.tvlist_main_list);
		View disc = row(list, "DISC");
		// Scrolls a little more than one row so the list rebinds its rows. The same view must
		// still show DISC before it is swiped.
		l.scrollListBy(l.getChildAt(1).getHeight() + 5);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(disc, row(list, "DISC"));
		swipe(disc);
		assertEquals(View.VISIBLE, disc.findViewById(R.id.tvlist_recordbtn).getVisibility());
		disc.findViewById(R.id.tvlist_recordbtn).performClick();
		AppHost.settle();
		AppHost.clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(lastSent("/record?"), lastSent("/record?").contains("&channel_num=25&call_sign=DISC&"));
		assertTrue(dotShown(row(list, "DISC")));
	}

	@Test
	public void cancelFromTheContextMenuAndBySwipeClearsTheDots() {
		RuntimeEnvironment.getApplication().getSharedPreferences("try", 0).edit().putBoolean("alice_oneClick", true).commit();
		// The recordings are made at the server before sign-in, so the listing opens with dots on
		// CNN and AMC already shown.
		TVListingActivity list = listing(scheduledElsewhere("CNN", "AMC"));
		assertTrue(dotShown(row(list, "CNN")) && dotShown(row(list, "AMC")));
		contextMenu(row(list, "CNN"), "Delete");
		assertTrue(AppHost.describe(list).contains("Are you sure you want to cancel this recording?"));
		AppHost.clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(AppHost.describe(list).contains("The scheduled recording has been cancelled."));
		AppHost.clickDialog(AlertDialog.BUTTON_POSITIVE);
		View amc = row(list, "AMC");
		swipe(amc);
		amc.findViewById(R.id.tvlist_recordbtn).performClick();
		AppHost.clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(AppHost.describe(list).contains("The scheduled recording has been cancelled."));
		AppHost.clickDialog(AlertDialog.BUTTON_POSITIVE);

		assertTrue(!dotShown(row(list, "CNN")) && !dotShown(row(list, "AMC")));
		// Channels 7 and 12 must both be left without ProgramTimes rows.
		assertEquals(0, programTimes(7, null) + programTimes(12, null));
		String left = server("/schedule?v=1", HD);
		assertTrue(left, !left.contains("<CallSign>CNN<") && !left.contains("<CallSign>AMC<"));
	}

	@Test
	public void cancelFromDetailsReturnsTheRecordingWindowAndDropsItsProgramTimesRow() {
		TVListingActivity list = listing(scheduledElsewhere("CNN"));
		row(list, "CNN").performClick();
		Activity details = AppHost.settle();
		assertEquals(View.GONE, details.findViewById(R.id.recThis).getVisibility());
		details.findViewById(R.id.delete).performClick();
		AppHost.clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(AppHost.describe(details).contains("The scheduled recording has been cancelled."));
		assertEquals(list, AppHost.clickDialog(AlertDialog.BUTTON_POSITIVE));

		assertTrue(!dotShown(row(list, "CNN")));
		assertEquals(0, programTimes(7, null));
		// After a cancel, CNN's items still hold recording start and end times.
		for (ProgramDetailsPOJO p : list.selectTimeItemsList) {
			if (p.getCs_channelName().equals("CNN")) {
				assertNotNull(p.getRecst_recStartTime());
				assertNotNull(p.getRecet_recEndTime());
			}
		}
	}

	@Test
	public void aRefusedRecordingShowsTheServersMessage() {
		TVListingActivity list = listing();
		Calendar slot = list.listingCalendar;
		// Books CNN for the current slot at the server first, so the app's own record request is
		// refused and the server's message naming the other room is shown.
		assertTrue(server("/record?rec_type=0&call_sign=CNN&start_time=" + StringTOCalender.calenderToString(slot)
				+ "&end_time=" + StringTOCalender.calenderToString(plus(slot, 30)), HD).contains("<Code>0</Code>"));
		contextMenu(row(list, "CNN"), "Record");
		assertTrue(AppHost.describe(list), AppHost.describe(list).contains("is already scheduled to record on Living Room."));
		AppHost.clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(!dotShown(row(list, "CNN")));
	}

	@Test
	public void signedOutTheRecordButtonsAskToSignIn() {
		AppHost.startServer();
		// Starts with a different device and enters as a guest, so the record buttons act without
		// a signed-in user.
		AppHost.start("999");
		AppHost.top().findViewById(R.id.view_as_guest_btn).performClick();
		Activity home = AppHost.settle();
		ListView menu = (ListView) home.findViewById(R.id.home_menu_list);
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		row(AppHost.settle(), "CNN").performClick();
		Activity details = AppHost.settle();
		for (int button : new int[] { R.id.recThis, R.id.recAll }) {
			details.findViewById(button).performClick();
			// The tap keeps the details screen on top and only shows the sign-in prompt.
			assertEquals(details, AppHost.settle());
			assertTrue(AppHost.describe(details), AppHost.describe(details).contains("Please sign in to record programs on your DVR."));
			AppHost.clickDialog(AlertDialog.BUTTON_NEGATIVE);
		}
	}

	@Test
	public void timeRulesRefuseAiredShortFarAndBackwardTimesWithoutARequest() {
		AppHost.startServer();
		AppHost.start();
		Activity home = AppHost.clickDialog(AlertDialog.BUTTON_POSITIVE);
		Calendar now = Calendar.getInstance(), tomorrow8pm = Calendar.getInstance();
		// now is cut to the minute. tomorrow8pm is built from it, and in8days is seven days later,
		// eight days ahead in all.
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);
		tomorrow8pm.setTimeInMillis(now.getTimeInMillis());
		tomorrow8pm.add(Calendar.DAY_OF_YEAR, 1);
		tomorrow8pm.set(Calendar.HOUR_OF_DAY, 20);
		tomorrow8pm.set(Calendar.MINUTE, 0);
		Calendar in8days = plus(tomorrow8pm, 7 * 24 * 60);
		// The cases are: started 60 minutes ago and ending in 3, then a 4-minute programme, then
		// one more than 7 days out.
		assertRefused("The program has already aired and cannot be recorded.", home, plus(now, -60), plus(now, 3));
		assertRefused("The program duration should be atleast 5 minutes.", home, tomorrow8pm, plus(tomorrow8pm, 4));
		assertRefused("The show you have selected is not yet available for recording. You may only select shows airing"
				+ " within the next 7 days.", home, in8days, plus(in8days, 30));
		// The refusals sent schedule requests but never a record request.
		assertTrue(sent.toString(), sent.stream().anyMatch(u -> u.contains("/schedule?")) && sent.stream().noneMatch(u -> u.contains("/record")));

		for (Class<? extends Activity> screen : Arrays.asList(RecordEpisode.class, RecordAllEpisode.class)) {
			// Each record screen is launched directly with an 8-to-9 pm programme. A stop of 7:30
			// pm, before the start, is refused and the label keeps 9:00 pm.
			Activity rec = AppHost.launch(new Intent(home, screen).putExtra("clicked_pojo", programme(tomorrow8pm, plus(tomorrow8pm, 60))), 0);
			TextView stop = (TextView) rec.findViewById(R.id.show_text_record_episode_stop_time);
			rec.findViewById(R.id.LL_dvrStopTimeSelection).performClick();
			((TimePickerDialog) AppHost.dialog()).updateTime(19, 30);
			AppHost.clickDialog(AlertDialog.BUTTON_POSITIVE);
			assertTrue(AppHost.describe(rec), AppHost.describe(rec).contains("Start time should be before stop time"));
			assertEquals("9:00 pm", stop.getText().toString());
		}
	}

	// ---------------------------------------------------------------- helpers

	/** From the listing, opens a channel's details and taps Record This or Record All there. */
	static Activity openRecord(Activity list, String callSign, int button) {
		row(list, callSign).performClick();
		AppHost.settle().findViewById(button).performClick();
		return AppHost.settle();
	}

	/** Picks the stop time minutes before the programme's end, and returns it. */
	static Calendar pickStop(Activity rec, int minutes) {
		// Takes minutes off the programme's end, sets the picker to that hour and minute, and
		// returns the result for comparison.
		Calendar stop = plus(((ProgramDetailsPOJO) rec.getIntent().getSerializableExtra("clicked_pojo")).getEnd_time(), -minutes);
		rec.findViewById(R.id.LL_dvrStopTimeSelection).performClick();
		((TimePickerDialog) AppHost.dialog()).updateTime(stop.get(Calendar.HOUR_OF_DAY), stop.get(Calendar.MINUTE));
		AppHost.clickDialog(AlertDialog.BUTTON_POSITIVE);
		return stop;
	}

	/** Taps record, confirms the acknowledgement (back at the listing) and returns the request sent to path. */
	String record(Activity rec, Activity list, String path) {
		rec.findViewById(R.id.button_record_episode).performClick();
		AppHost.settle();
		assertTrue(AppHost.describe(rec), AppHost.describe(rec).contains("Your recording has been scheduled."));
		assertEquals(list, AppHost.clickDialog(AlertDialog.BUTTON_POSITIVE));
		return lastSent(path);
	}

	/** A time as the record requests send it, to the minute: yyyyMMddHHmm00. */
	static String minute(Calendar c) {
		// The first 12 characters are yyyyMMddHHmm, the format ProgramTimes uses, and the seconds
		// are forced to "00".
		return StringTOCalender.calenderToString(c).substring(0, 12) + "00";
	}

	static void assertRefused(String message, Activity context, Calendar start, Calendar end) {
		RecordEpisodeParser one = new RecordEpisodeParser();
		one.recordEpisode(context, programme(start, end), 0, 0);
		RecordAllEpisodeParser all = new RecordAllEpisodeParser();
		all.recordAllEpisode(context, programme(start, end), 0, 0, 1);
		// Both parsers must give code -1 with the message. Comparing "code message" as one string
		// shows both values on failure.
		assertEquals("-1 " + message, one.getCode() + " " + one.getMessage());
		assertEquals("-1 " + message, all.getCode() + " " + all.getMessage());
	}

	static ProgramDetailsPOJO programme(Calendar start, Calendar end) {
		ProgramDetailsPOJO p = new ProgramDetailsPOJO();
		p.setVc_channelNumber("7");
		p.setCs_channelName("CNN");
		p.setStart_time((Calendar) start.clone());
		p.setEnd_time((Calendar) end.clone());
		// The recording window equals the programme window. Every time is cloned, so the caller's
		// Calendars are never shared.
		p.setRecst_recStartTime((Calendar) start.clone());
		p.setRecet_recEndTime((Calendar) end.clone());
		return p;
	}

	static Calendar plus(Calendar c, int minutes) {
		Calendar t = (Calendar) c.clone();
		t.add(Calendar.MINUTE, minutes);
		return t;
	}

	/**
	 * Before sign-in, schedules on alice's HD box a recording per channel from 30 minutes before to
	 * 90 minutes after the slot the listing will show, whichever of two slots that turns out to be.
	 */
	static Runnable scheduledElsewhere(String... callSigns) {
		return () -> {
			Calendar slot = Calendar.getInstance();
			// Rounds up to the next half-hour: 10:12 becomes 10:30, and at 10:47 minute 60 rolls
			// over to 11:00. The recording then runs 120 minutes from there.
			slot.set(Calendar.MINUTE, slot.get(Calendar.MINUTE) < 30 ? 30 : 60);
			slot.set(Calendar.SECOND, 0);
			for (String cs : callSigns)
				assertTrue(server("/record?rec_type=0&call_sign=" + cs + "&start_time=" + StringTOCalender.calenderToString(slot)
						+ "&end_time=" + StringTOCalender.calenderToString(plus(slot, 120)), HD).contains("<Code>0</Code>"));
		};
	}

	static TVListingActivity listing() {
		return listing(() -> { });
	}

	/** Signs alice in on her device and opens Browse TV Listings one hour ahead (all rows air later). */
	static TVListingActivity listing(Runnable beforeSignIn) {
		AppHost.startServer();
		beforeSignIn.run();
		AppHost.start();
		Activity home = AppHost.clickDialog(AlertDialog.BUTTON_POSITIVE);
		ListView menu = (ListView) home.findViewById(R.id.home_menu_list);
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		Activity a = AppHost.settle();
		// Two next_time taps move the grid one hour ahead.
		for (int i = 0; i < 2; i++) {
			a.findViewById(R.id.next_time).performClick();
			a = AppHost.settle();
		}
		return (TVListingActivity) a;
	}

	/** The shown listing row of a channel. */
	static View row(Activity list, String callSign) {
		ListView l = (ListView) list.findViewById(R.id.tvlist_main_list);
		// Idles the main looper so pending list updates are drawn before the rows are searched.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < l.getChildCount(); i++) {
			TextView desc = (TextView) l.getChildAt(i).findViewById(R.id.tvlist_program_desc);
			if (desc != null && desc.getText().toString().endsWith(" " + callSign)) return l.getChildAt(i);
		}
		throw new AssertionError("no row for " + callSign + "\n" + AppHost.describe(list));
	}

	static boolean dotShown(View row) {
		return row.findViewById(R.id.recording_small_icon).getVisibility() == View.VISIBLE;
	}

	/** Picks an item of the showing list dialog (single choice or context menu) by its text. */
	static Activity choose(String item) {
		ListView l = ((AlertDialog) AppHost.dialog()).getListView();
		for (int i = 0; i < l.getCount(); i++) {
			if (l.getItemAtPosition(i).toString().equals(item)) {
				// The click gets a new view from the adapter and the row's id, which single-choice
				// and menu dialogs both accept.
				l.performItemClick(l.getAdapter().getView(i, null, l), i, l.getItemIdAtPosition(i));
				return AppHost.settle();
			}
		}
		throw new AssertionError("no item " + item);
	}

	/** Long-presses a row and picks its context menu item. */
	static Activity contextMenu(View row, String item) {
		assertTrue(row.performLongClick());
		shadowOf(Looper.getMainLooper()).idle();
		return choose(item);
	}

	/** A right-to-left swipe across a row, as a finger draws it. */
	static Activity swipe(View row) {
		long t = SystemClock.uptimeMillis();
		// Down at x 300, then ten moves of 25 px left every 10 ms, then up at x 50 after 110 ms.
		// idleFor runs the delayed callbacks the swipe starts.
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 20, 0));
		for (int i = 1; i <= 10; i++)
			row.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 300 - 25 * i, 22, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 50, 22, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return AppHost.settle();
	}

	String lastSent(String path) {
		synchronized (sent) {
			// Searches from the newest entry, so the request returned is the latest one to the
			// path.
			for (int i = sent.size() - 1; i >= 0; i--) if (sent.get(i).contains(path)) return sent.get(i);
		}
		throw new AssertionError("no request " + path + " in " + sent);
	}

	/** ProgramTimes rows of a channel ending at end (yyyyMMddHHmmss). */
	static int programTimes(int channel, String end) {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		db.openDataBase();
		// The end value, yyyyMMddHHmmss, is rewritten as "yyyy-MM-dd HH:mm:ss" to match the stored
		// end_time. A null end counts every row of the channel.
		Cursor c = end == null ? db.executeSQL("select * from ProgramTimes where channel_num=?", new String[] { "" + channel })
				: db.executeSQL("select * from ProgramTimes where channel_num=? and end_time=?", new String[] { "" + channel,
						String.format("%s-%s-%s %s:%s:%s", end.substring(0, 4), end.substring(4, 6), end.substring(6, 8),
								end.substring(8, 10), end.substring(10, 12), end.substring(12, 14)) });
		int n = c.getCount();
		c.close();
		db.closeDataBase();
		return n;
	}

	/** A stub server reply for alice's box. */
	static String server(String path, String serial) {
		// Sends the user's account fields with path, which must already contain a '?'. These
		// direct requests also pass through the recording cache, so they appear in sent.
		try (InputStream in = new URL("http://127.0.0.1:" + AppHost.PORT + path + "&home_id=481516&serial_number=" + serial
				+ "&AuthToken=tok-alice-5e1f0c7a&optimum_id=alice&deviceId=" + AppHost.DEVICE_ID).openStream()) {
			// The \A delimiter makes next() return the whole body. Any failure is rethrown
			// unchecked.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
