/*
 * Writes a debug-level log line under the tag OA.
 */
package com.oa.client.util;

import android.util.Log;

public class Debug {

    public static void msg(String msg) {
        Log.d("OA", msg);
    }
}
