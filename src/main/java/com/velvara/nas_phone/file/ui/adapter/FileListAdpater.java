/*
 * Feeds a RecyclerView with one row per ElementInfo entry, choosing the row layout from each
 * entry's type string. getItemViewType maps "Directory" and "file_type_file_privacy_root" to the
 * directory layout and "File" to the file layout. onCreateViewHolder inflates the matching holder
 * and attaches click handlers once, and onBindViewHolder fills the icon, name and selection mark,
 * plus size and date for files. The entry list and the choose-mode flag are shared by every bind:
 * setData swaps the list and refreshes all rows, while setMode only stores the flag. Clicks and
 * long clicks are forwarded to a single OnItemClickListener together with the holder's position at
 * the moment of the click.
 */
package com.velvara.nas_phone.file.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvara.library.ui.adapter.ViewHolder;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.bean.ElementInfo;
import com.velvara.nas_phone.util.UIUtility;
import com.velvara.nas_phone.util.Utils;

import java.util.List;

public class FileListAdpater extends RecyclerView.Adapter {

    private Context mContext;

    private List<ElementInfo> mFileList;

    /**
     * When true, the selection marks are VISIBLE; when false, they are INVISIBLE, so the space
     * they take in the row stays reserved.
     */
    private boolean mIsChooseMode;
    protected OnItemClickListener mOnItemClickListener;

    /**
     * View type codes that getItemViewType returns and onCreateViewHolder switches on; the
     * directory and encrypted-space codes share one layout and one holder class.
     */
    private static final int ITEM_TYPE_FILE = 1;
    private static final int ITEM_TYPE_DIRECTORY = 2;
    private static final int ITEM_TYPE_ENCRYPTED_SPACE = 3;
    private static final int ITEM_TYPE_EMPTY = 4;

    public FileListAdpater(Context context, List<ElementInfo> mFileList) {
        this.mContext = context;
        this.mFileList = mFileList;
    }

