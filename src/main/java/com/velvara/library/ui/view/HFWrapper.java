package com.velvara.library.ui.view;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Adapter that shows another adapter's rows one to one (the app adds no header or footer rows
 * here, so a position in this adapter is the same position in the inner one). Changes the inner
 * adapter announces are passed on.
 */
public class HFWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	protected final RecyclerView.Adapter mInnerAdapter;

	public HFWrapper(RecyclerView.Adapter adapter) {
		mInnerAdapter = adapter;
		mInnerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onItemRangeChanged(int positionStart, int itemCount) {
				notifyItemRangeChanged(positionStart, itemCount);
			}

			@Override
			public void onItemRangeInserted(int positionStart, int itemCount) {
				notifyItemRangeInserted(positionStart, itemCount);
			}

			@Override
			public void onItemRangeRemoved(int positionStart, int itemCount) {
				notifyItemRangeRemoved(positionStart, itemCount);
			}

			@Override
			public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public int getItemViewType(int position) {
		return mInnerAdapter.getItemViewType(position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return mInnerAdapter.onCreateViewHolder(parent, viewType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		mInnerAdapter.onBindViewHolder(holder, position);
	}

	@Override
	public int getItemCount() {
		return mInnerAdapter.getItemCount();
	}
}
