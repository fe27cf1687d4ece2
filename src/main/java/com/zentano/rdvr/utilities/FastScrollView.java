/*
 * Draws a scroll thumb and turns drags on a side strip into jumps of a ListView that it finds by
 * id in the same window. Touches go from onTouchEvent to jumpTo, which maps the touch height to a
 * data row, calls setSelection and shows that row's label. onDraw reads the list's first visible
 * position to place the thumb. The list is looked up lazily by findList and forgotten on detach,
 * and ViewTreeObserver listeners registered on attach trigger the redraws. mReady is static, so
 * every strip in the process shares it, FastScrollViewForFavorites included.
 */
package com.zentano.rdvr.utilities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.zentano.rdvr.adapters.TvNowListAdapter;
import com.zentano.rdvr.mobile.R;
import com.zentano.rdvr.pojos.ChannelPOJO;
import com.zentano.rdvr.pojos.ProgramDetailsPOJO;

/**
 * A narrow strip for fast scrolling the TV listing (layout tvlisting_main, id fastscroll). It is
 * a plain View placed beside or over the list, not a container: it finds the ListView
 * tvlist_main_list itself in its window, so nothing has to hand the list over.
 *
 * Dragging on the strip jumps the list in proportion to the touch's height and shows the channel
 * number of the row jumped to in mDialogText, a text overlay in its own window that hides again
 * shortly after release. The strip draws a thumb for the list's current position. While the
 * list has no adapter, no rows, or is not shown, the strip draws nothing and lets touches pass
 * through to the views below it.
 *
 * The overlay is added to the activity's WindowManager when the view is created and stays
 * there; the activity removes it in onDestroy.
 */
public class FastScrollView extends View {

	/**
	 * True once an overlay has been added to a window. While it is false, dragging still moves
	 * the list but no label is shown.
	 */
	public static boolean mReady;

	/**
	 * The label overlay (a TextView). It is added to the WindowManager at construction, so the
	 * owning activity must remove it with WindowManager.removeView in onDestroy.
	 */
	public View mDialogText;

	/**
	 * How long the label stays up after the finger is lifted, in ms.
	 */
	private static final long HIDE_DELAY = 700;

	/**
	 * Posts the delayed hide of the label. Every show and every detach removes any pending hide
	 * first, so an old timer cannot hide a fresh label.
	 */
	private final Handler mHandler = new Handler();
	private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mThumbRect = new RectF();
	private final Refresher mRefresher = new Refresher();
	/**
	 * Thumb height and corner radius in pixels, worked out from 48 dp and 4 dp at construction.
	 */
	private final float mThumbHeight;
	private final float mThumbRadius;
	/**
	 * Cached by findList and cleared on detach, so a strip that is attached again finds the list
	 * of its new window.
	 */
	private ListView mList;
	/**
	 * True from an accepted ACTION_DOWN until UP or CANCEL. MOVE and UP are ignored while it is
	 * false, and onDraw draws a stronger thumb while it is true.
	 */
	private boolean mDragging;

	private final Runnable mHideLabel = new Runnable() {
		@Override
		public void run() {
			mDialogText.setVisibility(View.INVISIBLE);
		}
	};

	/**
	 * Redraws the thumb whenever the window lays out or a list in it scrolls (a ListView reports
	 * a scroll after every layout of its rows, adapter swaps included).
	 */
	private class Refresher implements ViewTreeObserver.OnScrollChangedListener,
			ViewTreeObserver.OnGlobalLayoutListener {
		@Override
		public void onScrollChanged() {
			invalidate();
		}

		@Override
		public void onGlobalLayout() {
			invalidate();
		}
	}

	public FastScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Sizes are given in dp and scaled by density. At density 2 the thumb is 96 px tall, and
		// the label has 32 px of vertical padding and 64 px of horizontal padding.
		float density = getResources().getDisplayMetrics().density;
		mThumbHeight = 48 * density;
		mThumbRadius = 4 * density;

