/*
 * Lists five download categories, named from string resources, and opens DownloadFileActivity for
 * the tapped row, passing the row's text as the title. The menu icon swaps the home fragment back
 * in through the hosting MainActivity.
 */
package com.velvara.nas_phone.download_folder;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseFragment;
import com.velvara.nas_phone.main.MainActivity;
import com.velvara.nas_phone.main.home.HomeFragment;

import java.util.ArrayList;

/**
 * The local download folder: one row per category. A row opens DownloadFileActivity with the
 * row's name as "download_title", the same home_* text that activity picks its data by.
 */
public class DownloadFolderFragment extends BaseFragment implements View.OnClickListener {

    private ArrayList<String> mFolderNames = new ArrayList<>();

    public static DownloadFolderFragment newInstance() {
        return new DownloadFolderFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download_folder, container, false);
        view.findViewById(R.id.download_folder_iv_menu).setOnClickListener(this);
        // onCreateView runs again whenever the view is recreated while this instance and its field
        // live on, so the list is cleared first; without this the names would repeat.
        mFolderNames.clear();
        mFolderNames.add(getString(R.string.home_file));
        mFolderNames.add(getString(R.string.home_photo));
        mFolderNames.add(getString(R.string.home_music));
        mFolderNames.add(getString(R.string.home_video));
        mFolderNames.add(getString(R.string.home_sur));
        ListView listView = (ListView) view.findViewById(R.id.download_folder_listview);
        // mContext comes from BaseFragment. The adapter and the click handler read the same
        // mFolderNames list, so a row's position always matches its title.
        listView.setAdapter(new DownloadFolderAdapter(mContext, mFolderNames));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, DownloadFileActivity.class);
                // The title string is itself the key DownloadFileActivity uses to choose its data,
                // so these strings must match the ones it compares with.
                intent.putExtra(DownloadFileActivity.DOWNLOAD_TITLE, mFolderNames.get(position));
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The cast requires the fragment to be hosted by MainActivity; any other host throws
            // ClassCastException here.
            case R.id.download_folder_iv_menu:
                ((MainActivity) getActivity()).switchContent(HomeFragment.newInstance());
                break;
        }
    }
}
