/*
 * ListView adapter over an AlbumList list with two row layouts: an album whose attribute is
 * "common" shows one cover thumbnail, and any other album shows up to four child thumbnails in a
 * people layout. Thumbnails load through Glide from http URLs built from LoginManager's baseIp,
 * its P2P port and each album's thumb path, wrapped in GlidePhotoImageUrl. setData and setEditMode
 * change state and call notifyDataSetChanged so rows rebind. In edit mode the arrow icon gives way
 * to a selection marker whose image follows each album's isSelected flag.
 */
package com.velvara.nas_phone.photo.album;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.bean.AlbumList;
import com.velvara.nas_phone.manager.login.LoginManager;
import com.velvara.nas_phone.photo.GlidePhotoImageUrl;

import java.util.ArrayList;

public class PhotoAlbumAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * View type ids returned by getItemViewType; they must stay within 0 to getViewTypeCount()-1
	 * for ListView recycling to work.
	 */
	private static final int ITEM_COMMON = 0;
	private static final int ITEM_SMART = 1;
	private boolean editMode;
	/**
	 * The adapter keeps the caller's list by reference, so anyone who changes the list must call
	 * notifyDataSetChanged; a null list is shown as empty.
	 */
	public ArrayList<AlbumList> mAlbumList;
	
	
	public PhotoAlbumAdapter(Context context, ArrayList<AlbumList> albumLsits) {
		this.mContext = context;
		this.mAlbumList = albumLsits;
	}
	
	public void setData(ArrayList<AlbumList> albumLsits) {
		mAlbumList = albumLsits;
	    notifyDataSetChanged();
	}
	
	public boolean isEditMode() {
		return editMode;
    }
	
	@Override
	public int getCount() {
		// A null list counts as zero rows, so getView and getItemViewType only run against a
		// non-null list.
		return mAlbumList !=null? mAlbumList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return mAlbumList !=null?mAlbumList.get(position):null;
	}
	
	public void setEditMode(boolean isEdit) {
		this.editMode = isEdit;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever setData replaces the list.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// One view type per layout, so ListView only offers a recycled row of the same type.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Any attribute other than "common", such as "face_root", selects the people layout; a
		// null attribute throws here.
		if (mAlbumList.get(position).attribute.equals("common"))
			return ITEM_COMMON;
		else
			return ITEM_SMART;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		PeopleViewHolder peoplHolder = null;
		// The type is found before any view is inflated, so the tag on a recycled convertView
		// matches the holder class cast below.
		int item_type = getItemViewType(position);
		AlbumList album=mAlbumList.get(position);
		
		if (convertView == null) {
			switch (item_type) {
			case ITEM_COMMON:
			default:
				holder = new ViewHolder();
				// Inflating with a null parent drops the root layout params; setTag stores the
				// holder so a recycled row skips findViewById.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_photo_album, null);
				holder.pic = (ImageView) convertView.findViewById(R.id.item_photo_album_pic);
				holder.albumName = (TextView) convertView.findViewById(R.id.item_photo_album_name);
				holder.select=(ImageView) convertView.findViewById(R.id.item_photo_album_next_select);
				holder.next=(ImageView) convertView.findViewById(R.id.item_photo_album_next_iv);
				convertView.setTag(holder);
				
				
				
				break;

			case ITEM_SMART:
				peoplHolder = new PeopleViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_photo_album_people, null);
				peoplHolder.pic1 = (ImageView) convertView.findViewById(R.id.item_photo_album_pic1);
				peoplHolder.pic2 = (ImageView) convertView.findViewById(R.id.item_photo_album_pic2);
				peoplHolder.pic3 = (ImageView) convertView.findViewById(R.id.item_photo_album_pic3);
				peoplHolder.pic4 = (ImageView) convertView.findViewById(R.id.item_photo_album_pic4);
				peoplHolder.albumName = (TextView) convertView.findViewById(R.id.item_photo_album_name);
				peoplHolder.select=(ImageView) convertView.findViewById(R.id.item_photo_album_next_select);
				peoplHolder.next=(ImageView) convertView.findViewById(R.id.item_photo_album_next_iv);
				convertView.setTag(peoplHolder);
				
				break;

			}
		} 
		else {
			// A recycled view only comes from a row of the same type, so this cast matches
			// item_type.
			switch (item_type) {

			case ITEM_COMMON:
			default:
				holder = (ViewHolder) convertView.getTag();
				break;

			case ITEM_SMART:
				peoplHolder = (PeopleViewHolder) convertView.getTag();
				break;

			}
		}

		switch (item_type) {
		case ITEM_COMMON:
		default:
			   // A port of 0 or less means no URL can be built, so the row shows the placeholder
			   // drawable instead.
			   if(LoginManager.getInstance().getP2PPort()>0 )
			   {
			       String file=LoginManager.getInstance().baseIp+":"+LoginManager.getInstance().getP2PPort()+"/"+album.thumb;
			    	// Uri.encode keeps the listed characters (such as : / ? & = %) and
			    	// percent-encodes the rest, so spaces or non-ASCII in thumb paths become a
			    	// valid URL while existing %xx escapes stay intact.
			    	String encodeUrl= Uri.encode("http://"+file,"-![.:/,%?&=]");
        		   // GlidePhotoImageUrl is the model that PhotoImageLoader accepts, and it takes
        		   // the cache id from the path alone.
        		   Glide.with(mContext).load(new GlidePhotoImageUrl(encodeUrl)).asBitmap().centerCrop().placeholder(R.drawable.photo_body_bg).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.pic);

			   }else{

				   Glide.with(mContext).load(R.drawable.photo_body_bg).asBitmap().centerCrop().placeholder(R.drawable.photo_body_bg).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.pic);
			   }

			// The reserved name "_face_album_r" is shown as the localized people-album title
			// instead of the raw name.
			if (album.getCustomName().equals("_face_album_r"))
				holder.albumName.setText(mContext.getResources().getText(R.string.album_people));
			else
				holder.albumName.setText(album.getCustomName());
            if (editMode) {
            	holder.next.setVisibility(View.GONE);
            	holder.select.setVisibility(View.VISIBLE);
            }
            else {
            	holder.next.setVisibility(View.VISIBLE);
            	holder.select.setVisibility(View.GONE);
            }
            
            
            // The selection image is set on every bind, because a recycled row still holds the
            // previous album's drawable.
            if (album.isSelected()) {
            	holder.select.setImageDrawable(mContext.getResources().getDrawable(R.drawable.common_item_select_h));
            }
            else {
            	holder.select.setImageDrawable(mContext.getResources().getDrawable(R.drawable.common_item_select_d));
            }
		
		break;

		
		case ITEM_SMART:
			// All four loads share one timestamp signature, and it changes on each bind, so every
			// getView call misses Glide's cache and fetches the people thumbnails again.
			String signatureTime = String.valueOf(System.currentTimeMillis());
			// Clearing cancels loads still pending from this recycled row's previous album, so
			// late results cannot land here, and the placeholder reset covers slots that get no
			// new load.
			Glide.clear(peoplHolder.pic1);
			Glide.clear(peoplHolder.pic2);
			Glide.clear(peoplHolder.pic3);
			Glide.clear(peoplHolder.pic4);
			peoplHolder.pic1.setImageResource(R.drawable.photo_body_people_bg);
			peoplHolder.pic2.setImageResource(R.drawable.photo_body_people_bg);
			peoplHolder.pic3.setImageResource(R.drawable.photo_body_people_bg);
			peoplHolder.pic4.setImageResource(R.drawable.photo_body_people_bg);
			
			if(album.childAlbumList!=null)
			{
				// One slot is loaded per child, up to four. Slots beyond the child count keep the
				// placeholder, and nothing loads when the port is 0 or the list is null or empty.
				if(album.childAlbumList.size()>0&&LoginManager.getInstance().getP2PPort()>0)
				{
					// Branches are tested from four downward: 6 children load indices 0 to 3 and
					// the rest are skipped, while 2 children load only pic1 and pic2.
					if(album.childAlbumList.size()>=4)
					{

						// Each child URL is built and encoded the same way as a common cover,
						// using that child's thumb.
						Glide.with(mContext).load(new GlidePhotoImageUrl(Uri.encode("http://"+LoginManager.getInstance().baseIp+":"+LoginManager.getInstance().getP2PPort()+"/"+album.childAlbumList.get(0).thumb,"-![.:/,%?&=]"))).asBitmap().centerCrop().placeholder(R.drawable.photo_body_people_bg).diskCacheStrategy(DiskCacheStrategy.ALL).signature(new StringSignature(signatureTime)).into(peoplHolder.pic1);
						Glide.with(mContext).load(new GlidePhotoImageUrl(Uri.encode("http://"+LoginManager.getInstance().baseIp+":"+LoginManager.getInstance().getP2PPort()+"/"+album.childAlbumList.get(1).thumb,"-![.:/,%?&=]"))).asBitmap().centerCrop().placeholder(R.drawable.photo_body_people_bg).diskCacheStrategy(DiskCacheStrategy.ALL).signature(new StringSignature(signatureTime)).into(peoplHolder.pic2);
						Glide.with(mContext).load(new GlidePhotoImageUrl(Uri.encode("http://"+LoginManager.getInstance().baseIp+":"+LoginManager.getInstance().getP2PPort()+"/"+album.childAlbumList.get(2).thumb,"-![.:/,%?&=]"))).asBitmap().centerCrop().placeholder(R.drawable.photo_body_people_bg).diskCacheStrategy(DiskCacheStrategy.ALL).signature(new StringSignature(signatureTime)).into(peoplHolder.pic3);
						Glide.with(mContext).load(new GlidePhotoImageUrl(Uri.encode("http://"+LoginManager.getInstance().baseIp+":"+LoginManager.getInstance().getP2PPort()+"/"+album.childAlbumList.get(3).thumb,"-![.:/,%?&=]"))).asBitmap().centerCrop().placeholder(R.drawable.photo_body_people_bg).diskCacheStrategy(DiskCacheStrategy.ALL).signature(new StringSignature(signatureTime)).into(peoplHolder.pic4);
					}
					else if(album.childAlbumList.size()>=3)
					{

						Glide.with(mContext).load(new GlidePhotoImageUrl(Uri.encode("http://"+LoginManager.getInstance().baseIp+":"+LoginManager.getInstance().getP2PPort()+"/"+album.childAlbumList.get(0).thumb,"-![.:/,%?&=]"))).asBitmap().centerCrop().placeholder(R.drawable.photo_body_people_bg).diskCacheStrategy(DiskCacheStrategy.ALL).signature(new StringSignature(signatureTime)).into(peoplHolder.pic1);
						Glide.with(mContext).load(new GlidePhotoImageUrl(Uri.encode("http://"+LoginManager.getInstance().baseIp+":"+LoginManager.getInstance().getP2PPort()+"/"+album.childAlbumList.get(1).thumb,"-![.:/,%?&=]"))).asBitmap().centerCrop().placeholder(R.drawable.photo_body_people_bg).diskCacheStrategy(DiskCacheStrategy.ALL).signature(new StringSignature(signatureTime)).into(peoplHolder.pic2);
						Glide.with(mContext).load(new GlidePhotoImageUrl(Uri.encode("http://"+LoginManager.getInstance().baseIp+":"+LoginManager.getInstance().getP2PPort()+"/"+album.childAlbumList.get(2).thumb,"-![.:/,%?&=]"))).asBitmap().centerCrop().placeholder(R.drawable.photo_body_people_bg).diskCacheStrategy(DiskCacheStrategy.ALL).signature(new StringSignature(signatureTime)).into(peoplHolder.pic3);
					}
					else if(album.childAlbumList.size()>=2)
					{

						Glide.with(mContext).load(new GlidePhotoImageUrl(Uri.encode("http://"+LoginManager.getInstance().baseIp+":"+LoginManager.getInstance().getP2PPort()+"/"+album.childAlbumList.get(0).thumb,"-![.:/,%?&=]"))).asBitmap().centerCrop().placeholder(R.drawable.photo_body_people_bg).diskCacheStrategy(DiskCacheStrategy.ALL).signature(new StringSignature(signatureTime)).into(peoplHolder.pic1);
						Glide.with(mContext).load(new GlidePhotoImageUrl(Uri.encode("http://"+LoginManager.getInstance().baseIp+":"+LoginManager.getInstance().getP2PPort()+"/"+album.childAlbumList.get(1).thumb,"-![.:/,%?&=]"))).asBitmap().centerCrop().placeholder(R.drawable.photo_body_people_bg).diskCacheStrategy(DiskCacheStrategy.ALL).signature(new StringSignature(signatureTime)).into(peoplHolder.pic2);

					}
					else if(album.childAlbumList.size()>=1)
					{

						Glide.with(mContext).load(new GlidePhotoImageUrl(Uri.encode("http://"+LoginManager.getInstance().baseIp+":"+LoginManager.getInstance().getP2PPort()+"/"+album.childAlbumList.get(0).thumb,"-![.:/,%?&=]"))).asBitmap().centerCrop().placeholder(R.drawable.photo_body_people_bg).diskCacheStrategy(DiskCacheStrategy.ALL).signature(new StringSignature(signatureTime)).into(peoplHolder.pic1);

					}
				}
			}
				
				
			// People rows always show the localized people title and ignore the album's custom
			// name.
			peoplHolder.albumName.setText(mContext.getResources().getText(R.string.album_people));
			if (editMode) {
				peoplHolder.next.setVisibility(View.GONE);
				peoplHolder.select.setVisibility(View.VISIBLE);
            }
            else {
            	peoplHolder.next.setVisibility(View.VISIBLE);
            	peoplHolder.select.setVisibility(View.GONE);
            }
            if (album.isSelected()) {
            	peoplHolder.select.setImageDrawable(mContext.getResources().getDrawable(R.drawable.common_item_select_h));
            }
            else {
            	peoplHolder.select.setImageDrawable(mContext.getResources().getDrawable(R.drawable.common_item_select_d));
            }
			
			break;
		}
		return convertView;
	}

	/**
	 * Holder for common rows, stored in the row view's tag.
	 */
	class ViewHolder {
		ImageView pic;
		TextView albumName;
		ImageView select;
		ImageView next;
	}

	/**
	 * Holder for people rows with four thumbnail slots; albumName, select and next use the same
	 * view ids as the common layout.
	 */
	class PeopleViewHolder {
		ImageView pic1;
		ImageView pic2;
		ImageView pic3;
		ImageView pic4;
		TextView albumName;
		ImageView select;
		ImageView next;
	}

}
