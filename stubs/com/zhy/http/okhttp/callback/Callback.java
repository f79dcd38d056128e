/*
 * Stand-in for the okhttputils library's Callback: parseNetworkResponse runs on OkHttp's thread,
 * its result goes to onResponse on the main thread; failures go to onError on the main thread.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    /** Download progress (fraction of total), on the main thread; FileCallBack reports it. */
    public void inProgress(float progress, long total, int id) {
    }

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
