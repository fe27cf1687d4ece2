/*
 * Checks TvListSelectTimeUtilityParser on the test server's listing database for half-hour slots
 * tomorrow. For a slot, downloadDBFile fetches the database file and populatetvlist fills one row
 * per channel from it. populateProgramDetailsPOJODurations then gives a single row its start and
 * end times. The calls have to run in that order, because each one uses the result of the previous
 * one.
 */
package com.zentano.rdvr.parsers;

import static org.junit.Assert.assertEquals;

import com.zentano.rdvr.AppHost;
import com.zentano.rdvr.pojos.ProgramDetailsPOJO;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The listing SQL on the stand-in's database: START_TIME 'YYYY-MM-DD HH:MM:SS.0', DURATION '30 '. */
@RunWith(RobolectricTestRunner.class)
public class TvListSelectTimeUtilityParserTest {

	@Test
	public void slotHoldsTheProgrammesOverlappingItAndTheirTimesComeFromStartAndDuration() {
		AppHost.startServer();
		// tomorrow, KZTV: Harbor Morning Show 05:00-07:00, Two Doors Down 07:00-07:30
		assertEquals("[Harbor Morning Show]", titlesOnKztv(6, 30));
		TvListSelectTimeUtilityParser p = new TvListSelectTimeUtilityParser(RuntimeEnvironment.getApplication());
		// At 7:00 the 5-to-7 show no longer overlaps the slot, so KZTV's row becomes the 7:00
		// programme.
		Calendar seven = slot(7, 0);
		p.populatetvlist(p.downloadDBFile(seven), seven);
		ProgramDetailsPOJO kztv = p.getTvlist_selectTimeProgramList().get(0);
		assertEquals("Two Doors Down", kztv.getT_title());
		assertEquals(7, p.getTvlist_selectTimeProgramList().size()); // one row a channel of hub 949
		// START_TIME 07:00 plus a DURATION of 30 gives an end of 07:30.
		p.populateProgramDetailsPOJODurations(seven, kztv);
		// The times are compared as "%tF %<tR" text, so only date, hour and minute count, not
		// seconds or the Calendar instance.
		assertEquals(String.format("%tF %<tR", slot(7, 0)), String.format("%tF %<tR", kztv.getStart_time()));
		assertEquals(String.format("%tF %<tR", slot(7, 30)), String.format("%tF %<tR", kztv.getEnd_time()));
	}

	private static String titlesOnKztv(int hour, int minute) {
		TvListSelectTimeUtilityParser p = new TvListSelectTimeUtilityParser(RuntimeEnvironment.getApplication());
		Calendar slot = slot(hour, minute);
		File db = p.downloadDBFile(slot);
		p.populatetvlist(db, slot);
		List<String> titles = new ArrayList<>();
		// The matching titles are returned as List.toString, for example "[Harbor Morning Show]",
		// so the assertion also fails on duplicates or extra rows.
		for (ProgramDetailsPOJO r : p.getTvlist_selectTimeProgramList()) if (r.getCs_channelName().equals("KZTV")) titles.add(r.getT_title());
		return titles.toString();
	}

	private static Calendar slot(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// The day is added before the hour and minute are set, so month ends roll over as Calendar
		// handles them. Seconds and milliseconds are zeroed so slots compare exactly.
		c.add(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}
}
