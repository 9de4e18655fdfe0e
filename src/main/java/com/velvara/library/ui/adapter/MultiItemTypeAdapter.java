/*
 * Base for the library's list adapters. RecyclerView creates a holder per view type by inflating
 * getLayoutId's layout and wiring the row listeners once, then binds each position by calling
 * convert with that position's item. The listener is read at click time, so setOnItemClickListener
 * can be called before or after rows exist.
 */
package com.velvara.library.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView adapter over a list: each view type has its row layout (getLayoutId), each row is
 * filled by convert, and taps and long presses on a row go to the OnItemClickListener with the
 * row's adapter position.
 */
public abstract class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
	protected Context mContext;
	protected List<T> mDatas;
	protected OnItemClickListener mOnItemClickListener;

	public interface OnItemClickListener {
		void onItemClick(View view, RecyclerView.ViewHolder holder, int position);

		boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);
	}

	public MultiItemTypeAdapter(Context context, List<T> datas) {
		mContext = context;
		mDatas = datas;
	}

	protected abstract int getLayoutId(int viewType);

	protected abstract void convert(ViewHolder holder, T t, int position);

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Listeners are attached when the holder is made, not on bind, so each recycled row keeps
		// a single pair of listeners.
		ViewHolder holder = ViewHolder.createViewHolder(mContext, parent, getLayoutId(viewType));
		setListener(holder);
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		convert(holder, mDatas.get(position), position);
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return mDatas == null ? 0 : mDatas.size();
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}

	private void setListener(final ViewHolder holder) {
		holder.getConvertView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read at tap time because rows move after inserts and removals.
				// NO_POSITION, seen during a pending layout change, skips the callback.
				int position = holder.getAdapterPosition();
				if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
					mOnItemClickListener.onItemClick(v, holder, position);
				}
			}
		});
		holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				int position = holder.getAdapterPosition();
				if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
					return mOnItemClickListener.onItemLongClick(v, holder, position);
				}
				// Without a listener the long press is not consumed.
				return false;
			}
		});
	}
}
