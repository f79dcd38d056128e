/*
 * Sends each server call as a one-shot OkHttpUtils request and hands the response to the caller's
 * Callback. Every sender first asks checkRequest whether a request with its own int tag is still
 * pending. If so, it returns at once without sending or ever calling the callback, so these
 * methods keep at most one request in flight per tag. Most calls are form POSTs to URLs held in
 * Param that carry username and cookie; the three download methods and the location lookup are
 * GETs. hasRequest and cancelAllRequest walk one shared tag list covering every tag used here plus
 * four with no sender in this class.
 */
package com.velritor.vpnz.network;

import com.velritor.vpnz.data.Param;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

public class NetworkManager {
	/**
	 * The source argument fills both the source and the download_type fields, so the two always
	 * carry the same value. As in every sender here, the tag check comes first, so a repeat call
	 * while a report is pending is dropped.
	 */
	public static void reportVersion(String device_ID, String version, String source, Callback callback){
		if(checkRequest(Param.REQUEST_REPORT_VERSION))return;
		showLog("reportVersion", Param.URL_REPORT_VERSION);
		OkHttpUtils.post()
				.url(Param.URL_REPORT_VERSION)
				.addParams("device_ID", device_ID)
				.addParams("version", version)
				.addParams("source", source)
				.addParams("download_type", source)
				.tag(Param.REQUEST_REPORT_VERSION)
                .build()
				.execute(callback);
	}
	
	/**
	 * Posts username, the entered verificate_code and device_ID with no cookie field, unlike the
	 * account calls further down that send username plus cookie.
	 */
	public static void login(String username, String verificate_code, String device_ID, Callback callback) {
		if(checkRequest(Param.REQUEST_LOGIN))return;
		showLog("login", Param.URL_LOGIN);
		OkHttpUtils.post()
				.url(Param.URL_LOGIN)
				.addParams("username", username)
				.addParams("verificate_code", verificate_code)
				.addParams("device_ID", device_ID)
				.tag(Param.REQUEST_LOGIN)
                .build()
				.execute(callback);
	}
	
	/**
	 * Tagged REQUEST_SEND_VERIFICATE_CODE, so if the user taps send three times before the first
	 * reply, only the first tap posts and the other two return without a callback.
	 */
	public static void verificate(String username, String device_ID, Callback callback) {
		if(checkRequest(Param.REQUEST_SEND_VERIFICATE_CODE))return;
		showLog("verificate", Param.URL_VERIFICATE);
		OkHttpUtils.post()
				.url(Param.URL_VERIFICATE)
				.addParams("username", username)
				.addParams("device_ID", device_ID)
				.tag(Param.REQUEST_SEND_VERIFICATE_CODE)
                .build()
				.execute(callback);
	}
	
	/**
	 * Uses the plain username-plus-cookie form that getPaypalClientId, getVersion, getConfig,
	 * getDisallow, getGifAddress, getDeviceInfo, getMethod, checkMonthly, getStripeKey,
	 * getStripeSubStatus and cancelStripeSub repeat, each differing only in URL and tag.
	 */
	public static void getFlow(String username, String cookie, Callback callback) {
		if(checkRequest(Param.REQUEST_GET_FLOW))return;
		showLog("getFlow", Param.URL_GET_FLOW);
		OkHttpUtils.post()
				.url(Param.URL_GET_FLOW)
				.addParams("username", username)
				.addParams("cookie", cookie)
				.tag(Param.REQUEST_GET_FLOW)
                .build()
				.execute(callback);
	}
	
	/**
	 * order_type is forwarded as an opaque string; this method neither checks nor maps it.
	 */
	public static void getAlipayOrder(String username, String cookie, String order_type, Callback callback) {
		if(checkRequest(Param.REQUEST_GET_ALIPAY_ORDER))return;
		showLog("getAlipayOrder", Param.URL_GET_ALIPAY_ORDER);
		OkHttpUtils.post()
				.url(Param.URL_GET_ALIPAY_ORDER)
				.addParams("username", username)
				.addParams("cookie", cookie)
				.addParams("order_type", order_type)
				.tag(Param.REQUEST_GET_ALIPAY_ORDER)
                .build()
				.execute(callback);
	}
	
