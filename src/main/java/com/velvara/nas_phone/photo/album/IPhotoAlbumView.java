/*
 * Callbacks through which PhotoAlbumController reports album loading, paging, creation and
 * deletion, all called from the UI thread.
 */
package com.velvara.nas_phone.photo.album;

import com.velvara.nas_phone.bean.AlbumList;

import java.util.ArrayList;

public interface IPhotoAlbumView {
	/**
	 * Every caller in PhotoAlbumController passes true for isFirst.
	 */
	public void startLoadAlbum(boolean isFirst);
	public void sucessLoadAlbum(ArrayList<AlbumList>  dataList);
	public void failLoadAlbum();

	public void sucessLoadMoreAlbum(ArrayList<AlbumList>  dataList);
	public void failLoadMoreAlbum();
	
	public void createAlbumResult(boolean result);
	
	public void deleteAlbumResult(boolean result,int errorCode);

}
