/*
 * Controller callbacks on the UI thread: a start signal, then an item list or failure, for first
 * and later pages.
 */
package com.velvara.nas_phone.photo.album.album_face;

import com.velvara.nas_phone.bean.AlbumList;

import java.util.ArrayList;

public interface IAlbumFaceView {
    void startLoad();
    void sucessLoadMoreAlbum(ArrayList<AlbumList> list);

    void failLoadMore();

    void sucessLoadAlbum(ArrayList<AlbumList> list);

    void failLoadAlbum();
}
