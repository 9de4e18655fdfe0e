/*
 * Keeps one process-wide listener per kind in static fields: cut/download progress, camera-add
 * sync and query-task sync. Each setter overwrites its slot and each clear method nulls it, so the
 * last registration wins.
 */
package com.velvara.nas_phone.sur.playback;

public class CutDownloadProgress {

    /**
     * Null until set and again after clearing, so code reading this public field must check for
     * null before invoking it.
     */
    public static ICutDownloadProgress listener = null;
    public static IAddCameraSync addCameraSyncListener = null;
    public static IAddQueryTaskSync addQueryTaskSyncListener = null;

    /**
     * 监听剪切进度
     */
    public interface ICutDownloadProgress{
        void onCutDownloadProgress(int progress, String filePath);
    }

    /**
     * Replaces any earlier listener outright; listeners are not chained.
     */
    public static void setCutDownloadProgressListener(ICutDownloadProgress l){
        listener = l;
    }

    public static void clearCutDownloadProgressListener(){
        listener = null;
    }

    /**
     * 监听相机添加同步
     */
    public interface IAddCameraSync {
        void onAddCameraSync();
    }

    public interface IAddQueryTaskSync {
        void onAddQueryTaskSync();
    }

    public static void setAddCameraSyncListener(IAddCameraSync l){
        addCameraSyncListener = l;
    }


    public static void clearAddCameraSyncListener(){
        addCameraSyncListener = null;
    }

    public static void setAddQueryTaskSyncListener(IAddQueryTaskSync l){
        addQueryTaskSyncListener = l;
    }

    public static void clearAddQueryTaskSyncListener(){
        addQueryTaskSyncListener = null;
    }

}
