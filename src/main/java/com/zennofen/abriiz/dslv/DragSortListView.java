package com.zennofen.abriiz.dslv;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.zennofen.abriiz.R;

/**
 * ListView whose rows can be dragged to a new place while drag is enabled. A drag starts at once
 * on a row's @id/drag_handle, or after a long press anywhere on a row. Releasing the row calls
 * DropListener.drop(from, to); releasing it after dragging it sideways past half the list width
 * calls RemoveListener.remove(which) instead, when one is set. Positions count the adapter's rows
 * only, without header and footer views. The listeners change the adapter; this view only moves
 * the dragged row with the finger.
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		public void drop(int from, int to);
	}

	public interface RemoveListener {
		public void remove(int which);
	}

	private DropListener mDropListener;
	private RemoveListener mRemoveListener;

	/**
	 * Off until a screen enters its edit mode.
	 */
	private boolean mDragEnabled = false;

	private final int mTouchSlop;

	/**
	 * List position of the dragged row, or INVALID_POSITION when no drag runs.
	 */
	private int mDragPosition = INVALID_POSITION;
	private View mDragView;

	/**
	 * Where the finger went down, and the row under it, for the pending long press.
	 */
	private float mDownX;
	private float mDownY;
	private int mDownPosition = INVALID_POSITION;

	private final Runnable mLongPress = new Runnable() {
		@Override
		public void run() {
			startDrag(mDownPosition);
		}
	};

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		mRemoveListener = listener;
	}

	public boolean isDragEnabled() {
		return mDragEnabled;
	}

	/**
	 * Turning drag off also drops a drag in progress, leaving the order as it was.
	 */
	public void setDragEnabled(boolean enabled) {
		mDragEnabled = enabled;
		if (!enabled) {
			removeCallbacks(mLongPress);
			endDrag();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mDragPosition != INVALID_POSITION) {
			// Takes the rest of the gesture away from the row's own views.
			return true;
		}
		if (mDragEnabled) {
			watchForDrag(ev);
			if (mDragPosition != INVALID_POSITION) {
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragPosition == INVALID_POSITION) {
			if (mDragEnabled) {
				watchForDrag(ev);
			}
			if (mDragPosition == INVALID_POSITION) {
				return super.onTouchEvent(ev);
			}
		}

		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (mDragView != null) {
				mDragView.setTranslationY(ev.getY() - mDownY);
				if (mRemoveListener != null) {
					mDragView.setTranslationX(ev.getX() - mDownX);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			dropAt(ev.getX(), ev.getY());
			break;
		case MotionEvent.ACTION_CANCEL:
			endDrag();
			break;
		}
		return true;
	}

	/**
	 * Before a drag: a touch on a drag handle starts one, any other touch on a row waits for the
	 * long press, and moving or lifting the finger first gives the gesture back to the list.
	 */
	private void watchForDrag(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			removeCallbacks(mLongPress);
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
			if (!isItemPosition(mDownPosition)) {
				mDownPosition = INVALID_POSITION;
			} else if (isOnDragHandle(mDownPosition, mDownX, mDownY)) {
				startDrag(mDownPosition);
			} else {
				postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop || Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				removeCallbacks(mLongPress);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(mLongPress);
			break;
		}
	}

	private boolean isItemPosition(int position) {
		return position != INVALID_POSITION && position >= getHeaderViewsCount()
				&& position < getCount() - getFooterViewsCount();
	}

	private boolean isOnDragHandle(int position, float x, float y) {
		View row = getChildAt(position - getFirstVisiblePosition());
		View handle = row == null ? null : row.findViewById(R.id.drag_handle);
		if (handle == null || handle.getVisibility() != View.VISIBLE) {
			return false;
		}
		Rect rect = new Rect(0, 0, handle.getWidth(), handle.getHeight());
		offsetDescendantRectToMyCoords(handle, rect);
		return rect.contains((int) x, (int) y);
	}

	private void startDrag(int position) {
		if (!mDragEnabled || !isItemPosition(position)) {
			return;
		}
		mDragPosition = position;
		mDragView = getChildAt(position - getFirstVisiblePosition());
		if (mDragView != null) {
			mDragView.setAlpha(0.6f);
		}
		// The list forgets its own press and long press, since this gesture is now a drag.
		MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, mDownX, mDownY, 0);
		super.onTouchEvent(cancel);
		cancel.recycle();
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	private void dropAt(float x, float y) {
		int from = mDragPosition - getHeaderViewsCount();
		int target = targetPosition(y) - getHeaderViewsCount();
		boolean remove = mRemoveListener != null && Math.abs(x - mDownX) > getWidth() / 2;
		endDrag();

		if (remove) {
			mRemoveListener.remove(from);
		} else if (mDropListener != null) {
			mDropListener.drop(from, target);
		}
	}

	/**
	 * The row whose top is the last one above y, kept within the adapter's rows. Row tops are
	 * layout positions, so the dragged row's own translation does not count.
	 */
	private int targetPosition(float y) {
		int first = getFirstVisiblePosition();
		int target = first;
		for (int i = 0; i < getChildCount(); i++) {
			if (y >= getChildAt(i).getTop()) {
				target = first + i;
			}
		}
		int min = getHeaderViewsCount();
		int max = getCount() - getFooterViewsCount() - 1;
		return Math.max(min, Math.min(max, target));
	}

	private void endDrag() {
		if (mDragView != null) {
			mDragView.setTranslationX(0);
			mDragView.setTranslationY(0);
			mDragView.setAlpha(1f);
		}
		mDragView = null;
		mDragPosition = INVALID_POSITION;
		mDownPosition = INVALID_POSITION;
	}
}
