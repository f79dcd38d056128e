/*
 * Stand-in for the okhttputils library's GetBuilder: a GET (url, tag, addHeader, build).
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.Request;

public class GetBuilder {
    private Object tag;
    private final Request.Builder request = new Request.Builder().get();

    public GetBuilder url(String url) {
        request.url(url);
        return this;
    }

    public GetBuilder tag(Object tag) {
        // Unlike the real library, the tag is not set as the OkHttp Request's own tag.
        this.tag = tag;
        return this;
    }

    public GetBuilder addHeader(String key, String val) {
        request.addHeader(key, val);
        return this;
    }

    public RequestCall build() {
        return new RequestCall(request.build(), tag);
    }
}
