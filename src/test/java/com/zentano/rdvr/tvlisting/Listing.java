/*
 * Shared steps for the listing tests. Each one acts through the app's own views or menu callbacks
 * and then returns AppHost.settle's top activity. home starts a new server and app and answers the
 * first dialog. Browse and Favorites both begin there. pick drives the date and time picker by
 * single steps, using minutes and hmm to compare and format times the way the screen shows them.
 */
package com.zentano.rdvr.tvlisting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentano.rdvr.AppHost;
import com.zentano.rdvr.mobile.R;

import java.util.Calendar;

import org.robolectric.fakes.RoboMenu;

/** Steps a person takes on the listing screens, for the listing tests. */
public class Listing {

	/** Signs alice's device in (fresh stand-in) and answers Yes: HomeScreen. */
	public static Activity home() {
		AppHost.startServer();
		AppHost.start();
		return clickDialog(AlertDialog.BUTTON_POSITIVE);
	}

	public static Activity clickDialog(int which) {
		((AlertDialog) AppHost.dialog()).getButton(which).performClick();
		return AppHost.settle();
	}

	/** Home row 0, "Browse TV Listings". */
	public static TVListingActivity all() {
		ListView l = (ListView) home().findViewById(R.id.home_menu_list);
		// Home menu row 0 opens TVListingActivity, which the cast assumes.
		l.performItemClick(l.getChildAt(0), 0, 0);
		return (TVListingActivity) AppHost.settle();
	}

	/** Home menu Favorites. */
	public static TVListingActivity favourites() {
		return (TVListingActivity) menu(home(), "Favorites");
	}

	/** Chooses an item of the activity's options menu by its title. */
	public static Activity menu(Activity a, String title) {
		RoboMenu m = new RoboMenu(a);
		// onPrepareOptionsMenu runs after onCreateOptionsMenu so that items it hides or renames
		// are in their final state. Every item with the matching title is selected.
		a.onCreateOptionsMenu(m);
		a.onPrepareOptionsMenu(m);
		for (int i = 0; i < m.size(); i++) {
			if (m.getItem(i).getTitle().equals(title)) a.onOptionsItemSelected(m.getItem(i));
		}
		return AppHost.settle();
	}

	/** Long-presses a row and chooses an item of the context menu that opens. */
	public static Activity context(View row, String title) {
		row.performLongClick();
		ListView items = ((AlertDialog) AppHost.dialog()).getListView();
		// Compares titles through the adapter, so items scrolled out of view are still found.
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (((MenuItem) items.getAdapter().getItem(i)).getTitle().equals(title)) items.performItemClick(null, i, i);
		}
		return AppHost.settle();
	}

	public static Activity click(Activity a, int id) {
		a.findViewById(id).performClick();
		return AppHost.settle();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The shown listing row of a channel (its call sign ends a line), or null. */
	public static View row(Activity a, String callSign) {
		ListView l = (ListView) a.findViewById(R.id.tvlist_main_list);
		for (int i = 0; i < l.getChildCount(); i++) {
			// Matches a space, the call sign and a newline in the row's text, so "CNN" does not
			// match a call sign that only starts with CNN.
			if (AppHost.texts(l.getChildAt(i)).contains(" " + callSign + "\n")) return l.getChildAt(i);
		}
		return null;
	}

	public static int star(View row) {
		// Returns the resource id the favourite icon's drawable was created from, so tests compare
		// it with drawable ids.
		return shadowOf(((ImageView) row.findViewById(R.id.fav_icon)).getDrawable()).getCreatedFromResId();
	}

	public static boolean shown(View row, int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Opens the date picker, moves it days on, steps its time to hmm ("8:00 pm") and confirms. */
	public static TVListingActivity pick(Activity a, int days, String hmm) {
		Activity c = click(a, R.id.date);
		for (int i = 0; i < days; i++) c.findViewById(R.id.next_date).performClick();
		while (!text(c, R.id.time).equals(hmm)) {
			// The current label and the target are turned into minutes of the day to choose
			// between stepping forward and stepping back, one click at a time.
			c.findViewById(minutes(text(c, R.id.time)) < minutes(hmm) ? R.id.next_time : R.id.prev_time).performClick();
		}
		return (TVListingActivity) click(c, R.id.ok);
	}

	static int minutes(String hmm) {
		String[] p = hmm.split("[: ]");
		// For "8:00 pm" the parts are 8, 00 and pm, giving (8 % 12 + 12) × 60 + 0 = 1200. For
		// "12:15 am" the result is 0 × 60 + 15 = 15.
		return (Integer.parseInt(p[0]) % 12 + (p[2].equals("pm") ? 12 : 0)) * 60 + Integer.parseInt(p[1]);
	}

	/** A time of day as the app shows it: "8:00 pm". */
	public static String hmm(int hour, int minute) {
		// hmm(0, 5) gives "12:05 am" and hmm(20, 0) gives "8:00 pm".
		return (hour % 12 == 0 ? 12 : hour % 12) + ":" + (minute < 10 ? "0" : "") + minute + (hour < 12 ? " am" : " pm");
	}

	/** Waits out the last 40 s of a half-hour, so a test's steps all see the same current slot. */
	public static void awayFromSlotEdge() {
		Calendar c = Calendar.getInstance();
		// Milliseconds left until the next half-hour. At 10:29:30.250 that is 1800000 − ((29 × 60
		// + 30) × 1000 + 250) = 29750, which is below 40000, so the method sleeps 30750 ms.
		long left = 1800000 - ((c.get(Calendar.MINUTE) % 30 * 60 + c.get(Calendar.SECOND)) * 1000L + c.get(Calendar.MILLISECOND));
		if (left < 40000) {
			try { Thread.sleep(left + 1000); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}
}