    /**
     * Stores the given list reference and calls notifyDataSetChanged, so every visible row is
     * rebound from the new list.
     */
    public void setData(List<ElementInfo> mFileList) {
        this.mFileList = mFileList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // ITEM_TYPE_DIRECTORY falls through into ITEM_TYPE_ENCRYPTED_SPACE, so both build a
        // DirectoryAdpaterHolder; binding later tells them apart by path and type string.
        switch (viewType) {
            case ITEM_TYPE_DIRECTORY:
            case ITEM_TYPE_ENCRYPTED_SPACE:
                View directoryView = LayoutInflater.from(mContext).inflate(R.layout.item_directory_list, parent, false);
                viewHolder = new DirectoryAdpaterHolder(mContext, directoryView);
                // Listeners are attached here rather than in onBindViewHolder, so each holder gets
                // them once and keeps them across recycling; the position is looked up only when
                // the click happens.
                setListener(parent, (ViewHolder) viewHolder, viewType);
                break;
            case ITEM_TYPE_FILE:
                View fileView = LayoutInflater.from(mContext).inflate(R.layout.item_file_list, parent, false);
                viewHolder = new FileAdpaterHolder(mContext, fileView);
                setListener(parent, (ViewHolder) viewHolder, viewType);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ElementInfo elementInfo = getItem(position);
        if (holder instanceof DirectoryAdpaterHolder) {
            DirectoryAdpaterHolder directoryAdpaterHolder = (DirectoryAdpaterHolder) holder;
            // Takes the text after the last '/': "/lv/MultiMedia/Photo" gives "Photo". A path with
            // no '/' gives the whole path, because lastIndexOf returns -1 and adding 1 starts at
            // index 0.
            String name = elementInfo.directory.getPath().substring(elementInfo.directory.getPath().lastIndexOf("/") + 1);
            // Fixed server paths get dedicated icons. The checks run in order and the first match
            // wins, so the privacy-root type is tested only after all path checks.
            if (elementInfo.directory.getPath().equals("/lv/Surveillance")) {
                directoryAdpaterHolder.fileTypeImageView.setImageResource(R.drawable.common_list_sur_n);
            } else if (elementInfo.directory.getPath().equals("/lv/MultiMedia/Photo")) {
                directoryAdpaterHolder.fileTypeImageView.setImageResource(R.drawable.common_list_picture_n);
            } else if (elementInfo.directory.getPath().equals("/lv/MultiMedia/Music")) {
                directoryAdpaterHolder.fileTypeImageView.setImageResource(R.drawable.common_list_music_n);
            } else if (elementInfo.directory.getPath().equals("/lv/MultiMedia/Movie")) {
                directoryAdpaterHolder.fileTypeImageView.setImageResource(R.drawable.common_list_video_n);
            } else if (elementInfo.directory.getPath().equals("/lv/MultiMedia/Download")) {
                directoryAdpaterHolder.fileTypeImageView.setImageResource(R.drawable.common_list_download_n);
            } else if (elementInfo.getType().equals("file_type_file_privacy_root")) {
                directoryAdpaterHolder.fileTypeImageView.setImageResource(R.drawable.common_list_file_encryption_n);
            } else {
                directoryAdpaterHolder.fileTypeImageView.setImageResource(R.drawable.file_body_list_folder);
            }
            // The encrypted-space row shows a localized label instead of the last segment of its
            // path.
            if (elementInfo.getType().equals("file_type_file_privacy_root")) {
                directoryAdpaterHolder.fileNameTextView.setText(mContext.getResources().getString(R.string.encrypted_space));
            } else {
                directoryAdpaterHolder.fileNameTextView.setText(name);
            }
            if (elementInfo.isSelect()) {
                directoryAdpaterHolder.fileChooseImageView.setImageResource(R.drawable.common_list_select_h);
            } else {
                directoryAdpaterHolder.fileChooseImageView.setImageResource(R.drawable.common_list_select_n);
            }
            directoryAdpaterHolder.fileChooseImageView.setVisibility(mIsChooseMode ? View.VISIBLE : View.INVISIBLE);
        } else if (holder instanceof FileAdpaterHolder) {
            FileAdpaterHolder fileHolder = (FileAdpaterHolder) holder;
            String name = elementInfo.file.getPath().substring(elementInfo.file.getPath().lastIndexOf("/") + 1);
            // Each branch loads one string array of endings and checks whether the name ends with
            // any of them. The first group that matches wins, so the order of the branches decides
            // the icon when groups overlap. A name that matches no group gets the unknown icon.
            if (Utils.checkEndsWithInStringArray(name, mContext.getResources().getStringArray(R.array.fileEndingImage))) {
                fileHolder.fileTypeImageView.setImageResource(R.drawable.file_list_photo_n);
            } else if (Utils.checkEndsWithInStringArray(name, mContext.getResources().getStringArray(R.array.fileEndingPdf))) {
                fileHolder.fileTypeImageView.setImageResource(R.drawable.file_list_pdf_n);
            } else if (Utils.checkEndsWithInStringArray(name, mContext.getResources().getStringArray(R.array.fileEndingWord))) {
                fileHolder.fileTypeImageView.setImageResource(R.drawable.file_list_w_n);
            } else if (Utils.checkEndsWithInStringArray(name, mContext.getResources().getStringArray(R.array.fileEndingExcel))) {
                fileHolder.fileTypeImageView.setImageResource(R.drawable.file_list_x_n);
            } else if (Utils.checkEndsWithInStringArray(name, mContext.getResources().getStringArray(R.array.fileEndingText))) {
                fileHolder.fileTypeImageView.setImageResource(R.drawable.file_list_txt_n);
            } else if (Utils.checkEndsWithInStringArray(name, mContext.getResources().getStringArray(R.array.fileEndingText2))) {
                fileHolder.fileTypeImageView.setImageResource(R.drawable.file_list_file_n);
            } else if (Utils.checkEndsWithInStringArray(name, mContext.getResources().getStringArray(R.array.fileEndingAudio))) {
                fileHolder.fileTypeImageView.setImageResource(R.drawable.file_list_music_n);
            } else if (Utils.checkEndsWithInStringArray(name, mContext.getResources().getStringArray(R.array.fileEndingPPT))) {
                fileHolder.fileTypeImageView.setImageResource(R.drawable.file_list_ppt_n);
            } else if (Utils.checkEndsWithInStringArray(name, mContext.getResources().getStringArray(R.array.fileEndingVideo))) {
                fileHolder.fileTypeImageView.setImageResource(R.drawable.file_list_video_n);
            } else if (Utils.checkEndsWithInStringArray(name, mContext.getResources().getStringArray(R.array.fileEndingPackage))) {
                fileHolder.fileTypeImageView.setImageResource(R.drawable.file_list_android_n);
            } else if (Utils.checkEndsWithInStringArray(name, mContext.getResources().getStringArray(R.array.fileEndingZip))) {
                fileHolder.fileTypeImageView.setImageResource(R.drawable.file_list_zip_n);
            } else {
                fileHolder.fileTypeImageView.setImageResource(R.drawable.file_list_unknown_n);
            }
            fileHolder.fileNameTextView.setText(name);
            // The size is read from the raw Size field as a long and turned into display text by
            // UIUtility.formetFileSize.
            fileHolder.fileSizeTextView.setText(UIUtility.formetFileSize(elementInfo.file.Size.longValue()));
            // The modification time is preferred; the creation time is shown only when it is null.
            if (elementInfo.file.getModifyTime() != null) {
                fileHolder.fileDateTextView.setText(elementInfo.file.getModifyTime());
            } else {
                fileHolder.fileDateTextView.setText(elementInfo.file.CreateTime);
            }
            if (elementInfo.isSelect()) {
                fileHolder.fileChooseImageView.setImageResource(R.drawable.common_list_select_h);
            } else {
                fileHolder.fileChooseImageView.setImageResource(R.drawable.common_list_select_n);
            }
            fileHolder.fileChooseImageView.setVisibility(mIsChooseMode ? View.VISIBLE : View.INVISIBLE);
            // Shows the spacer above the first file that follows a "Directory" entry. For example,
            // with [Directory, Directory, File, File], position 2 shows it and position 3 hides
            // it. A privacy-root entry does not count as a directory here. Both branches set the
            // visibility, so a recycled holder never keeps a stale spacer.
            if (position > 0 && getItem(position - 1).getType().equals("Directory")) {
                fileHolder.fileEmptyItemLayout.setVisibility(View.VISIBLE);
            } else {
                fileHolder.fileEmptyItemLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mFileList.size();
    }

    /**
     * Returns null for a position outside the list, such as -1 or size(); for positions that
     * RecyclerView binds, it returns the stored entry.
     */
    public ElementInfo getItem(int position) {
        if (position < 0 || position >= mFileList.size()) {
            return null;
        }
        return mFileList.get(position);
    }

    @Override
    public int getItemViewType(int position) {

        // Reads the entry's type string. Positions come from RecyclerView within
        // 0..getItemCount()-1, so getItem returns an entry here.
        ElementInfo elementInfo = getItem(position);
        int type;

        if (elementInfo.getType().equals("Directory")) {
            type = ITEM_TYPE_DIRECTORY;
        } else if (elementInfo.getType().equals("File")) {
            type = ITEM_TYPE_FILE;
        } else if (elementInfo.getType().equals("file_type_file_privacy_root")) {
            type = ITEM_TYPE_ENCRYPTED_SPACE;
        } else {
            // Any other type string falls back to the base adapter's view type, which is 0 and is
            // not one of the codes above.
            type = super.getItemViewType(position);
        }

        return type;
    }

    /**
     * Only stores the flag and does not notify; the caller must trigger a refresh for visible rows
     * to show or hide their marks.
     */
    public void setMode(boolean isChooseMode) {
        mIsChooseMode = isChooseMode;
    }

    /**
     * Returns true for every view type, so setListener always attaches handlers; a subclass can
     * override it to leave a view type without click handling.
     */
    protected boolean isEnabled(int viewType) {
        return true;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    protected void setListener(final ViewGroup parent, final ViewHolder viewHolder, int viewType) {
        if (isEnabled(viewType)) {
            viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // getAdapterPosition reflects the holder's current place after inserts or
                        // removals; it can be RecyclerView.NO_POSITION, and that value is passed
                        // to the listener unchanged.
                        int position = viewHolder.getAdapterPosition();
                        mOnItemClickListener.onItemClick(v, viewHolder, position);

                    }
                }
            });

            viewHolder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mOnItemClickListener != null) {
                        int position = viewHolder.getAdapterPosition();
                        // The long click is consumed only if the listener returns true; with no
                        // listener the method returns false, so the event is not consumed.
                        return mOnItemClickListener.onItemLongClick(v, viewHolder, position);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Holder for directory and encrypted-space rows; it uses the same view ids as the file layout,
     * without the size, date and spacer views.
     */
    private static class DirectoryAdpaterHolder extends ViewHolder {

        private ImageView fileTypeImageView;
        private TextView fileNameTextView;
        private ImageView fileChooseImageView;

        public DirectoryAdpaterHolder(Context mContext, View convertView) {
            super(mContext, convertView);
            init(convertView);
        }

        private void init(View convertView) {
            fileTypeImageView = (ImageView) convertView.findViewById(R.id.item_file_list_iv_type);
            fileNameTextView = (TextView) convertView.findViewById(R.id.item_file_list_tv_name);
            fileChooseImageView = (ImageView) convertView.findViewById(R.id.item_file_list_iv_choose);
        }
    }

    /**
     * Holder for file rows; fileEmptyItemLayout is the spacer that onBindViewHolder toggles above
     * the first file after the directories.
     */
    private static class FileAdpaterHolder extends ViewHolder {

        private RelativeLayout fileEmptyItemLayout;
        private ImageView fileTypeImageView;
        private TextView fileNameTextView;
        private TextView fileSizeTextView;
        private TextView fileDateTextView;
        private ImageView fileChooseImageView;

        public FileAdpaterHolder(Context mContext, View convertView) {
            super(mContext, convertView);
            init(convertView);
        }

        private void init(View convertView) {
            fileEmptyItemLayout = (RelativeLayout) convertView.findViewById(R.id.item_file_empty);
            fileTypeImageView = (ImageView) convertView.findViewById(R.id.item_file_list_iv_type);
            fileNameTextView = (TextView) convertView.findViewById(R.id.item_file_list_tv_name);
            fileSizeTextView = (TextView) convertView.findViewById(R.id.item_file_list_tv_size);
            fileDateTextView = (TextView) convertView.findViewById(R.id.item_file_list_tv_date);
            fileChooseImageView = (ImageView) convertView.findViewById(R.id.item_file_list_iv_choose);
        }
    }

    /**
     * Callback for row clicks; the holder and position come from the holder the click handler was
     * registered on.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);

        boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);
    }

}
