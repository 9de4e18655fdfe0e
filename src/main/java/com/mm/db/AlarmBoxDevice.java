package com.mm.db;

/**
 * 描述：报警主机 (devices row with type 2).
 */
public class AlarmBoxDevice extends Device {
    private static final long serialVersionUID = 1L;
}
