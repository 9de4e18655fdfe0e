package com.company.NetSDK;

import java.io.Serializable;

/** Stand-in for the vendor NetSDK structure NET_TIME_EX: the app only holds one, reading no field. */
public class NET_TIME_EX implements Serializable {
    private static final long serialVersionUID = 1L;
}
