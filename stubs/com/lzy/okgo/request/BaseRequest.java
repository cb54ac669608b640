// Stand-in for OkGo 2.x BaseRequest: url, headers and params; execute() enqueues on OkHttp 3 and
// reports onBefore/onSuccess/onError/onAfter on the main thread (non-2xx status -> onError).
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

@SuppressWarnings("unchecked")
public abstract class BaseRequest<R extends BaseRequest> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    protected String url;
    protected final Map<String, String> headers = new LinkedHashMap<>();
    /**
     * Only these per-request headers and params are sent; OkGo's common headers and params, which
     * it adds to every request, have no counterpart here.
     */
    protected final Map<String, String> params = new LinkedHashMap<>();

    public BaseRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    public R params(Map<String, String> map) {
        if (map != null) params.putAll(map);
        return (R) this;
    }

    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    protected abstract Request buildRequest(Headers headers);

    /**
     * Each call goes straight to the network, with no cache mode, retry count or tag for
     * cancelling by tag, all of which OkGo's requests offer.
     */
    public <T> void execute(final AbsCallback<T> callback) {
        run(new Runnable() {
            @Override
            public void run() {
                callback.onBefore(BaseRequest.this);
            }
        });
        final Call call;
        try {
            call = OkGo.getOkHttpClient().newCall(buildRequest(Headers.of(headers)));
        } catch (final Exception e) {
            fail(callback, null, null, e);
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                fail(callback, c, null, e);
            }

            @Override
            public void onResponse(final Call c, final Response response) {
                if (!response.isSuccessful()) {
                    response.close();
                    fail(callback, c, response, new IllegalStateException("HTTP " + response.code() + " " + response.message()));
                    return;
                }
                try {
                    final T result = callback.convertSuccess(response);
                    run(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result, c, response);
                            callback.onAfter(result, null);
                        }
                    });
                } catch (Exception e) {
                    fail(callback, c, response, e);
                }
            }
        });
    }

    private static <T> void fail(final AbsCallback<T> callback, final Call call, final Response response, final Exception e) {
        run(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, response, e);
                callback.onAfter(null, e);
            }
        });
    }

    private static void run(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else MAIN.post(r);
    }
}
