/*
 * Runs album operations off the UI thread with AsyncTask and reports each result through
 * IPhotoAlbumView: first-page load, next-page load, album creation and deletion. Lists come from
 * the root path, with the caller's value and COUNT_LEN (15) as the paging arguments. Each
 * "face_root" album also gets four child albums requested into its childAlbumList for the people
 * row. Each public call starts a new task, so calls can overlap and results arrive in the order
 * they finish.
 */
package com.velvara.nas_phone.photo.album;

import android.os.AsyncTask;

import com.velvara.nas_phone.bean.AlbumList;
import com.velvara.nas_phone.bean.GetAlbumListResponse;
import com.velvara.nas_phone.manager.GetDataManager;

import java.util.ArrayList;

public class PhotoAlbumController {
	private static final int COUNT_LEN = 15;
	private IPhotoAlbumView mIPhotoAlbumView;
	private int offset;
	private int count;
	/**
	 * Set by deleteAlbumList just before its task starts and read on the background thread;
	 * replaced with "android" when null or empty.
	 */
	private String mAndroidId;
	
	
	public PhotoAlbumController(IPhotoAlbumView iPhotoAlbumView) {
		this.mIPhotoAlbumView = iPhotoAlbumView;
	}
	
	
	public void loadAlbumList(int length) {
		
		new LoadAlbumListAsyncTask().execute(length);
	}
	
	public void loadMoreAlbumList(int length) {
		
		new LoadAlbumListMoreAsyncTask().execute(length);
		
	}
	
	public void createNewAlbum(String folderName) {
		new CreateAlbumAsyncTask().execute(folderName);
	}
	
	public void deleteAlbumList(ArrayList<AlbumList> albumLists, String androidId) {
		this.mAndroidId = androidId;
		new DeleteAlbumAsyncTask().execute(albumLists);
	}
	

