/*
 * Exposes a single permission name as a string constant nested under permission.
 */
package com.velvara.nas_phone;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.velvara.nas_phone.permission.C2D_MESSAGE";
    }
}
