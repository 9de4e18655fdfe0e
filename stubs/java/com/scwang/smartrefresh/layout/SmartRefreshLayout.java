// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout.SmartRefreshLayout, used
// in layouts), which no served registry has: a FrameLayout around one scrolling content view.
// Pulling the content down past the header when it is at its top refreshes; pulling it up past
// its end (or, with auto load more, scrolling to its end) loads more.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * A touch state machine moves the content view. Interception leaves idle only after the finger
 * passes the touch slop, and only when the content cannot scroll further that way. Touch events
 * then shift the content by half the finger's travel. Releasing at or past the 64 dp trigger
 * starts a refresh or load, which holds the content at that offset and calls its listener. The
 * state stays busy until a finish call posts the reset, which returns to idle and slides the
 * content back.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final int IDLE = 0;
    private static final int PULLING_DOWN = 1;
    private static final int PULLING_UP = 2;
    private static final int REFRESHING = 3;
    private static final int LOADING = 4;

    private final int mTouchSlop;
    private final int mTrigger;
    private TextView mHeader;
    private TextView mFooter;
    private View mContent;
    private OnRefreshListener mRefreshListener;
    private OnLoadmoreListener mLoadmoreListener;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadmore = true;
    private boolean mEnableAutoLoadmore = true;
    private int mState = IDLE;
    private float mDownY;

    private final ViewTreeObserver.OnScrollChangedListener mScrollWatcher = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            if (mState == IDLE && mEnableAutoLoadmore && mEnableLoadmore && mContent != null
                    && mContent.canScrollVertically(-1) && !mContent.canScrollVertically(1)) {
                startLoadmore();
            }
        }
    };

    private final Runnable mReset = new Runnable() {
        @Override
        public void run() {
            mState = IDLE;
            if (mContent != null) {
                mContent.animate().translationY(0).setDuration(200);
            }
            mHeader.setText("Pull down to refresh");
            mFooter.setText("Pull up to load more");
        }
    };

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTrigger = (int) (64 * context.getResources().getDisplayMetrics().density);
        mHeader = edge(context, Gravity.TOP);
        mFooter = edge(context, Gravity.BOTTOM);
        mReset.run();
    }

    private TextView edge(Context context, int gravity) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, mTrigger, gravity));
        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContent = getChildCount() > 0 ? getChildAt(0) : null;
        // Behind the content, so they show only where the content is pulled away.
        addView(mHeader, 0);
        addView(mFooter, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(mScrollWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(mScrollWatcher);
        removeCallbacks(mReset);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mContent == null || mState != IDLE) {
            return mState == PULLING_DOWN || mState == PULLING_UP;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - mDownY;
            if (dy > mTouchSlop && mEnableRefresh && !mContent.canScrollVertically(-1)) {
                mState = PULLING_DOWN;
            } else if (-dy > mTouchSlop && mEnableLoadmore && !mContent.canScrollVertically(1)) {
                mState = PULLING_UP;
            }
        }
        return mState != IDLE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mState != PULLING_DOWN && mState != PULLING_UP) {
            return super.onTouchEvent(ev);
        }
        // Half the finger's way, and only in the pulling direction.
        float offset = (ev.getY() - mDownY) / 2;
        offset = mState == PULLING_DOWN ? Math.max(0, offset) : Math.min(0, offset);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mContent.setTranslationY(offset);
                if (mState == PULLING_DOWN) {
                    mHeader.setText(offset >= mTrigger ? "Release to refresh" : "Pull down to refresh");
                } else {
                    mFooter.setText(-offset >= mTrigger ? "Release to load more" : "Pull up to load more");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (Math.abs(offset) < mTrigger || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    mReset.run();
                } else if (mState == PULLING_DOWN) {
                    startRefresh();
                } else {
                    startLoadmore();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void startRefresh() {
        mState = REFRESHING;
        mHeader.setText("Refreshing...");
        if (mContent != null) {
            mContent.setTranslationY(mTrigger);
        }
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
    }

    private void startLoadmore() {
        mState = LOADING;
        mFooter.setText("Loading...");
        if (mContent != null) {
            mContent.setTranslationY(-mTrigger);
        }
        if (mLoadmoreListener != null) {
            mLoadmoreListener.onLoadmore(this);
        }
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    @Override
    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        mLoadmoreListener = listener;
    }

    @Override
    public void setEnableRefresh(boolean enable) {
        mEnableRefresh = enable;
    }

    @Override
    public void setEnableLoadmore(boolean enable) {
        mEnableLoadmore = enable;
    }

    @Override
    public void setEnableAutoLoadmore(boolean enable) {
        mEnableAutoLoadmore = enable;
    }

    @Override
    public void autoRefresh() {
        if (mEnableRefresh && mState == IDLE) {
            startRefresh();
        }
    }

    @Override
    public void finishRefresh() {
        finishRefresh(0);
    }

    @Override
    public void finishRefresh(int delayed) {
        if (mState == REFRESHING) {
            postDelayed(mReset, delayed);
        }
    }

    @Override
    public void finishLoadmore(int delayed) {
        if (mState == LOADING) {
            postDelayed(mReset, delayed);
        }
    }

    @Override
    public void finishLoadmore(boolean success) {
        if (mState == LOADING) {
            if (!success) {
                mFooter.setText("Load failed");
            }
            postDelayed(mReset, success ? 0 : 500);
        }
    }
}
