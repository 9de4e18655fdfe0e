// Stand-in for the vendor renderer's cell controls (com.mm.uc.IWindowComponent): what
// PlayWindow.getWindow(i) returns; CellWindow implements it.
package com.mm.uc;

public interface IWindowComponent {

    /** How a toolbar button flashes (PlayWindow.start/stopToolbarBtnFlash). */
    enum FlashMode {
        Normal
    }

    void showWaitProgress();

    void hideWaitProgress();

    boolean isWaitProgressVisibility();

    void showRefreshBtn();

    void hideRefreshBtn();

    void showHelpBack();

    void hideHelpBack();

    void showReplayBtn();

    void hideReplayBtn();

    void showOpenBtn();

    void hideOpenBtn();
}
