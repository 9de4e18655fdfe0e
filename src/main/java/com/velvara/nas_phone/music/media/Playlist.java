package com.velvara.nas_phone.music.media;

import com.velvara.nas_phone.music.bean.MusicBean;

import java.util.ArrayList;
import java.util.Random;

/**
 * The songs the player goes through and the one selected, moved on by the playback mode:
 * REPEAT goes round the list, REPEAT_ONE plays the selected song again when it ends, SHUFFLE picks
 * another song at random.
 */
public class Playlist {

    public enum PlaylistPlaybackMode {
        REPEAT, REPEAT_ONE, SHUFFLE
    }

    private final ArrayList<MusicBean> mTracks;
    private int mSelected;
    private PlaylistPlaybackMode mPlaybackMode = PlaylistPlaybackMode.REPEAT;
    private final Random mRandom = new Random();

    public Playlist(ArrayList<MusicBean> tracks, int selected) {
        mTracks = tracks == null ? new ArrayList<MusicBean>() : tracks;
        mSelected = Math.max(0, Math.min(selected, mTracks.size() - 1));
    }

    public boolean isEmpty() {
        return mTracks.isEmpty();
    }

    public MusicBean getSelectedTrack() {
        return mTracks.isEmpty() ? null : mTracks.get(mSelected);
    }

    public void selectNext() {
        if (mPlaybackMode == PlaylistPlaybackMode.SHUFFLE) {
            selectRandom();
        } else if (!mTracks.isEmpty()) {
            mSelected = (mSelected + 1) % mTracks.size();
        }
    }

    public void selectPrev() {
        if (mPlaybackMode == PlaylistPlaybackMode.SHUFFLE) {
            selectRandom();
        } else if (!mTracks.isEmpty()) {
            mSelected = (mSelected - 1 + mTracks.size()) % mTracks.size();
        }
    }

    /**
     * After a song ends: the same one again in REPEAT_ONE, otherwise the next one.
     */
    public void selectAfterComplete() {
        if (mPlaybackMode != PlaylistPlaybackMode.REPEAT_ONE) {
            selectNext();
        }
    }

    private void selectRandom() {
        if (mTracks.size() > 1) {
            int next = mRandom.nextInt(mTracks.size() - 1);
            mSelected = next >= mSelected ? next + 1 : next;
        }
    }

    public PlaylistPlaybackMode getPlaybackMode() {
        return mPlaybackMode;
    }

    public void setPlaybackMode(PlaylistPlaybackMode playbackMode) {
        mPlaybackMode = playbackMode;
    }
}
