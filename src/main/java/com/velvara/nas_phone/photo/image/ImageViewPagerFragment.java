/*
 * Displays one photo in a zoomable PhotoView as a pager page, loading it with Glide either from a
 * local file or from an encoded URL. newInstance stores the URL and type as arguments, which
 * onCreate reads back. onCreateView inflates the page and starts loading at once, but only for the
 * first fragment created while the static isFirstLoading flag is set. Later pages load from
 * setUserVisibleHint when they become visible, unless a rotation has been set or the image is
 * already shown. The hosting context must implement OnImageClickListener, which receives taps on
 * the photo.
 */
package com.velvara.nas_phone.photo.image;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseFragment;
import com.velvara.nas_phone.util.LogUtil;

import java.io.File;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Use the {@link ImageViewPagerFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ImageViewPagerFragment extends BaseFragment {
    private static final String ARG_URL = "url";
    /**
     * Static, so it is shared by every instance: once any fragment's view is created it turns
     * false, and all later loads wait for setUserVisibleHint.
     */
    public static boolean isFirstLoading = true;
    private static final String ARG_TYPE = "type";
    private static final String LOADED = "loaded";

    private String mUrl = "";
    private PhotoView mPhotoView;
    private ProgressBar mLoading;
    private OnImageClickListener listener;
    private int mType;
    /**
     * Set by setRotation. While it is nonzero, neither onCreateView nor setUserVisibleHint reloads
     * the image, so a reload cannot reset the view to rotation 0.
     */
    private int roation = 0;
    /**
     * Becomes true when the Glide target receives a drawable; an image already shown is not
     * reloaded when the page becomes visible again.
     */
    private boolean isImageShow = false;

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param url Parameter 1.
     * @return A new instance of fragment ImageViewPagerFragment.
     */
    public static ImageViewPagerFragment newInstance(String url, int type) {
        ImageViewPagerFragment fragment = new ImageViewPagerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    public ImageViewPagerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(ImageViewPagerFragment.class,"onCreate");
        if (getArguments() != null) {
            mUrl = getArguments().getString(ARG_URL);
            // Falls back to TYPE_ALBUM when no type was stored.
            mType = getArguments().getInt(ARG_TYPE, ImageActivity.TYPE_ALBUM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d(ImageViewPagerFragment.class, "savedInstanceState == null" + (savedInstanceState == null) + "url: " + getUrl() + "--isFirstLoading:" + isFirstLoading);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_image_view_pager, container, false);
        mPhotoView = (PhotoView) view.findViewById(R.id.item_image);
        mLoading = (ProgressBar) view.findViewById(R.id.loading);
        // Only one fragment loads here: the first whose view is created while the shared flag is
        // still set.
        if (isFirstLoading) {
            if (roation == 0) loadingImage();
            isFirstLoading = false;
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.d(ImageViewPagerFragment.class, "setUserVisibleHint: " + isVisibleToUser + " tag: " + getTag() + " url: " + mUrl + " roation: " + roation + "--isFirstLoading:" + isFirstLoading);
        // Needs mPhotoView, so a hint that arrives before onCreateView does nothing; while
        // isFirstLoading is true, the load is left to onCreateView.
        if (isVisibleToUser && !isFirstLoading) {
            if (mPhotoView != null && roation == 0 && !isImageShow) {
                loadingImage();
            }
        } else {
            // Runs when the page is hidden or the first load is still pending; in either case the
            // spinner is hidden.
            if (mLoading != null) {
                mLoading.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Requires mPhotoView and mLoading to be set, so it may only run after onCreateView. It shows
     * the spinner, and the Glide target hides it again.
     */
    private void loadingImage() {
        LogUtil.d(ImageViewPagerFragment.class, "loadingImage is enter");
        mLoading.setVisibility(View.VISIBLE);
        mPhotoView.setScaleType(ImageView.ScaleType.CENTER);
        mPhotoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float v, float v1) {
                if (listener != null) listener.onImageClick();
            }

            public void onOutsidePhotoTap() {
                if (listener != null) listener.onImageClick();
            }
        });
        LogUtil.d(ImageViewPagerFragment.class, "loadingImage rotation: " + mPhotoView.getRotation());
        // Clears any rotation so the new drawable starts upright.
        mPhotoView.setRotationTo(0);
        // Both overrides set isImageShow and hide the spinner once a drawable arrives.
        GlideDrawableImageViewTarget target = new GlideDrawableImageViewTarget(mPhotoView) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                super.onResourceReady(resource, animation);
                LogUtil.d(ImageViewPagerFragment.class, "target onResourceReady is enter");
                isImageShow = true;
                mLoading.setVisibility(View.INVISIBLE);
            }

            @Override
            protected void setResource(GlideDrawable resource) {
                super.setResource(resource);
                LogUtil.d(ImageViewPagerFragment.class,"target setResource is enter");
                isImageShow = true;
                mLoading.setVisibility(View.INVISIBLE);
            }
        };
        LogUtil.d(ImageViewPagerFragment.class, "url: " + mUrl);
        // Local URLs are file paths and are loaded as a File. All other types load the URL string
        // after encoding it, keeping -![.:/,%?&= unescaped so the scheme, host, port and path
        // separators survive. DiskCacheStrategy.RESULT caches only the transformed image.
        if (mType == ImageActivity.TYPE_LOCAL) {
            File file = new File(mUrl);
            Glide.with(this)
                    .load(file)
                    .placeholder(R.drawable.photo_body_initialize_big_n)
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(target);
        } else {
            Glide.with(this)
                    .load(Uri.encode(mUrl, "-![.:/,%?&=]"))
                    .placeholder(R.drawable.photo_body_initialize_big_n)
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                            LogUtil.d(ImageViewPagerFragment.class, "onException is enter");
                            mLoading.setVisibility(View.INVISIBLE);
                            Toast.makeText(mContext, getResources().getString(R.string.common_msg_get_failed), Toast.LENGTH_SHORT).show();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                            LogUtil.d(ImageViewPagerFragment.class, "onResourceReady is enter");
                            // Returning false lets Glide deliver the drawable to the target, whose
                            // overrides then mark the image as shown.
                            return false;
                        }
                    })
                    .into(target);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails immediately when attached to a host that does not implement OnImageClickListener.
        if (context instanceof OnImageClickListener) {
            listener = (OnImageClickListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement ImageActivity.OnImageClickListener");
        }

    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getUrl() {
        return this.mUrl;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once the host reference is cleared, the null checks cause taps after detach to be
        // ignored.
        listener = null;
    }

    public PhotoView getPhotoView() {
        return mPhotoView;
    }

    /**
     * Despite its name, this only records the value and does not rotate the view; it blocks
     * reloads while the value is nonzero.
     */
    public void setRotation(int roation) {
        this.roation = roation;
    }

    public boolean isImageShow() {
        return isImageShow;
    }

    /**
     * Lets callers clear the flag so the next visibility hint can reload the image while the
     * rotation is 0.
     */
    public void setImageShow(boolean imageShow) {
        isImageShow = imageShow;
    }

    public interface OnImageClickListener {
        void onImageClick();
    }
}
