/*
 * Reply where the result is a long rather than a success flag.
 */
package com.velvara.nas_phone.bean;

public class MagicBoxInstanceResponse  {
    public int id;
    public String session;
    public long result;
}
