package com.zentano.rdvr.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zentano.rdvr.mobile.R;

/**
 * Adapter for Edit DVR Account List
 *
 */
public class EditDVRListAdapter extends ArrayAdapter<String>{
	
	
	LayoutInflater inflater;
	Context context;
	/**
	 * Backs getCount, so this array's length sets the number of rows. A null array throws there.
	 */
	String editDVRList[];
	

	/**
	 * Constuctor for EditDVRListAdapter
	 * @param applicationContext Current Context of Application
	 * @param dvrNamesList List of DVR Account names
	 */
	public EditDVRListAdapter(Context applicationContext,String dvrNamesList[]) {
		super(applicationContext, R.layout.dvrsetting_data_row, dvrNamesList);
		this.context = applicationContext;
		this.editDVRList = dvrNamesList;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}
	
	
    @Override
    public int getCount() {
    return editDVRList.length; 
    }


    /**
	 * Method returns a view for the adapted ListView
	 * 
	 * @param  position - Array position
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, and convertView is never reused.
		View row = inflater.inflate(R.layout.dvrsetting_data_row, null);
		
		TextView dvrid = (TextView) row.findViewById(R.id.dvrid); 
		TextView dvrnames =(TextView) row.findViewById(R.id.dvrlist); 
		
		// Labels are 1-based, so position 0 shows "DVR 1:".
		dvrid.setText("DVR "+(position+1)+":");		
		dvrnames.setText(editDVRList[position]);
		
		return row;
	}
}
