/*
 * Shows a list of photos as swipeable full-screen pages and acts on the page currently showing. It
 * reads the list from WeakDataHolder or the intent and closes if the list is empty. It then builds
 * the pager and routes every toolbar click to ImageController. ImageController performs deletion
 * and reports the result through deleteSucess or deleteFail. The current pager item indexes
 * mPhotoBeans for every action, so the list and the adapter must stay in step. showBars recomputes
 * the title and bars after each page change, tap, deletion or switch to the original.
 */
package com.velvara.nas_phone.photo.image;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseActivity;
import com.velvara.nas_phone.bean.DeletePhotos;
import com.velvara.nas_phone.bean.PhotoBean;
import com.velvara.nas_phone.manager.download.DownloadManager;
import com.velvara.nas_phone.util.CacheUtils;
import com.velvara.nas_phone.util.LogUtil;
import com.velvara.nas_phone.util.NetWorkUtils;
import com.velvara.nas_phone.util.PreferenceUtils;
import com.velvara.nas_phone.util.Utils;
import com.velvara.nas_phone.widget.CustomDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Full-screen photo viewer. open_type 1001: an album's photos (the list comes through
 * WeakDataHolder key "2"), 1002: a local file, 1003: a NAS file from the file browser; the others
 * pass the list as "urls". "position" is the first page shown. Photos deleted here go back to the
 * caller as "delete_data".
 */
public class ImageActivity extends BaseActivity implements IImageView, ImageViewPagerFragment.OnImageClickListener {

    /**
     * TYPE_ALBUM is also the default when the intent carries no open_type.
     */
    public static final int TYPE_ALBUM = 1001;
    public static final int TYPE_LOCAL = 1002;

    public interface OnImageClickListener {
        void onImageClick();
    }

    private ViewPager mViewPager;
    private ImageFragmentPagerAdapter mAdapter;
    private ImageController mController;
    private TextView mTitle;
    private View mTop;
    private View mBottom;
    private View mLocalBottom;
    private View mOriginal;
    private CustomDialog mDeleteDialog;

    private ArrayList<PhotoBean> mPhotoBeans;
    /**
     * Photos deleted on the device during this visit; clickBack returns them to the caller.
     */
    private final ArrayList<PhotoBean> mDeletePhotoBeans = new ArrayList<>();
    /**
     * The photo whose delete request is pending; it is set on confirm and cleared on success or
     * failure.
     */
    private PhotoBean mDeleting;
    private int mType;
    /**
     * Toggled by taps on a photo; when false, both top and bottom bars are hidden.
     */
    private boolean mBarsShown = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        Intent intent = getIntent();
        mType = intent.getIntExtra("open_type", TYPE_ALBUM);
        if (mType == TYPE_ALBUM) {
            // The holder keeps only a weak reference, so the list may already have been collected;
            // the null check below then closes the screen.
            mPhotoBeans = (ArrayList<PhotoBean>) WeakDataHolder.getInstance().getData("2");
        } else {
            mPhotoBeans = intent.getParcelableArrayListExtra("urls");
        }
        if (mPhotoBeans == null || mPhotoBeans.isEmpty()) {
            LogUtil.d(ImageActivity.class, "no photos to show, type: " + mType);
            finish();
            return;
        }
        // Clamps the start page into the list: with 5 photos, 9 becomes 4 and -2 becomes 0.
        int position = Math.max(0, Math.min(intent.getIntExtra("position", 0), mPhotoBeans.size() - 1));

        mController = new ImageController(this);
        mTitle = (TextView) findViewById(R.id.activity_image_title);
        mTop = findViewById(R.id.activity_image_top);
        mBottom = findViewById(R.id.activity_image_bottom);
        mLocalBottom = findViewById(R.id.activity_image_local_bottom);
        mOriginal = findViewById(R.id.activity_image_original_image);
        int[] ids = {R.id.activity_image__back, R.id.activity_image_original_image, R.id.activity_image_delete,
                R.id.activity_image_share, R.id.activity_image_download, R.id.activity_image_rotate,
                R.id.activity_image_local_bottom};
        for (int id : ids) {
            // All of these buttons share the controller as their click listener.
            findViewById(id).setOnClickListener(mController);
        }
        // Album photos can be deleted here; a file opened from the file browser only downloaded
        // and shared; a local file only shared.
        findViewById(R.id.activity_image_delete).setVisibility(mType == TYPE_ALBUM ? View.VISIBLE : View.GONE);

