/*
 * Stand-in for the okhttputils library's OkHttpUtils: a small working replacement that hands
 * every request on to OkHttp 3. Replies are parsed on OkHttp's thread (Callback.parseNetworkResponse)
 * and delivered to onResponse/onError on the main thread. A request's tag stays visible to hasTag
 * from execute() until its callback is handed over on the main thread (or until cancelTag).
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class OkHttpUtils {
    private static volatile OkHttpUtils mInstance;

    private final OkHttpClient mOkHttpClient;
    // Requests sent and not yet handed to their callback; guarded by itself.
    private final List<RequestCall> mPending = new ArrayList<>();

    private OkHttpUtils(OkHttpClient okHttpClient) {
        mOkHttpClient = okHttpClient;
    }

    /**
     * Sets the client used by every request. A new client starts afresh: requests still pending
     * on the previous one are cancelled and their callbacks dropped.
     */
    public static synchronized OkHttpUtils initClient(OkHttpClient okHttpClient) {
        if (mInstance != null) {
            mInstance.cancelAll();
        }
        mInstance = new OkHttpUtils(okHttpClient);
        return mInstance;
    }

    public static OkHttpUtils getInstance() {
        if (mInstance == null) {
            synchronized (OkHttpUtils.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpUtils(new OkHttpClient());
                }
            }
        }
        return mInstance;
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    /** True while a request with this tag is queued, running, or waiting for its callback. */
    public boolean hasTag(Object tag) {
        synchronized (mPending) {
            for (RequestCall requestCall : mPending) {
                if (Objects.equals(tag, requestCall.getTag())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Cancels every pending request with this tag; their callbacks are not called. */
    public void cancelTag(Object tag) {
        List<RequestCall> cancelled = new ArrayList<>();
        synchronized (mPending) {
            for (RequestCall requestCall : mPending) {
                if (Objects.equals(tag, requestCall.getTag())) {
                    cancelled.add(requestCall);
                }
            }
            mPending.removeAll(cancelled);
        }
        for (RequestCall requestCall : cancelled) {
            requestCall.getCall().cancel();
        }
    }

    private void cancelAll() {
        List<RequestCall> cancelled;
        synchronized (mPending) {
            cancelled = new ArrayList<>(mPending);
            mPending.clear();
        }
        for (RequestCall requestCall : cancelled) {
            requestCall.getCall().cancel();
        }
    }

    private boolean isPending(RequestCall requestCall) {
        synchronized (mPending) {
            return mPending.contains(requestCall);
        }
    }

    /** Called by RequestCall.execute: registers the request, then hands it to OkHttp. */
    public void execute(final RequestCall requestCall, final Callback callback) {
        // The code sets no request ids, so every callback gets id 0.
        final int id = 0;
        Call call = mOkHttpClient.newCall(requestCall.getRequest());
        requestCall.setCall(call);
        synchronized (mPending) {
            mPending.add(requestCall);
        }
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(requestCall, callback, call, e, id);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!isPending(requestCall)) {
                        return;
                    }
                    if (!response.isSuccessful()) {
                        sendError(requestCall, callback, call,
                                new IOException("request failed, response code: " + response.code()), id);
                        return;
                    }
                    Object o = callback.parseNetworkResponse(response, id);
                    sendResponse(requestCall, callback, o, id);
                } catch (Exception e) {
                    sendError(requestCall, callback, call, e, id);
                } finally {
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    private void sendError(final RequestCall requestCall, final Callback callback, final Call call,
                           final Exception e, final int id) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (release(requestCall)) {
                    callback.onError(call, e, id);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void sendResponse(final RequestCall requestCall, final Callback callback, final Object o,
                              final int id) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (release(requestCall)) {
                    callback.onResponse(o, id);
                }
            }
        });
    }

    /**
     * Frees the tag just before the callback runs, so the callback may send the next request of
     * the same kind. False when the request was cancelled meanwhile: its callback is dropped.
     */
    private boolean release(RequestCall requestCall) {
        synchronized (mPending) {
            return mPending.remove(requestCall);
        }
    }
}
