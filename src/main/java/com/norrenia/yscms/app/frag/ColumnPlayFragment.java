/*
 * Builds a vertical page of video columns, each with a header and up to four video thumbnails.
 * onViewCreated sets up a ColumnPlayListManager (id "34", column type from the arguments), and
 * onResume starts it while the page is still empty. On success each entry that has no children
 * gets up to four items fetched from "<key>4.json" on an io thread. The entries are then gathered
 * into one list, and on the main thread the container is cleared and refilled with one column view
 * per entry. Tapping a thumbnail opens NewsDetailVideoActivity, and the right-hand button opens
 * SliderMenuActivity with HeadLineFragment for that column.
 */
package com.norrenia.yscms.app.frag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norrenia.yscms.business.ApiException;
import com.norrenia.yscms.business.json.JsonHelper;
import com.norrenia.yscms.App;
import com.norrenia.yscms.R;
import com.norrenia.yscms.app.act.SliderMenuActivity;
import com.norrenia.yscms.ui.NewsDetailVideoActivity;
import com.norrenia.yscms.app.business.ColumnPlayListManager;
import com.norrenia.yscms.app.business.DataRequest;
import com.norrenia.yscms.app.model.ColumnEntry;
import com.norrenia.yscms.ui.Util;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ColumnPlayFragment extends Fragment implements AdapterView.OnItemClickListener {
    protected PullToRefreshListView pullToRefreshListView;
    protected ListView listView;

    protected Context context;
    private Activity act;
    private LinearLayout mMainGroupView;
    private ColumnPlayListManager dataRequester;
    private View loadFailView;
    private int offset;
    private int mColumType = -1;
    /**
     * Stores the column type under "type", which onViewCreated reads back; without arguments
     * mColumType stays -1.
     */
    public static ColumnPlayFragment newInstance(int type) {
        ColumnPlayFragment fragment = new ColumnPlayFragment();
        Bundle bundel = new Bundle();
        bundel.putInt("type",type);
        fragment.setArguments(bundel);
        return fragment;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = this.getContext();
        act =getActivity();
        // View lookups happen in onViewCreated, which also needs the view returned here.
        return inflater.inflate(R.layout.news_video_custom, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null){
            mColumType = bundle.getInt("type");
        }
        mMainGroupView = (LinearLayout) view.findViewById(R.id.main_body);
        // The requester and mMainGroupView must be set here, because onResume uses both right
        // after.
        dataRequester =  new ColumnPlayListManager(getActivity(),"34",mColumType);
        dataRequester.setCallback(new DataRequest.DataCallback<ArrayList<ColumnEntry>>() {
            public void onSuccess(boolean isAppend, ArrayList<ColumnEntry> data) {
                if(data != null) {
                    // An empty result returns early, so columns already on screen stay as they
                    // are.
                    if(data.size() == 0){
                        return;
                    }
                    // The map runs on Schedulers.io because getFourChildItem makes a blocking HTTP
                    // call for each entry; toList then waits for all entries so the container is
                    // rebuilt only once.
                    Observable.from(data)
                              .subscribeOn(Schedulers.io())
                              .map(new Func1<ColumnEntry,ColumnEntry>() {

                        @Override
                        public ColumnEntry call(ColumnEntry topicalEntry) {
                            List<ColumnEntry.BackItem> list = new ArrayList<ColumnEntry.BackItem>();
                            // Entries that already carry children are passed through without a
                            // network call.
                            if(topicalEntry.getData() == null){
                                JSONObject json =  getFourChildItem(topicalEntry.getKey());
                                if(json != null && !TextUtils.isEmpty(json.toString())) {
                                     JSONArray arr = json.optJSONArray("result");
                                     // setData is called only when the array has elements;
                                     // otherwise the entry's data stays null and creatChildeView
                                     // draws no thumbnails for it.
                                     if(arr != null && arr.length() > 0){
                                         for(int i= 0; i<arr.length(); i++){
                                             try {
                                                 JSONObject obj = (JSONObject) arr.get(i);
                                                 ColumnEntry.BackItem chanl = new ColumnEntry.BackItem();
                                                 chanl.setId(obj.optLong("nid"));
                                                 chanl.setName(obj.optString("node_title"));
                                                 String thumb = checPicPath(obj);
                                                 chanl.setSliderLink(thumb);
                                                 list.add(chanl);
                                             } catch (JSONException e) {
                                                 e.printStackTrace();
                                             }
                                         }
                                         topicalEntry.setData(list);
                                     }
                                }
                            }
                            return topicalEntry;
                        }
                    }).toList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<List<ColumnEntry>>() {
                       @Override
                       public void onCompleted() {

                       }

                       // Errors in the chain are dropped, so the previous columns remain visible.
                       @Override
                       public void onError(Throwable e) {

                       }
                       @Override
                       public void onNext(List<ColumnEntry> data) {
                           if(data != null && data.size() > 0){
                               // Clearing first keeps repeated loads from stacking duplicate
                               // columns.
                               mMainGroupView.removeAllViews();
                               for(ColumnEntry entry :data){
                                   createColumnView(entry);
                               }
                           }
                       }
                    });

                }
            }

            public void onFail(ApiException e) {
                    e.printStackTrace();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only when the container has no columns, that is, on first display or after a load
        // that added nothing; returning to the fragment later reuses the built views.
        if(mMainGroupView.getChildCount() == 0){
            dataRequester.start(false,0);
        }
    }

    /**
     * field_video_thumb overrides field_news_thumb whenever it is present. If field_news_thumb
     * holds an array such as ["a.jpg"], its string form contains "[", so the first element "a.jpg"
     * is used instead. With neither key, "" goes to Util.getImagePath.
     */
    public String checPicPath(JSONObject ob){
        String path = "";
        if(ob.has("field_news_thumb")){
            path = ob.optString("field_news_thumb");
            if (path != null && TextUtils.isEmpty(path) == false
                    && path.indexOf("[") != -1) {
                JSONArray arr = ob.optJSONArray("field_news_thumb");
                if (arr != null && arr.length() > 0) {
                    try {
                        path = (String) arr.get(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if(ob.has("field_video_thumb")){
            path = ob.optString("field_video_thumb");
        }
        return Util.getImagePath(path);
    }

    /**
     * Blocks on the network, so it must run off the main thread; for key "news" it fetches baseUrl
     * + "/news4.json". It returns null when the request throws ApiException.
     */
    public JSONObject getFourChildItem(String param){
		JSONObject result = null;
		String url = App.getInstance().getBaseUrl() + "/"+param+"4.json";
		try {
			 result = JsonHelper.httpGetJson(url, null);
		} catch (ApiException e) {
			e.printStackTrace();
		}
		return result;
    }

    /**
     * The image is loaded only for a non-empty link, otherwise the view keeps its current
     * drawable. The entry is stored under tag_colplay_cid so the listener reads the item from the
     * tapped view rather than capturing it.
     */
    public void getThumbe(ImageView view,ColumnEntry.BackItem entry){
        if(entry.getSliderLink() != null && !entry.getSliderLink().isEmpty()){
            Util.LoadImageWithError(view, entry.getSliderLink(), R.drawable.main_page_zhibo);
        }
        view.setTag(R.id.tag_colplay_cid,entry);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ColumnEntry.BackItem cms =(ColumnEntry.BackItem) view.getTag(R.id.tag_colplay_cid);
                if(cms != null){
                    goDetail(cms,0);
                }
            }
        });
    }

    private void goDetail(ColumnEntry.BackItem channel,int listPos) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The long id is cast to int for the "index" extra, so ids outside the int range change
        // value.
        bundle.putInt("index",(int)channel.getId());
        if(channel.getSliderLink()!=null&& TextUtils.isEmpty(channel.getSliderLink())==false){
            bundle.putString("posterPath",channel.getSliderLink());
        }
        intent.setClass(getContext(), NewsDetailVideoActivity.class);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    public void createColumnView(final ColumnEntry entry){
         // Inflated without a parent; mMainGroupView.addView attaches it at the end.
         View view = getActivity().getLayoutInflater().inflate(R.layout.column_video_item, null);
         if(view != null ){
             ImageView colImg =(ImageView) view.findViewById(R.id.first_cloumn_btn);
             TextView titles = (TextView) view.findViewById(R.id.clolumn_title);
             ImageView moreBtn = (ImageView) view.findViewById(R.id.cloumn_right_btn);
             moreBtn.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     // The column type is looked up from the entry key at click time, not when the
                     // view is built.
                     int type = ColumnTYPE.getTypeBySeverUrl(getActivity(),entry.getKey());
                     SliderMenuActivity.start(getActivity(),entry.getName(),HeadLineFragment.class.getName(),type);
                 }
             });
             // A thumbnail URL shows an image header; otherwise the image is hidden and the column
             // name is shown as text.
             if(entry.getThumb() != null && TextUtils.isEmpty(entry.getThumb()) == false){
                  Util.LoadThumebImage(colImg,entry.getThumb(),null);
             }else{
                 titles.setVisibility(View.VISIBLE);
                 colImg.setVisibility(View.GONE);
                 titles.setText(entry.getName());
             }
             // The cast holds for lists set in the map step, which always builds an ArrayList.
             creatChildeView(view, (ArrayList<ColumnEntry.BackItem>) entry.getData());
             mMainGroupView.addView(view);
         }
     }

    /**
     * Fills up to four fixed slots in order; null or empty data leaves the layout untouched. With
     * 1 item the second slot turns invisible (it keeps its space) and the second row is removed;
     * with 2 items the second row is removed; with 3 items the fourth slot turns invisible.
     */
    public void creatChildeView(View view, ArrayList<ColumnEntry.BackItem> data){
         if(data != null && !data.isEmpty()){
             int i=0;
             ImageView fir = (ImageView) view.findViewById(R.id.first_item_image);
             TextView firtx = (TextView) view.findViewById(R.id.first_item_title);
             ImageView ser = (ImageView) view.findViewById(R.id.second_item_image);
             TextView sertx = (TextView) view.findViewById(R.id.second_item_title);
             ImageView thir = (ImageView) view.findViewById(R.id.third_item_image);
             TextView thirtx = (TextView) view.findViewById(R.id.third_item_title);
             ImageView four = (ImageView) view.findViewById(R.id.four_item_image);
             TextView fourtx = (TextView) view.findViewById(R.id.four_item_title);
             // i stops at the smaller of data.size() and 4, and the hiding step below reads that
             // count.
             for(;i<data.size() && i<4;i++) {
                 switch (i) {
                     case 0:
                         getThumbe(fir, data.get(i));
                         firtx.setText(data.get(i).getName());
                         break;
                     case 1:
                         getThumbe(ser, data.get(i));
                         sertx.setText(data.get(i).getName());
                         break;
                     case 2:
                         getThumbe(thir, data.get(i));
                         thirtx.setText(data.get(i).getName());
                         break;
                     case 3:
                         getThumbe(four, data.get(i));
                         fourtx.setText(data.get(i).getName());
                         break;
                 }
             }
             // hide the slots left empty when there are fewer than four items
             if(i==0){
                 // The two getParent calls assume the layout nests each image two levels inside
                 // its row, and the row's parent is the group being hidden.
                 View child1 = ((View)fir.getParent().getParent());
                 ((View)child1.getParent()).setVisibility(View.GONE);
             }else if(i==1){
                 ((View)ser.getParent()).setVisibility(View.INVISIBLE);
                 ((View)thir.getParent().getParent()).setVisibility(View.GONE);
             }else if(i==2){
                 ((View)thir.getParent().getParent()).setVisibility(View.GONE);
             }else if(i==3){
                 ((View)four.getParent()).setVisibility(View.INVISIBLE);
             }
         }
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }
}
