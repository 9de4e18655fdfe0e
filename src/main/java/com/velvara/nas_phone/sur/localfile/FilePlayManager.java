/*
 * Plays one local file through the inherited play window. playFile wraps the path in a FileCamera,
 * adds it to cell 0 and starts it. setPlayWindow must run before playFile, which returns -1 while
 * no window is set; it also turns on freeze mode and turns off cell moves. File time reports from
 * the base manager go to the FilePlayCallback stored by setCallBack. Zoom changes start or stop
 * the flashing of toolbar button 0.
 */
package com.velvara.nas_phone.sur.localfile;

import com.velvara.nas_phone.sur.playback.PlaybackManager;
import com.mm.Api.FileCamera;
import com.mm.Api.Time;
import com.mm.uc.IWindowComponent;
import com.mm.uc.PlayWindow;

public class FilePlayManager extends PlaybackManager
{

    private FilePlayCallback mCallback;
    
    @Override
    public void unInit()
    {
        // Closes playback first, then clears the callback, and only then runs the base unInit.
        closeAll();
        
        mCallback = null;
        super.unInit();
    }
    

    public void setCallBack(FilePlayCallback callback)
    {
        super.setCallBack(callback);
        // Keeps the narrower type so onFileTime can be forwarded; the base class receives the same
        // object.
        mCallback = callback;
    }


    @Override
    public void setPlayWindow(PlayWindow playWindow)
    {
        super.setPlayWindow(playWindow);
        
        mPlayWindow.setFreezeMode(true);
        
        mPlayWindow.setCellMoveFlag(false);
    }


    /**
     * 播放文件
     */
    public int playFile(String filePath)
    {
        if(mPlayWindow == null)
        {
            return -1;
        }
        
        FileCamera camera = new FileCamera();
        camera.setFilePath(filePath);
        mPlayWindow.addCamera(0, camera);
        
        // Returns the play window's result for cell 0.
        return mPlayWindow.play(0);
    }
    
    /**
     * DBClick自己处理
     */
    public boolean onWindowDBClick(int nWinIndex, int nType)
    {
        // A double-click on a zoomed cell resets its scale and stops the zoom flash. The method
        // returns false in every case.
        if(mPlayWindow.getScale(nWinIndex) > 1f)
        {
            mPlayWindow.setIdentity(nWinIndex);
            mPlayWindow.stopToolbarBtnFlash(nWinIndex, 0, IWindowComponent.FlashMode.Normal);
        }
        return false;
    }
    
    public void onFileTime(int winIndex, Time begineTime,Time endTime)
    {
        // The base manager handles the report before it reaches the callback.
        super.onFileTime(winIndex, begineTime,endTime);
        if(mCallback != null)
        {
            mCallback.onFileTime(winIndex, begineTime,endTime);
        }
    }
    
    public void onEZooming(int winIndex,float scale)
    {
        super.onEZooming(winIndex,scale);
        
        if(mPlayWindow != null)
        {
            
            // Flashes while the scale is above 1x and stops at 1x or below, which matches the
            // reset in onWindowDBClick.
            if (scale <= 1f)
            {
                mPlayWindow.stopToolbarBtnFlash(winIndex, 0, IWindowComponent.FlashMode.Normal);
            }
            else
            {
                mPlayWindow.startToolbarBtnFlash(winIndex, 0, IWindowComponent.FlashMode.Normal);
            }
        }
    }
    
}
