/*
 * Builds the help screen's question-and-answer list once and hands the same list out on later
 * calls. gethelpList checks the volatile isLoaded flag and loads the list on first use. loadData
 * rebuilds the list and then sets the flag, so calling it again replaces helplist with a fresh
 * list of the same five entries.
 */
package com.zentano.rdvr.utilities;

import com.zentano.rdvr.pojos.FaqPojo;

import java.util.ArrayList;
import java.util.List;

public class FAQUtility {
	private static ArrayList<FaqPojo> helplist;
	private static volatile boolean isLoaded = false;

	/**
	 * Returns the live list, so changes a caller makes are seen by later callers until loadData
	 * runs again.
	 */
	public static List<FaqPojo> gethelpList() {
		if (!isLoaded) {
			loadData();
		}
		return helplist;
	}

	public static void loadData() {
		populateHelpList();
		// The flag is set only after helplist is assigned, so a caller that reads true also finds
		// the list filled.
		isLoaded = true;
	}

	private static void populateHelpList() {
		// Every answer is an HTML fragment built as an unordered list. The ans string is reused
		// between entries and reset by plain assignment at the start of each one.
		helplist = new ArrayList<FaqPojo>();
		FaqPojo data1 = new FaqPojo();
		data1.setQues("What are the key features of this application?");
		String ans = "<ul><li>";
		ans += "<b>Powerful Search:</b> Search for TV shows by topic, cast, title, genre, description, channel, or any keyword. Try it!";
		ans += "</li><li>";
		ans += "<b>Fast TV Listings:</b> Browse easily by category. Also, skip quickly by channel and date/time. Choose favorite channels for even faster browsing.";
		ans += "</li><li>";
		ans += "<b>Record:</b> Schedule shows to record to your DVR.";
		ans += "</li><li>";
		ans += "<b>Manage DVR:</b> Check available space, delete recorded shows and cancel future recordings. ";
		ans += "</li><li>";
		ans += "<b>Swipe:</b> Swipe to record or delete shows with just one click. ";
		ans += "</li></ul>";
		data1.setAns(ans);
		helplist.add(data1);

		FaqPojo data11 = new FaqPojo();
		data11.setQues("I do not have a DVR. How can I get one?");
		ans = "<ul><li>";
		ans += "If you do not have a DVR, call us at (800) 555-0100. Examplevision service is available in the New York metro area (including New Jersey and Connecticut).";
		ans += "</li></ul>";
		data11.setAns(ans);
		helplist.add(data11);

		FaqPojo data12 = new FaqPojo();
		data12.setQues("Do I need to sign in?");
		ans = "<ul type='disc'><li>";
		ans += "You can do a lot more when you sign in with your Examplevision ID. For example you can:";
		// Nests a second list inside the first item; the two closing list tags at the end close
		// the inner list and then the outer one.
		ans += "<ul type=CIRCLE><li>";
		ans += "Get personalized TV Listings";
		ans += "</li><li>";
		ans += "Schedule recordings to your DVR";
		ans += "</li><li>";
		ans += "Delete recorded shows, and cancel upcoming recordings";
		ans += "</li></ul></ul>";
		data12.setAns(ans);
		helplist.add(data12);

		FaqPojo data13 = new FaqPojo();
		data13.setQues("How can I get assistance with my Examplevision ID / Password?");
		ans = "<ul><li>";
		ans += "If you are already an Examplevision customer, from a computer, go to https://signin.provider.example.  You will be able to create a new ID/Password or recover forgotten sign-in credentials.";
		ans += "</li></ul>";
		data13.setAns(ans);
		helplist.add(data13);

		FaqPojo data14 = new FaqPojo();
		data14.setQues("I am not an Examplevision Customer. Can I get Examplevision service?");
		ans = "<ul><li>";
		ans += "Call us at 800 555-0100. Examplevision service is available in the New York metro area (including New Jersey and Connecticut).";
		ans += "</li></ul>";
		data14.setAns(ans);
		helplist.add(data14);
	}
}
