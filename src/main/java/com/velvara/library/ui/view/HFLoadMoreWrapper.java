/*
 * Extends HFWrapper so that, while a nonzero load-more layout id is set, one extra row sits after
 * every row of the inner adapter. That row's view type is a reserved constant and its holder is a
 * bare inflated view. Binding it asks the listener for more data instead of calling the wrapped
 * bind.
 */
package com.velvara.library.ui.view;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Adds a "load more" row after the wrapped adapter's rows while a load-more layout is set
 * (setLoadMoreView(0) removes it). When that row is shown, OnLoadMoreListener.onLoadMoreRequested
 * is called. The row spans the whole width in a grid.
 */
public class HFLoadMoreWrapper<T> extends HFWrapper {
	/**
	 * A value that the inner adapter must not use as one of its own view types.
	 */
	private static final int ITEM_TYPE_LOAD_MORE = Integer.MAX_VALUE - 2;

	public interface OnLoadMoreListener {
		void onLoadMoreRequested();
	}

	private int mLoadMoreLayoutId;
	private OnLoadMoreListener mOnLoadMoreListener;

	public HFLoadMoreWrapper(RecyclerView.Adapter adapter) {
		super(adapter);
	}

	public HFLoadMoreWrapper setLoadMoreView(int layoutId) {
		mLoadMoreLayoutId = layoutId;
		return this;
	}

	public HFLoadMoreWrapper setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
		mOnLoadMoreListener = loadMoreListener;
		return this;
	}

	private boolean hasLoadMore() {
		return mLoadMoreLayoutId != 0;
	}

	private boolean isLoadMorePosition(int position) {
		// Compared against the inner adapter's count: with 10 inner items and the load-more row
		// on, position 10 is the load-more row.
		return hasLoadMore() && position >= mInnerAdapter.getItemCount();
	}

	@Override
	public int getItemViewType(int position) {
		return isLoadMorePosition(position) ? ITEM_TYPE_LOAD_MORE : super.getItemViewType(position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == ITEM_TYPE_LOAD_MORE) {
			return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
					.inflate(mLoadMoreLayoutId, parent, false)) {
			};
		}
		return super.onCreateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (isLoadMorePosition(position)) {
			if (mOnLoadMoreListener != null) {
				// Called each time the row is bound, which happens again when it scrolls back into
				// view or is rebound, so the listener may be asked more than once.
				mOnLoadMoreListener.onLoadMoreRequested();
			}
			return;
		}
		super.onBindViewHolder(holder, position);
	}

	@Override
	public int getItemCount() {
		// Adds one row while a layout id is set, and none otherwise.
		return super.getItemCount() + (hasLoadMore() ? 1 : 0);
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if (layoutManager instanceof GridLayoutManager) {
			final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
			final GridLayoutManager.SpanSizeLookup inner = gridLayoutManager.getSpanSizeLookup();
			gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					if (isLoadMorePosition(position)) {
						// The load-more row takes every span. Other positions keep the previous
						// lookup's answer, or 1 when there was no lookup.
						return gridLayoutManager.getSpanCount();
					}
					return inner != null ? inner.getSpanSize(position) : 1;
				}
			});
		}
	}
}
