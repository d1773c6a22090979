/*
 * Lays out adapter items in a horizontal strip, and onLayout is the one place where scrolling
 * takes effect. The gesture callbacks and the fling Scroller only change mScrollX or start the
 * scroller, then request a layout. Each layout pass re-measures every item's width when the data
 * has changed, applies a pending selection or the scroller's current position, and clamps the
 * offset. It then attaches only the items that overlap the view, taking views from and returning
 * them to the recycle queue. While a fling runs, each pass posts another layout request, which
 * drives the animation.
 */
package solvimex.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * 横向列表：items laid out left to right, scrolled by dragging or flinging. Only the items on
 * screen are attached; their views are recycled. All item widths are measured once per data
 * change, so setSelection can scroll the strip to any item.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private int mScrollX;
	// left edge of each item, plus the total width at the end
	private int[] mLefts = new int[] { 0 };
	/**
	 * Set by the data observer and setAdapter; while true, the next onLayout re-measures every
	 * item's width before placing anything.
	 */
	private boolean mDataChanged = true;
	/**
	 * -1 means no selection is waiting; otherwise the next onLayout consumes it once and resets it
	 * to -1.
	 */
	private int mPendingSelection = -1;
	/**
	 * Adapter position of the leftmost attached child, recalculated on every layout pass.
	 */
	private int mFirstPosition;
	/**
	 * Detached item views, passed back to the adapter as convertView; views are added after
	 * measuring or after each pass and polled when the next view is needed.
	 */
	private final LinkedList<View> mRecycled = new LinkedList<View>();
	private final Scroller mScroller;
	private final GestureDetector mGesture;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			// An invalidated data set also returns the strip to its start.
			mScrollX = 0;
			invalidate();
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
					float distanceY) {
				// Once a drag starts, this stops an enclosing scrolling parent from taking over
				// the gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
				// distanceX is positive when the finger moves left, which raises the offset and
				// shows items further right; the range is clamped in onLayout.
				mScrollX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
					float velocityY) {
				// The velocity is negated because a leftward fling (negative velocityX) must raise
				// the offset; the bounds 0..maxScrollX keep the fling inside the strip.
				mScroller.fling(mScrollX, 0, (int) -velocityX, 0, 0, maxScrollX(), 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						// Child i is i places after the first visible position, because onLayout
						// attaches children in order starting from mFirstPosition.
						int position = getFirstVisiblePosition() + i;
						performItemClick(child, position, mAdapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		mScrollX = 0;
		mDataChanged = true;
		mRecycled.clear();
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** Scrolls the strip so that the item at position starts at the left edge (or the end shows). */
	@Override
	public void setSelection(int position) {
		mPendingSelection = position;
		requestLayout();
	}

	@Override
	public int getFirstVisiblePosition() {
		return mFirstPosition;
	}

	private int maxScrollX() {
		// The total content width minus the view width. Example: items totalling 900px in a 400px
		// view give 500; content narrower than the view gives 0.
		return Math.max(0, mLefts[mLefts.length - 1] - getWidth());
	}

	private int childHeightSpec() {
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		return MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.AT_MOST);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// When the height is not fixed, the view is as tall as item 0 measured without limits plus
		// padding, capped by an AT_MOST size; that item view then goes back to the recycle queue.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
				&& mAdapter != null && mAdapter.getCount() > 0) {
			View child = mAdapter.getView(0, mRecycled.poll(), this);
			child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			mRecycled.add(child);
			int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Every attached child is recycled and detached first, so each pass rebuilds the visible
		// children from scratch.
		for (int i = 0; i < getChildCount(); i++) {
			mRecycled.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		if (mAdapter == null) {
			return;
		}
		int count = mAdapter.getCount();
		if (mDataChanged) {
			// measure every item once, to know where each one starts
			mLefts = new int[count + 1];
			for (int i = 0; i < count; i++) {
				View child = mAdapter.getView(i, mRecycled.poll(), this);
				child.measure(MeasureSpec.UNSPECIFIED, childHeightSpec());
				mLefts[i + 1] = mLefts[i] + child.getMeasuredWidth();
				mRecycled.add(child);
			}
			mDataChanged = false;
		}
		if (mPendingSelection >= 0) {
			mScroller.forceFinished(true);
			// A position past the end uses the total width, which the clamp below turns into
			// maxScrollX, so the end of the strip shows.
			mScrollX = mLefts[Math.min(mPendingSelection, count)];
			mPendingSelection = -1;
		}
		if (mScroller.computeScrollOffset()) {
			mScrollX = mScroller.getCurrX();
		}
		mScrollX = Math.max(0, Math.min(mScrollX, maxScrollX()));

		int first = 0;
		// Skips items whose right edge is at or left of the offset. With mLefts {0, 100, 220, 300}
		// and mScrollX 150, first becomes 1.
		while (first < count && mLefts[first + 1] <= mScrollX) {
			first++;
		}
		mFirstPosition = first;
		int childTop = getPaddingTop();
		// Stops at the first item that starts at or beyond the right edge of the view.
		for (int i = first; i < count && mLefts[i] - mScrollX < getWidth(); i++) {
			View child = mAdapter.getView(i, mRecycled.poll(), this);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			addViewInLayout(child, -1, params, true);
			child.measure(MeasureSpec.UNSPECIFIED, childHeightSpec());
			// In that example item 1 is placed at 100 − 150 = −50, partly off the left edge.
			int childLeft = mLefts[i] - mScrollX;
			child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(),
					childTop + child.getMeasuredHeight());
		}
		// A running fling only advances on the next layout pass, so one is posted to run after
		// this pass ends.
		if (!mScroller.isFinished()) {
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The gesture detector sees every event after the children do, so drags, flings and taps
		// work even when a child consumed the touch.
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= mGesture.onTouchEvent(ev);
		return handled;
	}
}
