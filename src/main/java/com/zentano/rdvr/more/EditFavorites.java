/*
 * Lets the user mark channels as favorites. onStart loads the channel list through
 * EditFavoriteUtility and binds it to rows, each with a checkbox, the channel number and a logo or
 * callsign. Each checkbox toggle is written straight to the Favorite table for the logged-in user
 * and mirrored in favList, so the save button only has to close the screen. The SAVE_CHANGES
 * dialog applies the last toggled checkbox, held in chkFav, to the list and database when they
 * differ, then closes. onDestroy detaches the fast-scroll popup text from the window manager.
 */
package com.zentano.rdvr.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zentano.rdvr.database.DBAdapter;
import com.zentano.rdvr.home.HomeScreen;
import com.zentano.rdvr.mobile.R;
import com.zentano.rdvr.parsers.EditFavoriteUtility;
import com.zentano.rdvr.pojos.ChannelPOJO;
import com.zentano.rdvr.utilities.FastScrollViewForFavorites;
import com.zentano.rdvr.utilities.GeneralUtilities;
import com.zentano.rdvr.utilities.LoginStatusUtility;

import java.util.ArrayList;

/**
 * Activity to add remove channel from Favorites.
 */
public class EditFavorites extends Activity implements CompoundButton.OnCheckedChangeListener 
{
	private ListView editFavoritesListView;
	/**
	 * Shared by the adapter, which renders it, and by onCheckedChanged, which flips each entry's
	 * favorite flag by row position.
	 */
	public ArrayList<ChannelPOJO> favList;
	private EditListAdapter editListAdapter;
	boolean chkFavChanged;
	private final int SAVE_CHANGES=1;
	private TextView mDialogText;
	private boolean mShowing;
	private boolean mReady;
	private String mPrevLetter;
	private WindowManager mWindowManager;
	/**
	 * Last checkbox the user toggled; the SAVE_CHANGES dialog reads it.
	 */
	CheckBox chkFav;
	Handler mHandler = new Handler();
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, "Home").setIcon(R.drawable.home);
	    menu.add(0, 2, 0, "Settings").setIcon(R.drawable.menu_settings);
	    return true;
	
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
	    case 1:
	    	Intent myIntent = new Intent(getApplicationContext(), HomeScreen.class);
	        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(myIntent);
	        finish();
	    	
	        return true;
	    case 2:
	    	Intent myIntent1 = new Intent(getApplicationContext(), MoreOptions.class);
	    	myIntent1.putExtra("top_heading", "Settings");
	        startActivity(myIntent1);
	        
	    	return true;
	    } 
		return false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mWindowManager=(WindowManager)this.getSystemService(WINDOW_SERVICE);
		setContentView(R.layout.edit_favorites);
		Button save = (Button)findViewById(R.id.reset);
		// Toggles are saved as they happen, so this button only finishes the activity.
		save.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			      
				finish();
			}
		});
		
		editFavoritesListView = (ListView) findViewById(R.id.favoriteList);
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
        // Runs in onStart, so the list is reloaded from the utility each time the screen becomes
        // visible.
        EditFavoriteUtility editFavoriteUtility = new EditFavoriteUtility(this);
        editFavoriteUtility.getChannelListings();
	        favList = editFavoriteUtility.getChannel_list();
	        editListAdapter = new EditListAdapter(this, favList);
	        editFavoritesListView.setVisibility(View.VISIBLE);
	        editFavoritesListView.setAdapter(editListAdapter);
		
	}
	
	private class EditListAdapter extends ArrayAdapter<ChannelPOJO> 
	{
		private ArrayList<ChannelPOJO> edit_list;
		private Context context;

		public EditListAdapter(Context context, ArrayList<ChannelPOJO> rec_lst)
		{
			super(context, R.layout.edit_favorite_data_row, rec_lst);
			this.context 	= context;
			this.edit_list 	= rec_lst;
		}
		
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			    
			View rowView  = convertView;
			
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// A fresh row is inflated on each call, so its checkbox has no listener yet when
			// setChecked runs below.
			rowView = inflater.inflate(R.layout.edit_favorite_data_row, null);
			CheckBox favoriteImage = (CheckBox)rowView.findViewById(R.id.favoriteImage);
			TextView favChannelNo = (TextView)rowView.findViewById(R.id.channnel_number);
			// The checked state is set before the listener is attached; in the reverse order,
			// binding a row would fire onCheckedChanged and write to the database.
			favoriteImage.setChecked((edit_list.get(position).getIsFav()));
			// The view id holds the channel number, which database calls use as channel_num, and
			// the tag holds the list index into favList.
			favoriteImage.setId((edit_list.get(position).getChannel_pos()));
			favoriteImage.setTag((Integer.valueOf(position)));
			favoriteImage.setOnCheckedChangeListener(EditFavorites.this);
			favChannelNo.setText(""+(edit_list.get(position).getChannel_pos()));
			
			int resourceID=GeneralUtilities.getResourceIdForChannel(context,edit_list.get(position).getCallsign());
			ImageButton progImage=(ImageButton)rowView.findViewById(R.id.tvlist_program_image);
			Button progImageButton=(Button)rowView.findViewById(R.id.tvlist_program_image1);
			
			// A resource id of 0 means there is no logo drawable for this callsign, so the
			// callsign is shown as button text instead. With a null callsign, both views keep
			// their layout defaults.
			if(resourceID!=0){
				progImageButton.setVisibility(View.GONE);
				progImage.setVisibility(View.VISIBLE);
				progImage.setImageResource(resourceID);
			}else if(edit_list.get(position).getCallsign()!=null){
				progImage.setVisibility(View.GONE);
				progImageButton.setVisibility(View.VISIBLE);
				progImageButton.setText(edit_list.get(position).getCallsign());
			}
			
			TextView moreText = (TextView) rowView.findViewById(R.id.more_text);
			moreText.setText(edit_list.get(position).getCallsign());
			return rowView;
			
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each toggle opens the database, writes one change and closes it again.
		final CheckBox chkbox = (CheckBox)buttonView;
		chkFav = chkbox;
			chkFavChanged = true;
		if(!isChecked){
			DBAdapter db = new DBAdapter(EditFavorites.this);
			db.openDataBase();
			LoginStatusUtility loginStatusUtil = new LoginStatusUtility();
			loginStatusUtil.setContext(EditFavorites.this);
			// Unchecking clears the flag at the tagged list index and deletes the row that matches
			// the user name and this channel number.
			favList.get((Integer)chkbox.getTag()).setIsFav(false);
			db.clearTable("Favorite", " user_name=? and channel_num="+chkbox.getId(), new String[]{loginStatusUtil.getUserName()});
			db.closeDataBase();
			editListAdapter.notifyDataSetChanged();
		}else {
			DBAdapter db = new DBAdapter(EditFavorites.this);
			db.openDataBase();
			LoginStatusUtility loginStatusUtil = new LoginStatusUtility();
			loginStatusUtil.setContext(EditFavorites.this);
			// Checking sets the flag and inserts a favorite for this user and channel.
			favList.get((Integer)chkbox.getTag()).setIsFav(true);
			db.insertFavorites(loginStatusUtil.getUserName(), chkbox.getId());
			db.closeDataBase();
			editListAdapter.notifyDataSetChanged();		
		}
	}	
	
	
	@Override
	protected void onDestroy() {
	super.onDestroy();
		WindowManager mWindowManager=(WindowManager)this.getSystemService(WINDOW_SERVICE);
		FastScrollViewForFavorites fs=(FastScrollViewForFavorites)findViewById(R.id.fastscroll);
		// removeView expects the view to be attached to this window manager. The fast-scroll
		// view's popup text is detached here as the activity ends.
		mWindowManager.removeView(fs.mDialogText);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// SAVE_CHANGES is the only id handled; any other id returns null.
		Dialog dialog = null;
		switch(id){
			case SAVE_CHANGES:
				dialog = new AlertDialog.Builder(this)
							.setMessage("Save changes?")
							.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
			                	 public void onClick(DialogInterface dialog, int whichButton) {
			 						removeDialog(SAVE_CHANGES);
			 						DBAdapter db = new DBAdapter(EditFavorites.this);
			 						db.openDataBase();
			 						LoginStatusUtility loginStatusUtil = new LoginStatusUtility();
			 						loginStatusUtil.setContext(EditFavorites.this);
			 						// Only the checkbox in chkFav is applied, and only when its
			 						// state differs from the flag in favList, so a toggle already
			 						// saved is not written twice.
			 						if(!chkFav.isChecked()){
			 							if(favList.get((Integer)chkFav.getTag()).getIsFav()){
			 								favList.get((Integer)chkFav.getTag()).setIsFav(false);
			 								db.clearTable("Favorite", " user_name=? and channel_num="+chkFav.getId(), new String[]{loginStatusUtil.getUserName()});
			 							}
			 						}else {
			 							if(!favList.get((Integer)chkFav.getTag()).getIsFav()){
			 								favList.get((Integer)chkFav.getTag()).setIsFav(true);
			 								db.insertFavorites(loginStatusUtil.getUserName(), chkFav.getId());
			 							}
			 						}
			 						db.closeDataBase();
			 						editListAdapter.notifyDataSetChanged();
			 						finish();
								}
							})
							.setNegativeButton("No",new DialogInterface.OnClickListener(){
								 public void onClick(DialogInterface dialog, int whichButton) {
									 // No closes without further writes, leaving the database as
									 // the earlier toggles left it.
									 removeDialog(SAVE_CHANGES);
									 finish();	
								 }		
							}).create();
				break;
		}
		return dialog;
	}
}
