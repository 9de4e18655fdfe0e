/*
 * Groups the app's shared constants into one interface and its nested interfaces: push event type
 * names, file path prefixes, window-cell bundle keys, stored-setting keys, timeouts, Intent extra
 * names and a request code. Callers read them as static final values. No state is held, except
 * CPU_NUMS, which is read from the runtime once when the interface is initialised.
 */
package com.velvara.nas_phone.sur.playcontrol;

public interface AppDefine {
    // 数字、字母年份
    String DATE_FORMAT = "yyyy-MM-dd HH:mm";
    // 多通道同时打开
    String OPEN_MULTI_CHANNELS = "multiopen";
    // 单通道打开
    String OPEN_ONE_CHANNEL = "singleopen";

    /**
     * Push event type names as strings. The value, not the constant name, is the text other code
     * sees; for example, PUSH_TYPE_FEVER carries "FaceOverHeating".
     */
    String PUSH_TYPE_VIDEO_MOTION = "VideoMotion";

    String PUSH_TYPE_ALARM_LOCAL = "AlarmLocal";

    String PUSH_TYPE_FACE_DETECTION = "FaceDetection";

    String PUSH_TYPE_FEVER = "FaceOverHeating";

    /**
     * The literal four-letter text "NULL", which is distinct from a Java null reference.
     */
    String STRING_NULL = "NULL";
    // 无应答呼叫
    int PUSH_NOANSWER_CALL = 3;
    // 新预览跳转

    int PUSH_PREVIEW = 2;

    /**
     * Evaluated once at interface initialisation, so it holds the processor count reported at that
     * moment and does not track later changes.
     */
    int CPU_NUMS = Runtime.getRuntime().availableProcessors();
    // 核心线程数，保持存活数
    int POOL_SIZE = 3;

    // 文件路径定义
    interface FilePathDefine {

        /**
         * Relative folder prefixes that end in a slash, so a file name can be appended to them
         * directly.
         */
        String VIDEO = "video/";

        String SNAPSHOT = "NAS/snapshot/";

        String DOOR = "door/";

    }

    // 录像回放多窗口的标识定义
    interface PlayerFlagDefine {
        /**
         * PREVIEW_WINCELL and PLAYBACK_WINCELL both hold "winCell", so they name the same bundle
         * entry.
         */
        String PREVIEW_WINCELL = "winCell";
        String PLAYBACK_WINCELL = "winCell";
        String RECORD_START_TIME = "startTime";
        String STATUS_FRAME = "framePlay";
    }

    /**
     * Key names for stored settings. Changing a value means data already saved under the old key
     * is no longer found under the new one.
     */
    interface SharedDefine {
        String SHSRED_AlARM_CONFIG = "alarm_config";
    	String SHSRED_DSS_CONFIG = "dss_config";

        String SHSRED_DSS_PSD = "dss_password";

        String SHSRED_DOOR_PREVIEW_GUIDE = "door_preview_guide";

        String SHSRED_IS_FIRST_SELECT_COUNTRY = "is_first_select_country";

        String SHSRED_PUSH_MESSAGE = "pushMessage";

        String SHSRED_TCP_RELAY_INFO = "tcp_relay_info";

        String SHSRED_IS_REPLACE = "is_replace";

        String SHSRED_SPLASH_GUIDE = "start_guide";

        String SHSRED_PREVIEW_GUIDE = "preview_guide";

        String SHSRED_IN_MEMORY_POSITION = "in_memory_position";
    }

    // 时间常量定义
    interface WaitTime {
        // 连接等待5秒
        int TIME_OUT_5SEC = 5000;

        /**
         * In milliseconds, like TIME_OUT_5SEC, so 10000 is ten seconds.
         */
        int TIME_OUT_10SEC = 10000;
    }

    /**
     * Extra names for passing values between screens through Intents. The sender and the receiver
     * must both use the same constant.
     */
    interface IntentKey {
        // 设备SN
        String DEV_SN = "devSN";
        String ALARM_NET_INFO = "alamrNetInfo";
        String DEV_USERNAME = "devUsername";

