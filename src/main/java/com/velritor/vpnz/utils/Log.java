package com.velritor.vpnz.utils;

import com.velritor.vpnz.data.Param;

/**
 * Writes to android.util.Log only while Param.IS_DEBUG is true.
 */
public class Log {

    public static void i(String tag, String msg) {
        if (Param.IS_DEBUG) {
            android.util.Log.i(tag, msg);
        }
    }
}
