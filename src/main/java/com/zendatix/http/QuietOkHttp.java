/*
 * Small OkHttp GET helper: failures and responses reach an ICallBack, failures on the main thread.
 * When the system property firmware.host is set (e.g. "http://127.0.0.1:8099"), it replaces the
 * scheme, host and port of every URL.
 */
package com.zendatix.http;

import android.os.Handler;
import android.os.Looper;

import com.zendatix.http.callback.ICallBack;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class QuietOkHttp {
    private static final OkHttpClient client = new OkHttpClient();
    private final String url;

    private QuietOkHttp(String url) {
        this.url = url;
    }

    public static QuietOkHttp get(String url) {
        String host = System.getProperty("firmware.host");
        if (host != null) {
            url = host + url.replaceFirst("^[A-Za-z]+://[^/]*", "");
        }
        return new QuietOkHttp(url);
    }

    /**
     * Sends the request in the background; the response goes to onNativeResponse on OkHttp's
     * thread, a failure to onFailure on the main thread.
     */
    public void execute(final ICallBack callBack) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(call, e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    callBack.onNativeResponse(call, response, response.isSuccessful());
                } finally {
                    response.close();
                }
            }
        });
    }
}
