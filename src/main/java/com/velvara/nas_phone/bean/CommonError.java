/*
 * Error detail made of an integer code and a message.
 */
package com.velvara.nas_phone.bean;

public class CommonError {
    public int code;
    public String message;
}
