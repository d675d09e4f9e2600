/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.alnovio.offlinemaps_v4;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.alnovio.offlinemaps_v4.permission.C2D_MESSAGE";
    }
}
