/*
 * Loads one page of column links for a column type from the server and flattens them into a list
 * of ColumnEntry name and key pairs. The DataFileCacheManager base class receives a cache name
 * built from the type. start builds the paged URL and hands it to getData, whose reply comes back
 * through jsonToBean.
 */
package com.norrenia.yscms.app.business;

import android.content.Context;
import android.text.TextUtils;

import com.norrenia.yscms.business.ApiException;
import com.norrenia.yscms.App;
import com.norrenia.yscms.app.frag.ColumnTYPE;
import com.norrenia.yscms.app.model.ColumnEntry;
import com.norrenia.yscms.business.json.AppApiImpl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ColumnPlayListManager extends DataFileCacheManager<ArrayList<ColumnEntry>> {

    public final static String COLUMNPLAYLISTMANAGER = "ColumnPlayListManager.tx";
    private AppApiImpl mSession;
    private int mColumnType;

    public ColumnPlayListManager(Context context, String accontId, int columnType) {
        // Example: type 3 gives the cache name ColumnPlayListManager.tx_3, and the looper
        // constructor adds _LooperImg, so the two lists for one type stay in separate caches.
        super(context, accontId, COLUMNPLAYLISTMANAGER + "_" + columnType);
        mSession = App.getInstance().getmSession();
        mColumnType = columnType;

    }

    public ColumnPlayListManager(Context context, String accontId, int columnType, boolean isLooper) {
        super(context, accontId, COLUMNPLAYLISTMANAGER + "_" + columnType + (isLooper ? "_LooperImg" : ""));
        mSession = App.getInstance().getmSession();
        mColumnType = columnType;

    }

    /**
     * Changes only which server path start asks for; the cache name stays the one chosen in the
     * constructor.
     */
    public void setColumnType(int columnType) {
        mColumnType = columnType;
    }

    /**
     * pageNum is appended as page=. With a server path of news/list and page 2, the URL is the
     * base URL followed by /news/list.json?page=2. A type with no server path sends nothing.
     */
    public void start(boolean bAddTail, int pageNum) {
        String sever = ColumnTYPE.getServerUrlByType(context, mColumnType);
        if (TextUtils.isEmpty(sever)) {     // 不需要请求网络
            return;
        }

        getDocObjectParam(bAddTail, (sever.startsWith("services") ? "/" : "/") + sever + ".json?", pageNum);
    }

    private void getDocObjectParam(boolean bAddTail, String param, long offet) {
        String url = mSession.getBaseUrl();
        url = url + param;
        url = url + "page=" + offet;
        getData(new DataRequest.HttpParamsBuilder().setUrl(url).
                setToken(App.getInstance().getCurrentToken()).build(), bAddTail);
    }

    @Override
    public ArrayList<ColumnEntry> jsonToBean(JSONObject jsonObject) {
        ArrayList<ColumnEntry> dlist = null;
        try {
            dlist = assembleChannelNodes(jsonObject);
        } catch (ApiException e) {
            e.printStackTrace();
        }
        return dlist;
    }

    /**
     * Each result object's field_link_lanmu_url array adds one entry per link, with title as the
     * name and url as the key; two results with two and one links give three entries. A missing or
     * empty result array gives null, and an exception part-way returns what was collected so far.
     */
    ArrayList<ColumnEntry> assembleChannelNodes(JSONObject jsonObject) throws ApiException {
        ArrayList<ColumnEntry> dlist = null;
        try {
            JSONArray result = jsonObject.getJSONArray("result");
            if (result != null && result.length() > 0) {
                dlist = new ArrayList<>();
                for (int i = 0; i < result.length(); i++) {
                    JSONObject obj = (JSONObject) result.get(i);
                    if (obj != null) {
                        JSONArray links = obj.optJSONArray("field_link_lanmu_url");
                        if (links != null && links.length() > 0) {
                            for (int j = 0; j < links.length(); j++) {
                                ColumnEntry cle = new ColumnEntry();
                                JSONObject item = (JSONObject) links.get(j);
                                cle.setName(item.optString("title"));
                                cle.setKey(item.optString("url"));
                                dlist.add(cle);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dlist;
    }
}
