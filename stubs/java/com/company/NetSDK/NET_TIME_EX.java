package com.company.NetSDK;

import java.io.Serializable;

/** Stand-in for the vendor NetSDK structure NET_TIME_EX: only the fields the app reads and writes. */
public class NET_TIME_EX implements Serializable {
    private static final long serialVersionUID = 1L;
    public int dwYear;
    public int dwMonth;
    public int dwDay;
    public int dwHour;
    public int dwMinute;
    public int dwSecond;
    public int dwMillisecond;
}
