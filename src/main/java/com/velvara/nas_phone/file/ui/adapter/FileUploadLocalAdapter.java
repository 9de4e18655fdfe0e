/*
 * Fills a ListView with local FileBean entries, building a File from each bean's path to decide
 * between a directory row and a file row with an icon chosen by extension. The choose mark's
 * visibility is set by isChooseMode, then by fileNextShow, then by the row kind; each later call
 * overrides the earlier one, so file rows end with the mark VISIBLE and directory rows with it
 * INVISIBLE. Tapping the mark on a file row reports that row's position to
 * OnRightNextClickListener. A null list is treated as empty by getCount.
 */
package com.velvara.nas_phone.file.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.bean.FileBean;

import java.io.File;
import java.util.List;

public class FileUploadLocalAdapter extends BaseAdapter {

	private Context mContext;
	private List<FileBean> fileNames;
	/**
	 * Defaults to true; its setter does not call notifyDataSetChanged, so the new value takes
	 * effect on the next getView.
	 */
	private boolean fileNextShow = true;
	private boolean isChooseMode;
	private OnRightNextClickListener onRightNextClickListener;

	public FileUploadLocalAdapter(Context mContext, List<FileBean> fileBeans, OnRightNextClickListener onRightNextClickListener) {
		this.mContext = mContext;
		this.fileNames = fileBeans;
		this.onRightNextClickListener = onRightNextClickListener;
	}

	public void setData(List<FileBean> fileBeans) {
		this.fileNames = fileBeans;
		notifyDataSetChanged();
	}

	/**
	 * Replaces the list and the choose-mode flag together, then rebinds every row with a single
	 * notify.
	 */
	public void setData(List<FileBean> fileBeans, boolean isChooseMode) {
		this.fileNames = fileBeans;
		this.isChooseMode = isChooseMode;
		notifyDataSetChanged();
	}

	public void setFileNextShow(boolean fileNextShow) {
		this.fileNextShow = fileNextShow;
	}

	public void setChooseMode(boolean isChooseMode) {
		this.isChooseMode = isChooseMode;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the ListView never calls getView on it.
		return fileNames == null ? 0 : fileNames.size();
	}

	@Override
	public Object getItem(int position) {
		return fileNames == null ? null : fileNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the item id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Casts mContext to Activity to get its inflater, so the adapter must be built with an
			// Activity. The row is inflated with no parent, which means the root layout params are
			// not applied.
			convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.item_local_file_list, null);
			viewHolder = new ViewHolder();
			viewHolder.ivFiletype = (ImageView) convertView.findViewById(R.id.item_local_file_iv_type);
			viewHolder.tvFileName = (TextView) convertView.findViewById(R.id.item_local_file_tv_name);
			viewHolder.mChoose = (ImageView) convertView.findViewById(R.id.item_local_file_iv_choose);
			// The holder is stored in the tag so recycled rows skip the findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// isDirectory checks the path on the device's file system, so a path that does not exist
		// is shown as a file row.
		File file = new File(fileNames.get(position).getPath());
		if (isChooseMode) {
			viewHolder.mChoose.setVisibility(View.VISIBLE);
		} else {
			viewHolder.mChoose.setVisibility(View.GONE);
		}

		if (fileNames.get(position).isSelect) {
			viewHolder.mChoose.setImageResource(R.drawable.common_list_select_h);
		} else {
			viewHolder.mChoose.setImageResource(R.drawable.common_list_select_n);
		}

		if (fileNextShow) {
			viewHolder.mChoose.setVisibility(View.VISIBLE);
		} else {
			viewHolder.mChoose.setVisibility(View.INVISIBLE);
		}
		if (file.isDirectory()) {//文件夹
			String fileName = file.getName();
			viewHolder.tvFileName.setText(fileName);
			viewHolder.ivFiletype.setImageResource(R.drawable.file_body_list_folder);
			viewHolder.mChoose.setVisibility(View.INVISIBLE);
		} else {
			String fileName = file.getName();
			viewHolder.tvFileName.setText(fileName);
			// The name is lowercased before matching, so "IMG.JPG" gets the photo icon just like
			// "img.jpg".
			if (fileName.toLowerCase().endsWith(".jpg")
					|| fileName.toLowerCase().endsWith(".png")
					|| fileName.toLowerCase().endsWith(".jpeg")) {
				viewHolder.ivFiletype.setImageResource(R.drawable.file_list_photo_n);
				viewHolder.mChoose.setVisibility(View.VISIBLE);
			} else if (fileName.toLowerCase().endsWith(".pdf")) {
				viewHolder.ivFiletype.setImageResource(R.drawable.file_list_pdf_n);
				viewHolder.mChoose.setVisibility(View.VISIBLE);
			} else if (fileName.toLowerCase().endsWith(".word")
					|| fileName.toLowerCase().endsWith(".doc")
					|| fileName.toLowerCase().endsWith(".docx")) {
				viewHolder.ivFiletype.setImageResource(R.drawable.file_list_w_n);
				viewHolder.mChoose.setVisibility(View.VISIBLE);
			} else if (fileName.toLowerCase().endsWith(".excel")
					|| fileName.toLowerCase().endsWith(".xlsx")
					|| fileName.toLowerCase().endsWith(".xls")) {
				viewHolder.ivFiletype.setImageResource(R.drawable.file_list_x_n);
				viewHolder.mChoose.setVisibility(View.VISIBLE);
			} else if (fileName.toLowerCase().endsWith(".txt")) {
				viewHolder.ivFiletype.setImageResource(R.drawable.file_list_txt_n);
				viewHolder.mChoose.setVisibility(View.VISIBLE);
			} else if (fileName.toLowerCase().endsWith(".mp3")) {
				viewHolder.ivFiletype.setImageResource(R.drawable.file_list_music_n);
				viewHolder.mChoose.setVisibility(View.VISIBLE);
			} else if (fileName.toLowerCase().endsWith(".ppt")
					|| fileName.toLowerCase().endsWith(".pptx")) {
				viewHolder.ivFiletype.setImageResource(R.drawable.file_list_ppt_n);
				viewHolder.mChoose.setVisibility(View.VISIBLE);
			} else if (fileName.toLowerCase().endsWith(".mp4")
					|| fileName.toLowerCase().endsWith(".avi")
					|| fileName.toLowerCase().endsWith(".mpg")) {
				viewHolder.ivFiletype.setImageResource(R.drawable.file_list_video_n);
				viewHolder.mChoose.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ivFiletype.setImageResource(R.drawable.file_list_unknown_n);
				viewHolder.mChoose.setVisibility(View.VISIBLE);
			}

			// A new handler is set on each file-row bind and captures this row's final position;
			// it always reports true as the flag.
			viewHolder.mChoose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onRightNextClickListener != null) {
						onRightNextClickListener.onRightNext(position, true);
					}
				}
			});
		}

		return convertView;
	}

	/**
	 * Caches the three child views of one recycled row.
	 */
	class ViewHolder {
		ImageView ivFiletype;
		TextView tvFileName;
		ImageView mChoose;
	}

	/**
	 * Receives the tapped row's position; from this adapter the flag is always true.
	 */
	public interface OnRightNextClickListener {
		public void onRightNext(int position, boolean flag);
	}
}
