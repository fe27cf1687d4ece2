/*
 * Drives the search and browse screens from HomeScreen through their own views against the test
 * server. Each helper taps a view, types text or presses a key and then calls AppHost.settle,
 * which lets background work and the main looper finish and returns the activity now on top. row
 * scrolls a list to a position before reading its child, and reaching the end of an episode or
 * results list that way is what loads the next page. The one test that replaces the JVM-wide
 * ResponseCache restores it in a finally block.
 */
package com.zentano.rdvr.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zentano.rdvr.AppHost;
import com.zentano.rdvr.database.DBAdapter;
import com.zentano.rdvr.home.HomeScreen;
import com.zentano.rdvr.mobile.R;
import com.zentano.rdvr.pojos.ProgramDetailsPOJO;
import com.zentano.rdvr.tvlisting.TVListingProgramDetails;

import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Search and browse jobs, from HomeScreen against stubs/ as alice (HD box). */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

	@Test
	public void keywordSearchListsFoldersAndProgrammesOrNoResults() {
		Activity a = search(home(), "de");
		ListView l = list(a, R.id.searchResultList);
		// The row tag tells the kinds apart: "episodes" for a folder and "movie" for a single
		// title.
		assertEquals("World Desk", title(row(l, 0), R.id.searchmain_program_name));
		assertEquals("episodes", row(l, 0).getTag());
		assertEquals("Desert Crossing", title(row(l, 1), R.id.searchmain_program_name));
		assertEquals("movie", row(l, 1).getTag());
		// A string with no match empties the list and shows noresults1. Clearing the text after a
		// real search also leaves the list empty.
		a = type(a, "zzz");
		assertEquals(0, l.getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.noresults1).getVisibility());
		type(type(a, "de"), "");
		assertEquals(0, l.getCount());
	}

	@Test
	public void theMoreResultsRowAppendsTheNextPage() {
		Activity a = search(home(), "de");
		ListView l = list(a, R.id.searchResultList);
		// Five result rows plus a trailing "More results..." row. Clicking that row grows the list
		// to 16 and keeps row 0 in place.
		assertEquals(6, l.getCount());
		assertEquals("More results...", title(row(l, 5), R.id.moreresult));
		click(row(l, 5));
		assertEquals(16, l.getCount());
		assertEquals("World Desk", title(row(l, 0), R.id.searchmain_program_name));
	}

	@Test
	public void aFolderOpensItsEpisodesAndScrollingLoadsTheNextPage() {
		// The first "comet" result is a folder and opens SearchGuideEpisodes, headed with the
		// series name.
		Activity a = click(row(list(search(home(), "comet"), R.id.searchResultList), 0));
		assertEquals(SearchGuideEpisodes.class, a.getClass());
		assertEquals("Captain Comet", title(a.getWindow().getDecorView(), R.id.top_heading));
		ListView l = list(a, R.id.search_main_list);
		assertEquals(50, l.getCount());
		// Scrolling to row 49, the last of the first page, loads 50 more rows.
		row(l, 49);
		assertEquals(100, l.getCount());
		assertEquals("Captain Comet", item(l, 99).getT_title());
	}

	@Test
	public void browseByCategoryPagesAndOpensFolders() {
		Activity a = categories(home());
		ListView c = list(a, R.id.search_category_list);
		// Popular lists 6 categories and All lists 25. The test switches back to Popular before
		// opening row 0, which is Action.
		assertEquals(6, c.getCount());
		click(a.findViewById(R.id.radio_allCategory));
		assertEquals(25, c.getCount());
		click(a.findViewById(R.id.radio_popularCatogory));
		a = click(row(c, 0));
		assertEquals(BrowseByCategoryResults.class, a.getClass());
		assertEquals("Action", title(a.getWindow().getDecorView(), R.id.top_heading));
		ListView l = list(a, R.id.search_main_list);
		assertEquals(50, l.getCount());
		row(l, 49);
		// Only growth is checked, because this list's second page is not a fixed size here.
		assertTrue(l.getCount() > 50);
		assertEquals("Captain Comet", item(l, 0).getT_title());
		// Opening a folder from the category results leads to its episodes, where row 0 is a CI
		// item for the same series.
		a = click(row(l, 0));
		assertEquals("Captain Comet", title(a.getWindow().getDecorView(), R.id.top_heading));
		l = list(a, R.id.search_main_list);
		assertEquals("CI", item(l, 0).getIndicator());
		assertEquals("Captain Comet", item(l, 0).getT_title());
	}

	@Test
	public void aFolderRowReusedWhileScrollingShowsTheProgrammesDuration() {
		ListView l = list(action(home()), R.id.search_main_list);
		View folder = row(l, 0);
		assertEquals("CF", item(l, 0).getIndicator());
		// Scrolling by more than the folder's height makes the list reuse the folder's view for a
		// later row. That row must be a CI item whose duration view is visible.
		l.scrollListBy(folder.getHeight() + 5);
		AppHost.settle();
		int pos = l.getPositionForView(folder);
		assertTrue(pos > 0);
		assertEquals("CI", item(l, pos).getIndicator());
		assertEquals(View.VISIBLE, folder.findViewById(R.id.search_duration).getVisibility());
	}

	@Test
	public void aRowsLogoOrCallSignOpensTheChannelGuideWhichPagesAndDatesItsRows() {
		ListView l = list(action(home()), R.id.search_main_list);
		String channel = item(l, 1).getCs_channelName();
		View logo = row(l, 1).findViewById(R.id.search_program_image), callSign = row(l, 1).findViewById(R.id.tvlist_program_image1);
		// A row shows either the logo or the call sign, so the test clicks whichever one is
		// visible.
		Activity a = click(logo.getVisibility() == View.VISIBLE ? logo : callSign);
		assertEquals(SearchChannelGuide.class, a.getClass());
		assertEquals(channel, title(a.getWindow().getDecorView(), R.id.top_heading));
		l = list(a, R.id.search_main_list);
		assertEquals(50, l.getCount());
		row(l, 49);
		assertTrue(l.getCount() > 50);
		assertEquals(channel, item(l, 50).getCs_channelName());
		String date = title(a.getWindow().getDecorView(), R.id.date_desc);
		// date_desc must read as a three-letter weekday, a space and MM/DD of the row just above
		// the last visible one.
		Calendar shown = item(l, l.getLastVisiblePosition() - 1).getStart_time();
		assertTrue(date, date.matches("(Sun|Mon|Tue|Wed|Thu|Fri|Sat) " + String.format("%02d/%02d", shown.get(Calendar.MONTH) + 1, shown.get(Calendar.DAY_OF_MONTH))));
	}

	@Test
	public void detailsOfferRecordThisRecordAllOrDeleteAsTheItemAllows() {
		Activity e = click(row(list(search(home(), "harbor"), R.id.searchResultList), 0));
		ListView l = list(e, R.id.search_main_list);
		// The first Harbor episode is not recorded, so Record This and Record All show and Delete
		// is gone.
		assertButtons(click(row(l, 0)), View.VISIBLE, View.VISIBLE, View.GONE);
		AppHost.top().finish();
		int recorded = 0;
		while (!"true".equals(item(l, recorded).getAttr_recording())) recorded++;
		assertButtons(click(row(l, recorded)), View.GONE, View.GONE, View.VISIBLE);
		l = list(action(backHome()), R.id.search_main_list);
		// Row 1 of Action is a movie (SHID starts with MV), so only Record This is offered.
		assertTrue(item(l, 1).getSHID().startsWith("MV"));
		assertButtons(click(row(l, 1)), View.VISIBLE, View.GONE, View.GONE);
	}

	@Test
	public void contextMenusOfTheCategoryAndEpisodeListsAddAndRemoveFavourites() {
		ListView l = list(action(home()), R.id.search_main_list);
		ProgramDetailsPOJO p = item(l, 1);
		// The Add entry is labelled "title on channel". Choosing it stores the channel number as a
		// favourite for the user in the local DB, and Remove deletes it.
		assertTrue(menu(l, 1, R.id.add).contains(p.getT_title() + " on " + p.getCs_channelName()));
		assertTrue(isFavourite(p.getVc_channelNumber()));
		assertTrue(menu(l, 1, R.id.remove).contains("Remove from Favorites"));
		assertFalse(isFavourite(p.getVc_channelNumber()));
		l = list(click(row(list(search(backHome(), "comet"), R.id.searchResultList), 0)), R.id.search_main_list);
		menu(l, 0, R.id.add);
		// The first Captain Comet episode is on channel 31.
		assertTrue(isFavourite("31"));
		menu(l, 0, R.id.remove);
		assertFalse(isFavourite("31"));
	}

	@Test
	public void aRecordThatFindsNoNetworkInCategoryResultsShowsTheNoNetworkDialog() {
		ListView l = list(action(home()), R.id.search_main_list);
		ConnectivityManager cm = (ConnectivityManager) l.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With the active network removed, Record from the context menu shows the no-network
		// dialog, which the negative button then closes.
		shadowOf(cm).setActiveNetworkInfo(null);
		menu(l, 1, R.id.Record);
		assertTrue(AppHost.describe(AppHost.top()), AppHost.describe(AppHost.top()).contains("No network connection is available"));
		AppHost.clickDialog(AlertDialog.BUTTON_NEGATIVE);
	}

	@Test
	public void anEarlierSearchsResultKeepsItsOwnMoreResultsRowWhileALaterOneRuns() throws Exception {
		// The search screen is opened without typing, so the hook below is installed before any
		// search runs.
		Activity a = click(home().findViewById(R.id.search_img_btn));
		CountDownLatch asked = new CountDownLatch(1), held = new CountDownLatch(1), release = new CountDownLatch(1);
		// The hook's get is called before each request. For "de" it only signals that the request
		// started. For "des" it signals and then blocks that request's thread until release is
		// counted down.
		ResponseCache.setDefault(new ResponseCache() {
			public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
				if (uri.toString().endsWith("w=de")) asked.countDown();
				if (uri.toString().endsWith("w=des")) {
					held.countDown();
					try { release.await(); } catch (InterruptedException e) { }
				}
				return null;
			}
			public CacheRequest put(URI uri, URLConnection c) { return null; }
		});
		try {
			EditText bar = (EditText) a.findViewById(R.id.search_bar);
			bar.setText("de");
			asked.await();
			while (AppHost.appThreadsRunning()) Thread.sleep(20);
			// "de" has its result waiting for the UI thread when "des" is typed (its reply slow).
			bar.setText("des");
			held.await();
			// The looper runs the older "de" result only after the newer search has started. That
			// result must still show its own five rows and More row.
			shadowOf(Looper.getMainLooper()).idle();
			// Its five rows and its own "More results..." row.
			assertEquals(6, list(a, R.id.searchResultList).getCount());
		} finally {
			// The blocked "des" request is released before settle, which waits for app threads and
			// so would otherwise never return.
			release.countDown();
			AppHost.settle();
			ResponseCache.setDefault(null);
		}
	}

	@Test
	public void backOnTheNoNetworkDialogLeavesTheSearchUsable() {
		Activity a = click(home().findViewById(R.id.search_img_btn));
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Typing with no network shows the dialog. Back closes the dialog, and a second Back
		// leaves the search screen for HomeScreen.
		type(a, "de");
		assertTrue(AppHost.describe(a), AppHost.describe(a).contains("No network connection is available"));
		back(AppHost.dialog());
		assertEquals(null, AppHost.dialog());
		assertTrue(back(a) instanceof HomeScreen);
	}

	// ---- helpers: the person's taps, through the app's own views

	/** The Back key pressed and let go on a screen or dialog. */
	private static Activity back(Window.Callback target) {
		// A key-down followed by a key-up, as a real press sends it.
		target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		return AppHost.settle();
	}

	private static Activity home() {
		AppHost.startServer();
		AppHost.start();
		// After starting, the app shows a dialog, and the positive answer leads to HomeScreen.
		return AppHost.clickDialog(AlertDialog.BUTTON_POSITIVE);
	}

	private static Activity backHome() {
		// Finishes activities one at a time, settling after each, until HomeScreen is on top.
		while (!(AppHost.top() instanceof HomeScreen)) {
			AppHost.top().finish();
			AppHost.settle();
		}
		return AppHost.top();
	}

	private static Activity search(Activity home, String text) {
		return type(click(home.findViewById(R.id.search_img_btn)), text);
	}

	private static Activity categories(Activity home) {
		ListView l = list(home, R.id.home_menu_list);
		// Home menu row 1 opens the category screen.
		l.performItemClick(l.getChildAt(1), 1, 1);
		return AppHost.settle();
	}

	/** Popular > Action. */
	private static Activity action(Activity home) {
		return click(row(list(categories(home), R.id.search_category_list), 0));
	}

	private static Activity type(Activity a, String text) {
		((EditText) a.findViewById(R.id.search_bar)).setText(text);
		return AppHost.settle();
	}

	private static Activity click(View v) {
		assertTrue(v.performClick());
		return AppHost.settle();
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** Scrolls the list to a position and returns the row shown for it. */
	private static View row(ListView l, int pos) {
		// setSelection scrolls to pos and settle lets the list lay out. The child index is pos
		// minus the first visible position, because only visible rows are children.
		l.setSelection(pos);
		AppHost.settle();
		return l.getChildAt(pos - l.getFirstVisiblePosition());
	}

	private static ProgramDetailsPOJO item(ListView l, int pos) {
		return (ProgramDetailsPOJO) l.getItemAtPosition(pos);
	}

	private static String title(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void assertButtons(Activity details, int recThis, int recAll, int delete) {
		assertEquals(TVListingProgramDetails.class, details.getClass());
		assertEquals(recThis, details.findViewById(R.id.recThis).getVisibility());
		assertEquals(recAll, details.findViewById(R.id.recAll).getVisibility());
		assertEquals(delete, details.findViewById(R.id.delete).getVisibility());
	}

	/** Long-presses a row, picks the context-menu item with that id and returns the menu's texts. */
	private static String menu(ListView l, int pos, int itemId) {
		assertTrue(row(l, pos).performLongClick());
		AppHost.settle();
		AlertDialog d = (AlertDialog) AppHost.dialog();
		// The menu's texts are read before the click, because choosing an item closes the dialog.
		String texts = AppHost.texts(d.getWindow().getDecorView());
		ListView items = d.getListView();
		for (int i = 0; i < items.getCount(); i++) {
			// Every item whose id matches is clicked. The view is passed as null, since only the
			// position and id are used.
			if (((MenuItem) items.getItemAtPosition(i)).getItemId() == itemId) items.performItemClick(null, i, i);
		}
		AppHost.settle();
		return texts;
	}

	private static boolean isFavourite(String channel) {
		// Opens the database for each check and closes it in finally. The channel must be numeric,
		// because it is parsed to an int.
		DBAdapter db = new DBAdapter(AppHost.top());
		db.openDataBase();
		try {
			return db.isFavorites("alice", Integer.parseInt(channel));
		} finally {
			db.closeDataBase();
		}
	}
}
