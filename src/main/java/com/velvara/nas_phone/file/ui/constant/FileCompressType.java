/*
 * Maps integer codes to the kind of archive operation, compress or decompress, in the same way as
 * FileCompressStatus.
 */
package com.velvara.nas_phone.file.ui.constant;

import android.support.annotation.NonNull;

public enum  FileCompressType {
    UNKNOWN(0),
    
    /**
     * 压缩
     */
    COMPRESS(1),
    
    /**
     * 解压缩
     */
    DECOMPRESS(2);

    private final int mValue;

    FileCompressType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    public boolean equals(int value) {
        return this == get(value);
    }
    
    /**
     * Linear scan over three constants; every code other than 1 and 2 falls back to UNKNOWN.
     */
    @NonNull
    public static FileCompressType get(int value) {
        for (FileCompressType f : FileCompressType.values()) {
            if (f.getValue() == value) {
                return f;
            }
        }
        
        return UNKNOWN;
    }
}
