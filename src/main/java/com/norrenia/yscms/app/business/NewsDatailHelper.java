package com.norrenia.yscms.app.business;

import android.content.Context;

import com.norrenia.yscms.App;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Node detail services of the logged-in user: whether a node is flagged, and flagging it.
 */
public class NewsDatailHelper {

    private final Context mContext;

    public NewsDatailHelper(Context context) {
        mContext = context;
    }

    /** Answers whether the flag of params (flag_name, entity_id, uid) is set. */
    public void postIsAddedFavorite(JSONObject params, DataRequest.DataCallback<Boolean> callback) {
        post("services/flag/is_flagged", params, callback);
    }

    /** Sets or clears the flag (params' action: "flag" or "unflag"); answers whether it took. */
    public void postAddFavorite(JSONObject params, DataRequest.DataCallback<Boolean> callback) {
        post("services/flag/flag.json", params, callback);
    }

    private void post(String path, JSONObject params, DataRequest.DataCallback<Boolean> callback) {
        new DataRequest<Boolean>(mContext) {
            @Override
            public Boolean jsonToBean(JSONObject json) {
                JSONArray result = json.optJSONArray("result");
                return result != null && result.optBoolean(0);
            }
        }.getData(new DataRequest.HttpParamsBuilder().setUrl(App.getInstance().getmSession().makeUrl(path))
                .setJsonParams(params).setToken(App.getInstance().getCurrentToken()).build(), false)
                .setCallback(callback);
    }
}
