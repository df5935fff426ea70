/*
 * Holds the app's two custom Android permission names as string constants inside a nested
 * permission class.
 */
package com.evnedex.globaltourism.TKD1610;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.evnedex.globaltourism.TKD1610.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.evnedex.globaltourism.TKD1610.permission.MAPS_RECEIVE";
    }
}
