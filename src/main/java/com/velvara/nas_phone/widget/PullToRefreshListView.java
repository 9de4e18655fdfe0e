/*
 * Turns a downward drag at the top of the list into a pull-down header with four states: DONE
 * hides it by a top padding of minus its height, PULL_TO_REFRESH and RELEASE_TO_REFRESH follow the
 * finger, and REFRESHING holds it open. onTouchEvent derives the state from how far the finger
 * moved since the list was at its top, updateHeader sets the tip text, the progress visibility
 * and, for the resting states, the header's position, and setHeaderTop slides the header by
 * changing its top padding. Every touch event still goes on to ListView, so normal scrolling keeps
 * working.
 */
package com.velvara.nas_phone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvara.nas_phone.R;

/**
 * A ListView with one header row (list positions start at 1) that is pulled down from the top of
 * the list to refresh: past the header's height a release calls OnRefreshListener.onRefresh, and
 * the header stays open until onRefreshComplete().
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * mState runs DONE, then PULL or RELEASE while dragging, REFRESHING on a release past the
     * threshold, and back to DONE through onRefreshComplete.
     */
    private static final int DONE = 0;
    private static final int PULL_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;
    /** The header moves this many times slower than the finger. */
    private static final float RATIO = 2f;

    private View mHeader;
    private TextView mTip;
    private ProgressBar mProgress;
    private int mHeaderHeight;
    private int mState = DONE;
    /**
     * True once the drag is counted; only then is movement measured from mStartY.
     */
    private boolean mRecording;
    private float mStartY;
    private OnRefreshListener mRefreshListener;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mHeader = LayoutInflater.from(context).inflate(R.layout.widget_pull_to_refresh_header, this, false);
        mTip = (TextView) mHeader.findViewById(R.id.widget_pull_to_refresh_tip);
        mProgress = (ProgressBar) mHeader.findViewById(R.id.widget_pull_to_refresh_progress);
        // Measured once with unspecified specs so mHeaderHeight is known before any layout; it is
        // both the hidden offset and the pull threshold.
        mHeader.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHeaderHeight = mHeader.getMeasuredHeight();
        addHeaderView(mHeader, null, false);
        // Starts in DONE, which tucks the header above the top.
        updateHeader();
    }

    public void setonRefreshListener(OnRefreshListener refreshListener) {
        mRefreshListener = refreshListener;
    }

    /** Closes the header after a refresh. */
    public void onRefreshComplete() {
        // Also works when no refresh runs: it just hides the header.
        mState = DONE;
        updateHeader();
    }

    private void setHeaderTop(int top) {
        mHeader.setPadding(mHeader.getPaddingLeft(), top, mHeader.getPaddingRight(), mHeader.getPaddingBottom());
    }

    /**
     * PULL and RELEASE leave the position alone because onTouchEvent sets it from the finger right
     * after.
     */
    private void updateHeader() {
        switch (mState) {
            case REFRESHING:
                setHeaderTop(0);
                mProgress.setVisibility(View.VISIBLE);
                mTip.setText(R.string.util_refreshing);
                break;
            case RELEASE_TO_REFRESH:
                mProgress.setVisibility(View.GONE);
                mTip.setText(R.string.util_release_to_refresh);
                break;
            case PULL_TO_REFRESH:
                mProgress.setVisibility(View.GONE);
                mTip.setText(R.string.util_pull_to_refresh);
                break;
            default:
                setHeaderTop(-mHeaderHeight);
                mProgress.setVisibility(View.GONE);
                mTip.setText(R.string.util_pull_to_refresh);
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A drag counts only if it starts with the first row showing.
                mRecording = getFirstVisiblePosition() == 0;
                mStartY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag that began lower starts counting once the list reaches its top, measured
                // from that point so the header does not jump.
                if (!mRecording && getFirstVisiblePosition() == 0) {
                    mRecording = true;
                    mStartY = ev.getY();
                }
                // Moves are ignored while refreshing, so the header stays open at top 0.
                if (mRecording && mState != REFRESHING) {
                    // Example: header 60 high, finger 150 px below mStartY gives 75, so
                    // RELEASE_TO_REFRESH with top 15; at 80 px it gives 40, so PULL_TO_REFRESH
                    // with top -20.
                    float pulled = (ev.getY() - mStartY) / RATIO;
                    if (pulled > 0 && getFirstVisiblePosition() == 0) {
                        mState = pulled >= mHeaderHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
                        updateHeader();
                        setHeaderTop((int) pulled - mHeaderHeight);
                    } else if (mState != DONE) {
                        mState = DONE;
                        updateHeader();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Without a listener a release past the threshold just closes the header.
                if (mState == RELEASE_TO_REFRESH && mRefreshListener != null) {
                    mState = REFRESHING;
                    updateHeader();
                    mRefreshListener.onRefresh();
                } else if (mState != REFRESHING) {
                    mState = DONE;
                    updateHeader();
                }
                mRecording = false;
                break;
        }
        // Returned in every case so the list still scrolls and handles clicks.
        return super.onTouchEvent(ev);
    }
}
