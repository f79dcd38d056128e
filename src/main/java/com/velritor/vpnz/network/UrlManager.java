/*
 * Replaces the static service URLs in Param with those found in a server reply, and logs the URLs
 * now in use. Both methods are static and keep no state of their own. The Param.URL_* fields they
 * write are shared, so any request built after updateUrl runs uses the new addresses. updateUrl is
 * meant to be called with each reply that may carry URLs, and logApiList can follow it to record
 * the outcome.
 */
package com.velritor.vpnz.network;

import android.content.Context;

import com.velritor.vpnz.data.Param;
import com.velritor.vpnz.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login and server-API replies carry, at top level, one key per service name (Param.V_*)
 * whose value is that service's full URL; each key present replaces its Param.URL_*.
 */
public class UrlManager {

    /**
     * Parses result once, then reads each service key in turn. A key that is absent leaves its URL
     * as it was, so a reply that names only two services changes only those two.
     */
    public static void updateUrl(Context context, String result) {
        try {
            // A reply that is not a JSON object throws here, before any assignment. In that case
            // every URL stays unchanged and only a stack trace is printed.
            JSONObject jsonObject = new JSONObject(result);
            // optString falls back to the URL already held. For example, if V_LOGIN is missing
            // from the reply, URL_LOGIN keeps its current value instead of becoming empty.
            Param.URL_LOGIN = jsonObject.optString(Param.V_LOGIN, Param.URL_LOGIN);
            Param.URL_VERIFICATE = jsonObject.optString(Param.V_VERIFICATE, Param.URL_VERIFICATE);
            Param.URL_GET_FLOW = jsonObject.optString(Param.V_GET_FLOW, Param.URL_GET_FLOW);
            Param.URL_GET_ALIPAY_ORDER = jsonObject.optString(Param.V_GET_ALIPAY_ORDER, Param.URL_GET_ALIPAY_ORDER);
            Param.URL_UPDATE_ALIPAY_RESULT = jsonObject.optString(Param.V_UPDATE_ALIPAY_RESULT, Param.URL_UPDATE_ALIPAY_RESULT);
            Param.URL_UPDATE_PAYPAL_RESULT = jsonObject.optString(Param.V_UPDATE_PAYPAL_RESULT, Param.URL_UPDATE_PAYPAL_RESULT);
            Param.URL_GET_PAYPAL_CLIENT_ID = jsonObject.optString(Param.V_GET_PAYPAL_CLIENT_ID, Param.URL_GET_PAYPAL_CLIENT_ID);
            Param.URL_UPDATE_DEVICE_ID = jsonObject.optString(Param.V_UPDATE_DEVICE_ID, Param.URL_UPDATE_DEVICE_ID);
            Param.URL_GET_DEVICE_INFO = jsonObject.optString(Param.V_GET_DEVICE_INFO, Param.URL_GET_DEVICE_INFO);
            Param.URL_GET_GIF = jsonObject.optString(Param.V_GET_GIF, Param.URL_GET_GIF);
            Param.URL_GET_METHOD = jsonObject.optString(Param.V_GET_METHOD, Param.URL_GET_METHOD);
            Param.URL_CHECK_MONTHLY = jsonObject.optString(Param.V_CHECK_MONTHLY, Param.URL_CHECK_MONTHLY);
            Param.URL_GET_VERSION = jsonObject.optString(Param.V_GET_VERSION, Param.URL_GET_VERSION);
            Param.URL_REPORT_VERSION = jsonObject.optString(Param.V_REPORT_VERSION, Param.URL_REPORT_VERSION);
            Param.URL_GET_CONFIG = jsonObject.optString(Param.V_GET_CONFIG, Param.URL_GET_CONFIG);
            Param.URL_GET_DISALLOW = jsonObject.optString(Param.V_GET_DISALLOW, Param.URL_GET_DISALLOW);
            Param.URL_GET_SERVER_API = jsonObject.optString(Param.V_GET_SERVER_API, Param.URL_GET_SERVER_API);
            Param.URL_GET_PRICE = jsonObject.optString(Param.V_GET_PRICE, Param.URL_GET_PRICE);
        } catch (JSONException e) {
            // The failure is swallowed, so callers cannot tell that the reply was not applied.
            e.printStackTrace();
        }
    }

    /**
     * Logs one line per URL field under the tag UrlManager, using the same order as updateUrl. It
     * reads the live static values, so calling it after updateUrl shows the addresses now in
     * force.
     */
    public static void logApiList() {
        Log.i("UrlManager", "URL_LOGIN:" + Param.URL_LOGIN);
        Log.i("UrlManager", "URL_VERIFICATE:" + Param.URL_VERIFICATE);
        Log.i("UrlManager", "URL_GET_FLOW:" + Param.URL_GET_FLOW);
        Log.i("UrlManager", "URL_GET_ALIPAY_ORDER:" + Param.URL_GET_ALIPAY_ORDER);
        Log.i("UrlManager", "URL_UPDATE_ALIPAY_RESULT:" + Param.URL_UPDATE_ALIPAY_RESULT);
        Log.i("UrlManager", "URL_UPDATE_PAYPAL_RESULT:" + Param.URL_UPDATE_PAYPAL_RESULT);
        Log.i("UrlManager", "URL_GET_PAYPAL_CLIENT_ID:" + Param.URL_GET_PAYPAL_CLIENT_ID);
        Log.i("UrlManager", "URL_UPDATE_DEVICE_ID:" + Param.URL_UPDATE_DEVICE_ID);
        Log.i("UrlManager", "URL_GET_DEVICE_INFO:" + Param.URL_GET_DEVICE_INFO);
        Log.i("UrlManager", "URL_GET_GIF:" + Param.URL_GET_GIF);
        Log.i("UrlManager", "URL_GET_METHOD:" + Param.URL_GET_METHOD);
        Log.i("UrlManager", "URL_CHECK_MONTHLY:" + Param.URL_CHECK_MONTHLY);
        Log.i("UrlManager", "URL_GET_VERSION:" + Param.URL_GET_VERSION);
        Log.i("UrlManager", "URL_REPORT_VERSION:" + Param.URL_REPORT_VERSION);
        Log.i("UrlManager", "URL_GET_CONFIG:" + Param.URL_GET_CONFIG);
        Log.i("UrlManager", "URL_GET_DISALLOW:" + Param.URL_GET_DISALLOW);
        Log.i("UrlManager", "URL_GET_SERVER_API:" + Param.URL_GET_SERVER_API);
        Log.i("UrlManager", "URL_GET_PRICE:" + Param.URL_GET_PRICE);
    }
}
