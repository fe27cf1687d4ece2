/*
 * Shows five help entries from FAQUtility.gethelpList(), each question as a CheckBox label and
 * each answer as HTML in a WebView under it. Clicking a box shows its answer only if the box is
 * now checked, and hides and unchecks the other four, so after any click at most one answer is
 * open. The options menu leads to the home screen or to MoreOptions under a "Settings" heading.
 */
package com.zentano.rdvr.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.zentano.rdvr.home.HomeScreen;
import com.zentano.rdvr.mobile.R;
import com.zentano.rdvr.pojos.FaqPojo;
import com.zentano.rdvr.utilities.FAQUtility;

import java.util.List;

public class ExpandibleHelpList extends Activity {
	/**
	 * Box n and web view n form one pair, filled from entry n-1 of the help list.
	 */
	private CheckBox button1, button2,button3,button4,button5;
	private WebView web1,web2,web3,web4,web5;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallow the search key
		if ((keyCode == KeyEvent.KEYCODE_SEARCH)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
@Override
protected void onCreate(Bundle savedInstanceState){
	
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.faq);
	// Indices 0 to 4 are read below, so the list must hold at least five entries, or get() throws
	// IndexOutOfBoundsException.
	List<FaqPojo> ExpHelpList = FAQUtility.gethelpList();
	
	web1 = (WebView) findViewById(R.id.webview1);
	// ARGB 0x00000000 has alpha zero, so the layout's own background shows through the page.
	web1.setBackgroundColor(0x00000000);
	web1.loadData(ExpHelpList.get(0).getAns(), "text/html", "utf-8");
	
	button1 = (CheckBox) findViewById(R.id.radio1);
	button1.setText(ExpHelpList.get(0).getQues());	
	 
	// This listener uses web2 to web5 and button2 to button5, which are assigned further down;
	// that works because clicks are delivered only after onCreate has returned.
	button1.setOnClickListener(new OnClickListener(){
		  
		  public void onClick(View v){  
			  
			  // By the time onClick runs, the CheckBox has already toggled, so isChecked() gives
			  // the new state: checked opens the answer, unchecked closes it.
			  if (button1.isChecked())
				{
					web1.setVisibility(View.VISIBLE);
				}
				else
				{
					web1.setVisibility(View.GONE);
				}
				web2.setVisibility(View.GONE);
				web3.setVisibility(View.GONE);
				web4.setVisibility(View.GONE);
				web5.setVisibility(View.GONE);
				
				// setChecked() does not fire an OnClickListener, so unchecking the other boxes
				// does not re-enter their handlers.
				button2.setChecked(false);
				button3.setChecked(false);
				button4.setChecked(false);
				button5.setChecked(false);
			}
		 });
	
	web2 = (WebView) findViewById(R.id.webview2);
	web2.setBackgroundColor(0x00000000);
	web2.loadData(ExpHelpList.get(1).getAns(), "text/html", "utf-8");
	button2 = (CheckBox) findViewById(R.id.radio2);
	button2.setOnClickListener(new OnClickListener(){
		  
		  public void onClick(View v){  
			  
			  
			  if (button2.isChecked())
				{
					web2.setVisibility(View.VISIBLE);
				}
				else
				{
					web2.setVisibility(View.GONE);
				}
				web1.setVisibility(View.GONE);
				web3.setVisibility(View.GONE);
				web4.setVisibility(View.GONE);
				web5.setVisibility(View.GONE);
				
				button1.setChecked(false);
				button3.setChecked(false);
				button4.setChecked(false);
				button5.setChecked(false);
				
				
			}
		 });
	
	web3= (WebView) findViewById(R.id.webview3);
	web3.setBackgroundColor(0x00000000);
	web3.loadData(ExpHelpList.get(2).getAns(), "text/html", "utf-8");
	button3 = (CheckBox) findViewById(R.id.radio3);
	button3.setOnClickListener(new OnClickListener(){
		  
		  public void onClick(View V){  
			  if (button3.isChecked())
				{
					web3.setVisibility(View.VISIBLE);
				}
				else
				{
					web3.setVisibility(View.GONE);
				}
				web2.setVisibility(View.GONE);
				web1.setVisibility(View.GONE);
				web4.setVisibility(View.GONE);
				web5.setVisibility(View.GONE);
				
				button2.setChecked(false);
				button1.setChecked(false);
				button4.setChecked(false);
				button5.setChecked(false);
				
				
			}
		 });
	
	
	web4 = (WebView) findViewById(R.id.webview4);
	web4.setBackgroundColor(0x00000000);
	web4.loadData(ExpHelpList.get(3).getAns(), "text/html", "utf-8");
	button4 = (CheckBox) findViewById(R.id.radio4);
	button4.setOnClickListener(new OnClickListener(){
		  
		  public void onClick(View v){  
			  
			  if (button4.isChecked())
				{
					web4.setVisibility(View.VISIBLE);
				}
				else
				{
					web4.setVisibility(View.GONE);
				}
				web2.setVisibility(View.GONE);
				web3.setVisibility(View.GONE);
				web1.setVisibility(View.GONE);
				web5.setVisibility(View.GONE);
				
				button2.setChecked(false);
				button3.setChecked(false);
				button1.setChecked(false);
				button5.setChecked(false);
				
				
			}
		 });
	
	web5 = (WebView) findViewById(R.id.webview5);
	web5.setBackgroundColor(0x00000000);
	web5.loadData(ExpHelpList.get(4).getAns(), "text/html", "utf-8");
	button5 = (CheckBox) findViewById(R.id.radio5);
	button5.setOnClickListener(new OnClickListener(){
		  
		  public void onClick(View v){  
			  
			  if (button5.isChecked())
				{
					web5.setVisibility(View.VISIBLE);
				}
				else
				{
					web5.setVisibility(View.GONE);
				}
				web2.setVisibility(View.GONE);
				web3.setVisibility(View.GONE);
				web4.setVisibility(View.GONE);
				web1.setVisibility(View.GONE);
				
				button2.setChecked(false);
				button3.setChecked(false);
				button4.setChecked(false);
				button1.setChecked(false);
				
				
			}
		 });
	
	
	
	// Labels for boxes 2 to 5 are set after their listeners; the order has no effect, since the
	// listeners never read the text.
	button2.setText(ExpHelpList.get(1).getQues());
	button3.setText(ExpHelpList.get(2).getQues());
	button4.setText(ExpHelpList.get(3).getQues());
	button5.setText(ExpHelpList.get(4).getQues());
}
@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 and 2 are the values matched in onOptionsItemSelected.
		menu.add(0, 1, 0, "Home").setIcon(R.drawable.home);
		menu.add(0, 2, 0, "Settings").setIcon(R.drawable.menu_settings);
		return true;
	}

	/* Handles item selections */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			Intent intent = new Intent(getApplicationContext(),
					HomeScreen.class);
			// CLEAR_TOP removes the activities above an existing HomeScreen in the task, and
			// finish() also closes this screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);			
			finish();
			return true;
		
		case 2:
			Intent intent1 = new Intent(getApplicationContext(),
					MoreOptions.class);
			// MoreOptions shows this extra as its heading text.
			intent1.putExtra("top_heading", "Settings");			
			startActivity(intent1);
			return true;
	
		}
		// Ids other than 1 and 2 are left to the system.
		return false;
	}
}