	/**
	 * success is hard-wired to the string true and service to a fixed value, so this call can only
	 * report success; sign, data, out_trade_no, pay_time and order_type are passed through
	 * unchanged from the caller.
	 */
	public static void updateAlipayResult(String username, String cookie, String partner, String sign, String data, String out_trade_no, String pay_time, String order_type, Callback callback) {
		if(checkRequest(Param.REQUEST_UPDATE_ALIPAY_RESULT))return;
		showLog("updateAlipayResult", Param.URL_UPDATE_ALIPAY_RESULT);
		OkHttpUtils.post()
				.url(Param.URL_UPDATE_ALIPAY_RESULT)
				.addParams("username", username)
				.addParams("cookie", cookie)
				.addParams("partner", partner)
				.addParams("success", "true")
				.addParams("service", "mobile.securitypay.pay")
				.addParams("sign", sign)
				.addParams("data", data)
				.addParams("out_trade_no", out_trade_no)
				.addParams("pay_time", pay_time)
				.addParams("order_type", order_type)
				.tag(Param.REQUEST_UPDATE_ALIPAY_RESULT)
                .build()
				.execute(callback);
	}

	/**
	 * Has its own tag, so a pending client-ID fetch blocks only repeats of itself, not
	 * updatePaypalResult.
	 */
	public static void getPaypalClientId(String username, String cookie, Callback callback) {
		if(checkRequest(Param.REQUEST_GET_PAYPAL_CLIENT_ID))return;
		showLog("getPaypalClientId", Param.URL_GET_PAYPAL_CLIENT_ID);
		OkHttpUtils.post()
				.url(Param.URL_GET_PAYPAL_CLIENT_ID)
				.addParams("username", username)
				.addParams("cookie", cookie)
				.tag(Param.REQUEST_GET_PAYPAL_CLIENT_ID)
                .build()
				.execute(callback);
	}

	/**
	 * Sends account credentials, unlike getAppVersion below, which sends device_ID and the app
	 * version instead.
	 */
	public static void getVersion(String username, String cookie, Callback callback) {
		if(checkRequest(Param.REQUEST_GET_VERSION))return;
		showLog("getVersion", Param.URL_GET_VERSION);
		OkHttpUtils.post()
				.url(Param.URL_GET_VERSION)
				.addParams("username", username)
				.addParams("cookie", cookie)
				.tag(Param.REQUEST_GET_VERSION)
                .build()
				.execute(callback);
	}

	/**
	 * Identifies the client by device_ID and version rather than by account, and always adds
	 * operating_system set to Android.
	 */
	public static void getAppVersion(String device_ID, String version, Callback callback) {
		if(checkRequest(Param.REQUEST_GET_APP_VERSION))return;
		showLog("getVersion", Param.URL_GET_APP_VERSION);
		OkHttpUtils.post()
				.url(Param.URL_GET_APP_VERSION)
				.addParams("device_ID", device_ID)
				.addParams("operating_system", "Android")
				.addParams("version", version)
				.tag(Param.REQUEST_GET_APP_VERSION)
                .build()
				.execute(callback);
	}

	/**
	 * Combines the account's username with device fields (device_ID, version and a fixed Android
	 * operating_system) but sends no cookie.
	 */
	public static void getMessage(String username, String device_ID, String version, Callback callback) {
		if(checkRequest(Param.REQUEST_GET_MESSAGE))return;
		showLog("getVersion", Param.URL_GET_MESSAGE);
		OkHttpUtils.post()
				.url(Param.URL_GET_MESSAGE)
				.addParams("username", username)
				.addParams("device_ID", device_ID)
				.addParams("operating_system", "Android")
				.addParams("version", version)
				.tag(Param.REQUEST_GET_MESSAGE)
                .build()
				.execute(callback);
	}

