/*
 * Holds one download entry: its name, paths, times, rate, a status code, a progress value and a
 * selection flag, with getters and setters for status, type and selection. Status and type are
 * plain ints that are meant to hold the constants at the top, but nothing checks that a stored
 * value is one of them.
 */
package com.velvara.nas_phone.download.bean;

import java.util.ArrayList;

public class MsgInfo {
    /**
     * Status codes run from 1 to 6, and setStatus accepts any int without checking it.
     */
    public static final int STATUS_RESUME = 1;
    public static final int STATUS_DOWNLOAING = 2;
    public static final int STATUS_PASUE = 3;
    public static final int STATUS_FAILURE = 4;
    public static final int STATUS_WAITING = 5;
    public static final int STATUS_FINISHED = 6;

    /**
     * These codes overlap the status codes numerically, since 4 and 5 also name status values, so
     * compare a value only against the constants meant for the field it came from.
     */
    public static final int DOWNLOADING_HEADER = 4;
    public static final int DOWNLOADED_HEADER = 5;
    public static final int DOWNLOADING      = 1;
    public static final int DOWNLOADED      = 2;
    
    public int id;
    /**
     * total and downloaded are lists of Long rather than single numbers, and both start null.
     */
    public ArrayList<Long> total;
    public ArrayList<Long> downloaded;
    public long downRate;
    public String name;
    public String savePath;
    public String startTime;
    public String endTime;
    public int status;
    public Error error;
    public int process;//进度
    
    public int type;
    public boolean isSelected;
    
    /**
     * A non-static inner class, so each Error instance is tied to an enclosing MsgInfo.
     */
    class Error {
        public String message;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
    
}
