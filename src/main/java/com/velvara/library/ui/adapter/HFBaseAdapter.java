/*
 * Single-layout list adapter: getLayoutId ignores the view type and returns the layout given to
 * the constructor, so subclasses only write convert.
 */
package com.velvara.library.ui.adapter;

import android.content.Context;

import java.util.List;

/**
 * MultiItemTypeAdapter with one row layout for every item.
 */
public abstract class HFBaseAdapter<T> extends MultiItemTypeAdapter<T> {
	protected final int mLayoutId;

	public HFBaseAdapter(Context context, int layoutId, List<T> datas) {
		super(context, datas);
		mLayoutId = layoutId;
	}

	@Override
	protected int getLayoutId(int viewType) {
		return mLayoutId;
	}
}
