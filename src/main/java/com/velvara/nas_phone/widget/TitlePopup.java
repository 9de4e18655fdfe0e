/*
 * Shows a list of ActionItems in a focusable PopupWindow. addAction appends to mActionItems, which
 * backs the ArrayAdapter, and notifies it so the list grows. A tap closes the popup, then calls
 * the listener with the item at that position. show measures the content and offsets the drop-down
 * so its right edge meets the anchor's.
 */
package com.velvara.nas_phone.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvara.nas_phone.R;

import java.util.ArrayList;

/**
 * A drop-down list of ActionItems shown under an anchor view (the sort menus). Picking an item
 * closes the popup and reports the item and its position.
 */
public class TitlePopup extends PopupWindow {

    public interface OnItemOnClickListener {
        void onItemClick(ActionItem item, int position);
    }

    /**
     * Shared with the adapter; add items only through addAction so the list is notified.
     */
    private final ArrayList<ActionItem> mActionItems = new ArrayList<>();
    private final ArrayAdapter<ActionItem> mAdapter;
    private OnItemOnClickListener mItemOnClickListener;

    public TitlePopup(final Context context, int width, int height) {
        // The last argument makes the popup focusable, so it takes touches and key presses while
        // open.
        super(LayoutInflater.from(context).inflate(R.layout.widget_title_popup, null), width, height, true);
        setOutsideTouchable(true);
        // Transparent, so only the inflated layout shows; a set background lets outside touches
        // dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(0));
        ListView list = (ListView) getContentView().findViewById(R.id.widget_title_popup_list);
        mAdapter = new ArrayAdapter<ActionItem>(context, R.layout.widget_title_popup_item, mActionItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled row when given; getView shows mTitle, where ArrayAdapter
                // would show ActionItem.toString().
                TextView text = (TextView) (convertView != null ? convertView
                        : LayoutInflater.from(context).inflate(R.layout.widget_title_popup_item, parent, false));
                text.setText(getItem(position).mTitle);
                return text;
            }
        };
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (mItemOnClickListener != null) {
                    // Position indexes mActionItems directly since the list has no header rows.
                    mItemOnClickListener.onItemClick(mActionItems.get(position), position);
                }
            }
        });
    }

    public void addAction(ActionItem action) {
        if (action != null) {
            mActionItems.add(action);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
        this.mItemOnClickListener = onItemOnClickListener;
    }

    /** Shows the list below the anchor, right-aligned with it. */
    public void show(View anchor) {
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Example: anchor 120 wide, content 200 wide: xoff is -80, shifting the popup left so the
        // right edges line up.
        int xoff = anchor.getWidth() - getContentView().getMeasuredWidth();
        showAsDropDown(anchor, xoff, 0);
    }
}
