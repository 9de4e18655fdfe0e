package com.velvara.nas_phone.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * V8/V9 (alarm message and push channel lists): one header row before the data rows (PushActivity
 * counts from position 1), and a pull past the header refreshes until onRefreshComplete.
 */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

    private static void touch(PullToRefreshListView list, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
        list.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void pullPastTheHeaderRefreshesOnce() {
        PullToRefreshListView list = new PullToRefreshListView(RuntimeEnvironment.getApplication());
        list.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, Arrays.asList("cam 1", "cam 2")));
        assertEquals(3, list.getCount());
        assertEquals("cam 1", list.getItemAtPosition(1));

        final int[] refreshes = {0};
        list.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshes[0]++;
            }
        });

        touch(list, MotionEvent.ACTION_DOWN, 0);
        touch(list, MotionEvent.ACTION_MOVE, 10);
        touch(list, MotionEvent.ACTION_UP, 10);
        assertEquals("a short pull does not refresh", 0, refreshes[0]);

        touch(list, MotionEvent.ACTION_DOWN, 0);
        touch(list, MotionEvent.ACTION_MOVE, 1000);
        touch(list, MotionEvent.ACTION_UP, 1000);
        assertEquals(1, refreshes[0]);
        assertTrue(list.isRefreshing());

        touch(list, MotionEvent.ACTION_DOWN, 0);
        touch(list, MotionEvent.ACTION_MOVE, 1000);
        touch(list, MotionEvent.ACTION_UP, 1000);
        assertEquals("no second refresh while one runs", 1, refreshes[0]);

        list.onRefreshComplete();
        assertFalse(list.isRefreshing());
    }
}