	/**
	 * Its tag is separate from downloadConfig's, so a post here and a downloadConfig GET can be
	 * pending together.
	 */
	public static void getConfig(String username, String cookie, Callback callback) {
		if(checkRequest(Param.REQUEST_GET_CONFIG))return;
		showLog("getConfig", Param.URL_GET_CONFIG);
		OkHttpUtils.post()
				.url(Param.URL_GET_CONFIG)
				.addParams("username", username)
				.addParams("cookie", cookie)
				.tag(Param.REQUEST_GET_CONFIG)
                .build()
				.execute(callback);
	}

	public static void getDisallow(String username, String cookie, Callback callback) {
		if(checkRequest(Param.REQUEST_GET_DISALLOW))return;
		showLog("getDisallow", Param.URL_GET_DISALLOW);
		OkHttpUtils.post()
				.url(Param.URL_GET_DISALLOW)
				.addParams("username", username)
				.addParams("cookie", cookie)
				.tag(Param.REQUEST_GET_DISALLOW)
                .build()
				.execute(callback);
	}

    /**
     * The tag is set before the params here; builder order does not matter, since build() reads
     * them all. pay_way is fixed to Paypal and the time argument goes out under the pay_time
     * field.
     */
    public static void updatePaypalResult(String username, String cookie, String order_num, String order_type, String time, Callback callback) {
		if(checkRequest(Param.REQUEST_UPDATE_PAYPAL_RESULT))return;
		showLog("updatePaypalResult", Param.URL_UPDATE_PAYPAL_RESULT);
		OkHttpUtils.post()
				.url(Param.URL_UPDATE_PAYPAL_RESULT)
				.tag(Param.REQUEST_UPDATE_PAYPAL_RESULT)
				.addParams("username", username)
				.addParams("cookie", cookie)
				.addParams("order_num", order_num)
				.addParams("pay_way", "Paypal")
				.addParams("order_type", order_type)
				.addParams("pay_time", time)
				.build()
				.execute(callback);
    }

	/**
	 * Sends account, device and notification identifiers with operating_system fixed to Android.
	 */
	public static void updateDeviceID(String username, String cookie, String device_ID, String notification_ID, String device_name, String version, Callback callback) {
		if(checkRequest(Param.REQUEST_UPDATE_DEVICE_ID))return;
		// After the pending-tag check, a null device_ID, notification_ID, device_name or version
		// makes the method return with nothing sent and no callback; for example a null
		// notification_ID alone skips the update. username and cookie are not checked.
		if(device_ID == null || notification_ID == null || device_name == null || version == null) return;
		showLog("updateDeviceID", Param.URL_UPDATE_DEVICE_ID);
		OkHttpUtils.post()
				.url(Param.URL_UPDATE_DEVICE_ID)
				.addParams("username", username)
				.addParams("cookie", cookie)
				.addParams("device_ID", device_ID)
				.addParams("device_name", device_name)
				.addParams("notification_ID", notification_ID)
				.addParams("version", version)
				.addParams("operating_system", "Android")
				.tag(Param.REQUEST_UPDATE_DEVICE_ID)
                .build()
				.execute(callback);
	}

	/**
	 * GETs an absolute URL supplied by the caller rather than one from Param. Setting
	 * Accept-Encoding to identity requests an uncompressed body; when a caller sets this header
	 * OkHttp does not add its own gzip handling, so the callback sees the bytes exactly as sent.
	 */
	public static void downloadGif(String url, Callback callback) {
		if(checkRequest(Param.REQUEST_DOWNLOAD_GIF))return;
		showLog("downloadGif", url);
		OkHttpUtils.get().url(url)
				.tag(Param.REQUEST_DOWNLOAD_GIF)
				.addHeader("Accept-Encoding", "identity")
				.build()
		.execute(callback);
	}

