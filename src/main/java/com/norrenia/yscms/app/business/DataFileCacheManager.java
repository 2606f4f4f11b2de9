package com.norrenia.yscms.app.business;

import android.content.Context;

import com.norrenia.yscms.business.ApiException;
import com.norrenia.yscms.business.json.JsonHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * A DataRequest that keeps the reply of its first page in a file (one per account id and file
 * name) and answers from that file when the server can't be reached.
 */
public abstract class DataFileCacheManager<T> extends DataRequest<T> {

    private final File mFile;

    public DataFileCacheManager(Context context, String accountId, String fileName) {
        super(context);
        mFile = new File(new File(context.getFilesDir(), "datacache"), accountId + "_" + fileName);
    }

    @Override
    protected JSONObject request(HttpParams params, boolean isAppend) throws ApiException {
        try {
            JSONObject json = super.request(params, isAppend);
            if (!isAppend) {
                save(json);
            }
            return json;
        } catch (ApiException e) {
            if (isAppend || !mFile.isFile()) {
                throw e;
            }
            try {
                return JsonHelper.jsonParse(new FileInputStream(mFile));
            } catch (IOException io) {
                throw e;
            }
        }
    }

    private void save(JSONObject json) {
        mFile.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(mFile);
            try {
                out.write(json.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
