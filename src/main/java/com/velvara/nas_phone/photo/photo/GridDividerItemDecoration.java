package com.velvara.nas_phone.photo.photo;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velvara.nas_phone.bean.PhotoBean;
import com.velvara.nas_phone.util.UIUtility;

import java.util.List;

/**
 * Gaps between the photo cells of the four-column grid; album headers and date titles, which
 * span the whole row, get none. The list is read at layout time, so refills need no new decoration.
 */
public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final List<PhotoBean> mList;
    private final int mSpace;

    public GridDividerItemDecoration(Context context, List<PhotoBean> list) {
        mList = list;
        mSpace = UIUtility.dip2px(context, 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position < 0 || position >= mList.size() || mList.get(position).isHeader() || mList.get(position).isTitle()) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        outRect.set(mSpace, mSpace, mSpace, mSpace);
    }
}