        // The first page built loads in its onCreateView; the flag is static, so it is set again
        // for every viewer opened.
        ImageViewPagerFragment.isFirstLoading = true;
        mViewPager = (ViewPager) findViewById(R.id.activity_image_viewpager);
        mAdapter = new ImageFragmentPagerAdapter(getSupportFragmentManager(), mPhotoBeans, mType);
        mAdapter.setOnShowOriginalImageListener(new ImageFragmentPagerAdapter.OnShowOriginalImageListener() {
            @Override
            public void onSHowOriginalImage(boolean isShow, int position) {
                // The pager also builds pages next to the current one, so only a report from the
                // visible page refreshes the bars.
                if (position == mViewPager.getCurrentItem()) {
                    showBars();
                }
            }
        });
        mViewPager.setAdapter(mAdapter);
        // The jump happens before the page listener is added, so it fires no onPageSelected; the
        // showBars call at the end covers the first page.
        mViewPager.setCurrentItem(position, false);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showBars();
            }
        });
        showBars();
    }

    private PhotoBean currentBean() {
        return mPhotoBeans.get(mViewPager.getCurrentItem());
    }

    /**
     * Title "n/total", the action bar of the open type, and "original" while the page shows a
     * thumbnail that differs from the original.
     */
    private void showBars() {
        // The title receives the one-based index and the total: the third of seven photos passes 3
        // and 7.
        mTitle.setText(getString(R.string.image_index, mViewPager.getCurrentItem() + 1, mPhotoBeans.size()));
        int top = mBarsShown ? View.VISIBLE : View.GONE;
        mTop.setVisibility(top);
        // Non-local types use the main bar and local files use their own bar; both follow the same
        // shown/hidden flag.
        mBottom.setVisibility(mType != TYPE_LOCAL ? top : View.GONE);
        mLocalBottom.setVisibility(mType == TYPE_LOCAL ? top : View.GONE);
        PhotoBean bean = currentBean();
        // The original button is hidden for local files and when there is no separate original. It
        // is also hidden once the thumbnail path equals the original, as after
        // clickShowOriginalImage.
        boolean original = mType == TYPE_LOCAL || bean.getOriginalPath() == null
                || bean.getOriginalPath().equals(bean.getXlThumb());
        mOriginal.setVisibility(original ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onImageClick() {
        mBarsShown = !mBarsShown;
        showBars();
    }

    @Override
    public void startLoading() {
        showProgressDialog(false);
    }

    @Override
    public void deleteSucess() {
        hideProgressDialog();
        Toast.makeText(this, R.string.delete_sucess, Toast.LENGTH_SHORT).show();
        if (mDeleting == null) {
            return;
        }
        mDeletePhotoBeans.add(mDeleting);
        // Removes the photo by object match from the list the adapter also shows, then hands the
        // list to the adapter again.
        mPhotoBeans.remove(mDeleting);
        mDeleting = null;
        if (mPhotoBeans.isEmpty()) {
            // Deleting the last photo leaves nothing to show, so the screen closes and returns the
            // deletions.
            clickBack();
            return;
        }
        // Every page is built again; the current one loads first.
        ImageViewPagerFragment.isFirstLoading = true;
        mAdapter.setData(mPhotoBeans);
        showBars();
    }

    @Override
    public void deleteFail() {
        hideProgressDialog();
        mDeleting = null;
        Toast.makeText(this, R.string.delete_fail, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void clickBack() {
        if (!mDeletePhotoBeans.isEmpty()) {
            Intent data = new Intent();
            // When nothing was deleted, no result is set and the caller gets the default cancelled
            // result.
            data.putParcelableArrayListExtra("delete_data", mDeletePhotoBeans);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        clickBack();
    }

    /**
     * The bar under a local file: shares the file itself.
     */
    @Override
    public void clickLocalBottom() {
        share(new File(currentBean().getOriginalPath()));
    }

    @Override
    public void clickRight90() {
        PhotoBean bean = currentBean();
        // The fragment is null when the page has not been built yet; the tap is then ignored.
        ImageViewPagerFragment fragment = mAdapter.getFragments().get(mViewPager.getCurrentItem());
        if (fragment == null || fragment.getPhotoView() == null) {
            return;
        }
        // Rotation is stored on the bean in steps of 90: 270 plus 90 wraps to 0.
        bean.curRotation = (bean.curRotation + 90) % 360;
        fragment.getPhotoView().setRotationTo(bean.curRotation);
        fragment.setRotation(bean.curRotation);
    }

    /**
     * Queues the original into the phone's photo download folder, under the same folder-size and
     * Wi-Fi-only rules as the album screen.
     */
    @Override
    public void clickDownload() {
        int[] integerSize = getResources().getIntArray(R.array.folder_size_integer);
        int index = PreferenceUtils.getFloderSize("index");
        // The download cache size divided by 1024 is compared with the limit at the index saved in
        // settings.
        if ((CacheUtils.getDownloadFileSize(getApplicationContext()) / 1024) > integerSize[index]) {
            Toast.makeText(this, R.string.more_than_download, Toast.LENGTH_SHORT).show();
        } else if (PreferenceUtils.getWifiOpen("wifi")
                && !NetWorkUtils.getNetWorkState(getApplicationContext()).equals("WIFI")) {
            Toast.makeText(this, R.string.wifi_tips, Toast.LENGTH_SHORT).show();
        } else {
            ArrayList<String> photos = new ArrayList<>();
            photos.add(currentBean().getOriginalPath());
            DownloadManager.getInstance(getApplicationContext()).prepare(photos, "photo");
            Toast.makeText(this, R.string.add_download_list, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the original from the device, copies it into the app's files and offers it to the
     * other apps.
     */
    @Override
    public void clickShowShareApp() {
        final String path = currentBean().getOriginalPath();
        // Encodes the full device URL, keeping the listed characters as they are so slashes, the
        // scheme separator and query marks survive.
        final String url = Uri.encode(Utils.getPrePath() + path, "-![.:/,%?&=]");
        showProgressDialog(true);
        // Glide's get() blocks until the download finishes, so the fetch runs off the main thread,
        // and the result is handed back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File shared = null;
                try {
                    File cached = Glide.with(getApplicationContext()).load(url)
                            .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                    File dir = new File(getFilesDir(), "share");
                    dir.mkdirs();
                    // The copy takes the last path segment as its name, so sharing another photo
                    // with the same name replaces the earlier copy.
                    shared = new File(dir, path.substring(path.lastIndexOf('/') + 1));
                    copy(cached, shared);
                } catch (Exception e) {
                    LogUtil.d(ImageActivity.class, "share fetch failed: " + e);
                    // On any failure, null is passed on, and share reports the failure with a
                    // toast.
                    shared = null;
                }
                final File file = shared;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        share(file);
                    }
                });
            }
        }).start();
    }

    private static void copy(File from, File to) throws Exception {
        InputStream in = new FileInputStream(from);
        OutputStream out = new FileOutputStream(to);
        try {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the file, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private void share(File file) {
        if (file == null || !file.exists()) {
            Toast.makeText(this, R.string.image_share_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        // The authority must match a FileProvider declared for this package, and the share folder
        // must lie within its configured paths.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the chosen app read the content URI without any storage permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.image_share)));
    }

    @Override
    public void clickDelete() {
        View view = View.inflate(this, R.layout.dialog_delete, null);
        ((TextView) view.findViewById(R.id.dialog_delete_message)).setText(R.string.delete_tip);
        view.findViewById(R.id.dialog_delete_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeleteDialog.dismiss();
                // The photo is taken when the user confirms, so it is the page showing at that
                // moment.
                mDeleting = currentBean();
                ArrayList<DeletePhotos> deletePhotos = new ArrayList<>();
                deletePhotos.add(new DeletePhotos(mDeleting.getOriginalPath(), "true"));
                mController.deletePhoto(deletePhotos);
            }
        });
        view.findViewById(R.id.dialog_delete_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeleteDialog.dismiss();
            }
        });
        // A new dialog is built for each tap; both buttons dismiss through this field.
        mDeleteDialog = new CustomDialog(this, 0, 0, view, R.style.settings_style);
        mDeleteDialog.show();
    }

    /**
     * The current page loads the original instead of its thumbnail; pages built later use it too.
     */
    @Override
    public void clickShowOriginalImage() {
        PhotoBean bean = currentBean();
        bean.setXlThumb(bean.getOriginalPath());
        // The original is shown without the thumbnail's rotation, so the stored angle restarts at
        // 0.
        bean.curRotation = 0;
        ImageViewPagerFragment.isFirstLoading = true;
        // With the first-loading flag set again, the rebuilt pages reload from the bean's new
        // path.
        mAdapter.notifyDataSetChanged();
        showBars();
    }
}
