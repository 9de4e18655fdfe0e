/*
 * Defines the file compression types as plain int constants rather than an enum. A value of 0
 * means unknown, so a field left at its default reads as unknown.
 */
package com.velvara.nas_phone.bean.netsdkEvent;

import java.io.Serializable;

public class EM_FILE_COMPRESS_TYPE implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final int EM_FILE_COMPRESS_TYPE_UNKNOWN            = 0;         // 未知类型.
    public static final int EM_FILE_COMPRESS_TYPE_COMPRESS           = 1;         // 压缩.
    public static final int EM_FILE_COMPRESS_TYPE_DECOMPRESS         = 2;         // 解压.
}
