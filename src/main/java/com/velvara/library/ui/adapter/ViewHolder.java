package com.velvara.library.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * RecyclerView holder of one row view that remembers the views it has looked up by id.
 */
public class ViewHolder extends RecyclerView.ViewHolder {
	private final SparseArray<View> mViews = new SparseArray<View>();

	/** Callers (FileListAdpater's holders) pass a context; the holder keeps only the view. */
	public ViewHolder(Context context, View itemView) {
		super(itemView);
	}

	public static ViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
		View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		return new ViewHolder(context, itemView);
	}

	public View getConvertView() {
		return itemView;
	}

	/** The row's view with this id, or null when the row has none. */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = itemView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public ViewHolder setText(int viewId, String text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	public ViewHolder setImageResource(int viewId, int resId) {
		ImageView view = getView(viewId);
		view.setImageResource(resId);
		return this;
	}
}
