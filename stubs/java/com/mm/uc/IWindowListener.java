// Stand-in for the vendor renderer's window listener (com.mm.uc.IWindowListener): what PlayWindow
// reports about its cells and the user's gestures on them. Declares only methods that
// sur.playcontrol.PlayWindowControl defines.
package com.mm.uc;

public interface IWindowListener {

    /** Direction of a swipe or long press, from the cell's point of view. */
    enum Direction {
        Left, Right, Up, Down, Left_up, Left_down, Right_up, Right_down
    }

    /** ZOOM_IN when the fingers spread, ZOOM_OUT when they pinch. */
    enum ZoomType {
        ZOOM_IN, ZOOM_OUT
    }

    /** The control of a cell that was tapped (see IWindowComponent). */
    enum ControlType {
        OpenBtn, RefreshBtn, ReplayBtn, HelpBack
    }

    /** Other window events; the stand-in raises none. */
    enum EventType {
    }

    void onControlClick(int nWinIndex, ControlType curSelControl);

    void onWindowSelected(int nWindowIndex);

    void onWindowUnSelected(int nWindowIndex);

    void onSelectWinIndexChange(int newWinIndex, int oldWinIndex);

    /** nType 0: the window is about to fill the view; 1: it goes back to the split. */
    boolean onWindowDBClick(int nWinIndex, int nType);

    void onMaximineWindowSize(int nWinIndex, int nPrePage, int nPrePageCellNumber);

    void onResumeWindowSize(int nWinIndex, int nCurPage, int nCurPageCellNumber);

    void onSplitNumber(int nCurCellNumber, int nCurPage, int nPreCellNumber, int nPrePage);

    void onPageChange(int newPage, int prePage, int pageCount);

    void onNoMorePage(boolean isHead);

    void onSwapCell(int moveWinIndex, int desWinIndex);

    boolean onWindowLongPressed(int nWinIndex);

    /** true: the long press is the app's (no window move follows). */
    boolean onWindowLongPressBegin(int nWinIndex, Direction nDirection);

    boolean onWindowLongPressing(int nWinIndex, Direction nDirection);

    boolean onWindowLongPressEnd(int nWinIndex, Direction nDirection);

    void onMoveWindowBegin(int nWinIndex);

    /** posX, posY: screen coordinates of the finger. */
    void onMovingWindow(int nWinIndex, float posX, float posY);

    /** true: the app took the dropped window (no swap follows). */
    boolean onMoveWindowEnd(int nWinIndex, float posX, float posY);

    void onSlippingBegin(Direction nDirection);

    void onSlippingEnd(Direction nDirection);

    void onEZoomBegin(int nWinIndex);

    void onEZooming(int nWinIndex, float fFactor);

    void onEZoomEnd(int nWinIndex);

    void onPTZZoomBegin(int nWinIndex);

    void onPTZZooming(int nWinIndex, float fFactor);

    void onPTZZoomEnd(int nWinIndex, ZoomType nZoomType);

    void onSurfaceCreated(CellWindow cellWindow, int winIndex);

    void onSurfaceChanged(CellWindow cellWindow, int winIndex);

    /** true: a zoomed picture may be moved. */
    boolean onTranslateBegin(int nIndex);

    void onTranslate(int nIndex, float nOffX, float nOffY);

    boolean onTranslateEnd(int nIndex);

    boolean onDirectionEvent(Direction dic);

    boolean onEvent(EventType eventCode, String param1, String param2);
}
