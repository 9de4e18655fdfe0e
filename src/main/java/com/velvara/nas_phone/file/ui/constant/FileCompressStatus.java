/*
 * Maps integer codes to compress or decompress outcomes and back. get scans values() in
 * declaration order and returns UNKNOWN for any unmatched code, so it never returns null.
 */
package com.velvara.nas_phone.file.ui.constant;

import android.support.annotation.NonNull;

public enum FileCompressStatus {
    UNKNOWN(0),
    /**
     *压缩或解压缩失败
     */
    FAILED(1),

    /**
     *压缩或解压缩成功
     */
    SUCCESSFUL(2),

    /**
     *密码为空
     */
    PASSWORD_REQUIRED(3),

    /**
     *密码错误
     */
    PASSWORD_INVALID(4),

    /**
     *解压缩文件读失败
     */
    READ_FAILED(5);

    private final int mValue;

    FileCompressStatus(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Overloads Object.equals rather than overriding it, and goes through get, so
     * UNKNOWN.equals(99) is true.
     */
    public boolean equals(int value) {
        return this == get(value);
    }

    @NonNull
    public static FileCompressStatus get(int value) {
        for (FileCompressStatus f : FileCompressStatus.values()) {
            if (f.getValue() == value) {
                return f;
            }
        }
        return UNKNOWN;
    }
}