	/**
	 * Same GET shape as downloadGif but under its own tag, so a pending GIF download does not
	 * block a config download, and vice versa.
	 */
	public static void downloadConfig(String url, Callback callback) {
		if(checkRequest(Param.REQUEST_DOWNLOAD_CONFIG))return;
		showLog("downloadConfig", url);
		OkHttpUtils.get().url(url)
				.tag(Param.REQUEST_DOWNLOAD_CONFIG)
				.addHeader("Accept-Encoding", "identity")
				.build()
				.execute(callback);
	}

	/**
	 * Third GET download with its own REQUEST_DOWNLOAD_DISALLOW tag; it does not share a tag with
	 * getDisallow, which posts to a Param URL.
	 */
	public static void downloadDisApp(String url, Callback callback) {
		if(checkRequest(Param.REQUEST_DOWNLOAD_DISALLOW))return;
		showLog("downloadDisApp", url);
		OkHttpUtils.get().url(url)
				.tag(Param.REQUEST_DOWNLOAD_DISALLOW)
				.addHeader("Accept-Encoding", "identity")
				.build()
				.execute(callback);
	}

	/**
	 * Posts under REQUEST_GET_GIF, a tag distinct from the REQUEST_DOWNLOAD_GIF tag used by
	 * downloadGif, so both can be pending at once.
	 */
	public static void getGifAddress(String username, String cookie, Callback callback){
		if(checkRequest(Param.REQUEST_GET_GIF))return;
		showLog("getGifAddress", Param.URL_GET_GIF);
		OkHttpUtils.post()
				.url(Param.URL_GET_GIF)
				.addParams("username", username)
				.addParams("cookie", cookie)
				.tag(Param.REQUEST_GET_GIF)
                .build()
				.execute(callback);
	}

	public static void getDeviceInfo(String username, String cookie, Callback callback){
		if(checkRequest(Param.REQUEST_GET_DEVICE_INFO))return;
		showLog("getDeviceInfo", Param.URL_GET_DEVICE_INFO);
		OkHttpUtils.post()
				.url(Param.URL_GET_DEVICE_INFO)
				.addParams("username", username)
				.addParams("cookie", cookie)
				.tag(Param.REQUEST_GET_DEVICE_INFO)
                .build()
				.execute(callback);
	}

	public static void getMethod(String username, String cookie, Callback callback){
		if(checkRequest(Param.REQUEST_GET_METHOD))return;
		showLog("getMethod", Param.URL_GET_METHOD);
		OkHttpUtils.post()
				.url(Param.URL_GET_METHOD)
				.addParams("username", username)
				.addParams("cookie", cookie)
				.tag(Param.REQUEST_GET_METHOD)
                .build()
				.execute(callback);
	}

	public static void checkMonthly(String username, String cookie, Callback callback){
		if(checkRequest(Param.REQUEST_CHECK_MONTHLY))return;
		showLog("checkMonthly", Param.URL_CHECK_MONTHLY);
		OkHttpUtils.post()
				.url(Param.URL_CHECK_MONTHLY)
				.addParams("username", username)
				.addParams("cookie", cookie)
				.tag(Param.REQUEST_CHECK_MONTHLY)
                .build()
				.execute(callback);
	}

	/**
	 * Adds device_ID to the usual username and cookie; the parameter is named deviceId but sent as
	 * device_ID.
	 */
	public static void getServerApi(String username, String cookie, String deviceId, Callback callback){
		if(checkRequest(Param.REQUEST_GET_SERVER_API))return;
		showLog("getServerApi", Param.URL_GET_SERVER_API);
		OkHttpUtils.post()
				.url(Param.URL_GET_SERVER_API)
				.addParams("username", username)
				.addParams("cookie", cookie)
				.addParams("device_ID", deviceId)
				.tag(Param.REQUEST_GET_SERVER_API)
                .build()
				.execute(callback);
	}

