/*
 * Stand-in for the okhttputils library's RequestCall: a built request and its tag, sent with
 * execute(callback) through OkHttpUtils.
 */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Request;

public class RequestCall {
    private final Request request;
    private final Object tag;
    private Call call;

    public RequestCall(Request request, Object tag) {
        this.request = request;
        this.tag = tag;
    }

    public void execute(Callback callback) {
        OkHttpUtils.getInstance().execute(this, callback);
    }

    public Request getRequest() {
        return request;
    }

    public Object getTag() {
        return tag;
    }

    public Call getCall() {
        return call;
    }

    public void setCall(Call call) {
        this.call = call;
    }
}
