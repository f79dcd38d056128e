package com.velritor.vpnz.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velritor.vpnz.data.Param;

public class NetworkUtils {

    /**
     * Param.NETWORK_STATE_NO (5001) with no connected network, NETWORK_STATE_GPRS (5003) on a
     * mobile network, NETWORK_STATE_WIFI (5002) on any other connected network.
     */
    public static int checkNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return Param.NETWORK_STATE_NO;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return Param.NETWORK_STATE_GPRS;
        }
        return Param.NETWORK_STATE_WIFI;
    }
}
