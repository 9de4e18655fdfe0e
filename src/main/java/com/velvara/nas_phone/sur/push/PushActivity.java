/*
 * Lets the user pick which channels of the currently logged-in device should send alarm pushes,
 * and returns the new choice to the caller only when it differs from the starting one. Opening the
 * screen starts a background task that refreshes channel names from the device into the channel
 * database; the task then rebuilds the rows on the UI thread from that database and from the
 * device's saved alarm info. Tapping a row flips its selection, and the menu button gathers the
 * selected row indexes as the result.
 */
package com.velvara.nas_phone.sur.push;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseActivity;
import com.velvara.nas_phone.manager.login.LoginManager;
import com.velvara.nas_phone.sur.preview.bean.ListElement;
import com.velvara.nas_phone.widget.PullToRefreshListView;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.chennelname.ChannelNameModule;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public class PushActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Filled with each of the device's channels in onPostExecute; getChannelsByDid may return
     * null, in which case no rows are built.
     */
    private List<Channel> channelList = new ArrayList<Channel>();
    /**
     * One row per channel. A row's index in this list is the channel number, both when the saved
     * selection is read in and when ids are gathered in onClick.
     */
    private List<ListElement> mListElement = new ArrayList<ListElement>();
    private ChannelAdapter mChannelAdapter;
    private PullToRefreshListView mListView;
    /**
     * Channel numbers selected when the screen opened, kept so onClick can tell whether the user
     * changed anything.
     */
    ArrayList<Integer> mInitSelectId = new ArrayList<Integer>();
    private RelativeLayout mNoContent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push);
        initView();
        // Rows are built only after the background task ends, so the list is empty until then.
        initData();
    }


    private void initView() {
        findViewById(R.id.activity_sur_menu).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.activity_sur_title);
        title.setText(getResources().getString(R.string.alarm_push));
        findViewById(R.id.activity_sur_channel).setVisibility(View.INVISIBLE);

        mNoContent = (RelativeLayout) findViewById(R.id.activity_push_nocontent);

        mListView = (PullToRefreshListView) findViewById(R.id.device_listview);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is one more than the row index: position 1 flips element 0,
                // and position 0 matches no row, though the adapter is still refreshed.
                for (int i = 0; i < mListElement.size(); i++) {
                    if (i == position - 1) {
                        ListElement listElement = mListElement.get(i);
                        listElement.setSelect(!listElement.isSelect());
                        break;
                    }
                }
                // The adapter holds its own copy of the rows, so it has to be handed the list
                // again before notifyDataSetChanged shows the flip.
                mChannelAdapter.setData(mListElement);
                mChannelAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initData() {
        new UpdateChannelAsyncTask().execute();
    }

    /**
     * 获取通道数据
     */
    public void updateCurrentChannelList(Device mCurrentDevice, LoginHandle dmssLogin) {
        // Without both a device and a login handle there is nothing to ask, and the database keeps
        // its current names.
        if (null == mCurrentDevice || null == dmssLogin) {
            return;
        }

        List<String> names = new ArrayList<>();
        // The names are requested with -1 as the channel argument; the database is only updated
        // when the call returns 0, so a failed request leaves the stored names as they were.
        int ret = ChannelNameModule.instance().getChannelNames(dmssLogin, -1, names);
        if (0 == ret) {
            ChannelManager.instance().updateChannelNames(mCurrentDevice.getId(), names.toArray(new String[]{}));
        }
    }

    /**
     * Runs on the UI thread from onPostExecute. It reads the saved selection, then appends one row
     * per stored channel to mListElement.
     */
    public void getCurrentChannelList(Device mCurrentDevice) {
        if (mCurrentDevice == null) {
            return;
        }

        ArrayList<Integer> chs = new ArrayList<Integer>();
        try {
            if (mCurrentDevice.getAlarmInfo() != null) {
                // The alarm info is the JSON written by PushFragment.pushMap2Json, and only the
                // first object's "channels" array is read. A parse error is logged, and chs keeps
                // whatever was read before the error.
                JSONArray array = new JSONArray(mCurrentDevice.getAlarmInfo());
                if (array.length() > 0) {
                    JSONArray arr = array.getJSONObject(0).getJSONArray("channels");
                    for (int i = 0; i < arr.length(); i++) {
                        chs.add(arr.getInt(i));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        channelList = ChannelManager.instance().getChannelsByDid(mCurrentDevice.getId());
        if (channelList != null) {
            for (int i = 0; i < channelList.size(); i++) {
                ListElement listElement = new ListElement();
                // A row starts selected when its index is in the saved list. For example, chs [0,
                // 2] on a four-channel device selects rows 0 and 2.
                listElement.setSelect(chs.contains(i));
                listElement.setChannel(channelList.get(i));
                mListElement.add(listElement);
            }
        }

        // If the device has no stored channels, the saved ids are still recorded here, so the
        // comparison in onClick sees a change.
        mInitSelectId.addAll(chs);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_sur_menu:
                ArrayList<Integer> ids = new ArrayList<Integer>();

                // Collects row indexes, which are the channel numbers, of every selected row.
                for (int i = 0; i < mListElement.size(); i++) {
                    if (mListElement.get(i).isSelect()) {
                        ids.add(i);
                    }
                }

                // Returns the selection only when it differs from the starting one. Leaving
                // without a result makes the fragment skip re-registration.
                if (!compareChannelIdsNotChange(mInitSelectId, ids)) {
                    Intent intent = new Intent();
                    intent.putIntegerArrayListExtra("result", ids);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    //发生变化才返回设置的id
    private boolean compareChannelIdsNotChange(ArrayList<Integer> ids, ArrayList<Integer> ids2) {
        if (ids == null && ids2 == null) {
            return true;
        }
        if (ids == null || ids2 == null) {
            return false;
        }
        if (ids.size() != ids2.size()) {
            return false;
        }

        if (ids.size() == 0 && ids2.size() == 0) {
            return true;
        }

        Collections.sort(ids);
        Collections.sort(ids2);
        // Reached only with equal, non-zero sizes. Any mismatch ends the loop with false, and it
        // stays true only when every pair matches.
        boolean notChange = false;
        for (int i = 0; i < ids.size(); i++) {
            if (ids.get(i).equals(ids2.get(i))) {
                notChange = true;
            } else {
                notChange = false;
                break;
            }
        }
        return notChange;
    }

    /**
     * Works on its own copy of the rows, so setData must be called again after mListElement
     * changes.
     */
    class ChannelAdapter extends BaseAdapter {
        private List<ListElement> mList = new ArrayList<>();

        public void setData(List<ListElement> mListElement) {
            mList.clear();
            mList.addAll(mListElement);
        }

        @Override
        public int getCount() {
            return mList != null ? mList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mList != null ? mList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(PushActivity.this).inflate(R.layout.item_push_channel, null);
                holder.name = (TextView) convertView.findViewById(R.id.item_channel_name);
                holder.select = (ImageView) convertView.findViewById(R.id.item_channel_select);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A channel with no name gets a one-based label, so position 0 fills the channel_name
            // format with "1".
            if (mList.get(position).getChannel().getName() == null || mList.get(position).getChannel().getName().isEmpty()) {
                holder.name.setText(String.format(getResources().getString(R.string.channel_name), (position + 1) + ""));
            } else {
                holder.name.setText(mList.get(position).getChannel().getName());
            }

            // The check image is set on every row; selection only changes its visibility, and
            // INVISIBLE keeps the row's layout the same whether it is checked or not.
            holder.select.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.common_list_select1_n));
            if (mList.get(position).isSelect()) {
                holder.select.setVisibility(View.VISIBLE);
            } else {
                holder.select.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        class ViewHolder {
            TextView name;
            ImageView select;
        }
    }

    /**
     * Does the device query off the UI thread, then builds the rows and the adapter back on it.
     */
    class UpdateChannelAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(false);
        }

        @Override
        protected Void doInBackground(Void... Void) {
            // The channel-name refresh needs network access to the device, so it runs here; it is
            // skipped when the task is cancelled or there is no device or handle.
            if (!isCancelled() && LoginManager.getInstance().getCurrentDevice() != null
                    && LoginManager.getInstance().getDmssLoginHandle() != null) {
                //更新通道信息
                updateCurrentChannelList(LoginManager.getInstance().getCurrentDevice(),
                        LoginManager.getInstance().getDmssLoginHandle());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void Void) {
            super.onPostExecute(Void);
            hideProgressDialog();
            //获取通道信息
            getCurrentChannelList(LoginManager.getInstance().getCurrentDevice());

            // An empty row list sets no adapter and shows the no-content view instead.
            if (mListElement != null && mListElement.size() > 0) {
                mChannelAdapter = new ChannelAdapter();
                mChannelAdapter.setData(mListElement);
                mListView.setAdapter(mChannelAdapter);
            } else {
                mNoContent.setVisibility(View.VISIBLE);
            }
        }
    }
}
