package com.norrenia.core.network;

import com.norrenia.yscms.business.ApiException;

/**
 * The answer to a request of HttpUtil, on the main thread.
 */
public interface IHttpResponseListener {

    void onComplete(Object tag, String data);

    void onError(Object tag, ApiException exception);
}
