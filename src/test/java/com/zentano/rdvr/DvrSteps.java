/*
 * Helpers that drive the app under Robolectric the way a user would. Each step taps, clicks, picks
 * a dialog item, chooses a menu item or swipes, then returns whatever AppHost.settle() yields, and
 * callers treat that as the activity now showing. home() runs first in a test, because it starts
 * the server and the app; later steps act on views of the screen that home() or an earlier step
 * returned. storedBoxes and alicesOtherDevice read state outside the UI, from the stored box table
 * and from the server, so tests can compare what the screen shows with its source.
 */
package com.zentano.rdvr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.zentano.rdvr.pojos.BoxPojo;
import com.zentano.rdvr.pojos.LoginStatusPojo;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowInstrumentation;

/** A person's steps through the app, for the DVR and settings tests. */
public class DvrSteps {

	/** Fresh stand-in server, alice's touch-screen phone, "Automatic Sign In" answered Yes: HomeScreen. */
	public static Activity home() {
		AppHost.startServer();
		// Touch mode is set before AppHost.start(), so the first screen is already created in
		// touch mode.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		AppHost.start();
		// The positive button answers the question shown at start; the activity it returns is the
		// home screen that callers continue from.
		return AppHost.clickDialog(AlertDialog.BUTTON_POSITIVE);
	}

	public static Activity click(View v) {
		v.performClick();
		return AppHost.settle();
	}

	/** Taps row pos of a list on screen (the view shown, when laid out). */
	public static Activity tapRow(ListView l, int pos) {
		// getChildAt takes an index among the laid-out children, not an adapter position, so the
		// first visible position is subtracted. With rows 3 to 7 on screen, pos 5 becomes child 2.
		// The adapter position is passed both as position and as id.
		l.performItemClick(l.getChildAt(pos - l.getFirstVisiblePosition()), pos, pos);
		return AppHost.settle();
	}

	/** Picks item which of the showing dialog's list. */
	public static Activity pick(int which) {
		return tapRow(((AlertDialog) AppHost.dialog()).getListView(), which);
	}

	/** Chooses an options-menu item by its title, from the menu the activity builds. */
	public static Activity menu(Activity a, String title) {
		RoboMenu m = new RoboMenu(a);
		// A fresh RoboMenu is filled on every call, so the items reflect the activity's current
		// state. Every item whose title matches is selected, not just the first one.
		a.onCreateOptionsMenu(m);
		for (int i = 0; i < m.size(); i++) {
			// getTitle returns a CharSequence, hence contentEquals rather than equals.
			if (title.contentEquals(m.getItem(i).getTitle())) a.onOptionsItemSelected(m.getItem(i));
		}
		return AppHost.settle();
	}

	/** A finger swiped left to right across a row. */
	public static Activity swipe(View row) {
		// The finger moves from x 5 to x 245 along the row's vertical middle, so only horizontal
		// movement is produced.
		return drag(row, 5, row.getHeight() / 2, 245, row.getHeight() / 2);
	}

	/** A finger drawn in ten steps from one point of a view to another, held still (no fling), lifted. */
	public static Activity drag(View v, int x0, int y0, int x1, int y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			// Each move comes 20 ms after the previous one, and its point is interpolated in
			// float. For x0 5 and x1 245, step 3 lands at 5 + 240 * 3 / 10 = 77.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 10f, y0 + (y1 - y0) * i / 10f, 0));
		}
		// The last move is at t + 200 and the lift at t + 500. The finger rests 300 ms on the
		// final point, so the velocity at lift is near zero.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x1, y1, 0));
		// The main looper is advanced one second so that animations or delayed work started by the
		// gesture run before settling.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return AppHost.settle();
	}

	/** The row of a list on screen that shows this text. */
	public static View rowWith(ListView l, String text) {
		for (int i = 0; i < l.getChildCount(); i++) {
			// Only children currently laid out are searched, so a row scrolled off screen fails
			// with the AssertionError below.
			if (AppHost.texts(l.getChildAt(i)).contains(text)) return l.getChildAt(i);
		}
		throw new AssertionError(text + " not shown in\n" + AppHost.texts(l));
	}

	/** The boxes as the other screens load them from CurrUserDetails, default first. */
	public static List<BoxPojo> storedBoxes() {
		return new LoginStatusPojo().getLstBoxPojo(RuntimeEnvironment.getApplication());
	}

	/** A request to the stand-in server made elsewhere (another of alice's devices). */
	public static String alicesOtherDevice(String path) {
		// A fixed token, user and deviceId 2 are appended with "&", so path must already carry a
		// query string; the callers pass ?v=1. The request goes straight to the server and
		// bypasses the app.
		try (InputStream in = new URL("http://127.0.0.1:" + AppHost.PORT + path
				+ "&AuthToken=tok-alice-5e1f0c7a&optimum_id=alice&deviceId=2").openStream()) {
			// The \A delimiter makes next() return the whole body as one token. An empty body
			// throws, and the catch below wraps that like any I/O failure.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
