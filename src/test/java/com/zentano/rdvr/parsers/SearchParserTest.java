/*
 * Checks searchparser against the local test server by building each request the way the app does
 * and reading back the parsed code, paging token, message and programme list. The parse helper
 * adds each test's query fields to the shared base URL and user fields, so a test chooses a folder
 * (os), a channel (fid) or a keyword (w). Tests that need replies start the server first. The last
 * test stops the server and removes the active network. It then resets the static NO_NETWORK_FLAG
 * that this sets.
 */
package com.zentano.rdvr.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.zentano.rdvr.AppHost;
import com.zentano.rdvr.mobile.R;
import com.zentano.rdvr.pojos.ProgramDetailsPOJO;
import com.zentano.rdvr.utilities.Webservices;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** searchparser on the stand-in's search replies, requested as the app requests them for alice. */
@RunWith(RobolectricTestRunner.class)
public class SearchParserTest {

	/**
	 * The Robolectric application supplies the search_url string resource and is also passed to
	 * the parser.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * The results are read straight after parse returns, so parse must finish its request and
	 * parsing before it returns.
	 */
	private searchparser parse(String query) {
		searchparser p = new searchparser();
		p.parse(context.getString(R.string.search_url) + "&username=alice&deviceId=" + AppHost.DEVICE_ID
				+ "&XUA=cvip&DS=255&PN=4&XPID=pkg00@949.Cablevision" + query, context);
		return p;
	}

	@Test
	public void foldersProgrammesWrappedValuesAndThePagingToken() {
		AppHost.startServer();
		searchparser p = parse("&RPR=50&os=vp:br:G7");
		// The paging token is "pg:" plus the page size plus the os value, here pg:50:vp:br:G7.
		// getScTag returns the os value unchanged.
		assertEquals(0, p.getCode());
		assertEquals("pg:50:vp:br:G7", p.getOnDown());
		assertEquals("vp:br:G7", p.getScTag());
		List<ProgramDetailsPOJO> l = p.getCategoryDataList();
		assertEquals(50, l.size());
		// Row 0 is a folder (CF) whose os value points to a series query. Row 1 is a programme
		// item (CI).
		ProgramDetailsPOJO cf = l.get(0), ci = l.get(1);
		assertEquals("CF", cf.getIndicator());
		assertEquals("Captain Comet", cf.getT_title());
		assertEquals("Kids & Family, Action", cf.getGn_genre());
		assertEquals("sr:SH06000002", cf.getCF_OS_Value());
		assertEquals("CI", ci.getIndicator());
		assertEquals("MV", ci.getSHID());
		// The channel number and cast are checked by pattern, not value. The cast must join at
		// least two names with a comma and a space.
		assertTrue(ci.getVc_channelNumber(), ci.getVc_channelNumber().matches("\\d+"));
		assertTrue(ci.getC_cast(), ci.getC_cast().matches("[^,]+, [^,]+(, [^,]+)*"));
		// The recording mark is kept as the string "false", not as a boolean.
		assertEquals("false", ci.getAttr_recording());
	}

	@Test
	public void theOsFieldGivesStartAndEndAndAttrMarksRecordedAirings() {
		AppHost.startServer();
		List<ProgramDetailsPOJO> l = parse("&RPR=50&fid=20011&FTY=tms").getCategoryDataList();
		long now = System.currentTimeMillis();
		// With fid and FTY=tms the reply is one channel's airings. The first airing covers the
		// current moment and each later one starts where the previous one ends.
		assertTrue(l.get(0).getStart_time().getTimeInMillis() <= now && now < l.get(0).getEnd_time().getTimeInMillis());
		for (int i = 1; i < l.size(); i++) {
			assertEquals(l.get(i - 1).getEnd_time(), l.get(i).getStart_time());
		}
		assertEquals("2", l.get(0).getVc_channelNumber());
		assertEquals("20011", l.get(0).getSTID());
		int recorded = 0;
		// A series query in which at least one airing must be marked recorded. Recorded rows also
		// carry the new-show flag and both recording times.
		for (ProgramDetailsPOJO e : parse("&RPR=50&os=sr:SH01000002").getCategoryDataList()) {
			if (e.getAttr_recording().equals("true")) {
				recorded++;
				assertTrue(e.isNewShow());
				assertNotNull(e.getRecst_recStartTime());
				assertNotNull(e.getRecet_recEndTime());
			}
		}
		assertTrue(recorded > 0);
	}

	@Test
	public void noResultsIsAnEmptyListWithoutAPagingToken() {
		AppHost.startServer();
		searchparser p = parse("&RPR=5&w=zzz");
		assertEquals(0, p.getCode());
		assertTrue(p.getCategoryDataList().isEmpty());
		// With no results the code stays 0 and the token is "NA", not null.
		assertEquals("NA", p.getOnDown());
	}

	@Test
	public void anUnreachableServerOrNoNetworkIs8080WithNoList() {
		AppHost.stopServer();
		searchparser p = parse("&RPR=5&w=de");
		// With the server stopped the code is 8080 and the list is null rather than empty.
		// NO_NETWORK_FLAG stays false because a network still exists.
		assertEquals(8080, p.getCode());
		assertNull(p.getCategoryDataList());
		assertEquals("Unable to access the network or the server at this time. Please try again.", p.getMessage());
		assertFalse(Webservices.NO_NETWORK_FLAG);
		// With no active network the code is still 8080, but the message differs and the static
		// flag is set.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		p = parse("&RPR=5&w=de");
		assertEquals(8080, p.getCode());
		assertEquals("No network connection is available", p.getMessage());
		assertTrue(Webservices.NO_NETWORK_FLAG);
		// The flag is static and shared across tests, so it is cleared here.
		Webservices.NO_NETWORK_FLAG = false;
	}
}
