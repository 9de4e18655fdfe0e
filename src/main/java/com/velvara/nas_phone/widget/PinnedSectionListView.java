/*
 * Keeps a copy of the current section row drawn over the top of the list. Scroll callbacks and
 * layout passes call updatePinned, which finds the nearest section row at or above the first
 * visible position, builds and measures a detached view for it from the adapter, and works out how
 * far the next section row pushes it up. dispatchDraw paints that copy after the real rows, and
 * dispatchTouchEvent turns a tap on it into performItemClick. Data changes, adapter swaps and size
 * changes drop the cached copy so it is rebuilt, and with an adapter that is not a
 * PinnedSectionListAdapter nothing is pinned.
 */
package com.velvara.nas_phone.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose section rows (the rows whose view type the adapter calls pinned) stay at the
 * top while their section scrolls; the next section row pushes the pinned one out. A tap on the
 * pinned copy is a tap on its section row.
 */
public class PinnedSectionListView extends ListView {

    /**
     * Section rows are told apart by view type: updatePinned asks this with getItemViewType of
     * each position it checks.
     */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    /**
     * Made by getView(section, null, this) and never added as a child, so only dispatchDraw paints
     * it; null means it must be rebuilt.
     */
    private View mPinnedView;
    /**
     * Adapter position of the copy, or -1 when none; compared with the section found to decide
     * whether the copy can be reused.
     */
    private int mPinnedPosition = -1;
    /**
     * Zero, or negative while the next section row pushes the copy up.
     */
    private int mTranslateY;
    /**
     * Decided on ACTION_DOWN and kept for the whole gesture, so every later event of a gesture
     * that began on the copy stays away from the rows.
     */
    private boolean mTouchOnPinned;
    /**
     * The caller's listener; the list's own slot always holds mOnScrollListener.
     */
    private OnScrollListener mDelegateOnScrollListener;

    /**
     * The cached copy may show stale data or a position that is no longer a section, so it is
     * dropped and the layout pass rebuilds it through onLayout.
     */
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            clearPinned();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            clearPinned();
            requestLayout();
        }
    };

    /**
     * Forwards each callback to the caller's listener, then refreshes the copy on every scroll.
     */
    private final OnScrollListener mOnScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mDelegateOnScrollListener != null) {
                mDelegateOnScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (mDelegateOnScrollListener != null) {
                mDelegateOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            updatePinned(firstVisibleItem, visibleItemCount);
        }
    };

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // super is needed here because this class's setOnScrollListener only stores a delegate.
        super.setOnScrollListener(mOnScrollListener);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        mDelegateOnScrollListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Moves the observer to the new adapter, so changes of a replaced adapter no longer clear
        // the copy.
        ListAdapter old = getAdapter();
        if (old != null) {
            old.unregisterDataSetObserver(mDataSetObserver);
        }
        if (adapter != null) {
            adapter.registerDataSetObserver(mDataSetObserver);
        }
        clearPinned();
        super.setAdapter(adapter);
    }

    private void clearPinned() {
        mPinnedView = null;
        mPinnedPosition = -1;
        mTranslateY = 0;
    }

    /**
     * Casts without a check; updatePinned tests the adapter type before any call.
     */
    private boolean isPinned(ListAdapter adapter, int position) {
        return ((PinnedSectionListAdapter) adapter).isItemViewTypePinned(adapter.getItemViewType(position));
    }

    void updatePinned(int firstVisible, int visibleCount) {
        ListAdapter adapter = getAdapter();
        // Nothing visible, or a first position past the data after items were removed, leaves
        // nothing to pin.
        if (!(adapter instanceof PinnedSectionListAdapter) || visibleCount == 0 || firstVisible >= adapter.getCount()) {
            clearPinned();
            return;
        }
        int section = -1;
        // Walks back from the first visible row to the first section row met. Example: sections at
        // 0 and 5, firstVisible 7, gives section 5.
        for (int i = firstVisible; i >= 0; i--) {
            if (isPinned(adapter, i)) {
                section = i;
                break;
            }
        }
        // Rows above the first section belong to none, so no copy is drawn.
        if (section < 0) {
            clearPinned();
            invalidate();
            return;
        }
        if (section != mPinnedPosition || mPinnedView == null) {
            View view = adapter.getView(section, null, this);
            // Measured at the list's inner width so the copy lines up with real rows; max keeps
            // the width from going negative before the first layout.
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            view.measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            mPinnedView = view;
            mPinnedPosition = section;
        }
        // The next section row, once it reaches the pinned copy, pushes it up.
        mTranslateY = 0;
        int last = Math.min(firstVisible + visibleCount, adapter.getCount());
        for (int i = firstVisible + 1; i < last; i++) {
            if (isPinned(adapter, i)) {
                // Children are counted from the first visible row, so position i is child i -
                // firstVisible.
                View next = getChildAt(i - firstVisible);
                int pinnedBottom = getPaddingTop() + mPinnedView.getHeight();
                if (next != null && next.getTop() < pinnedBottom) {
                    // Example: paddingTop 0, copy 40 high, next section row top at 25:
                    // pinnedBottom is 40 and mTranslateY is -15, so the copy's bottom meets that
                    // row's top.
                    mTranslateY = next.getTop() - pinnedBottom;
                }
                break;
            }
        }
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A size change alters the inner width the copy was measured with, so it is dropped and
        // rebuilt by the call below.
        if (changed) {
            mPinnedView = null;
        }
        updatePinned(getFirstVisiblePosition(), getChildCount());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mPinnedView != null) {
            canvas.save();
            // Drawn after super so it covers the rows beneath; padding keeps it in the content
            // area and the clip keeps it within its own bounds.
            canvas.translate(getPaddingLeft(), getPaddingTop() + mTranslateY);
            canvas.clipRect(0, 0, mPinnedView.getWidth(), mPinnedView.getHeight());
            mPinnedView.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Tests the same rectangle dispatchDraw paints, push offset included.
     */
    private boolean isOnPinned(MotionEvent ev) {
        if (mPinnedView == null) {
            return false;
        }
        float top = getPaddingTop() + mTranslateY;
        return ev.getY() >= top && ev.getY() < top + mPinnedView.getHeight()
                && ev.getX() >= getPaddingLeft() && ev.getX() < getPaddingLeft() + mPinnedView.getWidth();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mTouchOnPinned = isOnPinned(ev);
        }
        if (!mTouchOnPinned) {
            return super.dispatchTouchEvent(ev);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mTouchOnPinned = false;
            // A click fires only when the finger lifts still inside the copy; a cancel or a lift
            // outside it does nothing.
            if (action == MotionEvent.ACTION_UP && isOnPinned(ev) && getAdapter() != null) {
                performItemClick(mPinnedView, mPinnedPosition, getAdapter().getItemId(mPinnedPosition));
            }
        }
        // Consumes the whole gesture, so the rows underneath never see it.
        return true;
    }
}
