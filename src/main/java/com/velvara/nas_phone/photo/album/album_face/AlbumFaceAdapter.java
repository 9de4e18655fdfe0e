/*
 * Binds a list of AlbumList items to grid cells, each with a name label, a rounded thumbnail, a
 * selection overlay and click handling. The thumbnail URL is built from LoginManager's host and
 * P2P port plus the item's thumb path and loaded through Glide; with no port, a local drawable is
 * shown instead. setData and setSelectMode replace state and rebind every row, while taps and long
 * presses go out through OnItemClickListener as bind-time positions.
 */
package com.velvara.nas_phone.photo.album.album_face;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.bean.AlbumList;
import com.velvara.nas_phone.manager.login.LoginManager;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class AlbumFaceAdapter extends RecyclerView.Adapter<AlbumFaceAdapter.AlbumViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<AlbumList> list;
    private boolean selectMode;
    private OnItemClickListener onItemClickListener;

    public AlbumFaceAdapter(Context context, ArrayList<AlbumList> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    public void setData(ArrayList<AlbumList> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_album_face, parent, false);
        return new AlbumViewHolder(view);
    }

    /**
     * Every branch below sets its view explicitly, because a recycled holder still carries the
     * text, image, overlay and listeners of whatever row it showed before.
     */
    @Override
    public void onBindViewHolder(final AlbumViewHolder holder, final int position) {
        // Names starting with "face_album_" count as not yet named by the user and show a
        // localized string instead; "face_album_3" shows the resource text while "Beach" shows
        // "Beach".
        if((list.get(position).getCustomName().startsWith("face_album_"))){
            holder.name.setText(context.getResources().getString(R.string.undefault));
        }else{
            holder.name.setText(list.get(position).getCustomName());
        }
        if (LoginManager.getInstance().getP2PPort()>0) {
            String imageUrl = "http://" + LoginManager.getInstance().baseIp + ":" + LoginManager.getInstance().getP2PPort() +"/"+ list.get(position).thumb ;
            // The custom target writes the decoded bitmap straight onto the rounded view, and the
            // placeholder covers the cell while the request is pending.
            Glide.with(context).load(imageUrl).asBitmap().centerCrop().placeholder(R.drawable.photo_body_people_bg).into(new BitmapImageViewTarget(holder.iv) {
                @Override
                protected void setResource(Bitmap resource) {
                    holder.iv.setImageBitmap(resource);
                }
            });
        }else {
            // Loading the local drawable through Glide rather than setting it directly also
            // replaces any earlier Glide request bound to this recycled view, so a late remote
            // thumbnail cannot land on this row.
            Glide.with(context).load(R.drawable.photo_body_people_bg).asBitmap().centerCrop().placeholder(R.drawable.photo_body_people_bg).into(new BitmapImageViewTarget(holder.iv) {
                @Override
                protected void setResource(Bitmap resource) {
                    holder.iv.setImageBitmap(resource);
                }
            });
        }

        // The check icon and the background overlay both follow the item's own selected flag;
        // INVISIBLE keeps their layout space so the cell size does not change.
        if (list.get(position).isSelected()) {
            holder.select.setVisibility(View.VISIBLE);
            holder.bg.setVisibility(View.VISIBLE);
        } else {
            holder.select.setVisibility(View.INVISIBLE);
            holder.bg.setVisibility(View.INVISIBLE);
        }

        // Listeners are attached only while a listener is set, and setOnItemClickListener does not
        // rebind, so a listener set after binding reaches rows only on their next bind.
        if (onItemClickListener != null) {
            holder.mContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClickListener.onClick(position);
                }
            });
            holder.mContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    onItemClickListener.onLongClick(position);
                    // Returning true consumes the long press so no ordinary click follows it.
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The list must not be null, since its size is read directly here and every list access in
        // this class assumes it.
        return list.size();
    }

    /**
     * Caches the child views once per inflated cell so binding does not repeat findViewById
     * lookups.
     */
    class AlbumViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        RoundedImageView iv;
        RelativeLayout mContainer;
        ImageView select;
        View bg;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.item_album_face_name);
            iv = (RoundedImageView) itemView.findViewById(R.id.item_album_face_iv);
            mContainer = (RelativeLayout) itemView.findViewById(R.id.item_album_face_container);
            select = (ImageView) itemView.findViewById(R.id.item_album_face_select);
            bg = itemView.findViewById(R.id.item_album_face_bg);
        }
    }

    /**
     * Receives positions in the adapter's current list, captured when the row was bound.
     */
    public interface OnItemClickListener {
        void onClick(int position);

        void onLongClick(int position);
    }
}
