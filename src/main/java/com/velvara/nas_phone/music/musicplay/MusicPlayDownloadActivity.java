/*
 * Plays one track whose path comes from the launching intent, using the application's shared
 * player engine, and shows the engine's callbacks on screen. initView wires up the controls and
 * registers the activity as the engine listener before initData builds the track, so callbacks
 * from preparing it arrive here. The playing and paused states swap the play icon and start or
 * stop two spinning disc animators. Each restart continues from the last recorded angle. Both the
 * back button and onDestroy reset the engine.
 */
package com.velvara.nas_phone.music.musicplay;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseActivity;
import com.velvara.nas_phone.main.NasApplication;
import com.velvara.nas_phone.music.bean.MusicBean;
import com.velvara.nas_phone.music.media.PlayerEngineListener;
import com.velvara.nas_phone.music.media.PlayerErrorConstants;
import com.velvara.nas_phone.util.LogUtil;
import com.velvara.nas_phone.util.UIUtility;

import java.io.File;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class MusicPlayDownloadActivity extends BaseActivity implements PlayerEngineListener {
    /**
     * Intent extra keys for the track path and for its type. When PLAY_TYPE is absent, initData
     * falls back to TYPE_OFFLINE.
     */
    public static final String PLAY_TYPE = "play_type";
    public static final String DOWNLOAD_PATH = "download_path";

    public static final int TYPE_OFFLINE = 1;
    public static final int TYPE_ONLINE = 2;

    private RelativeLayout mainBg;

    private TextView mMusicName;
    private TextView mSingerAndAlbum;

    private ImageView mPlayOrPause;
    private ImageView mPlayPre;
    private ImageView mPlayNext;
    private ImageView mPlayMode;

    private ImageView mMusicPic;
    private ImageView mDiscBg;

    private TextView mPlayTime;
    private TextView mTotalTime;
    private SeekBar mPalySeekBar;


    /**
     * Stays 0, which matches neither type constant, when the intent has no DOWNLOAD_PATH. initData
     * then takes its non-offline branch.
     */
    private int type = 0;

    private String path;
    private String musicName;
    /**
     * True while the user drags the seek bar. onTrackProgress skips its updates then, so engine
     * ticks don't pull the thumb away from the finger.
     */
    private boolean mSeekTracking;
    /**
     * ProgressChange forwards user seek-bar events through this callback: each user-made progress
     * change and the final release.
     */
    public interface SeekbarStopTrackingListener {
        void SeekbarStopTracking(SeekBar seekBar);

        void SeekbarProgressChanged(int prog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_play_download);


        // initView must run first. It looks up mMusicName and registers this activity as the
        // engine listener before initData builds the track.
        initView();

        initData();
    }

    private void initData() {

        // The type is read only when a path is present.
        if (getIntent() != null && getIntent().hasExtra(DOWNLOAD_PATH)) {
            this.path = getIntent().getStringExtra(DOWNLOAD_PATH);
            this.type = getIntent().getIntExtra(PLAY_TYPE, TYPE_OFFLINE);
        }
        LogUtil.d(MusicPlayDownloadActivity.class, "path : " + path);

        if (type == TYPE_OFFLINE) {
            // An offline path is checked on disk before it is built. A missing file shows a toast
            // and closes the screen.
            if (path != null && path.contains("/")) {
                musicName = nameFromPath(path);
                mMusicName.setText(musicName);
            }
            File f = new File(path);
            if (f.exists()) {
                NasApplication.getInstance().getPlayerEngineInterface().buildByPath(path, type);
            } else {
                Toast.makeText(this, R.string.local_file_null, Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            // Other types are built without a disk check and titled afterwards.
            NasApplication.getInstance().getPlayerEngineInterface().buildByPath(path, type);
            if (path != null && path.contains("/")) {
                musicName = nameFromPath(path);
                mMusicName.setText(musicName);
            }
        }
        // The loading dialog stays up until onPrepare or onTrackStreamError hides it.
        showProgressDialog(true);
    }

    /**
     * Takes the text between the last slash and the last dot. For "/music/song.mp3", start = 7 and
     * end = 11, giving "song". When the last dot comes before the last slash, as in "/a.b/song"
     * (start = 6, end = 2), the name runs to the end and gives "song".
     */
    private static String nameFromPath(String path) {
        int start = path.lastIndexOf("/") + 1;
        int end = path.lastIndexOf(".");
        return path.substring(start, end >= start ? end : path.length());
    }

    private void initView() {
        mainBg = (RelativeLayout) findViewById(R.id.activity_music_play_main);
        // Resetting the engine stops playback together with the screen.
        findViewById(R.id.activity_music_play_back).setOnClickListener(new View.OnClickListener() {//返回
            @Override
            public void onClick(View view) {
                if (NasApplication.getInstance().getPlayerEngineInterface() != null) {
                    NasApplication.getInstance().getPlayerEngineInterface().reset();
                }
                MusicPlayDownloadActivity.this.finish();

            }
        });

        mMusicName = (TextView) findViewById(R.id.activity_music_paly_name);
        mSingerAndAlbum = (TextView) findViewById(R.id.activity_music_play_singer_album);

        mPlayOrPause = (ImageView) findViewById(R.id.activity_music_play);

        mPlayPre = (ImageView) findViewById(R.id.activity_music_play_pre);
        mPlayNext = (ImageView) findViewById(R.id.activity_music_play_next);
        // Only a single path is built, so previous, next and the playback-mode button stay
        // disabled.
        mPlayPre.setEnabled(false);
        mPlayNext.setEnabled(false);

        mPlayOrPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles on the engine's own state. showPlayStatus also starts or stops the disc
                // spin.
                if (NasApplication.getInstance().getPlayerEngineInterface().isPlaying()) {
                    NasApplication.getInstance().getPlayerEngineInterface().pause();
                    showPlayStatus(false);
                } else {
                    showPlayStatus(true);
                    NasApplication.getInstance().getPlayerEngineInterface().play(0);
                }
            }
        });

        mPlayMode = (ImageView) findViewById(R.id.activity_music_play_playmode);
        mPlayMode.setEnabled(false);

        mMusicPic = (ImageView) findViewById(R.id.music_body_disc_origin);

        mPlayTime = (TextView) findViewById(R.id.activity_music_play_playtime);
        mTotalTime = (TextView) findViewById(R.id.activity_music_play_totoaltime);
        mPalySeekBar = (SeekBar) findViewById(R.id.activity_music_play_progress);
        // The bar's max is the raw duration from onTrackTotalTime. Engine progress is multiplied
        // by 1000 to match it, and user changes are divided by 1000 for the time text.
        ProgressChange progressChange = new ProgressChange();
        progressChange.setListener(new SeekbarStopTrackingListener() {
            @Override
            public void SeekbarStopTracking(SeekBar seekBar) {
                // Seeks with the bar's raw progress, which is in the same unit as the duration
                // given to setMax.
                NasApplication.getInstance().getPlayerEngineInterface().seekTo(seekBar.getProgress());
            }

            @Override
            public void SeekbarProgressChanged(int prog) {
                // Scales the bar value back to the text unit, so 65000 is formatted from 65, just
                // as onTrackProgress formats its own value.
                mPlayTime.setText(UIUtility.timeIntMToMM(prog / 1000));
            }
        });
        mPalySeekBar.setOnSeekBarChangeListener(progressChange);

        mDiscBg = (ImageView) findViewById(R.id.music_body_disc_disc);

        // Sets the blurred default artwork as the screen background. setBackground needs API 16
        // (JELLY_BEAN), so older devices use setBackgroundDrawable.
        SimpleTarget target = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mainBg.setBackground(new BitmapDrawable(bitmap));
                } else {
                    mainBg.setBackgroundDrawable(new BitmapDrawable(bitmap));
                }
            }
        };
        Glide.with(getApplicationContext())
                .load(R.drawable.music_body_initialize_n)
                .asBitmap()
                .transform(new BlurTransformation(this, 20, 5))
                .into(target);
        // Routes the engine's track callbacks below to this activity.
        NasApplication.getInstance().setPlayerEngineListener(this);
    }

    /**
     * Playing shows the pause icon and spins the disc. Paused shows the play icon and stops the
     * spin where it is.
     */
    public void showPlayStatus(boolean palying) {

        if (palying) {
            mPlayOrPause.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.music_body_pause_n));
            playAnimation();
        } else {
            mPlayOrPause.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.music_body_play_n));
            pauseAnimation();
        }
    }

    @Override
    public boolean onTrackStart() {
        showPlayStatus(true);
        return true;
    }

    @Override
    public void onTrackChanged(MusicBean bean) {
    }

    @Override
    public void onTrackProgress(int progress) {
        // Holds the bar still during a drag so that onStopTrackingTouch seeks to where the thumb
        // was released.
        if (mSeekTracking) {
            return;
        }
        mPlayTime.setText(UIUtility.timeIntMToMM(progress));
        // Progress arrives in the unit used for the text. For example, 65 shows as text from 65
        // and moves the bar to 65000 out of a max equal to the raw duration.
        mPalySeekBar.setProgress(progress * 1000);
    }

    @Override
    public void onTrackTotalTime(int durantion) {
        LogUtil.d(MusicPlayActivity.class, "showTotalTime seconds: " + durantion);
        // The text uses duration / 1000, while the bar max keeps the raw duration, matching
        // progress * 1000 in onTrackProgress.
        mTotalTime.setText(UIUtility.timeIntMToMM(durantion / 1000));
        mPalySeekBar.setMax(durantion);
    }

    @Override
    public void onTrackBuffering(int percent) {
    }

    @Override
    public void onTrackStop() {
    }

    @Override
    public void onTrackPause() {
        showPlayStatus(false);
    }

    @Override
    public void onTrackStreamError(int what, int extra) {
        LogUtil.d(MusicPlayDownloadActivity.class, "onTrackStreamError");
        // A duration error gets its own message. Both branches close the loading dialog and show
        // the paused state.
        if (what == PlayerErrorConstants.MUSIC_DURATION_ERROR){
            Toast.makeText(this, R.string.palay_error_tip2, Toast.LENGTH_SHORT).show();
            hideProgressDialog();
            showPlayStatus(false);
        } else {
            Toast.makeText(this, R.string.palay_error_tip, Toast.LENGTH_SHORT).show();
            hideProgressDialog();
            showPlayStatus(false);
        }

    }

    @Override
    public void onTrackComplete() {
        // Rewinds only the display and stops the spin; the engine is not sought.
        mPlayTime.setText(UIUtility.timeIntMToMM(0));
        mPalySeekBar.setProgress(0);
        showPlayStatus(false);
    }

    @Override
    public void onPrepare() {
        LogUtil.d(MusicPlayDownloadActivity.class, "onPrepare");
        hideProgressDialog();
    }

    /**
     * fromUser reflects only the latest change. onTrackProgress leaves the bar alone during a drag,
     * so the release seeks to where the thumb was let go.
     */
    private class ProgressChange implements SeekBar.OnSeekBarChangeListener {
        /**
         * Because only the last change counts, a release that follows a programmatic progress
         * update does not seek.
         */
        private boolean fromUser;
        private SeekbarStopTrackingListener listener;

        public void setListener(SeekbarStopTrackingListener listener) {
            this.listener = listener;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            this.fromUser = fromUser;
            if (this.fromUser && listener != null) {
                listener.SeekbarProgressChanged(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mSeekTracking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mSeekTracking = false;
            if (fromUser && listener != null) {
                listener.SeekbarStopTracking(seekBar);
            }
        }
    }
    /**
     * One full turn takes 12000 ms, repeated without end.
     */
    private static final int ROTATE_TIME = 12000;//旋转时间
    private static final int ROTATE_COUNT = ValueAnimator.INFINITE;//旋转次数
    private AnimatorSet animSet;
    ObjectAnimator mAniAvatar;
    ObjectAnimator mAniAvatarBg;
    /**
     * Angles recorded by the update listeners. They are kept across pauses and resumes, so
     * playAnimation continues from them.
     */
    float mValueAvatar = 0;
    float mValueAvatarBg = 0;

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds both animators from angle 0 on each resume and starts the spin.
        initAvatarAnimation(0);
        playAnimation();
    }

    /**
     * Builds two animators that turn the disc picture and the disc background in step. Each one
     * writes its current rotation into mValueAvatar or mValueAvatarBg on every frame.
     */
    private void initAvatarAnimation(float initRatio) {
        mAniAvatar = ObjectAnimator.ofFloat(mMusicPic, "rotation",
                new float[] {initRatio, 360f + initRatio});
        mAniAvatar.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mValueAvatar = (float) animation.getAnimatedValue("rotation");
            }
        });
        mAniAvatar.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mAniAvatar.setDuration(ROTATE_TIME);
        mAniAvatar.setRepeatCount(ROTATE_COUNT);
        mAniAvatar.setInterpolator(new LinearInterpolator());

        mAniAvatarBg = ObjectAnimator.ofFloat(mDiscBg, "rotation",
                new float[] {initRatio, 360f + initRatio});
        mAniAvatarBg.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mValueAvatarBg = (float) animation.getAnimatedValue("rotation");
            }
        });
        mAniAvatarBg.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mAniAvatarBg.setDuration(ROTATE_TIME);
        mAniAvatarBg.setRepeatCount(ROTATE_COUNT);
        mAniAvatarBg.setInterpolator(new LinearInterpolator());

        // Leaves both animators stopped. Only playAnimation starts them, inside an AnimatorSet.
        mAniAvatar.cancel();
        mAniAvatar.end();
        mAniAvatarBg.cancel();
        mAniAvatarBg.end();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void playAnimation() {
        LogUtil.d(MusicPlayActivity.class, "playAnimation is enter");
        if (animSet == null) {
            animSet = new AnimatorSet();
        }
        // The running check keeps a second call from restarting the spin partway through.
        if (!animSet.isRunning()) {
            // Restarts from the recorded angle. A disc stopped at 90 degrees runs from 90 to 449,
            // so nothing jumps back to 0.
            mAniAvatar.setFloatValues(mValueAvatar, mValueAvatar + 359f);
            mAniAvatarBg.setFloatValues(mValueAvatarBg, mValueAvatarBg + 359f);
            // A new set is built on every start, holding the two animators that were just
            // retargeted.
            animSet = new AnimatorSet();
            animSet.play(mAniAvatar);
            animSet.play(mAniAvatarBg);
            animSet.start();
        }
    }

    /**
     * cancel leaves each view at its current rotation. The null checks let this run before
     * initAvatarAnimation has built the animators.
     */
    public void pauseAnimation() {
        LogUtil.d(MusicPlayActivity.class, "pauseAnimation is enter");
        if (mAniAvatar != null) {
            mAniAvatar.cancel();
        }
        if (mAniAvatarBg != null) {
            mAniAvatarBg.cancel();
        }
        if (animSet != null) {
            animSet.cancel();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the engine so playback does not continue after the screen is gone.
        if (NasApplication.getInstance().getPlayerEngineInterface() != null) {
            NasApplication.getInstance().getPlayerEngineInterface().reset();
        }
    }
}
