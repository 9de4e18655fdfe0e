/*
 * Holds the figures of one P2P streaming session as plain fields, set and read through getter and
 * setter pairs, and turns them into JSON text in toString for upload. Callers fill the fields with
 * the setters before calling toString. Nothing is checked or computed, so every value goes out as
 * it was set, and any numeric field that was never set goes out as 0.
 */
package com.velvara.nas_phone.main;

import org.json.JSONException;
import org.json.JSONObject;

public class P2PStatisticsUpload {
    private int streamType;
    private int p2pResult;
    private String streamInfo;
    private String devPublicIP;
    private int devPublicPort;
    private String clientIP;
    private int clientPort;
    private String clientName;
    private String clientOS;
    private String clientNetType;
    private String p2pLibVer;
    private int punchCount;
    private long punchTime;
    private long streamStartTime;
    private long streamEndTime;
    /**
     * Kept apart from streamStartTime and streamEndTime: no code here derives it from them, so a
     * caller must set it for StreamTime to be anything but 0.
     */
    private long streamTime;

    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public int getP2pResult() {
        return p2pResult;
    }

    public void setP2pResult(int p2pResult) {
        this.p2pResult = p2pResult;
    }

    public String getStreamInfo() {
        return streamInfo;
    }

    public void setStreamInfo(String streamInfo) {
        this.streamInfo = streamInfo;
    }

    public String getDevPublicIP() {
        return devPublicIP;
    }

    public void setDevPublicIP(String devPublicIP) {
        this.devPublicIP = devPublicIP;
    }

    public int getDevPublicPort() {
        return devPublicPort;
    }

    public void setDevPublicPort(int devPublicPort) {
        this.devPublicPort = devPublicPort;
    }

    public String getClientIP() {
        return clientIP;
    }

    public void setClientIP(String clientIP) {
        this.clientIP = clientIP;
    }

    public int getClientPort() {
        return clientPort;
    }

    public void setClientPort(int clientPort) {
        this.clientPort = clientPort;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getClientOS() {
        return clientOS;
    }

    public void setClientOS(String clientOS) {
        this.clientOS = clientOS;
    }

    public String getClientNetType() {
        return clientNetType;
    }

    public void setClientNetType(String clientNetType) {
        this.clientNetType = clientNetType;
    }

    public String getP2pLibVer() {
        return p2pLibVer;
    }

    public void setP2pLibVer(String p2pLibVer) {
        this.p2pLibVer = p2pLibVer;
    }

    public int getPunchCount() {
        return punchCount;
    }

    public void setPunchCount(int punchCount) {
        this.punchCount = punchCount;
    }

    public long getPunchTime() {
        return punchTime;
    }

    public void setPunchTime(long punchTime) {
        this.punchTime = punchTime;
    }

    public long getStreamStartTime() {
        return streamStartTime;
    }

    public void setStreamStartTime(long streamStartTime) {
        this.streamStartTime = streamStartTime;
    }

    public long getStreamEndTime() {
        return streamEndTime;
    }

    public void setStreamEndTime(long streamEndTime) {
        this.streamEndTime = streamEndTime;
    }

    public long getStreamTime() {
        return streamTime;
    }

    public void setStreamTime(long streamTime) {
        this.streamTime = streamTime;
    }


    @Override
    public String toString() {
        // A new object is built on each call, so a setter called after one toString shows up in
        // the next string.
        JSONObject obj = new JSONObject();
        try {
            // SID is always sent as an empty string, and no field holds a value for it.
            obj.put("SID", "");
            obj.put("P2PResult", getP2pResult());
            obj.put("ClientName", getClientName());
            obj.put("ClientOS", getClientOS());
            obj.put("ClientNetType", getClientNetType());
            obj.put("P2PLibVer", getP2pLibVer());
            // These three keys first get empty strings and are then overwritten by the numeric
            // puts further down, because put replaces an existing key; for example, punchCount 3
            // ends as "PunchCount":3, not "".
            obj.put("PunchCount", "");
            obj.put("PunchTime", "");
            obj.put("StreamTime", "");
            obj.put("StreamInfo", getStreamInfo());
            // Key names on the wire differ from the field names: devPublicIP goes out as DevIp and
            // devPublicPort as DevPort.
            obj.put("DevIp", getDevPublicIP());
            obj.put("DevPort", getDevPublicPort());
            obj.put("ClientIp", getClientIP());
            obj.put("ClientPort", getClientPort());
            obj.put("PunchCount", getPunchCount());
            obj.put("PunchTime", getPunchTime());
            obj.put("StreamTime", getStreamTime());
            obj.put("StreamType", getStreamType());
        } catch (JSONException e) {
            // On a JSONException the stack trace is printed and the object built so far is still
            // returned, so the string may lack every key after the failing put.
            e.printStackTrace();
        }

        return obj.toString();
    }
}