	class LoadAlbumListAsyncTask extends AsyncTask<Integer,Void,ArrayList<AlbumList>> {
		/**
		 * Copied from the response and read in onPostExecute; it stays false when the response is
		 * null, so that case reports failure.
		 */
		private boolean result;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mIPhotoAlbumView != null) {
				mIPhotoAlbumView.startLoadAlbum(true);
			}
		}

		@Override
		protected ArrayList<AlbumList> doInBackground(Integer... params) {
			
			ArrayList<AlbumList> mDataList = new ArrayList<AlbumList>();
			int bound = params[0];
			GetAlbumListResponse albumListResponse =GetDataManager.getInstance().getAlbumList("/", bound, COUNT_LEN);
			if (albumListResponse == null) {
				return null;
			}else {
				result = albumListResponse.result;
				
				if (albumListResponse.result) {
					if (albumListResponse.params!=null) {
						ArrayList<AlbumList> albumLists = albumListResponse.params.list;
						if (albumLists != null) {
							for (int i=0; i<albumLists.size(); i++) {
								// Other albums are added unchanged; a "face_root" album first has
								// a child list requested with 0 and 4, and a null attribute throws
								// here.
								if (!albumLists.get(i).attribute.equals("face_root")) {
									mDataList.add(albumLists.get(i));
								}
								else {
									GetAlbumListResponse albumResponse = GetDataManager.getInstance().getAlbumList(albumLists.get(i).getPath(), 0, 4);
									if (albumResponse != null && albumResponse.result) {
										if (albumResponse.params!=null && albumResponse.params.list!=null) {
											
												// childAlbumList must already be non-null or addAll
												// throws; when the child request fails, the parent
												// is still added with no children.
												albumLists.get(i).childAlbumList.addAll(albumResponse.params.list);
										
										}
									}
									mDataList.add(albumLists.get(i));
								}
							}
						}
					}
				}else {
					// Returning null here pairs with result being false, so onPostExecute calls
					// failLoadAlbum.
					return null;
				}
			}
			return mDataList;
		}
		
		@Override
		protected void onPostExecute(ArrayList<AlbumList> result) {
			super.onPostExecute(result);
			// Success is decided by the stored flag, not the list, so a successful response with
			// null params still calls sucessLoadAlbum with an empty list.
			if (mIPhotoAlbumView != null && this.result) {
				mIPhotoAlbumView.sucessLoadAlbum(result);
			}else if (mIPhotoAlbumView != null && (!this.result)) {
				mIPhotoAlbumView.failLoadAlbum();
			}
		}
	}

	class LoadAlbumListMoreAsyncTask extends AsyncTask<Integer, Void, ArrayList<AlbumList>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<AlbumList> doInBackground(Integer... params) {
			ArrayList<AlbumList> mDataListMore = new ArrayList<AlbumList>();
			int bound = params[0];
			GetAlbumListResponse albumListResponse =GetDataManager.getInstance().getAlbumList("/", bound, COUNT_LEN);
			if (albumListResponse == null) {
				return null;
			}else {
				if (albumListResponse.result) {
					if (albumListResponse.params!=null) {
						ArrayList<AlbumList> albumLists = albumListResponse.params.list;
						if (albumLists != null) {
							for (int i=0; i<albumLists.size(); i++) {
								if (albumLists.get(i).attribute.equals("face_root")) {
									GetAlbumListResponse albumResponse =
											GetDataManager.getInstance().getAlbumList(
													albumLists.get(i).getPath(), 0, 4);
									if (albumResponse != null && albumResponse.result) {
										if (albumResponse.params!=null && albumResponse.params.list!=null) {
												albumLists.get(i).childAlbumList.addAll(albumResponse.params.list);
										}
									}
									mDataListMore.add(albumLists.get(i));
								}
								else {
									mDataListMore.add(albumLists.get(i));
								}
							}
						}
					}
				}else {
					return null;
				}
			}
			return mDataListMore;
		}

		@Override
		protected void onPostExecute(ArrayList<AlbumList> result) {
			super.onPostExecute(result);
			// Here success means a non-null list: a null response or a false result returns null
			// and calls failLoadMoreAlbum.
			if (mIPhotoAlbumView != null && result != null) {
				mIPhotoAlbumView.sucessLoadMoreAlbum(result);
			}else if (mIPhotoAlbumView != null) {
				mIPhotoAlbumView.failLoadMoreAlbum();
			}
		}
	}
	
	class CreateAlbumAsyncTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mIPhotoAlbumView != null) {
				mIPhotoAlbumView.startLoadAlbum(true);
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String albumName = params[0];
			// Albums are always created under the root path.
			return GetDataManager.getInstance().createNewAlbum("/", albumName);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (mIPhotoAlbumView != null) {
				mIPhotoAlbumView.createAlbumResult(result);
			}
		}
	}
	
	
	class DeleteAlbumAsyncTask extends AsyncTask<ArrayList<AlbumList>, Void, Boolean> {
		/**
		 * Both fields are written by the removeFilesNew callback; errorCode stays 0 unless
		 * onFailure runs.
		 */
		private boolean result;
		private int errorCode;
				

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mIPhotoAlbumView != null) {
				mIPhotoAlbumView.startLoadAlbum(true);
			}
		}

		@Override
		protected Boolean doInBackground(ArrayList<AlbumList>... params) {
			ArrayList<AlbumList> albumLists = params[0];
			ArrayList<String> dataList = new ArrayList<String>();
			if (albumLists != null) {
				for (int i=0; i<albumLists.size(); i++) {
					// Only each album's path is sent; a null list sends an empty path list.
					dataList.add(albumLists.get(i).getPath());
				}
			}
			if (mAndroidId == null || mAndroidId.isEmpty()) {
				mAndroidId = "android";
			}
            // result is read as soon as removeFilesNew returns, so it carries the outcome only if
            // the callback has already run by then; otherwise it is still false.
            GetDataManager.getInstance().removeFilesNew(dataList, mAndroidId, new GetDataManager.GetDataResultInterface() {
				
				@Override
				public void onSucess(Object result) {
					DeleteAlbumAsyncTask.this.result = true;
				}
				
				@Override
				public void onFailure(int code) {
					DeleteAlbumAsyncTask.this.result = false;
					DeleteAlbumAsyncTask.this.errorCode = code;
				}
			});
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (mIPhotoAlbumView != null) {
				mIPhotoAlbumView.deleteAlbumResult(result, errorCode);
			}
		}
	}
}