        //设备密码
        String DEV_PWD = "devPassword";

        String ALARM_INFO = "alarmMotionInfo";

        String ALARM_BOX_INFO = "alarmBoxInfo";

        String ALARM_BOX_ALARM_ENABLE = "alarmBoxAlarmEnable";

        //布防信息
        String ALARM_BOX_STATE_INFO = "alarmBoxStateInfo";

        //防区信息
        String ALARM_BOX_PART_INFO = "alarmPartInfo";
        // devicetype
        String DEVICE_TYPE = "deviceType";

        String ENCODE_INFO = "encode_info";

        // 分辨率等
        String ENCODE_CAPS = "encode_caps";

        String ENCODE_VIDEO_STANDAR = "encode_video_standar";

        // 录像的配置表
        String RECORD_PLAN = "recordPlan";

        // 盲测
        String BLIND_DETECT = "blindDetect";
        //视频移动侦测
        String MOTION_DETECT = "motionDetect";

        // 名字
        String CHANNEL_NAMES = "channelNames";

        String CHANNEL_ID = "channel_id";

        String CHANNEL_NUM = "channelNum";

        String PUSH_PUSH_TYPE = "pushType";

        String PUSH_PUSH_TIME = "pushTime";
        // 自定义名字
        String DEV_NAME = "devName";

        // 设备id
        String DEVICE_ID = "deviceId";

        // #_alarms int
        String ALARMIN_COUNT = "alarmInCount";

        String ALARMOUT_COUNT = "alarmOutCount";

        // 外部报警布防值
        String ALARM_OUT_CHANNEL = "alarmout_channel";

        // 设备类型
        String DVR_TYPE = "dvrType";

        // 可用的通道数目
        String CHOSED_CHANNELS = "usefulChannel";

        //磁盘
        String DISK_INFO = "disk_info";

        //磁盘状态
        String DISK_STORAGE_INFO = "disk_storage_info";

        // 播放类型，请传如下参数OPEN_MULTI_CHANNELS， OPEN_ONE_CHANNEL
        String DEV_PREVIEW_TYPE = "devPreviewType";

        //回放类型
        String DEV_PLAYBACK_TYPE = "devPlaybackType";

        //跳转标志  用于写回退
        String SOURCE = "source";

        String GUIDE_ISFIRTIN = "isFirstIn";

        String GUIDE_CAN_CANCLE = "isCanCanle";

        String PUSH_IS_GOTO_PUSHTAB = "isGoToPushTab";

        String PUSH_PUSH_MSG = "msg";

        String PUSH_IS_PUSH_EVENT = "isPushEvent";

        String PUSH_IS_REPUSH = "isRepush";

        String PUSH_IS_ALARM_BOX = "isPushAlarmBox";

        /**
         * The key text is "NoAnswerCall" even though the constant is named PUSH_IS_VTO, so callers
         * must use the constant rather than a string built from its name.
         */
        String PUSH_IS_VTO = "NoAnswerCall";

        //告警主机报警
        String PUSH_IS_ALARM_BOX_PUSH_EVENT = "isAlarmBoxPushEvent";

        String TALK_ID = "talkId";

        //将聚焦到通用界面的返回键返回后返回到主页面 还是通道页面
        String SOURCE_MODULE = "sourceModule";

        //扫描二维码 设备的SSID,请传String类型
        String SSID = "ssid";

        //扫描二维码 设备的SSID密码,请传String类型
        String SSID_PWD = "ssidPassword";

        //扫描二维码 扫描模块类型,请传整型数据
        String SCAN_MODULE_TYPE = "scanModuleType";

        String STATUS_BACKGROUND = "status_background";

        String TYPE = "type";

        String TIME = "time";

        String SHSRED_ENABLE_FLURRY = "flurryEnable";

        String FLASH_LIGHT_INFO = "flashLightInfo";
    }

    /**
     * Integer codes kept in one place so every caller uses the same value, here 120 for opening
     * the device list.
     */
    interface IntentCode {
        int OPEN_DEVICE_LIST = 120;
    }
}
