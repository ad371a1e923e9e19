/*
 * Keeps the running Application in a static field for code without a Context, and at start-up
 * gives Net one shared OkHttpClient with 30-second read and connect timeouts and the
 * OARequestInterceptor.
 */
package com.oa.client;

import android.app.Application;

import com.fenrofen.utils.stream.Net;
import com.oa.binary.BuildConfig;
import com.oa.client.util.api.OARequestInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OctopusApplication extends Application {

    private static OctopusApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // Every request of Net carries the app's API key from here on.
        Net.setClient(new OkHttpClient.Builder()
                .readTimeout(30000, TimeUnit.MILLISECONDS)
                .connectTimeout(30000, TimeUnit.MILLISECONDS)
                .addInterceptor(new OARequestInterceptor())
                .build());
    }

    public static String getResourceString(int resId) {
        // Throws NullPointerException if called before onCreate has run.
        return sInstance.getString(resId);
    }

    public static boolean isDebug() {
        return BuildConfig.DEBUG;
    }
}
