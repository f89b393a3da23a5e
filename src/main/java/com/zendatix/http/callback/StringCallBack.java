/*
 * ICallBack that reads the response body as text and hands it to onSuccess on the main thread;
 * an unsuccessful status or an unreadable body goes to onFailure on the main thread.
 */
package com.zendatix.http.callback;

import android.os.Handler;
import android.os.Looper;

import com.zendatix.http.Convert;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public abstract class StringCallBack implements ICallBack, Convert<String, Response> {

    protected abstract void onSuccess(Call call, String body);

    @Override
    public String convert(Response response) {
        try {
            return response.body().string();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void onNativeResponse(final Call call, Response response, boolean isSuccess) throws IOException {
        final String body = isSuccess ? convert(response) : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (body != null) {
                    onSuccess(call, body);
                } else {
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }
        });
    }
}
