// Stand-in for SmartRefreshLayout 1.0.x's layout interface
// (com.scwang.smartrefresh.layout.api.RefreshLayout), which no served registry has: the calls the
// app makes on its pull-to-refresh / load-more layouts.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    void setOnRefreshListener(OnRefreshListener listener);

    void setOnLoadmoreListener(OnLoadmoreListener listener);

    void setEnableRefresh(boolean enable);

    void setEnableLoadmore(boolean enable);

    /** Load more by itself when the content is scrolled to its end. */
    void setEnableAutoLoadmore(boolean enable);

    /** Starts a refresh as if the user had pulled: the header shows and onRefresh is called. */
    void autoRefresh();

    void finishRefresh();

    /** Ends the refresh after delayed milliseconds. */
    void finishRefresh(int delayed);

    /** Ends the load after delayed milliseconds. */
    void finishLoadmore(int delayed);

    /** Ends the load now; on failure the footer says so briefly. */
    void finishLoadmore(boolean success);
}
