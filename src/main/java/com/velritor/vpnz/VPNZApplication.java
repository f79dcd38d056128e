/*
 * Installs MultiDex before the base context is attached, then in onCreate stores the application
 * context in a static field and gives OkHttpUtils a shared OkHttpClient with 60-second connect and
 * read timeouts. Code without its own Context reads the stored context through getContext.
 */
package com.velritor.vpnz;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.zhy.http.okhttp.OkHttpUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class VPNZApplication extends MultiDexApplication {
    @SuppressLint("StaticFieldLeak")
    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(60_000, TimeUnit.MILLISECONDS)
                .readTimeout(60_000, TimeUnit.MILLISECONDS).build();
        OkHttpUtils.initClient(okHttpClient);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install runs before super.attachBaseContext, so the extra dex files are loaded
        // before the base context is set up.
        MultiDex.install(this);
        super.attachBaseContext(base);
    }

    public static Context getContext() {
        // Returns null until onCreate has run.
        return mContext;
    }
}
