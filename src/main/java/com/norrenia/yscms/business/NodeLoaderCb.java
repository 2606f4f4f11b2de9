/*
 * Loads cached node lists from the node content provider and passes each row's "list" column,
 * parsed as JSON, to one of two callbacks. onCreateLoader builds the query URI from the args
 * bundle and shows a progress dialog. onLoadFinished dismisses the dialog and walks the cursor: a
 * dbCallback2 receives begin, one update per row and end, while a dbCallback receives onFinished
 * once per row. Both callbacks and the context are held weakly, so results are dropped if their
 * owner has been collected.
 */
package com.norrenia.yscms.business;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.norrenia.yscms.util.CustomeProgressDialog;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class NodeLoaderCb implements LoaderManager.LoaderCallbacks<Cursor> {
	
	/**
	 * Each constructor sets exactly one of mCallback and mCallback2 and leaves the other null.
	 */
	WeakReference<dbCallback> mCallback;
	WeakReference<dbCallback2> mCallback2;
	int mId;
	
	CustomeProgressDialog mLoading;
	
	WeakReference<Context> mContext;
	/**
	 * Read from the args in onCreateLoader and passed unchanged to every callback of that load.
	 */
	boolean mAppend;

	public interface dbCallback {
		void onFinished(JSONObject jObj, boolean append);
		}

	public interface dbCallback2 {

		void OnUpdateBegin(int len);
		
		void onUpdate(String url, JSONObject jObj, boolean append);
		
		void OnUpdateEnd();
		
		}
	
	 private void endLoading() {
	        if (mLoading != null) {
	            mLoading.dismiss();
	            // Cleared after dismissing, so a repeated call (finish, then reset) does nothing.
	            mLoading = null;
	        }
	    }
	
	public final static String QUERY_KEY      = "query";
    public final static String APPEND_KEY     = "append";

    public final static String QUERYLIST_KEY     = "querylist";
   
    

    public final static String TAG = "NodeLoaderCb";
   
    /**
     * Prefers dbCallback2; it is used only for the empty result, with a null url and null JSON.
     */
    void notifyCall(String url, JSONObject obj){
    	if(mCallback2 != null){
    		dbCallback2 cb = mCallback2.get();
    		if(cb != null)
    		    cb.onUpdate(url,obj,mAppend);
    	} else {
    		dbCallback cb = mCallback.get();
    		if(cb != null)
    			cb.onFinished(obj,mAppend);
    	}
    }
    
    
    public NodeLoaderCb(Context ctx, dbCallback cb) {
        
        mContext = new WeakReference<Context>(ctx);
        mCallback = new WeakReference<dbCallback>(cb);
    }
    
    public NodeLoaderCb(Context ctx, dbCallback2 cb) {
        
        mContext = new WeakReference<Context>(ctx);
        mCallback2 = new WeakReference<dbCallback2>(cb);
    }
    

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		mId = id;
		mLoading = CustomeProgressDialog.show(mContext.get(), "");
		Uri uri ;
		// args must not be null, since the first read from it would then throw
		// NullPointerException.
		String query = args.getString(QUERY_KEY);
		 mAppend  = args.getBoolean(APPEND_KEY);
		 
		 String[] querylist = args.getStringArray(QUERYLIST_KEY);
		 // Without a query list the single query becomes one path segment. With a list, each
		 // element is appended as a segment that is already encoded, e.g. {"a","b"} gives
		 // .../nodeslist/a/b, which the provider turns into an IN ('a','b') filter.
		 if(querylist == null)
			 uri  = Uri.withAppendedPath(Node.NodeList.CONTENT_URI,query);
		 else {
			 uri  = Uri.withAppendedPath(Node.NodeList.CONTENT_URI,"");
			 Uri.Builder builder = uri.buildUpon();
			 for(int i =0; i< querylist.length; i++){
				 builder.appendEncodedPath(querylist[i]);
			 }
			 uri = builder.build();
		 }
		 
		 
		return new CursorLoader(mContext.get(),uri,null,null,null,null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		endLoading();
		
		if(cursor == null || cursor.getCount() == 0) {
			// A dbCallback2 here gets onUpdate(null, null, append) without OnUpdateBegin or
			// OnUpdateEnd.
			notifyCall(null,null);
			//得不到数据，Online 取数据？
			
			return;
		}
			
		int ModifIndx = cursor.getColumnIndex(Node.NodeList.COLUMN_NAME_MODIFICATION_DATE);
		int URLIndx = cursor.getColumnIndex(Node.NodeList.COLUMN_NAME_URL);
		int LISTIndx = cursor.getColumnIndex(Node.NodeList.COLUMN_NAME_LIST);
		
		long cur = System.currentTimeMillis();
		dbCallback2 cb = null;
		if(mCallback2 != null)
			cb = mCallback2.get();
		
		if(cb != null)
		  cb.OnUpdateBegin(cursor.getCount());
		// The count check above guarantees a first row, so the do-while body always runs at least
		// once.
		cursor.moveToFirst();
		do{
			long modify = cursor.getLong(ModifIndx);
			String url = cursor.getString(URLIndx);
			String lstr = cursor.getString(LISTIndx);
			JSONObject jObj;
			try {
				// A row whose list is not valid JSON is logged and skipped, so callbacks may
				// receive fewer updates than the begin count.
				jObj = new JSONObject(lstr);
				if(cb != null){
					cb.onUpdate(url,jObj,mAppend);
				}else if(mCallback != null) {
					dbCallback nocb = mCallback.get();
					if(nocb != null)
						nocb.onFinished(jObj,mAppend);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
		} while (cursor.moveToNext());
		
		
		if(cb != null){
			cb.OnUpdateEnd();
		}
		
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Dismisses the dialog if the loader is reset before it finished.
		endLoading();
		
	}

}
