/*
 * Holds two fixed tables of category pairs, each row a display name at index 0 and a value string
 * at index 1, and turns them into lists of CategoryData. Each populate method empties its own
 * static list, then fills it with one new CategoryData per row in table order, and returns that
 * same list instance.
 */
package com.zentano.rdvr.utilities;

import com.zentano.rdvr.pojos.CategoryData;

import java.util.ArrayList;

public class BrowseByCategoryData {
	/**
	 * Row order here is the order of the list built from it; this shorter table has six rows.
	 */
	public static String popularCategory[][] = {{"Action", "vp:br:G7"}, {"Comedy", "vp:br:G3"},
		{"Drama", "vp:br:G22"}, {"Kids & Family", "vp:br:G280"},
		{"Mystery & Suspense", "vp:br:G304"}, {"Sci-Fi and Fantasy", "vp:br:G283"} 
	};

	public static String allCategory[][] = {{"Action", "vp:br:G7"}, {"Animals", "vp:br:G67"},
		{"Arts & Literature", "vp:br:G295"}, {"Comedy", "vp:br:G3"},
		{"Crime", "vp:br:G59"}, {"Drama", "vp:br:G22"}, {"Education", "vp:br:G23"},
		{"Entertainment", "vp:br:G106"}, {"Game Show", "vp:br:G28"},
		{"Health & Fitness", "vp:br:G297"}, {"Horror", "vp:br:G34"}, 
		{"Kids & Family", "vp:br:G280"}, {"Law & Medicines", "vp:br:G281"},
		{"Lifestyle", "vp:br:G37"}, {"Mystery & Suspense", "vp:br:G304"}, 
		{"News & Talk", "vp:br:G285"}, {"Parenting", "vp:br:G141"},
		{"Reality", "vp:br:G44"}, {"Sci-Fi & Fantasy", "vp:br:G283"},
		{"Science & Technology", "vp:br:G300"}, {"Shopping", "vp:br:G161"},
		{"Specials", "vp:br:G52"}, {"Sports", "vp:br:G4"}, {"Travels", "vp:br:G301"},
		{"Western", "vp:br:G58"} 
	};
	
	private static ArrayList<CategoryData> popularCategoryList = new ArrayList<CategoryData>();
	private static ArrayList<CategoryData> allCategoryList = new ArrayList<CategoryData>();
	
	/**
	 * The list is cleared and refilled in place, so a list returned by an earlier call changes
	 * too, and repeated calls never pile up duplicate entries.
	 */
	public static ArrayList<CategoryData> populatePopularCategoryList(){
		popularCategoryList.clear();
		for(int i = 0; i < popularCategory.length; i++){
			CategoryData categoryData = new CategoryData();
			categoryData.setCategory(popularCategory[i][0]);
			categoryData.setCategoryValue(popularCategory[i][1]);
			popularCategoryList.add(categoryData);
		}
		return popularCategoryList;
	}
	
	public static ArrayList<CategoryData> populateAllCategoryList(){
		allCategoryList.clear();
		for(int i = 0; i < allCategory.length; i++){
			CategoryData categoryData = new CategoryData();
			categoryData.setCategory(allCategory[i][0]);
			categoryData.setCategoryValue(allCategory[i][1]);
			allCategoryList.add(categoryData);
		}
		return allCategoryList;
	}

}
