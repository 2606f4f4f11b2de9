package com.norrenia.yscms.app.util;

import com.norrenia.yscms.business.ApiException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON text to objects.
 */
public class JsonCreater {

    /** The JSON object of a reply's text. */
    public static JSONObject jsonParseString(String text) throws ApiException {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new ApiException("not JSON: " + text, e);
        } catch (NullPointerException e) {
            throw new ApiException("no reply", e);
        }
    }
}
