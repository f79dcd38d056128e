package com.velritor.vpnz.network;

import com.velritor.vpnz.data.Param;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

/**
 * Static wrappers around OkHttpUtils. Each request kind carries its own fixed integer tag, which
 * is also used to skip duplicates and to cancel.
 */
public class NetworkManager {
	public static void reportVersion(String device_ID, String version, String source, Callback callback){
		// If a request with this tag is still pending, the call returns without sending, and the
		// callback is never invoked. Callers must not wait on it.
		if(checkRequest(1020))return;
		showLog("reportVersion", Param.URL_REPORT_VERSION);
		// The same source value is posted under both "source" and "download_type".
		OkHttpUtils.post()
				.url(Param.URL_REPORT_VERSION)
				.addParams("device_ID", device_ID)
				.addParams("version", version)
				.addParams("source", source)
				.addParams("download_type", source)
				.tag(1020)
                .build()
				.execute(callback);
	}
	
	/**
	 * Login (1002) and verificate (1001) use different tags, so asking for a code does not block a
	 * login already in flight, or the reverse.
	 */
	public static void login(String username, String verificate_code, String device_ID, Callback callback) {
		if(checkRequest(1002))return;
		showLog("login", Param.URL_LOGIN);
		OkHttpUtils.post()
				.url(Param.URL_LOGIN)
				.addParams("username", username)
				.addParams("verificate_code", verificate_code)
				.addParams("device_ID", device_ID)
				.tag(1002)
                .build()
				.execute(callback);
	}
	
	public static void verificate(String username, String device_ID, Callback callback) {
		if(checkRequest(1001))return;
		showLog("verificate", Param.URL_VERIFICATE);
		OkHttpUtils.post()
				.url(Param.URL_VERIFICATE)
				.addParams("username", username)
				.addParams("device_ID", device_ID)
				.tag(1001)
                .build()
				.execute(callback);
	}
	
	public static void getFlow(String username, String cookie, Callback callback) {
		if(checkRequest(1006))return;
		showLog("getFlow", Param.URL_GET_FLOW);
		OkHttpUtils.post()
				.url(Param.URL_GET_FLOW)
				.addParams("username", username)
				.addParams("cookie", cookie)
				.tag(1006)
                .build()
				.execute(callback);
	}
	
	public static void getAlipayOrder(String username, String cookie, String order_type, Callback callback) {
		if(checkRequest(1010))return;
		showLog("getAlipayOrder", Param.URL_GET_ALIPAY_ORDER);
		OkHttpUtils.post()
				.url(Param.URL_GET_ALIPAY_ORDER)
				.addParams("username", username)
				.addParams("cookie", cookie)
				.addParams("order_type", order_type)
				.tag(1010)
                .build()
				.execute(callback);
	}
	
	/**
	 * "success" and "service" are fixed strings. Only the partner, sign, data and trade fields
	 * vary per payment.
	 */
	public static void updateAlipayResult(String username, String cookie, String partner, String sign, String data, String out_trade_no, String pay_time, String order_type, Callback callback) {
		if(checkRequest(1012))return;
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
				.tag(1012)
                .build()
				.execute(callback);
	}

	public static void getPaypalClientId(String username, String cookie, Callback callback) {
		if(checkRequest(1011))return;
		showLog("getPaypalClientId", Param.URL_GET_PAYPAL_CLIENT_ID);
		OkHttpUtils.post()
				.url(Param.URL_GET_PAYPAL_CLIENT_ID)
				.addParams("username", username)
				.addParams("cookie", cookie)
				.tag(1011)
                .build()
				.execute(callback);
	}

	public static void getVersion(String username, String cookie, Callback callback) {
		if(checkRequest(1019))return;
		showLog("getVersion", Param.URL_GET_VERSION);
		OkHttpUtils.post()
				.url(Param.URL_GET_VERSION)
				.addParams("username", username)
				.addParams("cookie", cookie)
				.tag(1019)
                .build()
				.execute(callback);
	}

	public static void getAppVersion(String device_ID, String version, Callback callback) {
		if(checkRequest(1036))return;
		showLog("getVersion", Param.URL_GET_APP_VERSION);
		OkHttpUtils.post()
				.url(Param.URL_GET_APP_VERSION)
				.addParams("device_ID", device_ID)
				.addParams("operating_system", "Android")
				.addParams("version", version)
				.tag(1036)
                .build()
				.execute(callback);
	}

