/*
 * Holds the app's cloud-to-device messaging permission name as a constant.
 */
package com.oa.binary;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.oa.Example_Client_App.permission.C2D_MESSAGE";
    }
}