		TextView label = new TextView(context);
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
		label.setTextColor(Color.WHITE);
		label.setBackgroundColor(0xB0000000);
		label.setGravity(Gravity.CENTER);
		int padding = (int) (16 * density);
		label.setPadding(2 * padding, padding, 2 * padding, padding);
		label.setMinWidth((int) (96 * density));
		// The label is added to the window already hidden and stays hidden until showLabel has
		// text for it.
		label.setVisibility(View.INVISIBLE);
		mDialogText = label;

		// isInEditMode is true in the layout editor, where there is no activity window to add the
		// overlay to.
		if (!isInEditMode()) {
			// The context is the activity that inflates the layout, so its WindowManager gives
			// the overlay the activity's token. The overlay neither takes focus nor touches.
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
							| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);
			try {
				windowManager.addView(label, lp);
				// This flag is static: the first strip whose add succeeds sets it, and nothing in
				// this class resets it.
				mReady = true;
			} catch (RuntimeException e) {
				// Only possible outside an activity; the strip then scrolls without a label.
				e.printStackTrace();
			}
		}
	}

	/**
	 * The id of the list this strip scrolls.
	 */
	protected int getListId() {
		// Subclasses override this to point the strip at another list; findList reads it on every
		// lookup until the list is found.
		return R.id.tvlist_main_list;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ViewTreeObserver observer = getViewTreeObserver();
		// Both listeners are removed again in onDetachedFromWindow.
		observer.addOnScrollChangedListener(mRefresher);
		observer.addOnGlobalLayoutListener(mRefresher);
	}

	@Override
	protected void onDetachedFromWindow() {
		ViewTreeObserver observer = getViewTreeObserver();
		observer.removeOnScrollChangedListener(mRefresher);
		observer.removeOnGlobalLayoutListener(mRefresher);
		// Detach cancels any pending hide, hides the label and forgets the list, so no hide is
		// left pending and the next attach looks the list up afresh.
		mHandler.removeCallbacks(mHideLabel);
		mDialogText.setVisibility(View.INVISIBLE);
		mDragging = false;
		mList = null;
		super.onDetachedFromWindow();
	}

	/**
	 * The list, looked up by id in this view's window the first time it is needed.
	 */
	private ListView findList() {
		if (mList == null) {
			// getRootView searches the whole window, so the strip need not share a parent with the
			// list. A view with this id that is not a ListView leaves mList null, and it is looked
			// up again next time.
			View view = getRootView().findViewById(getListId());
			if (view instanceof ListView) {
				mList = (ListView) view;
			}
		}
		return mList;
	}

	/**
	 * All rows of the list, header rows included, or 0 when the list is missing, hidden or has
	 * no adapter.
	 */
	private static int rowCount(ListView list) {
		if (list == null || !list.isShown()) {
			return 0;
		}
		ListAdapter adapter = list.getAdapter();
		if (adapter == null) {
			return 0;
		}
		// The list's own count can lag behind an adapter that changed without a notification.
		return Math.min(list.getCount(), adapter.getCount());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_MASK strips the pointer index, so a second finger's down and up fall to the
		// default branch.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			ListView list = findList();
			// Returning false for DOWN makes the platform send the rest of the gesture elsewhere,
			// so touches pass through when there are no data rows.
			if (list == null || rowCount(list) - list.getHeaderViewsCount() <= 0) {
				return false;
			}
			mDragging = true;
			ViewParent parent = getParent();
			if (parent != null) {
				// Stops parents such as a ScrollView from taking over the drag once the finger
				// starts moving.
				parent.requestDisallowInterceptTouchEvent(true);
			}
			jumpTo(event.getY());
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				return false;
			}
			jumpTo(event.getY());
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mDragging) {
				return false;
			}
			mDragging = false;
			mHandler.removeCallbacks(mHideLabel);
			// The label stays up for HIDE_DELAY, 700 ms, after release; removing first keeps only
			// one hide pending.
			mHandler.postDelayed(mHideLabel, HIDE_DELAY);
			invalidate();
			return true;
		}
		return mDragging;
	}

	/**
	 * Selects the data row at the touch's share of this view's height (header rows are skipped,
	 * except that the very top shows them again) and shows its label.
	 */
	private void jumpTo(float y) {
		ListView list = findList();
		int rows = rowCount(list);
		int headers = list == null ? 0 : list.getHeaderViewsCount();
		int footers = list == null ? 0 : list.getFooterViewsCount();
		// Example: 104 rows with 3 headers and 1 footer leave 100 data rows. A touch at y = 250 on
		// a 500 px strip gives fraction 0.5 and index 50, so setSelection gets 53.
		int dataRows = rows - headers - footers;
		if (dataRows <= 0) {
			showLabel(null);
			return;
		}
		int height = getHeight();
		// A height of zero, before layout, puts every touch at the top. A drag can leave the
		// strip, so the fraction is clamped to 0 and 1.
		float fraction = height > 0 ? y / height : 0f;
		if (fraction < 0f) {
			fraction = 0f;
		} else if (fraction > 1f) {
			fraction = 1f;
		}
		int index = (int) (fraction * dataRows);
		// A fraction of 1 gives index dataRows, one past the end, so it is pulled back to the last
		// data row.
		if (index >= dataRows) {
			index = dataRows - 1;
		}
		list.setSelection(index == 0 ? 0 : headers + index);
		showLabel(getLabel(list, index));
		invalidate();
	}

	private void showLabel(String text) {
		mHandler.removeCallbacks(mHideLabel);
		TextView label = (TextView) mDialogText;
		// When mReady is false the label never reached a window, so it is not made visible.
		if (text == null || text.length() == 0 || !mReady) {
			label.setVisibility(View.INVISIBLE);
			return;
		}
		label.setText(text);
		label.setVisibility(View.VISIBLE);
	}

	/**
	 * The channel number of a data row (index counts from the first row after the headers);
	 * for any other kind of item, the first character of its text. Null when there is none.
	 */
	private static String getLabel(ListView list, int index) {
		ListAdapter adapter = list.getAdapter();
		if (adapter instanceof WrapperListAdapter) {
			// A list with header or footer views wraps its adapter. index is a data index, so it
			// is read from the wrapped adapter.
			adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter == null) {
			return null;
		}
		try {
			Object item;
			if (adapter instanceof TvNowListAdapter) {
				// The listing adapter shows onNow_List, which can differ from the list its
				// getItem reads (favourites only).
				item = ((TvNowListAdapter) adapter).onNow_List.get(index);
			} else {
				item = adapter.getItem(index);
			}
			// Checked in this order: ProgramDetailsPOJO, then ChannelPOJO, then the first
			// character of toString(). For a string item "bbc one" the label is "B".
			if (item instanceof ProgramDetailsPOJO) {
				return ((ProgramDetailsPOJO) item).getVc_channelNumber();
			}
			if (item instanceof ChannelPOJO) {
				return String.valueOf(((ChannelPOJO) item).getChannel_pos());
			}
			if (item != null) {
				String text = item.toString().trim();
				if (text.length() > 0) {
					return text.substring(0, 1).toUpperCase();
				}
			}
		} catch (RuntimeException e) {
			// A list that changed under the adapter: no label this time.
		}
		return null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		ListView list = findList();
		int rows = rowCount(list);
		// Nothing to show when the list is missing, hidden, empty, or fits on the screen.
		if (list == null || rows - list.getHeaderViewsCount() <= 0) {
			return;
		}
		int visible = list.getChildCount();
		if (visible >= rows) {
			return;
		}
		float height = getHeight();
		float thumbHeight = Math.min(mThumbHeight, height);
		// Example: 200 rows with 10 on screen and the first visible row at 95 give 95 / 190 = 0.5.
		// On a 500 px strip with a 96 px thumb, the thumb's top is then at 0.5 × 404 = 202 px.
		float fraction = list.getFirstVisiblePosition() / (float) Math.max(1, rows - visible);
		// Capped so the thumb never runs past the bottom of the strip.
		if (fraction > 1f) {
			fraction = 1f;
		}
		float top = fraction * (height - thumbHeight);
		mThumbRect.set(getPaddingLeft(), top, getWidth() - getPaddingRight(), top + thumbHeight);
		// The thumb is drawn more opaque while a drag is in progress.
		mThumbPaint.setColor(mDragging ? 0xC0A0A0A0 : 0x80A0A0A0);
		canvas.drawRoundRect(mThumbRect, mThumbRadius, mThumbRadius, mThumbPaint);
	}
}
