package com.norrenia.core.network;

/**
 * The parameters of an HttpUtil request. This version's requests carry theirs in the URL, so it
 * holds none.
 */
public class HttpParameters {
}
