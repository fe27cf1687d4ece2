/*
 * Robolectric tests drive the TV listing screen through the Listing and AppHost helpers: each
 * opens the listing (all programmes, favourites, or from the home menu), moves or picks a time
 * slot, and checks the rows, detail screens, dialogs and cached guide files that result.
 * AppHost.settle() follows actions that start background work, so the next activity or list update
 * is in place before anything is asserted. Some tests edit the downloaded SQLite guide files
 * directly through guide() to create programmes that are missing or that start on another day.
 */
package com.zentano.rdvr.tvlisting;

import static com.zentano.rdvr.tvlisting.Listing.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentano.rdvr.AppHost;
import com.zentano.rdvr.mobile.R;

import java.io.File;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TVListingActivityTest {

	@Test
	public void browseListsTheSlotFromTheDownloadedDatabase() {
		TVListingActivity a = all();
		View cnn = row(a, "CNN");
		// (?s) lets the final .* match across the remaining lines of the row; the first line may
		// hold either of two titles, and the second holds the channel number and name.
		assertTrue(AppHost.texts(cnn), AppHost.texts(cnn).matches("(?s)  (World Desk|Newsroom Tonight)\n  7      CNN\n.*"));
		assertTrue(shown(cnn, R.id.tvlist_program_image));
		assertTrue(AppHost.texts(row(a, "KZTV")).startsWith("  KZTV\n"));
		Calendar slot = a.listingCalendar;
		// The guide is cached per day under the cache directory as Database/ followed by the
		// slot's four-digit year, two-digit month and two-digit day, then .sqlite.
		assertTrue(new File(a.getCacheDir(), String.format("Database/%tY%<tm%<td.sqlite", slot)).exists());
	}

	@Test
	public void prevAndNextStepTheSlotAndTheDateOpensThePicker() {
		// Runs before the activity opens, since the date label compared below comes from the
		// current clock.
		awayFromSlotEdge();
		TVListingActivity a = all();
		String now = text(a, R.id.date);
		click(a, R.id.next_time);
		assertNotEquals(now, text(a, R.id.date));
		click(a, R.id.prev_time);
		assertEquals(now, text(a, R.id.date));
		// pick returns the activity shown afterwards, so a is replaced before any further lookups.
		a = pick(a, 1, "8:00 pm");
		assertTrue(text(a, R.id.date).startsWith("8:00 pm\n"));
		View kztv = row(a, "KZTV");
		assertTrue(AppHost.texts(kztv).contains("Harbor Lights"));
		assertTrue(shown(kztv, R.id.new_image));
		assertEquals(R.drawable.fav_off, star(kztv)); // a recording does not make a favourite
		// alice's box records the series then (stubs/data.json)
		assertTrue(shown(kztv, R.id.recording_small_icon));
	}

	@Test
	public void pagingRefillsTheShownListOnTheUiThreadOnly() throws InterruptedException {
		TVListingActivity a = all();
		ListView l = (ListView) a.findViewById(R.id.tvlist_main_list);
		// Keeps the item object itself, so the identity checks below show whether the adapter's
		// data was replaced.
		Object first = l.getItemAtPosition(1);
		// Clicked directly so the test can look at the list after the worker finishes but before
		// the UI thread has run.
		a.findViewById(R.id.next_time).performClick();
		// The worker ends; the UI thread, where the list view reads its rows, has not run since.
		while (AppHost.appThreadsRunning()) Thread.sleep(20);
		// The same object is still there after the worker ended, so the worker did not swap the
		// list's data.
		assertSame(first, l.getItemAtPosition(1));
		AppHost.settle();
		// The new page is in place only once the UI thread has settled.
		assertNotSame(first, l.getItemAtPosition(1));
	}

	@Test
	public void slotRunsFromNowToHalfPastElevenElevenDaysOn() {
		awayFromSlotEdge();
		TVListingActivity a = all();
		Calendar now = Calendar.getInstance();
		// The label is the current time rounded down to the half hour, then a line reading Today
		// with a trailing space; at 14:47, 47 / 30 * 30 = 30, giving hmm(14, 30).
		assertEquals(hmm(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE) / 30 * 30) + "\nToday ", text(a, R.id.date));
		// The first slot is now, so stepping earlier is off.
		assertFalse(a.findViewById(R.id.prev_time).isEnabled());
		// Tapping the date opens a separate picker activity, c.
		Activity c = click(a, R.id.date);
		assertFalse(c.findViewById(R.id.prev_date).isEnabled());
		assertFalse(c.findViewById(R.id.prev_time).isEnabled());
		int days = 0;
		// Counts date steps until the button turns off; eleven steps means the range runs from
		// today to eleven days on.
		for (; c.findViewById(R.id.next_date).isEnabled(); days++) c.findViewById(R.id.next_date).performClick();
		assertEquals(11, days);
		while (c.findViewById(R.id.next_time).isEnabled()) c.findViewById(R.id.next_time).performClick();
		assertEquals("11:30 pm", text(c, R.id.time));
		// OK returns to the listing, which is cast and replaces a.
		a = (TVListingActivity) click(c, R.id.ok);
		assertFalse(a.findViewById(R.id.next_time).isEnabled());
		assertTrue(a.findViewById(R.id.prev_time).isEnabled());
		assertTrue(text(a, R.id.date).startsWith("11:30 pm\n"));
		assertTrue(row(a, "CNN") != null);
	}

	@Test
	public void homeFavoritesShowsTheEmptyPageAndTheMenuSwitchesToAllListings() {
		TVListingActivity a = favourites();
		assertEquals(View.GONE, a.findViewById(R.id.tvlist_main_list).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.editfav).getVisibility());
		WebView page = (WebView) a.findViewById(R.id.empty_text);
		assertEquals(View.VISIBLE, page.getVisibility());
		assertEquals("file:///android_asset/fav.html", shadowOf(page).getLastLoadedUrl());
		menu(a, "All Listings");
		assertEquals(View.GONE, page.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.editfav).getVisibility());
		assertTrue(row(a, "CNN") != null);
		menu(a, "Favorites");
		assertEquals(View.GONE, a.findViewById(R.id.tvlist_main_list).getVisibility());
		assertEquals(View.VISIBLE, page.getVisibility());
	}

	@Test
	public void contextMenuAddsAFavouriteThatFavoritesShowsAloneAndRemoves() {
		TVListingActivity a = all();
		// Adds CNN as a favourite from the row's context menu.
		context(row(a, "CNN"), "Add to Favorites");
		// The star must still be on after moving to another slot, which reloads the rows.
		click(a, R.id.next_time);
		assertEquals(R.drawable.fav_on, star(row(a, "CNN")));
		assertEquals(R.drawable.fav_off, star(row(a, "AMC")));
		menu(a, "Favorites");
		ListView list = (ListView) a.findViewById(R.id.tvlist_main_list);
		assertEquals(2, list.getCount()); // the divider header and CNN
		assertTrue(row(a, "CNN") != null);
		context(row(a, "CNN"), "Remove from Favorites");
		// Removing the only favourite empties the list, so the empty page takes its place.
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.empty_text).getVisibility());
	}

	@Test
	public void rowTapShowsDetailsWithDatabaseTimesRatingNameAndServerText() {
		TVListingActivity a = all();
		// The slot's hour sets the expected time range of CNN's programme.
		int hour = a.listingCalendar.get(Calendar.HOUR_OF_DAY);
		View cnn = row(a, "CNN");
		String title = ((TextView) cnn.findViewById(R.id.tvlist_program_name)).getText().toString();
		cnn.performClick();
		Activity d = AppHost.settle();
		assertEquals(TVListingProgramDetailsForDatabaseListing.class, d.getClass());
		assertEquals(title, text(d, R.id.title));
		assertEquals("7 CNN", text(d, R.id.channelNoName));
		// The programme fills the hour from the top of the hour; % 24 wraps the end at midnight,
		// so hour 23 ends at hmm(0, 0).
		assertEquals(hmm(hour, 0) + " - " + hmm((hour + 1) % 24, 0), text(d, R.id.time));
		assertEquals("TV-G", text(d, R.id.guidance));
		assertTrue(text(d, R.id.desc).length() > 0);
	}

	/** Favourites mode: the context menu's Record fills and records the programme of that row. */
	@Test
	public void favouriteRowsContextRecordRecordsItsProgramme() {
		TVListingActivity a = all();
		context(row(a, "CNN"), "Add to Favorites");
		menu(a, "Favorites");
		click(a, R.id.next_time); // a later slot: the whole programme is still to come
		context(row(a, "CNN"), "Record");
		// describe(a) is the failure message, so a missing confirmation reports what the screen
		// showed instead.
		assertTrue(AppHost.describe(a), AppHost.describe(a).contains("Your recording has been scheduled."));
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		// The recorded programme's row shows the small recording icon.
		assertTrue(shown(row(a, "CNN"), R.id.recording_small_icon));
	}

	/** Favourites mode, current slot: recording from the details marks that row. */
	@Test
	public void favouriteRowRecordedFromItsDetailsShowsTheDot() {
		TVListingActivity a = all();
		context(row(a, "CNN"), "Add to Favorites");
		menu(a, "Favorites");
		int end = (a.listingCalendar.get(Calendar.HOUR_OF_DAY) + 1) % 24; // CNN's programmes start on the hour
		row(a, "CNN").performClick();
		// recThis on the details activity returned by settle() opens the recording screen r.
		Activity r = click(AppHost.settle(), R.id.recThis);
		// stop half an hour after the programme, so the recording is long enough at any time
		click(r, R.id.LL_dvrStopTimeSelection);
		((TimePickerDialog) AppHost.dialog()).updateTime(end, 30);
		// Confirms the stop time chosen in the time picker.
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		click(r, R.id.button_record_episode);
		assertTrue(AppHost.describe(r), AppHost.describe(r).contains("Your recording has been scheduled."));
		// Closing the confirmation returns to the same listing instance a, not a new one.
		assertEquals(a, clickDialog(AlertDialog.BUTTON_POSITIVE));
		assertTrue(shown(row(a, "CNN"), R.id.recording_small_icon));
		menu(a, "All Listings");
		assertTrue(shown(row(a, "CNN"), R.id.recording_small_icon));
		// Only the recorded row gets the dot.
		assertFalse(shown(row(a, "KZTV"), R.id.recording_small_icon));
	}

	/** A programme missing from the slot's database (here CNN's, taken out after the listing showed it). */
	@Test
	public void rowOfAProgrammeMissingFromTheDatabaseStillOpensItsDetails() {
		TVListingActivity a = all();
		// Deletes the rows that the doc comment attributes to CNN from every cached day file,
		// after the listing has already shown them.
		for (File f : new File(a.getCacheDir(), "Database").listFiles()) guide(f, "delete from guide where TMS_PRGSVC='20012'");
		row(a, "CNN").performClick();
		Activity d = AppHost.settle();
		assertEquals(TVListingProgramDetailsForDatabaseListing.class, d.getClass());
		assertEquals("7 CNN", text(d, R.id.channelNoName));
	}

	/** An overnight programme that began the day before its database's day, whose file is not kept. */
	@Test
	public void detailsOfAProgrammeThatBeganOnADayNotDownloadedStillOpen() {
		// Picks the 5:00 am slot on the day at offset 2 from all().
		TVListingActivity a = pick(all(), 2, "5:00 am");
		// Moves CNN's start back one day and adds 1440 to DURATION, a day's worth of minutes, so
		// the programme still covers the slot but starts on a day with no cached file.
		guide(new File(a.getCacheDir(), String.format("Database/%tY%<tm%<td.sqlite", a.listingCalendar)),
				"update guide set START_TIME=datetime(START_TIME, '-1 day') || '.0', DURATION=(DURATION + 1440) || ' ' where TMS_PRGSVC='20012'");
		row(a, "CNN").performClick();
		Activity d = AppHost.settle();
		assertEquals(TVListingProgramDetailsForDatabaseListing.class, d.getClass());
		assertEquals("7 CNN", text(d, R.id.channelNoName));
	}

	/** A download cut off halfway fails as an unreachable server does, and is fetched again later. */
	@Test
	public void aDownloadCutOffHalfwayFailsAndTheNextLoadFetchesItAgain() {
		// The home screen's menu list; its first entry opens the listing.
		ListView l = (ListView) home().findViewById(R.id.home_menu_list);
		// Set before the listing is opened, so its first download is cut off.
		AppHost.dropDownloads();
		l.performItemClick(l.getChildAt(0), 0, 0);
		TVListingActivity a = (TVListingActivity) AppHost.settle();
		assertTrue(AppHost.describe(a), AppHost.describe(a).contains("Unable to access the network or the server at this time."));
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		// The server is reachable again for the next load.
		AppHost.startServer();
		// Moving away and back reloads the original slot, which must be fetched again because the
		// cut-off download was not used.
		click(a, R.id.next_time);
		click(a, R.id.prev_time);
		assertTrue(row(a, "CNN") != null);
	}

	/**
	 * Opens the file read-write, runs one statement and closes it, so the activity's next read
	 * sees the change.
	 */
	private static void guide(File db, String sql) {
		SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		d.execSQL(sql);
		d.close();
	}
}
