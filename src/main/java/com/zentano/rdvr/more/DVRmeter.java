/*
 * Lists the DVR names passed in by intent and shows, for each row, how full that DVR is as a
 * progress bar and percentage, or a not-reachable note. onCreate reads the name array, the login
 * data and the unreachable list from the intent extras, then hands the names to the inner adapter.
 * The adapter builds every row from those three values, looked up by the row's position.
 */
package com.zentano.rdvr.more;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zentano.rdvr.mobile.R;
import com.zentano.rdvr.pojos.LoginStatusPojo;

import java.util.ArrayList;

public class DVRmeter extends Activity{
	
	String[] dvrMeterList;
	private ProgressBar progress;
	ListView dvrListView;
	ArrayList<Integer> unreachableDVRs;
	private LoginStatusPojo loginItemsObj;
	DVRListAdapter dvrListAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dvrmeter);
		dvrListView = (ListView) findViewById(R.id.dvrList);
		// All three extras are needed: the adapter indexes the name array, the unreachable list
		// and the box list by the same row position.
		dvrMeterList = getIntent().getStringArrayExtra("dvrmeterlist");
		loginItemsObj = (LoginStatusPojo)getIntent().getSerializableExtra("loginItemsObj");
		unreachableDVRs = getIntent().getIntegerArrayListExtra("unreachableDVR");
		dvrListAdapter = new DVRListAdapter(this, dvrMeterList);
		dvrListView.setAdapter(dvrListAdapter);
		
	}
	
	private class DVRListAdapter extends ArrayAdapter<String>{
		private String [] dvr_list;
		private Context context;
		
		public DVRListAdapter(Context context, String[] rec_lst)
		{
			super(context, R.layout.dvr_list_row, rec_lst);
			this.context 	= context;
			this.dvr_list 	= rec_lst;
		}
		
		public View getView(final int position, View convertView, ViewGroup parent){
			View rowView  = convertView;
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// A new row is inflated on every call, so convertView is never reused.
			rowView = inflater.inflate(R.layout.dvr_list_row, null);
			TextView moreText = (TextView) rowView.findViewById(R.id.more_text);
			TextView percText = (TextView) rowView.findViewById(R.id.percentages);
			progress = (ProgressBar) rowView.findViewById(R.id.ProgressBar01);
			moreText.setText(dvr_list[position]);
			// The row index is compared with the value stored at that same index in
			// unreachableDVRs; equal values mark the row as unreachable.
			if(position!=unreachableDVRs.get(position)){
					progress.setVisibility(View.VISIBLE);
					// Usage is 100 minus the box's free memory: free memory 35 sets the bar to 65
					// and the label to "65%".
					progress.setProgress(100-loginItemsObj.getLstBoxPojo(getApplicationContext()).get(position).getFreeMemory());
					percText.setText((100-loginItemsObj.getLstBoxPojo(getApplicationContext()).get(position).getFreeMemory())+"%");
				
			}else{
					progress.setVisibility(View.GONE);
					percText.setText("DVR not reachable");
					percText.setGravity(Gravity.FILL_HORIZONTAL);
			}
			
			return rowView;
		}
	}
	
}
