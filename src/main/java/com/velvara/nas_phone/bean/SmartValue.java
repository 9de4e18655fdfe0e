/*
 * One SMART attribute with its ID, name, current, worst and threshold values, a predict value and
 * the raw string.
 */
package com.velvara.nas_phone.bean;

public class SmartValue {

    public int Current;
    public int ID;
    public String Name;
    public int Predict;
    public String Raw;
    public int Threshold;
    public int Worst;
}
