/*
 * Reuses all of FastScrollView's drawing and touch handling, and changes only which list is looked
 * up, by overriding getListId.
 */
package com.zentano.rdvr.utilities;

import android.content.Context;
import android.util.AttributeSet;

import com.zentano.rdvr.mobile.R;

/**
 * The fast-scroll strip of the favourites editor (layout edit_favorites, id fastscroll). It
 * works like FastScrollView but scrolls the ListView favoriteList, labelling rows with their
 * channel number. Its overlay mDialogText is added to the window at construction; EditFavorites
 * removes it in onDestroy.
 */
public class FastScrollViewForFavorites extends FastScrollView {

	public FastScrollViewForFavorites(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getListId() {
		// findList reads this id on every lookup until it finds the list, and then keeps the list
		// until detach.
		return R.id.favoriteList;
	}
}
