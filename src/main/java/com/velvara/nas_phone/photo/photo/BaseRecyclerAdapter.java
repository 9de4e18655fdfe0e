package com.velvara.nas_phone.photo.photo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Base of the photo grid adapters: the subclass names a layout and a holder per view type, this
 * inflates the row, hands it the click listener and binds the item at its position.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder<T>> {
    protected List<T> mList;
    protected LayoutInflater mInflater;
    private OnItemClickListener mOnItemClickListener;

    public BaseRecyclerAdapter(Context context, List<T> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public abstract BaseViewHolder<T> getHolder(View view, int viewType, OnItemClickListener listener);

    public abstract int getLayoutId(int viewType);

    @Override
    public BaseViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(getLayoutId(viewType), parent, false);
        // The holder reads the listener through this one, so a listener set later still counts.
        return getHolder(view, viewType, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemLongClick(view, position);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<T> holder, int position) {
        holder.bindViewHolder(mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }
}
