/*
 * Holds the app's C2D_MESSAGE permission name as a string constant for code references.
 */
package com.cyrerio.cyrerio.androidapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.cyrerio.cyrerio.androidapp.permission.C2D_MESSAGE";
    }
}
