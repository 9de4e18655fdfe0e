package com.velvara.library.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * RecyclerView that lays its rows out as a vertical list unless its layout gives it another
 * layout manager (app:layoutManager), and can draw a divider of a given height under each row.
 */
public class HFRecyclerView extends RecyclerView {
	private Drawable mDivider;
	private int mDividerSize;

	public HFRecyclerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HFRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (getLayoutManager() == null) {
			setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
		}
		addItemDecoration(new DividerDecoration());
	}

	public void setDividerDrawable(Drawable divider) {
		mDivider = divider;
		invalidateItemDecorations();
	}

	/** Divider height in pixels. */
	public void setDividerSize(int size) {
		mDividerSize = size;
		invalidateItemDecorations();
	}

	/** Redraws every row from the adapter's current data. */
	public void notifyViewChanged() {
		if (getAdapter() != null) {
			getAdapter().notifyDataSetChanged();
		}
	}

	private class DividerDecoration extends ItemDecoration {
		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
			outRect.set(0, 0, 0, mDivider != null ? mDividerSize : 0);
		}

		@Override
		public void onDraw(Canvas c, RecyclerView parent, State state) {
			if (mDivider == null || mDividerSize <= 0) {
				return;
			}
			int left = parent.getPaddingLeft();
			int right = parent.getWidth() - parent.getPaddingRight();
			for (int i = 0; i < parent.getChildCount(); i++) {
				View child = parent.getChildAt(i);
				int top = child.getBottom() + ((LayoutParams) child.getLayoutParams()).bottomMargin;
				mDivider.setBounds(left, top, right, top + mDividerSize);
				mDivider.draw(c);
			}
		}
	}
}
