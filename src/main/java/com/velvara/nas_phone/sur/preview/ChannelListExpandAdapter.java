/*
 * Feeds an ExpandableListView with one group row per ListElement. Each row shows the channel
 * number and a connection icon, plus a selection box and a folder toggle when the type is 4. Every
 * group has exactly one child row, a menu with rename and delete buttons. The adapter keeps no
 * selection or expansion state of its own. It draws isSelect, isExpanded and the connection state
 * from the ListElements and reports taps to OnChannelListApapterClickListener by group position.
 * Visible changes therefore appear only after the data changes and the list is redrawn, for
 * example through setData.
 */
package com.velvara.nas_phone.sur.preview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.sur.preview.bean.ListElement;
import com.velvara.nas_phone.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ChannelListExpandAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private List<ListElement> mChannelList = new ArrayList<>();
    /**
     * Screen type. 0 hides the select and folder icons and 4 shows both; any other value leaves
     * their visibility as the inflated or recycled view had it.
     */
    private int mType;
    private int mOpenPoistion = -1;
    private OnChannelListApapterClickListener mListener;

    /**
     * Every callback passes only the group position, so the receiver must index the same list this
     * adapter is showing.
     */
    public interface OnChannelListApapterClickListener {
        void onOpenOrCloseFolder(int position);

        void onClickSelectChannel(int position);

        void onDeleteChannel(int position);

        void onRenameChannel(int position);
    }


    /**
     * Keeps the caller's list reference, so later edits to that list appear once
     * notifyDataSetChanged is called.
     */
    public ChannelListExpandAdapter(Context c, List<ListElement> channelList, int type) {
        mContext = c;
        this.mChannelList = channelList;
        this.mType = type;
    }

    public void setOnClickChannelListListener(OnChannelListApapterClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Swaps in the new list reference and redraws every row, since ids are positions and none are
     * stable.
     */
    public void setData(List<ListElement> channelList) {
        LogUtil.d(ChannelListExpandAdapter.class,"setData is enter");
        this.mChannelList = channelList;
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView name;

        ImageView img;

        ImageView folder;

        ImageView select;
    }

    @Override
    public int getGroupCount() {
        // A null list is treated as having no groups.
        return mChannelList != null ? mChannelList.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPositioni) {
        // Every channel has exactly one child: the rename/delete menu row built in getChildView.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mChannelList != null ? mChannelList.get(groupPosition) : null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // There is no child data object. The child row depends only on its group position.
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which shift when items are added or removed, so they are declared
        // unstable.
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_channel, null);
            holder.name = (TextView) convertView.findViewById(R.id.item_channel_name);
            holder.select = (ImageView) convertView.findViewById(R.id.item_channel_select);
            holder.folder = (ImageView) convertView.findViewById(R.id.item_channel_folder);
            holder.img = (ImageView) convertView.findViewById(R.id.item_channel_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // UniqueChannel is zero-based, so adding 1 shows channel 0 as channel 1 in the
        // channel_name format string.
        holder.name.setText(String.format(mContext.getResources().getString(R.string.channel_name),""+(mChannelList.get(groupPosition).camera.UniqueChannel + 1)));

        //根据不同界面类型显示不同的图标
        if (mType == 0) {
            holder.select.setVisibility(View.INVISIBLE);
            holder.folder.setVisibility(View.GONE);
        } else if (mType == 4) {
            holder.select.setVisibility(View.VISIBLE);
            holder.folder.setVisibility(View.VISIBLE);
        }

        // Expansion is read from ListElement.isExpanded, not from the isExpanded argument, so the
        // folder icon follows the data model.
        LogUtil.d(ChannelListExpandAdapter.class,"getGroupView isExpanded():"+mChannelList.get(groupPosition).isExpanded());
        if (mType == 4) {
            if (mChannelList.get(groupPosition).isExpanded()) {
                holder.folder.setImageDrawable(mContext.getApplicationContext().getResources().getDrawable(R.drawable.sur_list_up_n));
            } else {
                holder.folder.setImageDrawable(mContext.getApplicationContext().getResources().getDrawable(R.drawable.sur_list_down_n));
            }
        }

        // Only the exact string Connected gets the normal channel icon, and every other state gets
        // the other one. getConnectionState must not return null.
        if (mChannelList.get(groupPosition).getConnectionState().equals("Connected")) {
            holder.img.setImageDrawable(mContext.getApplicationContext().getResources().getDrawable(R.drawable.sur_list_channel_n));
        } else {
            holder.img.setImageDrawable(mContext.getApplicationContext().getResources().getDrawable(R.drawable.sur_list_channel_d));
        }

        if (mChannelList.get(groupPosition).isSelect()) {
            holder.select.setImageDrawable(mContext.getApplicationContext().getResources().getDrawable(R.drawable.common_item_select_h));
        } else {
            holder.select.setImageDrawable(mContext.getApplicationContext().getResources().getDrawable(R.drawable.common_item_select_d));
        }
        // Listeners are set again on every bind because a recycled row would otherwise keep a
        // listener holding an earlier groupPosition.
        holder.select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickSelectChannel(groupPosition);
                }
            }
        });

        holder.folder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onOpenOrCloseFolder(groupPosition);
                }
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.device_manager_menu, null);
            holder.rename = (ImageView) convertView.findViewById(R.id.device_manager_rename);
            holder.delete = (ImageView) convertView.findViewById(R.id.device_manager_delete);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // Rebound each time for the same reason as the group row: a recycled menu row must report
        // its current group.
        holder.rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onRenameChannel(groupPosition);
                }
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onDeleteChannel(groupPosition);
                }
            }
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The child row itself takes no clicks; only its rename and delete buttons respond.
        return false;
    }

    class ChildViewHolder {
        ImageView rename;
        ImageView delete;
    }
}
