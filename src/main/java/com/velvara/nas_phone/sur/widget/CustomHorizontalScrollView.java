package com.velvara.nas_phone.sur.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports how it is scrolling: TOUCH_SCROLL while a finger drags it,
 * FLING while it keeps moving after the finger left, IDLE once it stands still. The checks after
 * the finger leaves run on the handler given with setHandler (the main thread's by default).
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

    public interface ScrollViewListener {
        void onScrollChanged(ScrollType scrollType);
    }

    public enum ScrollType {
        IDLE, TOUCH_SCROLL, FLING
    }

    /** How often the position is compared after the finger left. */
    private static final int CHECK_DELAY = 50;

    private Handler mHandler = new Handler(Looper.getMainLooper());
    private ScrollViewListener mListener;
    private int mLastScrollX;

    private final Runnable mScrollCheck = new Runnable() {
        @Override
        public void run() {
            if (getScrollX() == mLastScrollX) {
                notifyScroll(ScrollType.IDLE);
            } else {
                mLastScrollX = getScrollX();
                notifyScroll(ScrollType.FLING);
                mHandler.postDelayed(this, CHECK_DELAY);
            }
        }
    };

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHandler(Handler handler) {
        mHandler.removeCallbacks(mScrollCheck);
        mHandler = handler;
    }

    public void setOnScrollStateChangedListener(ScrollViewListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                mHandler.removeCallbacks(mScrollCheck);
                notifyScroll(ScrollType.TOUCH_SCROLL);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastScrollX = getScrollX();
                mHandler.postDelayed(mScrollCheck, CHECK_DELAY);
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mScrollCheck);
        super.onDetachedFromWindow();
    }

    private void notifyScroll(ScrollType type) {
        if (mListener != null) {
            mListener.onScrollChanged(type);
        }
    }
}
