/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.garsaza.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.garsaza.android.permission.C2D_MESSAGE";
    }
}
