/*
 * Tests that FastScrollView maps a touch's height on the strip onto the listing: pressing at the
 * bottom scrolls to the last row, dragging to the top returns to the first, and the strip's dialog
 * text shows the channel number of the row reached. touch() sends one made-up event at the strip's
 * horizontal centre, then settles the app so the list and label have updated.
 */
package com.zentano.rdvr.utilities;

import static com.zentano.rdvr.tvlisting.Listing.all;
import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zentano.rdvr.mobile.R;
import com.zentano.rdvr.AppHost;
import com.zentano.rdvr.tvlisting.TVListingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FastScrollViewTest {

	@Test
	public void dragOnTheStripJumpsTheListingAndShowsTheChannel() {
		TVListingActivity a = all();
		FastScrollView strip = (FastScrollView) a.findViewById(R.id.fastscroll);
		ListView list = (ListView) a.findViewById(R.id.tvlist_main_list);
		TextView label = (TextView) strip.mDialogText;
		// getHeight() - 1 is the lowest pixel inside the strip; getHeight() itself would fall just
		// outside it.
		touch(strip, MotionEvent.ACTION_DOWN, strip.getHeight() - 1);
		assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
		// The label shows the channel number of the last row.
		assertEquals("712", label.getText().toString());
		assertEquals(View.VISIBLE, label.getVisibility());
		touch(strip, MotionEvent.ACTION_MOVE, 0);
		assertEquals(0, list.getFirstVisiblePosition());
		assertEquals("2", label.getText().toString());
	}

	private static void touch(View v, int action, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, v.getWidth() / 2f, y, 0));
		AppHost.settle();
	}
}
