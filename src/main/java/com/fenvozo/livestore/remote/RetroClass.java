/*
 * Each call builds a new Retrofit instance, and baseUrl must end in a slash or Retrofit rejects
 * it. Parsing stays on Retrofit's worker thread; only the callbacks of enqueued calls go through
 * the executor below.
 */
package com.fenvozo.livestore.remote;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit services that parse JSON with Gson and call back on the main thread, where
 * views may be touched.
 */
public final class RetroClass {
    private RetroClass() {}

    public static APIService getAPIService(String baseUrl) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        // Posting to the main looper's handler holds each callback until the main
                        // thread's queue reaches it.
                        mainHandler.post(command);
                    }
                })
                .build()
                .create(APIService.class);
    }
}
