// Stand-in for the vendor renderer's cell (com.mm.uc.CellWindow): one window of a PlayWindow. It
// draws no video: a dark render area, a toolbar text, a record mark, and the wait / refresh /
// open / replay / help controls the app shows and hides. Tapping a control is reported to the
// PlayWindow's IWindowListener.onControlClick.
package com.mm.uc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

public class CellWindow extends FrameLayout implements IWindowComponent {

    final int mWinIndex;
    final View mRender;
    private final TextView mToolbar;
    private final TextView mRecordBar;
    private final ProgressBar mWaitProgress;
    private final TextView mRefreshBtn;
    private final TextView mOpenBtn;
    private final TextView mReplayBtn;
    private final TextView mHelpBack;
    private final Set<Integer> mFlashingBtns = new HashSet<>();

    CellWindow(Context context, final PlayWindow owner, int winIndex) {
        super(context);
        mWinIndex = winIndex;
        // Only a plain dark View stands in for the picture and no frame is ever drawn on it,
        // unlike the vendor cell, whose render area shows the decoded video.
        mRender = new View(context);
        mRender.setBackgroundColor(Color.rgb(24, 24, 24));
        mRender.setVisibility(GONE);
        addView(mRender, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mToolbar = label(context, "", Gravity.TOP | Gravity.START);
        mToolbar.setVisibility(VISIBLE);
        mRecordBar = label(context, "REC", Gravity.BOTTOM | Gravity.START);
        mRecordBar.setTextColor(Color.RED);
        mWaitProgress = new ProgressBar(context);
        mWaitProgress.setVisibility(GONE);
        addView(mWaitProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mRefreshBtn = control(context, owner, "Refresh", Gravity.CENTER, IWindowListener.ControlType.RefreshBtn);
        mOpenBtn = control(context, owner, "+", Gravity.CENTER, IWindowListener.ControlType.OpenBtn);
        mOpenBtn.setTextSize(32);
        mOpenBtn.setVisibility(VISIBLE);
        mReplayBtn = control(context, owner, "Replay", Gravity.CENTER, IWindowListener.ControlType.ReplayBtn);
        mHelpBack = control(context, owner, "Help", Gravity.BOTTOM | Gravity.END, IWindowListener.ControlType.HelpBack);
        setSelectedFrame(false);
    }

    private TextView label(Context context, String text, int gravity) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setPadding(8, 4, 8, 4);
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return view;
    }

    private TextView control(Context context, final PlayWindow owner, String text, int gravity,
                             final IWindowListener.ControlType type) {
        TextView view = label(context, text, gravity);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                owner.onControlClick(mWinIndex, type);
            }
        });
        return view;
    }

    void setSelectedFrame(boolean selected) {
        GradientDrawable frame = new GradientDrawable();
        frame.setColor(Color.BLACK);
        frame.setStroke(selected ? 4 : 1, selected ? Color.rgb(0, 150, 255) : Color.DKGRAY);
        setBackground(frame);
    }

    void setSwapTarget(boolean target) {
        setAlpha(target ? 0.6f : 1f);
    }

    void setToolbarText(String text) {
        mToolbar.setText(text);
    }

    void setRecordBarVisible(boolean visible) {
        mRecordBar.setVisibility(visible ? VISIBLE : GONE);
    }

    /** The toolbar text blinks while any of its buttons flashes. */
    void setToolbarBtnFlash(int btnIndex, boolean flash) {
        boolean wasFlashing = !mFlashingBtns.isEmpty();
        if (flash) {
            mFlashingBtns.add(btnIndex);
        } else {
            mFlashingBtns.remove(btnIndex);
        }
        if (!wasFlashing && !mFlashingBtns.isEmpty()) {
            AlphaAnimation blink = new AlphaAnimation(1f, 0.2f);
            blink.setDuration(500);
            blink.setRepeatMode(Animation.REVERSE);
            blink.setRepeatCount(Animation.INFINITE);
            mToolbar.startAnimation(blink);
        } else if (wasFlashing && mFlashingBtns.isEmpty()) {
            mToolbar.clearAnimation();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        PlayWindow owner = (PlayWindow) getParent();
        if (owner != null && w > 0 && h > 0) {
            owner.onCellSizeChanged(this, oldw == 0 && oldh == 0);
        }
    }

    @Override
    public void showWaitProgress() {
        mWaitProgress.setVisibility(VISIBLE);
    }

    @Override
    public void hideWaitProgress() {
        mWaitProgress.setVisibility(GONE);
    }

    @Override
    public boolean isWaitProgressVisibility() {
        return mWaitProgress.getVisibility() == VISIBLE;
    }

    @Override
    public void showRefreshBtn() {
        mRefreshBtn.setVisibility(VISIBLE);
    }

    @Override
    public void hideRefreshBtn() {
        mRefreshBtn.setVisibility(GONE);
    }

    @Override
    public void showHelpBack() {
        mHelpBack.setVisibility(VISIBLE);
    }

    @Override
    public void hideHelpBack() {
        mHelpBack.setVisibility(GONE);
    }

    @Override
    public void showReplayBtn() {
        mReplayBtn.setVisibility(VISIBLE);
    }

    @Override
    public void hideReplayBtn() {
        mReplayBtn.setVisibility(GONE);
    }

    @Override
    public void showOpenBtn() {
        mOpenBtn.setVisibility(VISIBLE);
    }

    @Override
    public void hideOpenBtn() {
        mOpenBtn.setVisibility(GONE);
    }
}
