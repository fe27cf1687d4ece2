/*
 * Shows a list of program categories and lets the user switch between the popular and the full
 * category list with two radio buttons. onCreate finds the views, checks the popular button and
 * shows the popular list. onStart then adds the radio listeners, and each click swaps in a fresh
 * adapter over the chosen list. Tapping a row opens BrowseByCategoryResults with that category's
 * value and label. The options menu leads to Home or Settings.
 */
package com.zentano.rdvr.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zentano.rdvr.home.HomeScreen;
import com.zentano.rdvr.mobile.R;
import com.zentano.rdvr.more.MoreOptions;
import com.zentano.rdvr.pojos.CategoryData;
import com.zentano.rdvr.utilities.BrowseByCategoryData;

import java.util.List;

public class SearchByCategory extends Activity {
	/**
	 * Built here when the activity object is created, then rebuilt in onCreate; the popular radio
	 * listener shows whatever list this field holds when it is clicked.
	 */
	private List<CategoryData> popularCategoryList = BrowseByCategoryData
			.populatePopularCategoryList();

	private List<CategoryData> allCategoryList = BrowseByCategoryData
			.populateAllCategoryList();

	private CategoryListAdapter categoryListAdapter;

	private ListView searchCategoryList;
	private RadioButton popularCat_radioBtn;
	private RadioButton allCat_radioBtn;
	private TextView headerText;
	private TextView top_heading;

	private String gnValue;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The search key is consumed, so the default search handling never starts from this
		// screen.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_category_main);
		searchCategoryList = (ListView) findViewById(R.id.search_category_list);
		searchCategoryList.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Arrow keys are consumed here, so they neither move the list selection nor move
				// focus out of the list; other keys return false and the list handles them
				// normally.
				if (keyCode == KeyEvent.KEYCODE_DPAD_UP
						|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN
						|| keyCode == KeyEvent.KEYCODE_DPAD_LEFT
						|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					return true;
				}
				return false;
			}
		});
		top_heading = (TextView) findViewById(R.id.top_heading);
		popularCat_radioBtn = (RadioButton) findViewById(R.id.radio_popularCatogory);
		allCat_radioBtn = (RadioButton) findViewById(R.id.radio_allCategory);
		// The caller's "top_heading" extra is shown here and is passed on again when a category is
		// opened.
		top_heading.setText(getIntent().getStringExtra("top_heading"));

		// This is checked to match the popular list set below; no click listener is attached yet,
		// since listeners are added in onStart.
		popularCat_radioBtn.setChecked(true);

		popularCategoryList = BrowseByCategoryData.populatePopularCategoryList();
		categoryListAdapter = new CategoryListAdapter(getApplicationContext(),
				popularCategoryList);
		searchCategoryList.setAdapter(categoryListAdapter);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Item ids 1 and 2 are the values onOptionsItemSelected switches on.
		menu.add(0, 1, 0, "Home").setIcon(R.drawable.home);
		menu.add(0, 2, 0, "Settings").setIcon(R.drawable.menu_settings);

		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean returnValue = false;
		Intent intent;
		switch (item.getItemId()) {

		case 1:
		
			intent = new Intent(getApplicationContext(), HomeScreen.class);
			// CLEAR_TOP drops the activities above an existing HomeScreen in the task, and finish
			// then removes this screen too.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			returnValue = true;
			break;

		case 2:
			
			intent = new Intent(getApplicationContext(), MoreOptions.class);
			// Settings gets a fixed heading instead of this screen's forwarded one.
			intent.putExtra("top_heading", "Settings");
			startActivity(intent);

			returnValue = true;

			break;

		}
		return returnValue;
	}

	class CategoryListAdapter extends ArrayAdapter<CategoryData> {
		private List<CategoryData> categoryList;
		LayoutInflater inflater;
		private TextView category;

		public CategoryListAdapter(Context context, List categoryList) {
			// getView inflates its own row layout, so rows never use the layout passed to super.
			super(context, R.layout.search_category_main, categoryList);
			this.categoryList = categoryList;

			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public View getView(final int position, View view, ViewGroup parent) {
			
			// A new row is inflated on every call and the recycled view is ignored.
			View rowView = inflater.inflate(R.layout.search_category_data_row,
					null);
			category = (TextView) rowView.findViewById(R.id.search_category);
			category.setText(categoryList.get(position).getCategory());

			rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					headerText = (TextView) v
							.findViewById(R.id.search_category);

					// The final position captured when the row was built ties each row's click to
					// its own category value.
					gnValue = categoryList.get(position).getCategoryValue();

					Intent intent = new Intent(SearchByCategory.this,
							BrowseByCategoryResults.class);
					intent.putExtra("headerText", headerText.getText()
							.toString());
					intent.putExtra("top_heading", getIntent()
							.getStringExtra("top_heading"));
					intent.putExtra("gn_value", gnValue);
					startActivity(intent);
				}
			});

			return rowView;
		}

	}

	protected void onStart() {
		super.onStart();
		// Each click builds a new adapter over the chosen list, so switching back and forth never
		// changes an existing adapter's data.
		popularCat_radioBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				categoryListAdapter = new CategoryListAdapter(
						getApplicationContext(), popularCategoryList);
				searchCategoryList.setAdapter(categoryListAdapter);

			}
		});

		allCat_radioBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				categoryListAdapter = new CategoryListAdapter(
						getApplicationContext(), allCategoryList);
				searchCategoryList.setAdapter(categoryListAdapter);

			}
		});

	}
}
