/*
 * Shows a selectable list of download-folder size limits and returns the chosen row index to the
 * caller. The caller passes the current index in the "size" extra, and initData reads it before
 * initView builds one SizeBean per entry of the folder_size resources. A limit is enabled only if
 * it lies between the current download cache size and the free space. Taps on enabled rows move
 * the selection in SizeAdapter, and both the menu button and Back return the adapter's selected
 * item in the "size" extra with RESULT_OK.
 */
package com.velvara.nas_phone.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseActivity;
import com.velvara.nas_phone.util.CacheUtils;
import com.velvara.nas_phone.util.LogUtil;

import java.util.ArrayList;

/**
 * @Description: 设置文件夹大小页面,排除不可用的文件夹根据语言包显示
 */
public class FolderSizeActivity extends BaseActivity implements View.OnClickListener {

    private ListView mList;
    private SizeAdapter adapter;
    /**
     * Stays empty when CacheUtils.isSDCardEnable() returns false, so the list then shows no rows.
     */
    private ArrayList<SizeBean> sizeBeens = new ArrayList<>();
    private int selectedIndex;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_folder);
        initData();
        initView();
    }

    private void initData() {
        if (getIntent() != null) {
            // Index of the preselected row. Defaults to 0 when the extra is missing.
            selectedIndex = getIntent().getIntExtra("size", 0);
        }
    }

    private void initView() {
        findViewById(R.id.activity_setting_folder_menu).setOnClickListener(this);
        mList = (ListView) findViewById(R.id.listview);
        String[] sizes = getResources().getStringArray(R.array.folder_size);

        int[] integerSize = getResources().getIntArray(R.array.folder_size_integer);
        if (CacheUtils.isSDCardEnable()) {
            long freeBytes = CacheUtils.getFreeBytes(CacheUtils.getDownloadFoldPath(getApplicationContext()));
            long cacheFileSize = CacheUtils.getDownloadFileSize(getApplicationContext());
            LogUtil.d(FolderSizeActivity.class, "freeBytes:" + freeBytes);
            // Both byte counts are divided by 1024 before the comparison with the integer array,
            // and both bounds are strict. Example: 10485760 free bytes gives 10240 and a
            // 2097152-byte cache gives 2048, so an entry of 5120 is enabled while 1024, 2048 and
            // 20480 are not. sizes[i] needs the string array to be at least as long as the integer
            // array.
            for (int i = 0; i < integerSize.length; i++) {
                SizeBean bean = new SizeBean();
                //大小设置的时候要比剩下的小，比缓存要大
                if (integerSize[i] < freeBytes / 1024 && integerSize[i] > cacheFileSize / 1024) {
                    bean.setEnable(true);
                } else {
                    bean.setEnable(false);
                }
                // The preselected row is marked even if its limit is disabled.
                if (selectedIndex == i) {
                    bean.setSelected(true);
                }
                bean.setSize(sizes[i]);
                sizeBeens.add(bean);
            }
        }
        adapter = new SizeAdapter(this, sizeBeens);
        mList.setAdapter(adapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Disabled rows ignore taps, so the previous selection is kept.
                if (sizeBeens.get(position).isEnable()) {
                    adapter.setSelectSize(position);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("size", adapter.getSelectItem());
        setResult(RESULT_OK, intent);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_setting_folder_menu:
                Intent intent = new Intent();
                intent.putExtra("size", adapter.getSelectItem());
                setResult(RESULT_OK, intent);
                finish();
                break;
        }

    }
}
