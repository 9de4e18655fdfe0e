/*
 * Payload wrapping the NewConfigTable returned in a configuration reply.
 */
package com.velvara.nas_phone.bean;

public class NewConfigResponseParams {

    public NewConfigTable table;
}
