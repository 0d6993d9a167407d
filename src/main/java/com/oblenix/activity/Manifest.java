/*
 * Exposes the system SET_TIME permission name as a nested string constant.
 */
package com.oblenix.activity;

public final class Manifest {

    public static final class permission {
        public static final String SET_TIME = "android.permission.SET_TIME";
    }
}
