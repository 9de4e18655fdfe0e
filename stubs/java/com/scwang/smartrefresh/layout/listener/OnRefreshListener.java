// Stand-in for SmartRefreshLayout 1.0.x's refresh listener
// (com.scwang.smartrefresh.layout.listener.OnRefreshListener), which no served registry has.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {

    /** The user pulled the content down past the header (or autoRefresh ran). */
    void onRefresh(RefreshLayout refreshlayout);
}
