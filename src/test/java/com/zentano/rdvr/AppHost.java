/*
 * Runs the app inside Robolectric with an activity stack kept by hand. stack and requestCodes are
 * parallel lists: at each index they hold a hosted activity's controller and the request code it
 * was started with, or -1. start resets both lists and launches the launcher intent, and launch
 * builds one activity. settle then loops: it idles the main looper, builds whatever the top
 * activity started, and drops finished activities, handing their results down. stopServer clears
 * both server fields before any new server starts, so only one answers on PORT at a time.
 */
package com.zentano.rdvr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Parcel;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric as the app's host: it plays the device's part and no more. It starts the app by the
 * manifest's launcher intent, builds each activity that the app starts, hands results back, lets
 * the main looper and the app's own threads finish, and tells the screen reached. It also starts
 * the replacement server in stubs/ when none answers on its port.
 *
 * Run as the start command: mvn -q test -Dtest=AppHost (see README). Tests use its static helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	/** The port that res/values/urls.xml names. */
	public static final int PORT = 8642;
	/** The device id this host's phone reports by default; stubs/data.json knows it for the device sign-in. */
	public static final String DEVICE_ID = "000000000000001";

	/**
	 * Static, so one server process is shared by every test in the JVM; a shutdown hook stops it
	 * on exit.
	 */
	private static Process server;
	private static HttpServer dropping;
	private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private static final List<Integer> requestCodes = new ArrayList<>();

	@Test
	public void launch() {
		// The server is started first, so whatever the app requests while settling finds it up.
		startServer();
		Activity a = start();
		System.out.println(describe(a));
	}

	/** Starts stubs/server.py afresh (its state is in memory), unless asked to run without one. */
	public static void startServer() {
		// Stopping first restarts the server with fresh in-memory state and frees the port.
		stopServer();
		try {
			server = new ProcessBuilder("python3", "stubs/server.py", String.valueOf(PORT))
					.directory(new File(System.getProperty("user.dir"))).inheritIO().start();
			// Waits up to 100 polls of 50 ms, about 5 seconds, for the port to accept. If it never
			// does, the run goes on, and requests fail as the app's own failures.
			for (int i = 0; i < 100 && !serverUp(); i++) Thread.sleep(50);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// A new hook is added on every call. Each hook runs stopServer, which does nothing once
		// both fields are null.
		Runtime.getRuntime().addShutdownHook(new Thread(AppHost::stopServer));
	}

	public static void stopServer() {
		if (dropping != null) {
			dropping.stop(0);
			dropping = null;
		}
		if (server != null) {
			server.destroy();
			try { server.waitFor(); } catch (InterruptedException e) { }
			server = null;
		}
	}

	/** In the stand-in's place, a server whose every reply (gzip data) breaks off halfway, as a dropped connection does. */
	public static void dropDownloads() {
		stopServer();
		try {
			// 64 KB of seeded random bytes barely compress, so the gzip body stays near that size
			// and half of it ends mid-stream. Random(0) makes every run send the same bytes.
			byte[] data = new byte[1 << 16];
			new Random(0).nextBytes(data);
			ByteArrayOutputStream gz = new ByteArrayOutputStream();
			try (GZIPOutputStream z = new GZIPOutputStream(gz)) { z.write(data); }
			byte[] body = gz.toByteArray();
			dropping = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			dropping.createContext("/", x -> {
				// The declared length is the full body, but only half is written before close, so
				// the client's read stops early and the gzip data is cut short.
				x.sendResponseHeaders(200, body.length);
				x.getResponseBody().write(body, 0, body.length / 2);
				x.close();
			});
			dropping.start();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	static boolean serverUp() {
		try (Socket s = new Socket("127.0.0.1", PORT)) { return true; } catch (Exception e) { return false; }
	}

	/** Launches the app as the launcher does, and runs until it rests. */
	public static Activity start() {
		return start(DEVICE_ID);
	}

	/** The same on a phone that reports this device id. */
	public static Activity start(String deviceId) {
		stack.clear();
		requestCodes.clear();
		Context app = RuntimeEnvironment.getApplication();
		// The device id is set before launch, so the first screen already reads it.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// -1 marks an activity that was not started for a result, so settle sends it no result.
		return launch(launcher, -1);
	}

	/** Builds the activity an intent names and runs until the app rests. */
	public static Activity launch(Intent intent, int requestCode) {
		build(intent, requestCode);
		return settle();
	}

	/** Builds the activity an intent names, leaving what it started to run (settle runs it). */
	public static Activity build(Intent intent, int requestCode) {
		try {
			Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// As on a device, CLEAR_TOP drops the newest activity of the same class and everything
			// above it. A new instance is then built, rather than the old one being reused.
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
				for (int i = stack.size() - 1; i >= 0; i--) {
					if (stack.get(i).get().getClass() == c) {
						while (stack.size() > i) drop(stack.size() - 1);
						break;
					}
				}
			}
			// The activity below is paused and stopped, as when another screen covers it. A
			// finishing one is left for settle to destroy.
			if (!stack.isEmpty() && !top().isFinishing()) {
				controller(top()).pause().stop();
			}
			// Each activity gets a parcelled copy of the intent, so later changes to the starter's
			// intent do not reach it.
			ActivityController<? extends Activity> ctl = Robolectric.buildActivity(c, copy(intent));
			stack.add(ctl);
			requestCodes.add(requestCode);
			// setup takes the new activity through create, start, post-create, resume and visible
			// in one call.
			ctl.setup();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		return top();
	}

	/** An intent as another activity gets it on a device: its extras copied, not shared. */
	static Intent copy(Intent intent) {
		Parcel p = Parcel.obtain();
		try {
			intent.writeToParcel(p, 0);
			p.setDataPosition(0);
			return Intent.CREATOR.createFromParcel(p);
		} finally {
			p.recycle();
		}
	}

	/** The activity on top of the host's stack. */
	public static Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	/** Turns the device: the top activity is rebuilt as on a configuration change, and runs until the app rests. */
	public static Activity rotate() {
		// recreate saves state, destroys the activity and rebuilds it in the same controller, so
		// its stack slot and request code stay in place.
		stack.get(stack.size() - 1).recreate();
		return settle();
	}

	private static ActivityController<? extends Activity> controller(Activity a) {
		for (ActivityController<? extends Activity> c : stack) if (c.get() == a) return c;
		throw new IllegalStateException("not hosted: " + a);
	}

	private static void drop(int i) {
		ActivityController<? extends Activity> c = stack.remove(i);
		requestCodes.remove(i);
		// An activity that throws while pausing or stopping is still destroyed.
		try { c.pause().stop().destroy(); } catch (RuntimeException e) { c.destroy(); }
	}

	/**
	 * Idles the main looper until no app thread runs and nothing is posted, starting each activity
	 * the app asks for and closing each one that finishes (its result goes to the one below).
	 */
	public static Activity settle() {
		long quiet = 0;
		// Gives up after 30 seconds of wall time and returns whatever is on top.
		for (long t = System.currentTimeMillis(); System.currentTimeMillis() - t < 30000;) {
			shadowOf(Looper.getMainLooper()).idle();
			// A plain startActivity is recorded here too, with request code -1. launch returns at
			// once through another settle, so each round builds at most one new activity.
			ShadowActivity.IntentForResult next = stack.isEmpty() ? null : shadowOf(top()).getNextStartedActivityForResult();
			// Intents without a component, implicit ones such as a browser link, are taken off the
			// queue and skipped.
			if (next != null && next.intent.getComponent() != null) {
				return launch(next.intent, next.requestCode);
			}
			// A worker thread may finish its activity before it starts the next one.
			Intent started = stack.isEmpty() ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() : null;
			if (started != null && started.getComponent() != null) {
				return launch(started, -1);
			}
			int i = stack.size() - 1;
			while (i >= 0 && !stack.get(i).get().isFinishing()) i--;
			// The search runs from the top, so the highest finishing activity is dropped first.
			if (i >= 0) {
				// One finished activity a round, so what it started is built first.
				Activity a = stack.get(i).get();
				ShadowActivity sa = shadowOf(a);
				int code = requestCodes.get(i);
				drop(i);
				// A result goes down only when the dropped activity was the top one and something
				// lies below it.
				if (i > 0 && i == stack.size()) {
					Activity below = stack.get(i - 1).get();
					// Only activities started for a result, with code 0 or more, send one, and it
					// carries a copy of their result intent.
					if (code >= 0) {
						shadowOf(below).receiveResult(new Intent().setComponent(a.getComponentName()), sa.getResultCode(),
								sa.getResultIntent() == null ? null : copy(sa.getResultIntent()));
					}
					// The activity below is restarted and resumed only if it is not finishing
					// itself; if it is, the next round drops it.
					if (!below.isFinishing()) stack.get(i - 1).restart().resume();
				}
				quiet = 0;
				continue;
			}
			if (!appThreadsRunning() && shadowOf(Looper.getMainLooper()).isIdle()) {
				// Four quiet rounds in a row, 20 ms apart, are needed, because a thread may post
				// work just after the looper looked idle.
				if (++quiet > 3) break;
			} else {
				quiet = 0;
			}
			try { Thread.sleep(20); } catch (InterruptedException e) { break; }
		}
		return stack.isEmpty() ? null : top();
	}

	/** True while an AsyncTask is queued or running, or a thread other than this one runs the app's code. */
	public static boolean appThreadsRunning() {
		synchronized (AsyncTask.SERIAL_EXECUTOR) {
			// A non-null mActive means the serial executor has a task running or handed over. It
			// is read under the executor's own lock, the lock its methods use to update it.
			if (ReflectionHelpers.getField(AsyncTask.SERIAL_EXECUTOR, "mActive") != null) return true;
		}
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			if (e.getKey() == Thread.currentThread()) continue;
			for (StackTraceElement f : e.getValue()) {
				// Any other thread with an app frame on its stack counts as app work. Frames of
				// this class, such as the dropping server's handler, do not count.
				if (f.getClassName().startsWith("com.zentano.rdvr.") && !f.getClassName().startsWith(AppHost.class.getName())) return true;
			}
		}
		return false;
	}

	/** Activities' managed dialogs as on a device: removeDialog closes the dialog too (set in robolectric.properties). */
	@Implements(Activity.class)
	public static class ManagedDialogs extends ShadowActivity {
		@Override
		@Implementation
		protected void removeDialog(int id) {
			Dialog d = getDialogById(id);
			// Dismissing before the default removal closes the dialog on screen, so dialog() stops
			// reporting it.
			if (d != null) d.dismiss();
			super.removeDialog(id);
		}
	}

	/** The dialog showing now, if any. */
	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** The texts a person sees: shown TextViews (buttons too) of the activity, and a showing dialog. */
	public static String describe(Activity a) {
		StringBuilder sb = new StringBuilder("Screen: ").append(a == null ? "(none)" : a.getClass().getSimpleName()).append('\n');
		if (a != null) texts(a.getWindow().getDecorView(), sb);
		Dialog d = dialog();
		if (d != null) {
			sb.append("Dialog:\n");
			texts(d.getWindow().getDecorView(), sb);
		}
		return sb.toString();
	}

	/** All texts shown under a view, one a line. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		texts(v, sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) sb.append("  ").append(t).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), sb);
		}
	}

	/** Clicks a dialog's button (AlertDialog.BUTTON_POSITIVE / NEGATIVE) and runs until the app rests. */
	public static Activity clickDialog(int which) {
		((AlertDialog) dialog()).getButton(which).performClick();
		return settle();
	}
}
