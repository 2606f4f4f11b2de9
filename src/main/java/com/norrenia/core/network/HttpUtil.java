package com.norrenia.core.network;

import android.os.Handler;
import android.os.Looper;

import com.norrenia.yscms.business.ApiException;
import com.norrenia.yscms.business.json.JsonHelper;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests in the background whose text answer reaches a listener on the main thread.
 */
public class HttpUtil {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** GETs url; the listener gets the tag back. */
    public static void doGet(final String url, final Object tag, final HttpParameters params, final IHttpResponseListener listener) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String data = new String(JsonHelper.readBytes(JsonHelper.httpGet(url)), "UTF-8");
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(tag, data);
                        }
                    });
                } catch (final ApiException | IOException e) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(tag, e instanceof ApiException ? (ApiException) e : new ApiException(e.toString(), e));
                        }
                    });
                }
            }
        });
    }
}
