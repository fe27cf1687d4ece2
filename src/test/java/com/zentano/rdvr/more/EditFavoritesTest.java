/*
 * Tests the favourites editor opened from the TV listing; favourites(), click() and row() come
 * from the static import of Listing. The first test deletes the cached line-up so the editor
 * downloads it, toggles channels, and checks that Reset returns to the same listing, now showing
 * the kept favourite. The second makes the download fail, or makes its file impossible to write,
 * and checks for an empty editor and no leftover file.
 */
package com.zentano.rdvr.more;

import static com.zentano.rdvr.tvlisting.Listing.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zentano.rdvr.mobile.R;
import com.zentano.rdvr.pojos.ChannelPOJO;
import com.zentano.rdvr.AppHost;
import com.zentano.rdvr.tvlisting.TVListingActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditFavoritesTest {

	@Test
	public void editShowsTheHubsLineUpStoresEachToggleAndTheListingReloads() {
		TVListingActivity a = favourites();
		// The day turns while the listing is open: today's listing is no longer cached, so the
		// editor downloads it itself.
		for (File f : new File(a.getCacheDir(), "Database").listFiles()) f.delete();
		Activity e = click(a, R.id.editfav);
		ListView l = (ListView) e.findViewById(R.id.favoriteList);
		// The downloaded line-up holds 8 channels, with AMCHD last at position 7.
		assertEquals(8, l.getCount());
		// only the HD hub that alice's default box uses carries AMCHD
		assertEquals("AMCHD", ((ChannelPOJO) l.getItemAtPosition(7)).getCallsign());
		box(l, 1).performClick(); // CNN on
		box(l, 2).performClick(); // AMC on
		// Settling between toggles lets the AMC "on" finish before AMC is switched off again.
		AppHost.settle();
		box(l, 2).performClick(); // AMC off
		// Reset closes the editor, and the activity returned is the original listing object a.
		assertEquals(a, click(e, R.id.reset));
		ListView list = (ListView) a.findViewById(R.id.tvlist_main_list);
		// Of CNN and AMC, only CNN stays on after the two AMC toggles.
		assertEquals(2, list.getCount()); // the divider header and CNN
		assertEquals(true, row(a, "CNN") != null);
	}

	/** A line-up download that fails partway, or whose file cannot be written, leaves an empty list and no file. */
	@Test
	public void aFailedLineUpDownloadShowsAnEmptyListAndLeavesNoFile() throws Exception {
		TVListingActivity a = favourites();
		File dir = new File(a.getCacheDir(), "Database");
		for (File f : dir.listFiles()) f.delete();
		// With downloads dropped, the editor's line-up fetch fails.
		AppHost.dropDownloads();
		Activity e = click(a, R.id.editfav);
		assertEquals(0, ((ListView) e.findViewById(R.id.favoriteList)).getCount());
		// The failed download must leave nothing behind in the cache folder.
		assertEquals(0, dir.listFiles().length);
		// The server is restarted so the editor can close normally before the second failure is
		// set up.
		AppHost.startServer();
		click(e, R.id.reset);
		// storage where the file cannot be made: a plain file stands where the folder goes
		for (File f : dir.listFiles()) f.delete();
		dir.delete();
		// An empty plain file now sits at the folder's path, so the line-up file cannot be created
		// there.
		dir.createNewFile();
		e = click(a, R.id.editfav);
		assertEquals(0, ((ListView) e.findViewById(R.id.favoriteList)).getCount());
	}

	/** A row's check box (the code gives it the channel number as its id). */
	private static View box(ListView l, int position) {
		return ((ViewGroup) l.getChildAt(position)).getChildAt(0);
	}
}
