/*
 * Callback contract for OkHttp calls, reporting either a failure exception or the raw response
 * with a success flag.
 */
package com.zendatix.http.callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public interface ICallBack {

    void onFailure(Call call, Exception e);

    void onNativeResponse(Call call, Response response, boolean isSuccess) throws IOException;

}
