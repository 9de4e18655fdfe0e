/*
 * Lets the user pick channels of the current login device, plus a time range and a record type,
 * and returns them to the caller as the activity result. onCreate reads the launch extras.
 * initData wires a PlaybackTabController to this activity as its time, popup and channel listener
 * and builds the channel rows. getViewElement binds the views and sets the default range. Date and
 * time picks go from the text views to the controller, which calls back here to show the popups
 * and rewrite the texts. In single mode a row tap returns one channel at once; in multi mode taps
 * toggle rows and the start button returns up to four.
 */
package com.velvara.nas_phone.sur.playback;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseActivity;
import com.velvara.nas_phone.manager.login.LoginManager;
import com.velvara.nas_phone.sur.playback.playbackinterface.IOpenChannel;
import com.velvara.nas_phone.sur.playback.playbackinterface.IPopwindowStates;
import com.velvara.nas_phone.sur.playback.playbackinterface.ITimeStates;
import com.velvara.nas_phone.sur.playbackview.CalendarPopupWindow;
import com.velvara.nas_phone.sur.playbackview.TimePickerPopupWindow;
import com.velvara.nas_phone.sur.preview.bean.ListElement;
import com.velvara.nas_phone.util.LogUtil;
import com.velvara.nas_phone.util.UIUtility;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DeviceListPlaybackActivity extends BaseActivity implements  ITimeStates,IPopwindowStates ,IOpenChannel,View.OnClickListener,CalendarPopupWindow.onStatueChanedListener,TimePickerPopupWindow.onTimeChanedListener{
    private static final int DEVICE = -2;
    
    private static final int GROUP = -3;
    
    private static final int TITLE = -4;
    
    private static final int ADDDEVICELOCAL = 100;
    public static final int RESULT_STARTPREVIEW = 101;
    
    private static final String  IS_FIRST_MULTI_PLAYBACK = "first_multi_playback";
    /**
     * Either TYPE_SINGLE or TYPE_MULTI, read from the "type" extra; it is dereferenced with
     * equals, so the launching intent is expected to carry that extra.
     */
    private String mType;
    public static final String TYPE_SINGLE = "singleopen";
    public static final String TYPE_MULTI = "multiopen";
    /**
     * Read from the "source" extra and always compared with the constant first, so a missing extra
     * simply takes the default branches.
     */
    private String mSource;
    public static final String SOURCE_LIVE = "live";
    public static final String SOURCE_EMAP = "emap";
    public static final String SOURCE_PLAYBACK = "playback";
    public static final String SOURCE_PLAYPITCURE = "playpitcure";
    public static final String SOURCE_MODULE = "sourcemoduledoor";
    
    /**
     * Ids of channels the caller already has open, from the "openChannels" extra; may be null, and
     * every reader here checks for that.
     */
    private ArrayList<Integer>mOpendList;
    /**
     * Read from "sourceModule"; only SOURCE_MODULE changes behaviour here, by hiding the
     * record-type row.
     */
    private String mSourceModule;
    /**
     * Every row shown in the list, one per channel of the current device; set to null by clear().
     */
    private ArrayList<ListElement> mShowList=new ArrayList<ListElement>();
    /**
     * Selected subset of mShowList holding the same element objects; its size drives the start
     * button count and its channel ids form the result.
     */
    private ArrayList<ListElement> mSelectList=new ArrayList<ListElement>();
    private boolean mHasStartPreview=false;

    private ListView mListView;
    private LinearLayout mBtnStartPreview;
    private TextView mTextStartPreview;
    private MyAdapter mAdapter;
    private ListElement mCurrentElement;
	private TextView mStartTimeText,mEndTimeText;
    private PlaybackTabController mController;
    private CalendarPopupWindow mCalendarPopupWindow;
    private TimePickerPopupWindow mTimePickerPopupWindow;
    private ImageView mNormalRecordBtn,mMotionRecordBtn,mAllRecordBtn;
    private View.OnClickListener mCBoxClickListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.device_channel_list_playback);
        mOpendList=getIntent().getIntegerArrayListExtra("openChannels");
        mType=getIntent().getStringExtra("type");
        mSource=getIntent().getStringExtra("source");
        mSourceModule = getIntent().getStringExtra("sourceModule");

        // initData must run first: getViewElement writes the default times into the controller and
        // counts the selected rows that initData builds.
        initData();
        getViewElement();
    }
    
    private void initData(){
        mController = new PlaybackTabController();
        
        mController.setITimeStates(this);
        mController.setIPopwindowStates(this);
        mController.setIOpenChannel(this);
        
        mShowList.clear();
        mSelectList.clear();
        // The current device comes from LoginManager; if it is null no rows are built and the list
        // stays empty.
        getCurrentChannelList(LoginManager.getInstance().getCurrentDevice());
    }
    
    /**
     * 视频回放，获取对应通道
     */
    public void getCurrentChannelList (Device mCurrentDevice) {
        // A row is preselected when its channel id is in mOpendList, so channels already open
        // start checked; such rows go into mSelectList as well as mShowList.
        if (mCurrentDevice != null) {
            List<com.mm.db.Channel> channelList = ChannelManager.instance().getChannelsByDid(mCurrentDevice.getId());
            if (channelList != null) {
                for (int i = 0; i < channelList.size(); i++) {
                    ListElement element = new ListElement();
                    element.setSelect(isChannelSelected(channelList.get(i).getId()));
                    element.setChannel(channelList.get(i));
                    mShowList.add(element);

                    if (element.isSelect()) {
                        mSelectList.add(element);
                    }
                }
            }
            LogUtil.d(DeviceListPlaybackActivity.class, "getCurrentChannelList size" + mShowList.size());
        }
    }

    private void getViewElement(){
    	mStartTimeText=(TextView) findViewById(R.id.start_time_text);
        mStartTimeText.setOnClickListener(this);
        mEndTimeText=(TextView) findViewById(R.id.end_time_text);
        mEndTimeText.setOnClickListener(this);
        
        // Both popups are created once and reused for start and end; the tag set on their content
        // view when shown records which end is being edited.
        mCalendarPopupWindow = new CalendarPopupWindow(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mCalendarPopupWindow.setOnStatueChangeListener(this);
        // Focusable and outside-touchable with a background drawable lets a touch outside the
        // popup close it.
        mCalendarPopupWindow.setFocusable(true);
        mCalendarPopupWindow.setOutsideTouchable(true);
        mCalendarPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        
        mTimePickerPopupWindow = new TimePickerPopupWindow(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mTimePickerPopupWindow.setOnStatueChangeListener(this);
        mTimePickerPopupWindow.setFocusable(true);
        mTimePickerPopupWindow.setOutsideTouchable(true);
        mTimePickerPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        
        // The default range ends at the current minute: seconds are zeroed on the end first, so
        // the start derived from it has zero seconds too. Example: now 14:37:52 gives end 14:37:00
        // and start 13:37:00, or 14:36:00 for the picture source.
        Date endTime=new Date();
        endTime.setSeconds(0);
        Date startTime=new Date();
        if (SOURCE_PLAYPITCURE.equals(mSource)) {
            startTime=TimeUtils.addDate(endTime, Calendar.MINUTE, -1);
        } else {
            startTime=TimeUtils.addDate(endTime, Calendar.HOUR_OF_DAY, -1);
        }
        startTime.setSeconds(0);
        mController.setStartTime(startTime);
        mController.setEndTime(endTime);
        
        mStartTimeText.setText(TimeUtils.Date2String(startTime, "yyyy-MM-dd HH:mm"));
        mEndTimeText.setText(TimeUtils.Date2String(endTime, "yyyy-MM-dd HH:mm"));
        
        mNormalRecordBtn=(ImageView) findViewById(R.id.normal_checkbox);
        mMotionRecordBtn=(ImageView) findViewById(R.id.motion_checkbox);
        mAllRecordBtn=(ImageView) findViewById(R.id.all_checkbox);
        mNormalRecordBtn.setOnClickListener(this);
        mMotionRecordBtn.setOnClickListener(this);
        mAllRecordBtn.setOnClickListener(this);
        // All starts selected, so getRecordFileType returns -1 unless the user changes the type.
        mAllRecordBtn.setSelected(true);
        
        View playbackType=findViewById(R.id.playback_type_layout);
        // The record-type row is hidden for the picture source and the module door source, so the
        // type stays at the All default of -1.
        if (SOURCE_PLAYPITCURE.equals(mSource) || SOURCE_MODULE.equals(mSourceModule)) {
            playbackType.setVisibility(View.GONE);
        } else {
            playbackType.setVisibility(View.VISIBLE);
        }
    	
        ImageView title_left = (ImageView) findViewById(R.id.activity_sur_menu);
        title_left.setOnClickListener(this);
        
        TextView title_center = (TextView) findViewById(R.id.activity_sur_title);
        title_center.setText(R.string.common_channel_list);
        
        findViewById(R.id.activity_sur_channel).setVisibility(View.GONE);
        mListView = (ListView) findViewById(R.id.list_tree);
        mListView.setFocusable(false);
        
        mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new DevcieItemClickListener());


        title_left.setVisibility(View.VISIBLE);
        // Replaces the listener set a few lines above, so the back arrow just finishes with no
        // result set.
        title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        
        mBtnStartPreview = (LinearLayout) findViewById(R.id.start_parent);
        // Single mode returns on a row tap, so the start button is hidden.
        if(mType.equals(TYPE_SINGLE)){
        	mBtnStartPreview.setVisibility(View.GONE);
        }
        mTextStartPreview = (TextView) findViewById(R.id.start_preview);
        
        // The initial label shows the preselected count; for example, two already-open channels
        // give the play or preview text followed by "(2)".
        int channelNum = getSelectedChannels().size();
		String text = "";
		if (SOURCE_PLAYBACK.equals(mSource)) {
			text = getString(R.string.pb_start_play) + "("+ channelNum+")";
		}
		else{
			text = getString(R.string.dev_start_preview) + "("+ channelNum+")";
		}
		mTextStartPreview.setText(text);
        
        mBtnStartPreview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The controller checks the end time for this source; if it rejects it, nothing
				// else happens.
				if(mController.validEndTime(mSource)){
					ArrayList<Integer> channelIDs = getSelectedChannels();
					int len = channelIDs.size();
					// With no channel selected nothing is returned and the activity stays open;
					// only mHasStartPreview is set.
					if (len == 0) {
						mHasStartPreview = true;
					} 
					else if (len > 4) {
						showToast(R.string.playback_channel_maxnum);
					}
					else {
						// Result code 1 (Activity.RESULT_FIRST_USER) with "gIds" separates this
						// multi result from the single-pick RESULT_OK (-1) that carries
						// "channelId".
						Intent data = new Intent();
						data.putIntegerArrayListExtra("gIds", channelIDs);
	                	data.putExtra("playbackType", getRecordFileType());
	                	data.putExtra("startTime", mController.getStartTime());
	                	data.putExtra("endTime", mController.getEndTime());
						setResult(1, data);
						// clear() runs before finish; onDestroy calls it again, and its null
						// checks make the second call do nothing.
						clear();
						finish();
					}
				}
			}
		});
    }
    
    /**
     * Empties and nulls both lists; afterwards MyAdapter reports zero rows and getSelectedChannels
     * returns an empty list, so the refresh below does not index a dropped list.
     */
    private void clear() {
        if (mShowList != null) {
            mShowList.clear();
            mShowList = null;
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }

        if (mSelectList != null) {
            mSelectList.clear();
            mSelectList = null;
        }

        mCurrentElement = null;
        System.gc();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onDestroy() {
        DBHelper.instance().close();
        clear();
        super.onDestroy();
        System.gc();
    }
    
    class ViewHolder {
        TextView titleEx;
        TextView title;
        ImageView checkIcon;
        ImageView maginIcon;
        ImageView leftIcon;
        View line;
    }
    		
    class DevcieItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // A tap that comes too fast after the previous one is ignored.
            if (!UIUtility.isFastDoubleClick()) {
                LogUtil.d(DeviceListPlaybackActivity.class, "DevcieItemClickListener is onItemClick position:" + i);
                
                // Single mode: a valid time range plus a channel that is not already open returns
                // that channel at once.
                if(mType.equals(TYPE_SINGLE)){
                	if(mController.validEndTime(mSource)){
	                	if(mOpendList != null){
							if(mOpendList.size()>0){
								for(Integer g:mOpendList){
									// Each already-open id is compared with the tapped row's
									// channel id; a match shows a toast and returns without a
									// result.
									if(g == mShowList.get(i).channel.getId()){
										Toast.makeText(DeviceListPlaybackActivity.this,
												getString(R.string.preview_chn_already_open), Toast.LENGTH_SHORT).show();
										return;
									}
								}
							}
						}
						// The single result uses RESULT_OK with "channelId", the record type and
						// both times taken from the controller.
						Intent it = new Intent();
						it.putExtra("channelId", mShowList.get(i).channel.getId());
						it.putExtra("playbackType", getRecordFileType());
						it.putExtra("startTime", mController.getStartTime());
	                	it.putExtra("endTime", mController.getEndTime());
						setResult(RESULT_OK, it);
                        clear();
						finish();
                	}
                }else{
                	// Multi mode toggles the row and keeps mSelectList in step by adding or
                	// removing the same element object.
                	if(mShowList.get(i).isSelect()) {
						mShowList.get(i).setSelect(false);
						mSelectList.remove(mShowList.get(i));
					} else {
						mShowList.get(i).setSelect(true);
						mSelectList.add(mShowList.get(i));
					}
                    updateConfirnText();
                	// Redraws the rows so the check icons match the new selection.
                	mAdapter.notifyDataSetInvalidated();
                }
            }
        }
    }

    /**
     * Holds the row it was built for; a click refreshes the start button label and the list.
     */
    class CBoxClickListener implements View.OnClickListener {
        private ListElement listElement;

        public CBoxClickListener(ListElement listElement) {
            this.listElement = listElement;
        }

        @Override
        public void onClick(View v) {
            upDateChannelState(listElement);
        }
    }
    
    private void upDateChannelState(ListElement listElement){
        LogUtil.d(DeviceListPlaybackActivity.class, "upDateChannelState is enter");
        updateConfirnText();
        mAdapter.notifyDataSetChanged();
    }
    
    /**
     * Reads mShowList directly; getCount and getItem give zero and null once clear() has nulled
     * it.
     */
    private class MyAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return mShowList!=null?mShowList.size():0;
        }
        @Override
        public Object getItem(int i) {
            return mShowList!=null?mShowList.get(i):null;
        }
        @Override
        public long getItemId(int i) {
            return i;
        }
        
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View v = view;
            final  ViewHolder holder;
            // Rows are recycled: a view is inflated only when the list offers none, and its holder
            // is stored as the tag for reuse.
            if(v==null){
                v = LayoutInflater.from(DeviceListPlaybackActivity.this).inflate(R.layout.item_channel_deivce,null);
                holder = new ViewHolder();
                holder.textView = (TextView) v.findViewById(R.id.item_channel_device_name);
                holder.select = (ImageView) v.findViewById(R.id.item_channel_device_select);
                v.setTag(holder);
            }else{
                holder = (ViewHolder) v.getTag();
            }
            
            // The label comes from the position, not the channel: row 0 shows the channel_name
            // string formatted with "1".
            holder.textView.setText(String.format(getResources().getString(R.string.channel_name), "" +(i+1)));
            if(mShowList.get(i).isSelect()){
                holder.select.setImageDrawable(getApplicationContext().getResources().getDrawable(
                        R.drawable.common_item_select_h));
            }else{
                holder.select.setImageDrawable(getApplicationContext().getResources().getDrawable(
                        R.drawable.common_item_select_d));
            }
            // Single mode hides the check icon, since a tap returns immediately.
            if(mType.equals(TYPE_SINGLE)){
            	holder.select.setVisibility(View.GONE);
            }

            return v;
        }
        
        class ViewHolder{
            TextView textView;
            ImageView select;
        }
    }
    
    /**
     * The count comes from mSelectList; zero disables the start button and applies the UIUtility
     * alpha animation, and any other count enables it and clears the animation.
     */
    private void updateConfirnText(){
        LogUtil.d(DeviceListPlaybackActivity.class, "updateConfirnText is enter");
        int selectLen=getSelectedChannels().size();
        if (selectLen == 0) {
            mBtnStartPreview.setEnabled(false);
            mBtnStartPreview.setAnimation(UIUtility.changeAlpha());
        } else {
            mBtnStartPreview.setEnabled(true);
            mBtnStartPreview.clearAnimation();
        }
        String text = "";
        // For example, three selected rows with the playback source give the play text followed by
        // "(3)"; any other source uses the preview text.
        if (SOURCE_PLAYBACK.equals(mSource)) {
            text = getString(R.string.pb_start_play) + "("+ selectLen+")";
        }else{
        	text = getString(R.string.dev_start_preview) + "("+ selectLen+")";
        }
        mTextStartPreview.setText(text);
    }

    private void syncPrarentElement(ListElement parent){
    }
    
    private void refreshSameChannel(ListElement listElement){
    }
    
    
    private void refreshParentStatus(ListElement childElement){
    }
    
    private int getChildCount(ListElement parent){
        return 0;
    }
    
    private ArrayList<ListElement> getChildElements(int typeStart,int typeEnd){
        ArrayList<ListElement> childs = new ArrayList<ListElement>();
        
        return childs;
    }

    /**
     * Linear scan of mOpendList; a null list means nothing is preselected.
     */
    private boolean isChannelSelected(int cid) {
        if (mOpendList == null) {
            return false;
        }
        for(Integer g:mOpendList){
            if (g.intValue() == cid) {
                return true;
            }
        }
        return false;
    }
    
    private ListElement getParentById(ListElement childElement){
        
        return null;
    }
    
    private void checkZeroChannelHasSelectedById(int channelId){
        Device device=DeviceManager.instance().getDeviceByChannelID(channelId);
        if(device!=null){
            List<Channel> zeroChannels=ChannelManager.instance().getZeroChannelsByDid(device.getId());
        }
    }
    
    /**
     * Collects the channel id of each selected row in mSelectList order; returns an empty list
     * once clear() has nulled the list.
     */
    private ArrayList<Integer> getSelectedChannels() {
        ArrayList<Integer> selectedChannels = new ArrayList<Integer>();
        
        if(mSelectList != null){
            for (int i=0 ; i<mSelectList.size() ; i++) {
                selectedChannels.add(mSelectList.get(i).channel.getId());
            }
        }

        return selectedChannels;
    }
    
    // -1: all records, 0: normal records, 2: motion records
    private int getRecordFileType(){
        // When All is off, Normal wins over Motion; if none is selected, All is selected again and
        // -1 is kept. Example: only Motion on gives 2.
        int recordType = -1;
        
        if(!mAllRecordBtn.isSelected()){
            if(mNormalRecordBtn.isSelected()){
                recordType=0;
            }else if(mMotionRecordBtn.isSelected()){
                recordType = 2;
            }else{
                mAllRecordBtn.setSelected(true);
            }
        }
        
        return recordType;
    }

    @Override
    public void openChannel(Channel channel, Date startTime, Date endTime) {
        
    }

    @Override
    public void onShowStartCalendar(Date startDate) {
        // Shown first, then tagged 1 so onCalendarConform knows the start is being edited, then
        // set to the current start date.
        mCalendarPopupWindow.showAtLocation(UIUtility.getRootView(this), Gravity.BOTTOM, 0, 0);
        mCalendarPopupWindow.getContentView().setTag(new Integer(1));
        mCalendarPopupWindow.setSelectedDate(startDate);
    }

    @Override
    public void onShowEndCalendar(Date endDate) {
        mCalendarPopupWindow.showAtLocation(UIUtility.getRootView(this), Gravity.BOTTOM, 0, 0);
        // Tag 2 marks the end date for onCalendarConform.
        mCalendarPopupWindow.getContentView().setTag(new Integer(2));
        mCalendarPopupWindow.setSelectedDate(endDate);
    }

    @Override
    public void onDismissCalendar() {
        // The null and isShowing checks make a dismiss request harmless when nothing is open.
        if(mCalendarPopupWindow!=null && mCalendarPopupWindow.isShowing()){
            mCalendarPopupWindow.dismiss();
        }
    }

    @Override
    public void onShowStartTimepicker(Date startDate) {
        mTimePickerPopupWindow.showAtLocation(UIUtility.getRootView(this), Gravity.BOTTOM, 0, 0);
        // Tag 1 here, and 2 in onShowEndTimepicker, tell onTimePickerConform which time to update.
        mTimePickerPopupWindow.getContentView().setTag(new Integer(1));
        mTimePickerPopupWindow.setSelectedDate(startDate);
    }

    @Override
    public void onShowEndTimepicker(Date endDate) {
        mTimePickerPopupWindow.showAtLocation(UIUtility.getRootView(this), Gravity.BOTTOM, 0, 0);
        mTimePickerPopupWindow.getContentView().setTag(new Integer(2));
        mTimePickerPopupWindow.setSelectedDate(endDate);
    }

    @Override
    public void onDismissTimePicker() {
        if(mTimePickerPopupWindow!=null && mTimePickerPopupWindow.isShowing()){
            mTimePickerPopupWindow.dismiss();
        }
    }

    @Override
    public void onInvalid(int res) {
        showToast(res);
    }

    @Override
    public void onStartDateChanged(Date startDate) {
        // Called back by the controller with the accepted date; uses the same minute format as the
        // defaults.
        mStartTimeText.setText(TimeUtils.Date2String(startDate, "yyyy-MM-dd HH:mm"));
    }

    @Override
    public void onEndDateChanged(Date endDate) {
        mEndTimeText.setText(TimeUtils.Date2String(endDate, "yyyy-MM-dd HH:mm"));
    }

    @Override
    public void onStartTimeChanged(Date startDate) {
        mStartTimeText.setText(TimeUtils.Date2String(startDate, "yyyy-MM-dd HH:mm"));
    }

    @Override
    public void onEndTimeChanged(Date endDate) {
        mEndTimeText.setText(TimeUtils.Date2String(endDate, "yyyy-MM-dd HH:mm"));
    }

    @Override
    public void onClick(View v) {
        // The two time texts let the controller open the calendar for the start or for the end.
        switch (v.getId()) {
        case R.id.start_time_text:
            mController.showCalendarPopwindow(PlaybackTabController.TYPE_START);
            break;
        case R.id.end_time_text:
            mController.showCalendarPopwindow(PlaybackTabController.TYPE_End);
            break;
            
        // The three record-type buttons act as one choice: tapping an unselected one selects it
        // and clears the other two, and tapping the selected one falls back to another. Example:
        // All on and tapped gives Normal; Normal or Motion on and tapped again gives All.
        case R.id.all_checkbox:
            if(mAllRecordBtn.isSelected()){
                UIUtility.setSelected(false,mAllRecordBtn, mMotionRecordBtn);
                switchCheckBox(mNormalRecordBtn);
            }else{
                UIUtility.setSelected(false,mNormalRecordBtn,mMotionRecordBtn);
                switchCheckBox(mAllRecordBtn);
            }
            
            break;
        case R.id.normal_checkbox:
            if(mNormalRecordBtn.isSelected()){
                UIUtility.setSelected(false,mNormalRecordBtn,mMotionRecordBtn);
                switchCheckBox(mAllRecordBtn);
            }else{
                UIUtility.setSelected(false,mAllRecordBtn,mMotionRecordBtn);
                switchCheckBox(mNormalRecordBtn);
            }
            
            break;
        case R.id.motion_checkbox:
            if(mMotionRecordBtn.isSelected()){
                UIUtility.setSelected(false,mNormalRecordBtn,mMotionRecordBtn);
                switchCheckBox(mAllRecordBtn);
            }else{
                UIUtility.setSelected(false,mAllRecordBtn,mNormalRecordBtn);
                switchCheckBox(mMotionRecordBtn);
            }
            
            break;
        default:
            break;
        }
    }
    
    /**
     * True when the configured language code ends with "zh".
     */
    private boolean isZh(){
        Locale locale=getResources().getConfiguration().locale;
        return locale.getLanguage().endsWith("zh");
    }
    
    
    
    /**
     * Flips the view's selected state through UIUtility.
     */
    private void switchCheckBox(View view){
        boolean isChecked=view.isSelected();
        UIUtility.setSelected(!isChecked, view);
    }

    @Override
    public void onTimePickerConform(Date selectedDate) {
        // Tag 1 means the picker was opened for the start; any other tag, which
        // onShowEndTimepicker sets to 2, updates the end. mSource is passed so the controller can
        // apply its source rules.
        if(mTimePickerPopupWindow != null && mTimePickerPopupWindow.getContentView() != null){
            int tag = (Integer) mTimePickerPopupWindow.getContentView().getTag();
            if(tag == 1){
                mController.selectStartTime(selectedDate, mSource);
            }else{
                mController.selectEndTime(selectedDate, mSource);
            }
        }
    }

    @Override
    public void onCalendarConform(Date selectedDate) {
        if(mCalendarPopupWindow != null && mCalendarPopupWindow.getContentView() != null){
            // Tag 1 means the calendar was opened for the start date; any other tag changes the
            // end date.
            int tag = (Integer) mCalendarPopupWindow.getContentView().getTag();
            if(tag == 1){
                mController.selectStartDate(selectedDate);
            }else{
                mController.selectEndDate(selectedDate);
            }
        }
    }
}
