/*
 * Holds the app's C2D_MESSAGE permission name as a constant string.
 */
package com.jalmerex.scamera001;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.jalmerex.scamera001.permission.C2D_MESSAGE";
    }
}