	/**
	 * Takes no account data: it GETs a fixed public IP-location JSON endpoint, the one URL in this
	 * class not drawn from Param or the caller.
	 */
	public static void getIPLocation(Callback callback){
		if(checkRequest(Param.REQUEST_GET_IP_LOCATION))return;
		showLog("getIPLocation", "http://www.ip-api.com/json");
		OkHttpUtils.get()
				.url("http://www.ip-api.com/json")
				.tag(Param.REQUEST_GET_IP_LOCATION)
                .build()
				.execute(callback);
	}

	/**
	 * Like the account calls but also sends operating_system as Android, the only
	 * username-and-cookie call here to do so besides updateDeviceID.
	 */
	public static void getPrice(String username, String cookie, Callback callback){
		if(checkRequest(Param.REQUEST_GET_PRICE))return;
		showLog("getPrice", Param.URL_GET_PRICE);
		OkHttpUtils.post()
				.url(Param.URL_GET_PRICE)
				.addParams("username", username)
				.addParams("cookie", cookie)
				.addParams("operating_system", "Android")
				.tag(Param.REQUEST_GET_PRICE)
                .build()
				.execute(callback);
	}

	/**
	 * Account call whose response is not stored here, only handed to the callback.
	 */
	public static void getStripeKey(String username, String cookie, Callback callback){
		if(checkRequest(Param.REQUEST_GET_STRIPE_KEY))return;
		showLog("getStripeKey", Param.URL_GET_STRIPE_KEY);
		OkHttpUtils.post()
				.url(Param.URL_GET_STRIPE_KEY)
				.addParams("username", username)
				.addParams("cookie", cookie)
				.tag(Param.REQUEST_GET_STRIPE_KEY)
                .build()
				.execute(callback);
	}

	/**
	 * The tokenId argument is sent as token_id alongside order_type, under the
	 * REQUEST_PAY_BY_STRIPE tag.
	 */
	public static void payByStripe(String username, String cookie, String order_type, String tokenId, Callback callback){
		if(checkRequest(Param.REQUEST_PAY_BY_STRIPE))return;
		showLog("payByStripe", Param.URL_PAY_BY_STRIPE);
		OkHttpUtils.post()
				.url(Param.URL_PAY_BY_STRIPE)
				.addParams("username", username)
				.addParams("cookie", cookie)
				.addParams("order_type", order_type)
				.addParams("token_id", tokenId)
				.tag(Param.REQUEST_PAY_BY_STRIPE)
                .build()
				.execute(callback);
	}

	/**
	 * Same fields as payByStripe but a separate URL and tag, so a pending one-time payment does
	 * not stop a subscription request from being sent.
	 */
	public static void subByStripe(String username, String cookie, String order_type, String token_id, Callback callback){
		if(checkRequest(Param.REQUEST_SUB_BY_STRIPE))return;
		showLog("subByStripe", Param.URL_SUB_BY_STRIPE);
		OkHttpUtils.post()
				.url(Param.URL_SUB_BY_STRIPE)
				.addParams("username", username)
				.addParams("cookie", cookie)
				.addParams("order_type", order_type)
				.addParams("token_id", token_id)
				.tag(Param.REQUEST_SUB_BY_STRIPE)
                .build()
				.execute(callback);
	}

	/**
	 * Account call with its own tag, so it and cancelStripeSub can be pending at the same time.
	 */
	public static void getStripeSubStatus(String username, String cookie, Callback callback){
		if(checkRequest(Param.REQUEST_GET_STRIPE_SUB_STATUS))return;
		showLog("getStripeSubStatus", Param.URL_GET_STRIPE_SUB_STATUS);
		OkHttpUtils.post()
				.url(Param.URL_GET_STRIPE_SUB_STATUS)
				.addParams("username", username)
				.addParams("cookie", cookie)
				.tag(Param.REQUEST_GET_STRIPE_SUB_STATUS)
                .build()
				.execute(callback);
	}

