package com.norrenia.yscms.app.business;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.norrenia.yscms.business.ApiException;
import com.norrenia.yscms.business.json.JsonHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * A server request whose JSON reply a subclass turns into T. getData runs the request in the
 * background (a POST when it has JSON params, else a GET); the result reaches the callback set
 * with setCallback, on the main thread.
 */
public abstract class DataRequest<T> {

    static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected Context context;
    private volatile DataCallback<T> mCallback;

    public interface DataCallback<T> {
        void onSuccess(boolean isAppend, T data);

        void onFail(ApiException e);
    }

    public static class HttpParams {
        String url;
        String token;
        JSONObject jsonParams;
    }

    public static class HttpParamsBuilder {
        private final HttpParams mParams = new HttpParams();

        public HttpParamsBuilder setUrl(String url) {
            mParams.url = url;
            return this;
        }

        public HttpParamsBuilder setToken(String token) {
            mParams.token = token;
            return this;
        }

        public HttpParamsBuilder setJsonParams(JSONObject params) {
            mParams.jsonParams = params;
            return this;
        }

        public HttpParams build() {
            return mParams;
        }
    }

    public DataRequest(Context context) {
        this.context = context;
    }

    public abstract T jsonToBean(JSONObject json);

    public DataRequest<T> getData(final HttpParams params, final boolean isAppend) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = request(params, isAppend);
                    deliver(isAppend, jsonToBean(json), null);
                } catch (ApiException e) {
                    deliver(isAppend, null, e);
                }
            }
        });
        return this;
    }

    /** Runs in the background: the reply of the request. */
    protected JSONObject request(HttpParams params, boolean isAppend) throws ApiException {
        if (params.jsonParams != null) {
            return JsonHelper.httpPostJson(params.url, params.jsonParams, params.token);
        }
        return JsonHelper.httpGetJson(params.url, params.token);
    }

    public void setCallback(DataCallback<T> callback) {
        mCallback = callback;
    }

    private void deliver(final boolean isAppend, final T data, final ApiException error) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                DataCallback<T> callback = mCallback;
                if (callback == null) {
                    return;
                }
                if (error == null) {
                    callback.onSuccess(isAppend, data);
                } else {
                    callback.onFail(error);
                }
            }
        });
    }
}
