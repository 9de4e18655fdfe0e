/*
 * Callbacks through which HomeController delivers user info and storage status to the home screen.
 */
package com.velvara.nas_phone.main.home;

import java.util.ArrayList;

public interface IHomeView {
    void showUserInfoStatus(ArrayList<String> userInfo);
    void showLoginSucessInitData(boolean hasDisk, boolean needFormate, long totalSpace, long freeTotalSpace, long free, long total, boolean hasDiskAccess);
}