	public static void cancelStripeSub(String username, String cookie, Callback callback){
		if(checkRequest(Param.REQUEST_CANCEL_STRIPE_SUB))return;
		showLog("cancelStripeSub", Param.URL_CANCEL_STRIPE_SUB);
		OkHttpUtils.post()
				.url(Param.URL_CANCEL_STRIPE_SUB)
				.addParams("username", username)
				.addParams("cookie", cookie)
				.tag(Param.REQUEST_CANCEL_STRIPE_SUB)
                .build()
				.execute(callback);
	}

	/**
	 * Reports true if any tag in this fixed list is pending. A tag not listed here is never seen,
	 * so a new request kind must be added here and in cancelAllRequest.
	 */
	public static boolean hasRequest(){
		if(OkHttpUtils.getInstance().hasTag(Param.REQUEST_SEND_VERIFICATE_CODE))return true;
		if(OkHttpUtils.getInstance().hasTag(Param.REQUEST_LOGIN))return true;
		if(OkHttpUtils.getInstance().hasTag(Param.REQUEST_REGISTER))return true;
		if(OkHttpUtils.getInstance().hasTag(Param.REQUEST_GET_SERVER_ADDRESS))return true;
		if(OkHttpUtils.getInstance().hasTag(Param.REQUEST_CHECK_ACCOUNT))return true;
		if(OkHttpUtils.getInstance().hasTag(Param.REQUEST_GET_FLOW))return true;
		if(OkHttpUtils.getInstance().hasTag(Param.REQUEST_UPDATE_INDENT))return true;
		if(OkHttpUtils.getInstance().hasTag(Param.REQUEST_UPDATE_PAYPAL_RESULT))return true;
		if(OkHttpUtils.getInstance().hasTag(Param.REQUEST_GET_ALIPAY_ORDER))return true;
		if(OkHttpUtils.getInstance().hasTag(Param.REQUEST_GET_PAYPAL_CLIENT_ID))return true;
		if(OkHttpUtils.getInstance().hasTag(Param.REQUEST_UPDATE_ALIPAY_RESULT))return true;
		if(OkHttpUtils.getInstance().hasTag(Param.REQUEST_UPDATE_DEVICE_ID))return true;
		if(OkHttpUtils.getInstance().hasTag(Param.REQUEST_GET_DEVICE_INFO))return true;
		if(OkHttpUtils.getInstance().hasTag(Param.REQUEST_DOWNLOAD_GIF))return true;
		if(OkHttpUtils.getInstance().hasTag(Param.REQUEST_GET_GIF))return true;
		if(OkHttpUtils.getInstance().hasTag(Param.REQUEST_GET_METHOD))return true;
		if(OkHttpUtils.getInstance().hasTag(Param.REQUEST_CHECK_MONTHLY))return true;
		if(OkHttpUtils.getInstance().hasTag(Param.REQUEST_GET_VERSION))return true;
		if(OkHttpUtils.getInstance().hasTag(Param.REQUEST_REPORT_VERSION))return true;
		if(OkHttpUtils.getInstance().hasTag(Param.REQUEST_GET_CONFIG))return true;
		if(OkHttpUtils.getInstance().hasTag(Param.REQUEST_GET_DISALLOW))return true;
		if(OkHttpUtils.getInstance().hasTag(Param.REQUEST_DOWNLOAD_CONFIG))return true;
		if(OkHttpUtils.getInstance().hasTag(Param.REQUEST_DOWNLOAD_DISALLOW))return true;
		if(OkHttpUtils.getInstance().hasTag(Param.REQUEST_GET_SERVER_API))return true;
		if(OkHttpUtils.getInstance().hasTag(Param.REQUEST_GET_IP_LOCATION))return true;
		if(OkHttpUtils.getInstance().hasTag(Param.REQUEST_GET_PRICE))return true;
		if(OkHttpUtils.getInstance().hasTag(Param.REQUEST_GET_STRIPE_KEY))return true;
		if(OkHttpUtils.getInstance().hasTag(Param.REQUEST_PAY_BY_STRIPE))return true;
		if(OkHttpUtils.getInstance().hasTag(Param.REQUEST_SUB_BY_STRIPE))return true;
		if(OkHttpUtils.getInstance().hasTag(Param.REQUEST_GET_STRIPE_SUB_STATUS))return true;
		if(OkHttpUtils.getInstance().hasTag(Param.REQUEST_CANCEL_STRIPE_SUB))return true;
		if(OkHttpUtils.getInstance().hasTag(Param.REQUEST_GET_APP_VERSION))return true;
		if(OkHttpUtils.getInstance().hasTag(Param.REQUEST_GET_MESSAGE))return true;
		// Reached only when none of the listed tags is pending; checks stop at the first pending
		// tag found.
		return false;
	}
	
