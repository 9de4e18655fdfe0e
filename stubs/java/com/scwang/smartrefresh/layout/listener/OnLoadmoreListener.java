// Stand-in for SmartRefreshLayout 1.0.x's load-more listener
// (com.scwang.smartrefresh.layout.listener.OnLoadmoreListener), which no served registry has.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadmoreListener {

    /** The user pulled the content up past its end (or scrolled to the end with auto load more). */
    void onLoadmore(RefreshLayout refreshlayout);
}