	public static void getMessage(String username, String device_ID, String version, Callback callback) {
		if(checkRequest(1037))return;
		showLog("getVersion", Param.URL_GET_MESSAGE);
		OkHttpUtils.post()
				.url(Param.URL_GET_MESSAGE)
				.addParams("username", username)
				.addParams("device_ID", device_ID)
				.addParams("operating_system", "Android")
				.addParams("version", version)
				.tag(1037)
                .build()
				.execute(callback);
	}

	public static void getConfig(String username, String cookie, Callback callback) {
		if(checkRequest(1021))return;
		showLog("getConfig", Param.URL_GET_CONFIG);
		OkHttpUtils.post()
				.url(Param.URL_GET_CONFIG)
				.addParams("username", username)
				.addParams("cookie", cookie)
				.tag(1021)
                .build()
				.execute(callback);
	}

	public static void getDisallow(String username, String cookie, Callback callback) {
		if(checkRequest(1022))return;
		showLog("getDisallow", Param.URL_GET_DISALLOW);
		OkHttpUtils.post()
				.url(Param.URL_GET_DISALLOW)
				.addParams("username", username)
				.addParams("cookie", cookie)
				.tag(1022)
                .build()
				.execute(callback);
	}

    /**
     * Placing the tag before the params in the builder chain has the same effect as placing it
     * after.
     */
    public static void updatePaypalResult(String username, String cookie, String order_num, String order_type, String time, Callback callback) {
		if(checkRequest(1009))return;
		showLog("updatePaypalResult", Param.URL_UPDATE_PAYPAL_RESULT);
		OkHttpUtils.post()
				.url(Param.URL_UPDATE_PAYPAL_RESULT)
				.tag(1009)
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
	 * This is the only method that checks its arguments. If any of the four is null, it returns
	 * silently, again without calling the callback. username and cookie are not checked.
	 */
	public static void updateDeviceID(String username, String cookie, String device_ID, String notification_ID, String device_name, String version, Callback callback) {
		if(checkRequest(1013))return;
		// The duplicate check runs first, so a pending 1013 request suppresses this call even when
		// the arguments are valid.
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
				.tag(1013)
                .build()
				.execute(callback);
	}

	/**
	 * Requesting identity encoding keeps the body uncompressed, so the callback receives the bytes
	 * as the server stored them.
	 */
	public static void downloadGif(String url, Callback callback) {
		if(checkRequest(1016))return;
		showLog("downloadGif", url);
		OkHttpUtils.get().url(url)
				.tag(1016)
				.addHeader("Accept-Encoding", "identity")
				.build()
		.execute(callback);
	}

	/**
	 * Same fetch shape as downloadGif, with its own tag, so a config download and a GIF download
	 * can run at the same time.
	 */
	public static void downloadConfig(String url, Callback callback) {
		if(checkRequest(1023))return;
		showLog("downloadConfig", url);
		OkHttpUtils.get().url(url)
				.tag(1023)
				.addHeader("Accept-Encoding", "identity")
				.build()
				.execute(callback);
	}

	public static void downloadDisApp(String url, Callback callback) {
		if(checkRequest(1024))return;
		showLog("downloadDisApp", url);
		OkHttpUtils.get().url(url)
				.tag(1024)
				.addHeader("Accept-Encoding", "identity")
				.build()
				.execute(callback);
	}

	public static void getGifAddress(String username, String cookie, Callback callback){
		if(checkRequest(1015))return;
		showLog("getGifAddress", Param.URL_GET_GIF);
		OkHttpUtils.post()
				.url(Param.URL_GET_GIF)
				.addParams("username", username)
				.addParams("cookie", cookie)
				.tag(1015)
                .build()
				.execute(callback);
	}

	public static void getDeviceInfo(String username, String cookie, Callback callback){
		if(checkRequest(1014))return;
		showLog("getDeviceInfo", Param.URL_GET_DEVICE_INFO);
		OkHttpUtils.post()
				.url(Param.URL_GET_DEVICE_INFO)
				.addParams("username", username)
				.addParams("cookie", cookie)
				.tag(1014)
                .build()
				.execute(callback);
	}

	public static void getMethod(String username, String cookie, Callback callback){
		if(checkRequest(1017))return;
		showLog("getMethod", Param.URL_GET_METHOD);
		OkHttpUtils.post()
				.url(Param.URL_GET_METHOD)
				.addParams("username", username)
				.addParams("cookie", cookie)
				.tag(1017)
                .build()
				.execute(callback);
	}

	public static void checkMouthly(String username, String cookie, Callback callback){
		if(checkRequest(1018))return;
		showLog("checkMouthly", Param.URL_CHECK_MOUTHLY);
		OkHttpUtils.post()
				.url(Param.URL_CHECK_MOUTHLY)
				.addParams("username", username)
				.addParams("cookie", cookie)
				.tag(1018)
                .build()
				.execute(callback);
	}

	public static void getServerApi(String username, String cookie, String deviceId, Callback callback){
		if(checkRequest(1028))return;
		showLog("getServerApi", Param.URL_GET_SERVER_API);
		OkHttpUtils.post()
				.url(Param.URL_GET_SERVER_API)
				.addParams("username", username)
				.addParams("cookie", cookie)
				.addParams("device_ID", deviceId)
				.tag(1028)
                .build()
				.execute(callback);
	}

	/**
	 * The endpoint is fixed here rather than taken from Param, and no user data is sent.
	 */
	public static void getIPLocation(Callback callback){
		if(checkRequest(1029))return;
		showLog("getIPLocation", "http://www.ip-api.com/json");
		OkHttpUtils.get()
				.url("http://www.ip-api.com/json")
				.tag(1029)
                .build()
				.execute(callback);
	}

	public static void getPrice(String username, String cookie, Callback callback){
		if(checkRequest(1030))return;
		showLog("getPrice", Param.URL_GET_PRICE);
		OkHttpUtils.post()
				.url(Param.URL_GET_PRICE)
				.addParams("username", username)
				.addParams("cookie", cookie)
				.addParams("operating_system", "Android")
				.tag(1030)
                .build()
				.execute(callback);
	}

	public static void getStripeKey(String username, String cookie, Callback callback){
		if(checkRequest(1031))return;
		showLog("getStripeKey", Param.URL_GET_STRIPE_KEY);
		OkHttpUtils.post()
				.url(Param.URL_GET_STRIPE_KEY)
				.addParams("username", username)
				.addParams("cookie", cookie)
				.tag(1031)
                .build()
				.execute(callback);
	}

	/**
	 * The one-off charge and the subscription (subByStripe) post the same fields under different
	 * tags and URLs. A pending one does not block the other.
	 */
	public static void payByStripe(String username, String cookie, String order_type, String tokenId, Callback callback){
		if(checkRequest(1032))return;
		showLog("payByStripe", Param.URL_PAY_BY_STRIPE);
		OkHttpUtils.post()
				.url(Param.URL_PAY_BY_STRIPE)
				.addParams("username", username)
				.addParams("cookie", cookie)
				.addParams("order_type", order_type)
				.addParams("token_id", tokenId)
				.tag(1032)
                .build()
				.execute(callback);
	}

	public static void subByStripe(String username, String cookie, String order_type, String token_id, Callback callback){
		if(checkRequest(1033))return;
		showLog("subByStripe", Param.URL_SUB_BY_STRIPE);
		OkHttpUtils.post()
				.url(Param.URL_SUB_BY_STRIPE)
				.addParams("username", username)
				.addParams("cookie", cookie)
				.addParams("order_type", order_type)
				.addParams("token_id", token_id)
				.tag(1033)
                .build()
				.execute(callback);
	}

	public static void getStripeSubStatus(String username, String cookie, Callback callback){
		if(checkRequest(1034))return;
		showLog("getStripeSubStatus", Param.URL_GET_STRIPE_SUB_STATUS);
		OkHttpUtils.post()
				.url(Param.URL_GET_STRIPE_SUB_STATUS)
				.addParams("username", username)
				.addParams("cookie", cookie)
				.tag(1034)
                .build()
				.execute(callback);
	}

	public static void cancelStripeSub(String username, String cookie, Callback callback){
		if(checkRequest(1035))return;
		showLog("cancelStripeSub", Param.URL_CANCEL_STRIPE_SUB);
		OkHttpUtils.post()
				.url(Param.URL_CANCEL_STRIPE_SUB)
				.addParams("username", username)
				.addParams("cookie", cookie)
				.tag(1035)
                .build()
				.execute(callback);
	}

	/**
	 * Reports true if any tag in this fixed list is pending. A tag not listed here is never seen,
	 * so a new request kind must be added here and in cancleAllRequest.
	 */
	public static boolean hasRequest(){
		if(OkHttpUtils.getInstance().hasTag(1001))return true;
		if(OkHttpUtils.getInstance().hasTag(1002))return true;
		if(OkHttpUtils.getInstance().hasTag(1003))return true;
		if(OkHttpUtils.getInstance().hasTag(1004))return true;
		if(OkHttpUtils.getInstance().hasTag(1005))return true;
		if(OkHttpUtils.getInstance().hasTag(1006))return true;
		if(OkHttpUtils.getInstance().hasTag(1008))return true;
		if(OkHttpUtils.getInstance().hasTag(1009))return true;
		if(OkHttpUtils.getInstance().hasTag(1010))return true;
		if(OkHttpUtils.getInstance().hasTag(1011))return true;
		if(OkHttpUtils.getInstance().hasTag(1012))return true;
		if(OkHttpUtils.getInstance().hasTag(1013))return true;
		if(OkHttpUtils.getInstance().hasTag(1014))return true;
		if(OkHttpUtils.getInstance().hasTag(1016))return true;
		if(OkHttpUtils.getInstance().hasTag(1015))return true;
		if(OkHttpUtils.getInstance().hasTag(1017))return true;
		if(OkHttpUtils.getInstance().hasTag(1018))return true;
		if(OkHttpUtils.getInstance().hasTag(1019))return true;
		if(OkHttpUtils.getInstance().hasTag(1020))return true;
		if(OkHttpUtils.getInstance().hasTag(1021))return true;
		if(OkHttpUtils.getInstance().hasTag(1022))return true;
		if(OkHttpUtils.getInstance().hasTag(1023))return true;
		if(OkHttpUtils.getInstance().hasTag(1024))return true;
		if(OkHttpUtils.getInstance().hasTag(1028))return true;
		if(OkHttpUtils.getInstance().hasTag(1029))return true;
		if(OkHttpUtils.getInstance().hasTag(1030))return true;
		if(OkHttpUtils.getInstance().hasTag(1031))return true;
		if(OkHttpUtils.getInstance().hasTag(1032))return true;
		if(OkHttpUtils.getInstance().hasTag(1033))return true;
		if(OkHttpUtils.getInstance().hasTag(1034))return true;
		if(OkHttpUtils.getInstance().hasTag(1035))return true;
		if(OkHttpUtils.getInstance().hasTag(1036))return true;
		if(OkHttpUtils.getInstance().hasTag(1037))return true;
		return false;
	}
	
	/**
	 * Cancels every pending request with this tag. Since each method uses its own tag, this stops
	 * only one request kind.
	 */
	public static void cancleRequest(int tag){
		OkHttpUtils.getInstance().cancelTag(tag);
	}

    /**
     * Walks the same tag list as hasRequest, so after this returns, hasRequest no longer sees
     * these requests as pending.
     */
    public static void cancleAllRequest() {
        cancleRequest(1001);
        cancleRequest(1002);
        cancleRequest(1003);
        cancleRequest(1004);
        cancleRequest(1005);
        cancleRequest(1006);
        cancleRequest(1008);
        cancleRequest(1009);
        cancleRequest(1010);
        cancleRequest(1011);
        cancleRequest(1012);
        cancleRequest(1013);
        cancleRequest(1014);
        cancleRequest(1016);
        cancleRequest(1015);
        cancleRequest(1017);
        cancleRequest(1018);
        cancleRequest(1019);
        cancleRequest(1020);
        cancleRequest(1021);
        cancleRequest(1022);
        cancleRequest(1023);
        cancleRequest(1024);
        cancleRequest(1028);
        cancleRequest(1029);
        cancleRequest(1030);
        cancleRequest(1031);
        cancleRequest(1032);
        cancleRequest(1033);
        cancleRequest(1034);
        cancleRequest(1035);
        cancleRequest(1036);
        cancleRequest(1037);
    }
	
	/**
	 * True while a request with this tag is pending. This limits each request kind to one
	 * outstanding call at a time.
	 */
	private static boolean checkRequest(int tag){
		if(OkHttpUtils.getInstance().hasTag(tag))return true;
		return false;
	}
	
	private static void showLog(String methodName, String url){
	}
	
}