	/**
	 * Accepts any int tag, including ones no method in this class sends with.
	 */
	public static void cancelRequest(int tag){
		OkHttpUtils.getInstance().cancelTag(tag);
	}

    /**
     * Cancels the same tags as hasRequest, in the same order, including REQUEST_REGISTER,
     * REQUEST_GET_SERVER_ADDRESS, REQUEST_CHECK_ACCOUNT and REQUEST_UPDATE_INDENT, which no sender
     * in this class uses.
     */
    public static void cancelAllRequest() {
        cancelRequest(Param.REQUEST_SEND_VERIFICATE_CODE);
        cancelRequest(Param.REQUEST_LOGIN);
        cancelRequest(Param.REQUEST_REGISTER);
        cancelRequest(Param.REQUEST_GET_SERVER_ADDRESS);
        cancelRequest(Param.REQUEST_CHECK_ACCOUNT);
        cancelRequest(Param.REQUEST_GET_FLOW);
        cancelRequest(Param.REQUEST_UPDATE_INDENT);
        cancelRequest(Param.REQUEST_UPDATE_PAYPAL_RESULT);
        cancelRequest(Param.REQUEST_GET_ALIPAY_ORDER);
        cancelRequest(Param.REQUEST_GET_PAYPAL_CLIENT_ID);
        cancelRequest(Param.REQUEST_UPDATE_ALIPAY_RESULT);
        cancelRequest(Param.REQUEST_UPDATE_DEVICE_ID);
        cancelRequest(Param.REQUEST_GET_DEVICE_INFO);
        cancelRequest(Param.REQUEST_DOWNLOAD_GIF);
        cancelRequest(Param.REQUEST_GET_GIF);
        cancelRequest(Param.REQUEST_GET_METHOD);
        cancelRequest(Param.REQUEST_CHECK_MONTHLY);
        cancelRequest(Param.REQUEST_GET_VERSION);
        cancelRequest(Param.REQUEST_REPORT_VERSION);
        cancelRequest(Param.REQUEST_GET_CONFIG);
        cancelRequest(Param.REQUEST_GET_DISALLOW);
        cancelRequest(Param.REQUEST_DOWNLOAD_CONFIG);
        cancelRequest(Param.REQUEST_DOWNLOAD_DISALLOW);
        cancelRequest(Param.REQUEST_GET_SERVER_API);
        cancelRequest(Param.REQUEST_GET_IP_LOCATION);
        cancelRequest(Param.REQUEST_GET_PRICE);
        cancelRequest(Param.REQUEST_GET_STRIPE_KEY);
        cancelRequest(Param.REQUEST_PAY_BY_STRIPE);
        cancelRequest(Param.REQUEST_SUB_BY_STRIPE);
        cancelRequest(Param.REQUEST_GET_STRIPE_SUB_STATUS);
        cancelRequest(Param.REQUEST_CANCEL_STRIPE_SUB);
        cancelRequest(Param.REQUEST_GET_APP_VERSION);
        cancelRequest(Param.REQUEST_GET_MESSAGE);
    }
	
	/**
	 * Returns true when a request with this tag is pending, which every sender reads as skip;
	 * false means the caller may send.
	 */
	private static boolean checkRequest(int tag){
		if(OkHttpUtils.getInstance().hasTag(tag))return true;
		return false;
	}
	
	private static void showLog(String methodName, String url){
	}
	
}
