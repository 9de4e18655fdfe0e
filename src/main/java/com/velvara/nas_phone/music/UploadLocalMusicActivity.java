/*
 * Lists the audio files the device's media store knows about, lets the user tick some or all of
 * them, and hands their file paths to UploadManager for upload into the folder named by the
 * UPLOAD_PATH intent extra. On each resume the storage permission is checked: if it is missing, a
 * tip dialog leads to the system request; if it is granted, a one-off scan runs on a worker
 * thread. The scan posts GET_DATA_FINISH to the main-thread handler, which builds the list
 * adapter. Selection is kept twice, as the select flag on each MusicBean and as the
 * mSelectedMusics list, and the item-click and select-all paths update both together.
 */
package com.velvara.nas_phone.music;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseActivity;
import com.velvara.nas_phone.main.SplashActivity;
import com.velvara.nas_phone.manager.upload.UploadManager;
import com.velvara.nas_phone.music.bean.MusicBean;
import com.velvara.nas_phone.util.ActionUtils;
import com.velvara.nas_phone.util.LogUtil;
import com.velvara.nas_phone.util.NetWorkUtils;
import com.velvara.nas_phone.util.UIUtility;
import com.velvara.nas_phone.widget.CustomDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class UploadLocalMusicActivity extends BaseActivity implements View.OnClickListener{

    private ListView mListView;
    private MusicAdapter mAdapter;
    /**
     * Holds the same bean objects that are flagged selected in mMusicBeans; removal relies on
     * ArrayList.remove(Object) finding that bean by equals.
     */
    private ArrayList<MusicBean> mSelectedMusics = new ArrayList<>();
    /**
     * Empty until the scan finishes, then replaced wholesale by the list the handler receives.
     */
    private ArrayList<MusicBean> mMusicBeans = new ArrayList<>();
    private TextView mTitleName;
    private TextView mCancel;
    private ImageView mSelectAll;
    /**
     * True while the select-all icon shows its checked state, so the next tap on it clears
     * everything instead of selecting everything.
     */
    private boolean selectAllMode = false;
    /**
     * Target folder passed to UploadManager.prepare; stays null when the launching intent has no
     * UPLOAD_PATH extra.
     */
    private String uploadPath;
    public static final int GET_DATA_FINISH = 10001;
    private ImageView uploadImg;
    private static final int REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSON = 111;
    /**
     * Gates the permission check in onResume; cleared after a refusal so the resume that follows
     * the system dialog does not prompt again, and set again when the user chooses to open
     * settings.
     */
    private boolean isRequireCheck; // 是否需要系统权限检测
    /**
     * Also serves as an "already scanned" marker, so a resume with the permission already granted
     * does not rescan.
     */
    private boolean isGrant_STORAGE_PERMISSIONS = false; // 是否获取到了权限 ，默认false,供动态获取权限使用
    private CustomDialog mRequestPermissionTipDialog;//动态权限相关
    private CustomDialog mShowMissingPermissionDialog;//动态权限相关
    public static final String UPLOAD_PATH = "UPLOAD_PATH";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_local_music);
        // Set before the first onResume so the permission check runs on launch.
        isRequireCheck = true;
        initView();
        initData();
    }

    private void initView() {
        mSelectAll = (ImageView) findViewById(R.id.activity_upload_check_all);
        mTitleName = (TextView) findViewById(R.id.activity_upload_title_name);
        mCancel = (TextView) findViewById(R.id.activity_upload_title_cancel);
        mListView = (ListView) findViewById(R.id.activity_upload_listview);
        mTitleName.setText(getString(R.string.selct_music_count, "" + mSelectedMusics.size()));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flips the bean's flag and adds or removes that same object in mSelectedMusics,
                // keeping the two records in step.
                boolean isSelect = mMusicBeans.get(position).isSelect();
                if (isSelect) {
                    mMusicBeans.get(position).setSelect(false);
                    mSelectedMusics.remove(mMusicBeans.get(position));
                } else {
                    mMusicBeans.get(position).setSelect(true);
                    mSelectedMusics.add(mMusicBeans.get(position));
                }

                mTitleName.setText(getString(R.string.selct_music_count, "" + mSelectedMusics.size()));
                // With 5 songs listed, ticking the fifth makes both sizes 5, so the checked icon
                // shows and selectAllMode becomes true; unticking one gives 4 != 5 and resets
                // both.
                if (mSelectedMusics.size() == mMusicBeans.size()) {
                    mSelectAll.setImageDrawable(ContextCompat.getDrawable(UploadLocalMusicActivity.this, R.drawable.common_title_check_all_h));
                    selectAllMode = true;
                } else {
                    mSelectAll.setImageDrawable(ContextCompat.getDrawable(UploadLocalMusicActivity.this, R.drawable.common_title_check_all_n));
                    selectAllMode = false;
                }

                // Passes the list back to the adapter so the row check marks are redrawn.
                mAdapter.setData(mMusicBeans);
                sysncUploadState();
            }
        });

        mSelectAll.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        findViewById(R.id.activity_upload_ll).setOnClickListener(this);
        uploadImg = (ImageView) findViewById(R.id.activity_upload_upload);
    }

    /**
     * 未选时应为灰色
     */
    private void sysncUploadState() {
        // Stops at the first selected bean and shows the active upload icon; only when no bean is
        // selected does the loop finish and the disabled icon get set.
        for (int i = 0; i < mMusicBeans.size();i++){
            if(mMusicBeans.get(i).isSelect()){
                uploadImg.setImageDrawable(getResources().getDrawable(R.drawable.common_title_upload_selector));
                return;
            }
        }
        uploadImg.setImageDrawable(getResources().getDrawable(R.drawable.common_softkey_upload_d));
    }

    private void initData() {
        Intent intent = getIntent();
        // Without an intent or extra, uploadPath stays null and is passed on as is.
        if (intent != null) {
            uploadPath = intent.getStringExtra(UPLOAD_PATH);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSON:
                // A grant counts only when the result array has more than one entry and the first
                // is granted; then the scan starts directly instead of waiting for the next
                // resume.
                if (grantResults != null && grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isGrant_STORAGE_PERMISSIONS = true;
                    isRequireCheck = true;
                    getLoaclMusics();
                } else {
                    LogUtil.d(SplashActivity.class, "onRequestPermissionsResult refuse");
                    // Cleared so the resume after the system dialog skips the check and does not
                    // show the tip dialog again while the refusal dialog is up.
                    isRequireCheck = false;
                    showMissingPermissionDialog();
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d(UploadLocalMusicActivity.class,"onResume");
        if (isRequireCheck) {
            // The tip dialog appears only when both read and write are not granted; otherwise the
            // scan runs once, guarded by the grant flag.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                showRequestPermissionTipDialog();
            } else {
                if (!isGrant_STORAGE_PERMISSIONS)
                {
                    getLoaclMusics();
                    isGrant_STORAGE_PERMISSIONS = true;
                }
            }
        } else
            isGrant_STORAGE_PERMISSIONS = false;
    }

    /**
     * 当用户拒绝后提示
     */
    private void showMissingPermissionDialog() {
        // Uses the shared permission layout in its default two-button form, unlike the tip dialog,
        // which swaps in a single next-step button.
        View view = View.inflate(this, R.layout.dialog_permission, null);
        TextView cancel = (TextView) view.findViewById(R.id.dialog_permission_cancel);
        TextView settings = (TextView) view.findViewById(R.id.dialog_permission_confirm);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mShowMissingPermissionDialog.dismiss();
                // Refusing leaves nothing to show, so the screen closes.
                finish();
            }
        });
        settings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mShowMissingPermissionDialog.dismiss();

                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The "package:" URI opens this app's own details page in system settings, where
                // the user can grant storage access by hand.
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);

                // Re-enables the check so onResume, which runs on returning from settings, looks
                // at the permission again and scans if it is now granted.
                isRequireCheck = true;
            }
        });
        // Kept in a field so the button listeners above can dismiss this dialog.
        mShowMissingPermissionDialog = new CustomDialog(this, 0, 0,
                view, R.style.settings_style);
        mShowMissingPermissionDialog.show();
    }

    /**
     * 提示用户授权对话框
     */
    private void showRequestPermissionTipDialog() {
        // The permission message is formatted with the app name filled in.
        String msgStr = String.format(getString(R.string.permission_storage_tips),
                getResources().getString(R.string.app_name));
        View view = View.inflate(this, R.layout.dialog_permission, null);
        TextView message = (TextView) view.findViewById(R.id.dialog_permission_message);
        view.findViewById(R.id.dialog_permission_cancel_confirm_container).setVisibility(View.GONE);
        view.findViewById(R.id.dialog_permission_next_step_container).setVisibility(View.VISIBLE);
        message.setText(msgStr);
        view.findViewById(R.id.dialog_permission_next_step).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mRequestPermissionTipDialog.dismiss();
                // The request code matches the case handled in onRequestPermissionsResult, which
                // starts the scan or shows the refusal dialog.
                ActivityCompat.requestPermissions(UploadLocalMusicActivity.this, ActionUtils.EXTERNAL_STORAGE_PERMISSIONS, REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSON);
            }
        });
        mRequestPermissionTipDialog = new CustomDialog(this, 0, 0,
                view, R.style.settings_style);
        mRequestPermissionTipDialog.show();
    }

    private void getLoaclMusics() {
        // The progress dialog shown here is hidden only in the handler, which gets a message on
        // every path of the thread, even when the query returns no cursor.
        showProgressDialog(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                String[] mCursorCols = new String[]{
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.DISPLAY_NAME,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.SIZE};
                // Rows are sorted by file path, descending.
                String orderBy = MediaStore.Audio.Media.DATA + " DESC";
                ContentResolver resolver = getContentResolver();
                Cursor cursor = resolver.query(uri, mCursorCols, null, null, orderBy);
                // A local list, separate from the field: the field is only replaced on the main
                // thread, when the handler receives this list.
                ArrayList<MusicBean> mMusicBeans = new ArrayList<>();
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        int displayColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
                        int albumColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                        int idColumn = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                        int durationColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                        int sizeColumn = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
                        int artistColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                        int urlColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                        String displayName = cursor.getString(displayColumn);
                        String albumName = cursor.getString(albumColumn);
                        cursor.getLong(idColumn);
                        int duration = cursor.getInt(durationColumn);
                        long size = cursor.getLong(sizeColumn);
                        cursor.getString(artistColumn);
                        String url = cursor.getString(urlColumn);
                        LogUtil.d(UploadLocalMusicActivity.class,"getLoaclMusics url:"+url+"--size:"+size);
                        // Skips media-store rows whose file is gone or whose size is zero or
                        // negative, so only files that can really be read are offered.
                        if(!new File(url).exists() || size <= 0){
                            continue;
                        }
                        MusicBean musicInfo = new MusicBean();
                        musicInfo.setAlbum(albumName);
                        // The media store gives duration in milliseconds; it is stored as that
                        // number in text form.
                        musicInfo.setDuration(String.valueOf(duration));
                        musicInfo.setTitle(displayName);
                        musicInfo.setOrigpath(url);
                        mMusicBeans.add(musicInfo);
                    }
                    // A null cursor leaves the list empty, and the empty list is still posted, so
                    // the progress dialog is always dismissed.
                    cursor.close();
                }
                Message msg = handler.obtainMessage();
                msg.what = GET_DATA_FINISH;
                Bundle bundle = new Bundle();
                // The beans travel through a Bundle, which needs MusicBean to be Parcelable.
                bundle.putParcelableArrayList("data", mMusicBeans);
                msg.setData(bundle);
                msg.sendToTarget();
            }
        }).start();
    }

    /**
     * Created during field setup on the main thread, so handleMessage runs on the main looper,
     * where the views may be touched.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                //获取数据
                case GET_DATA_FINISH:
                    LogUtil.d(UploadLocalMusicActivity.class,"what 1");
                    hideProgressDialog();
                    // Each finished scan replaces the list and builds a new adapter; edit mode
                    // makes the rows show their selection state.
                    mMusicBeans = msg.getData().getParcelableArrayList("data");
                    mAdapter = new MusicAdapter(UploadLocalMusicActivity.this,mMusicBeans);
                    mAdapter.setEditMode(true);
                    mListView.setAdapter(mAdapter);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Treats the input as seconds since the epoch and multiplies by 1000L to get milliseconds;
     * 86400 becomes 86400000 ms, one day after the epoch, formatted as eight digits, year then
     * month then day, in the default time zone.
     */
    public static String parseTimeToYMD(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        return format.format(new Date(time * 1000L));
    }

    private void upload() {
        // With nothing selected, the tap is ignored and the screen stays open.
        if(mSelectedMusics == null || mSelectedMusics.size() == 0){
            return;
        }
        if (!NetWorkUtils.startCheckState(this)) {
            return;
        }
        ArrayList<String> uploadList = new ArrayList<>();
        // Paths are collected in mSelectedMusics order: the order of taps for single picks, or
        // list order after select-all.
        for(int i = 0; i <mSelectedMusics.size();i++){
            uploadList.add(mSelectedMusics.get(i).getOrigpath());
        }
        UploadManager uploadManager = UploadManager.getInstance(this);
        uploadManager.prepare(uploadList, uploadPath);
        Toast.makeText(this, R.string.add_upload_list, Toast.LENGTH_SHORT).show();
        // The screen closes right after queuing; the upload itself is left to UploadManager.
        finish();
    }

    @Override
    public void onClick(View v) {
        // Drops a second tap that comes too soon after the first, so a quick double tap cannot
        // toggle select-all twice or queue the upload twice.
        if(UIUtility.isFastDoubleClick()){
            return;
        }
        switch (v.getId()) {
            case R.id.activity_upload_check_all:
                if (selectAllMode) {
                    mSelectAll.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.common_title_check_all_n));
                    for(int i = 0; i <mMusicBeans.size();i++){
                        mMusicBeans.get(i).setSelect(false);
                    }
                    mSelectedMusics.clear();
                    // Clearing everything always leaves nothing to upload, so the disabled icon is
                    // set directly.
                    uploadImg.setImageDrawable(getResources().getDrawable(R.drawable.common_softkey_upload_d));
                } else {
                    mSelectAll.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.common_title_check_all_h));
                    for(int i = 0; i <mMusicBeans.size();i++){
                        mMusicBeans.get(i).setSelect(true);
                    }
                    mSelectedMusics.clear();
                    // After the clear, the selection holds every bean exactly once, however many
                    // were ticked before.
                    mSelectedMusics.addAll(mMusicBeans);
                    // With an empty list, nothing is selected and the upload icon keeps its
                    // previous state.
                    if (mSelectedMusics != null && mSelectedMusics.size() > 0) {
                        uploadImg.setImageDrawable(getResources().getDrawable(R.drawable.common_title_upload_selector));
                    }
                }
                mTitleName.setText(getString(R.string.selct_music_count, "" + mSelectedMusics.size()));
                // no adapter before the first scan has finished (or while storage is not allowed)
                if (mAdapter != null)
                    mAdapter.setData(mMusicBeans);
                // Flipped last, so the branch above acts on the state from before this tap.
                selectAllMode = !selectAllMode;
                break;
            case R.id.activity_upload_title_cancel:
                finish();
                break;
            // The upload row starts the upload of the current selection.
            case R.id.activity_upload_ll:
                upload();
                break;
        }
    }
}
