/*
 * Shows one news column as a pull-to-refresh list, and for banner columns also a header with an
 * image carousel and a scrolling notice line. newInstance stores the column type in the arguments,
 * and onCreateView reads it to set up the list requester, the adapter and, if enabled, the banner
 * and notice requests. Resume and pull-down reload the first page, while pull-up appends the next
 * one, and the shared offset field tracks the page number between those calls. Tapping a list row
 * or a banner slide opens a detail screen chosen by the item's typeId. A Handler either shows the
 * network-busy dialog or moves a pager to the index carried in the message.
 */
package com.norrenia.yscms.app.frag;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrenia.yscms.business.ApiException;
import com.norrenia.yscms.business.json.JsonHelper;
import com.norrenia.yscms.App;
import com.norrenia.yscms.R;
import com.norrenia.yscms.app.act.ActNewsImageDetails;
import com.norrenia.yscms.ui.NewsDetailVideoActivity;
import com.norrenia.yscms.app.act.SliderMenuActivity;
import com.norrenia.yscms.app.adapter.ListViewAdapter;
import com.norrenia.yscms.app.adapter.ListViewAdapter.ViewHolder;
import com.norrenia.yscms.app.business.DataRequest.DataCallback;
import com.norrenia.yscms.app.business.DataRequest.HttpParams;
import com.norrenia.yscms.app.business.DataRequest.HttpParamsBuilder;
import com.norrenia.yscms.app.business.HeadlineListManager;
import com.norrenia.yscms.business.SocirtyNewsEntity.SocirtyNewsChannel;
import com.norrenia.yscms.app.util.MarqueeTextView;
import com.norrenia.yscms.ui.Util;
import com.norrenia.yscms.util.UtilHelp;
import com.norrenia.yscms.app.view.banner.BannerDataHelper;
import com.norrenia.yscms.app.view.banner.BannerItem;
import com.norrenia.yscms.app.view.banner.BaseBanner;
import com.norrenia.yscms.app.view.banner.SimpleImageBanner;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HeadLineFragment extends Fragment implements OnRefreshListener2<ListView>, OnGestureListener {

    private static final int PAGE_COUNT = 10;
    private ListViewAdapter adapter;
    private PullToRefreshListView pullListview;
    private ListView list;
    private ArrayList<SocirtyNewsChannel> sarry;
    private HeadlineListManager dataRequester;
    private boolean USEDB = true;
    private boolean bUpdate;
    private ViewPager adViewPager;
    private LinearLayout pagerLayout;
    private List<View> pageViews;
    private ImageView[] imageViews;
    private ImageView imageView;
    private ScheduledExecutorService scheduledExecutorService;
    private final String TAG = "HeadLineFragment";
    private AtomicInteger atomicInteger = new AtomicInteger(0);
    private boolean isContinue = false;
    private RelativeLayout mRelativeLayoutFail;
    private ImageButton mLoadRetryBtn;
    public static final int RESULT_OK = -1;
    private boolean isAutoPlay;
    private ArrayList<SocirtyNewsChannel> commmandNewsAarry;
    private TextView mtxtCommandTitle;
    private int mPosition;
    private final int NETWORK_BUSY = 54;
    /**
     * Message code that makes myHander show the reload dialog; any other message code is read as a
     * pager index.
     */
    private final int VIEW_PAGER_SIZE = 5;
    private SimpleImageBanner topBanner;
    private ArrayList<SocirtyNewsChannel> looperDataList;
    private HeadlineListManager looperDataRequester;
    // 屏幕的宽度
    private int mScreenWidth;
    /**
     * Height for a 16:9 area at full screen width, set in onCreate.
     */
    private int mScreenHeight;

    // 最新资讯
    private View mViewImportNsg;
    private MarqueeTextView mMqrtImportNews;

    private final String STATEText_LIST = "ImagesTextArrayr.mlist";

    // 判断是否需要对ViewPager进行初始化
    private boolean mbInitViewPager;

    // 因为上层应用显示了很多的栏目,所以同以条Fragment来表示显示mTitle需要进行类型 的标识
    private int mCLoumnType = -1;

    // 判断是否显示ViewPager
    private boolean mBshowViewPager;

    private int currentItem = 0;

    /**
     * Only a starting value; onCreateView replaces it with the 16:9 height when the banner is
     * shown.
     */
    private int destheight = 250;
    /**
     * Page index passed to dataRequester: 0 on resume and pull-down, raised by each pull-up and
     * lowered again when a request fails.
     */
    private int offset = 0;
    private static final int TYPE_NEWS = 0;
    private static final int TYPE_VIDEO = 1;

    /**
     * The type becomes mCLoumnType in onCreateView, so it also picks the list request and whether
     * a banner appears.
     */
    public static HeadLineFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        HeadLineFragment fragment = new HeadLineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs on the main thread. It returns false at once if the fragment is no longer attached,
     * because both branches need the activity or its views.
     */
    public Handler myHander = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            if (HeadLineFragment.this.getActivity() == null) {
                return false;
            }
            if (msg.what == NETWORK_BUSY) {
                UtilHelp.getConfirmDialog(HeadLineFragment.this.getActivity(), "网络繁忙，是否重新加载数据....?", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "Yes" re-requests the first page by calling onResume directly.
                        HeadLineFragment.this.onResume();
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "No" swaps the list for the failure layout, whose retry button also
                        // calls onResume.
                        mRelativeLayoutFail.setVisibility(View.VISIBLE);
                        pullListview.setVisibility(View.GONE);
                        list.setVisibility(View.GONE);
                    }
                }).show();
            } else {
                if (imageViews == null) {
                    return false;
                }

                int what = msg.what;
                // The index is range-checked against imageViews. Index 0 is set without smooth
                // scrolling, so wrapping from the last slide to the first jumps instead of
                // scrolling back through every page.
                if (what >= 0 && what < imageViews.length) {
                    adViewPager.setCurrentItem(what, (what != 0));
                }

                // Advances the shared slide counter that SlideShowTask reads on its next run.
                atomicInteger.incrementAndGet();

            }
            return false;
        }
    });

    public HeadLineFragment() {
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {
    }

    /**
     * Only flings with more than 100 px of vertical travel and a horizontal velocity above 200
     * produce a log line and a toast. The return value is always false, so the fling is never
     * consumed. Exceptions are caught and printed.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {

            float x = e2.getX() - e1.getX();
            float y = e2.getY() - e1.getY();

            float xPerDpi = Util.dp2px(getActivity(), 35);
            float yPerDpi = Util.dp2px(getActivity(), 35);

            if ((e2.getY() - e1.getY()) > 100 && Math.abs(velocityX) > 200) {
                Log.i("MyGesture", "Fling down");
                Toast.makeText(getActivity(), "Fling down", Toast.LENGTH_SHORT).show();
            } else if ((e1.getY() - e2.getY()) > 100 && Math.abs(velocityX) > 200) {
                Log.i("MyGesture", "Fling up");
                Toast.makeText(getActivity(), "Fling up", Toast.LENGTH_SHORT).show();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mbInitViewPager = false;

        {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

            mScreenWidth = dm.widthPixels;
            mScreenHeight = mScreenWidth * 9 / 16;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resets the per-view state because onCreateView runs again each time the view is rebuilt.
        mPosition = 0;
        isAutoPlay = true;
        Bundle bundle = getArguments();
        if (bundle != null) {
            mCLoumnType = bundle.getInt("type");
            mBshowViewPager = (mCLoumnType == TYPE_VIDEO || ColumnTYPE.isHasBannerViewByType(this.getContext(), mCLoumnType));
        }

        // The same requester serves first-page loads (append false) and pull-up pages (append
        // true), and this callback handles both.
        dataRequester = new HeadlineListManager(this.getActivity(), "1", mCLoumnType);
        dataRequester.setCallback(new DataCallback<ArrayList<SocirtyNewsChannel>>() {

            public void onSuccess(boolean isAppend, ArrayList<SocirtyNewsChannel> data) {
                if (pullListview != null) {
                    pullListview.onRefreshComplete();
                }
                // A null or empty result leaves the current rows in place, and refreshing is still
                // ended above.
                if (data != null && data.size() > 0) {
                    adapter.update(data, isAppend);
                }

            }

            public void onFail(ApiException e) {
                e.printStackTrace();
                // A failed pull-up page is asked for again by the next pull-up.
                if (offset > 0) {
                    offset--;
                }
                if (pullListview != null) {
                    pullListview.onRefreshComplete();
                }
                Log.e("MyDocxFragment", "get data fail");
            }
        });

        View fragmentView = inflater.inflate(R.layout.news, container, false);
        mRelativeLayoutFail = (RelativeLayout) fragmentView.findViewById(R.id.load_fail_layout);

        mLoadRetryBtn = (ImageButton) fragmentView.findViewById(R.id.reload_btn);
        mLoadRetryBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onResume();
            }
        });

        commmandNewsAarry = new ArrayList<SocirtyNewsChannel>();
        pullListview = (PullToRefreshListView) fragmentView.findViewById(R.id.news_scroll_layout);
        pullListview.setOnRefreshListener(this);
        // BOTH enables pull-down (onPullDownToRefresh) and pull-up (onPullUpToRefresh).
        pullListview.setMode(Mode.BOTH);
        list = pullListview.getRefreshableView();

        adapter = new ListViewAdapter(this.getActivity());
        list.setAdapter(adapter);

        if (mBshowViewPager == true) {
            // The banner is a list header, so it scrolls with the rows. Header views shift adapter
            // positions, which is why the row click listener uses view tags.
            list.addHeaderView(LayoutInflater.from(this.getActivity()).inflate(R.layout.banner_layout, null));
            topBanner = (SimpleImageBanner) list.findViewById(R.id.simple_img_banner);

            // Gives the banner a 16:9 height at full width. The cast assumes the banner's parent
            // in banner_layout is a LinearLayout.
            destheight = mScreenWidth * 9 / 16;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topBanner.getLayoutParams();
            if (params == null) {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, destheight);
            } else {
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                params.height = destheight;
            }

            topBanner.setLayoutParams(params);
            topBanner.setDelay(4);
            topBanner.setPeriod(4);
            topBanner.setOnItemClickL(new BaseBanner.OnItemClickL() {
                @Override
                public void onItemClick(int position) {
                    // 这里是进详细新闻页面
                    if (looperDataList != null && position >= 0 && position < looperDataList.size()) {
                        // Banner positions index looperDataList. The bounds check covers a list
                        // replaced by a newer, shorter or null result. The list position -1 marks
                        // a banner source.
                        goDetail(looperDataList.get(position), -1);
                    }

                }
            });
            getLooperImageData();

            mViewImportNsg = list.findViewById(R.id.notice_bar_view);
            mViewImportNsg.setVisibility(View.VISIBLE);
            mMqrtImportNews = (MarqueeTextView) list.findViewById(R.id.NoticeContent);
            getIMpoertMsg();
        }
        list.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The item comes from the row's ViewHolder tag rather than from position, because
                // header views shift adapter positions. Header and footer rows (the banner, the
                // pull-to-refresh frames) carry no holder and open nothing.
                if (!(itemView.getTag() instanceof ViewHolder)) {
                    return;
                }
                ViewHolder vm = (ViewHolder) itemView.getTag();

                // 这里是进详细新闻页面
                goDetail(vm.item, vm.pos);
            }
        });

        return fragmentView;
    }

    /**
     * Picks the screen from typeId. Types 0, 1 and 14 open the video detail screen, and 13 opens
     * the image detail screen with the news id. Every other type opens SliderMenuActivity hosting
     * CommWebFragment, with newsContent passed as its URL. typeId is also the request code, so
     * results arrive tagged by item type.
     */
    private void goDetail(SocirtyNewsChannel channel, int listPos) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The id is cast to int for the "index" extra. The image screen also receives the uncast
        // id under its own key.
        bundle.putInt("index", (int) channel.id);
        int typeId = channel.typeId;

        if (typeId == 0 || typeId == 1 || typeId == 14) {
            intent.setClass(getContext(), NewsDetailVideoActivity.class);
        } else if (typeId == 13) {
            intent.setClass(getContext(), ActNewsImageDetails.class);
            intent.putExtra(ActNewsImageDetails.NEWS_ID, channel.id);
        } else {
            intent.setClass(getContext(), SliderMenuActivity.class);
            intent.putExtra("fragment_title", channel.newsTitle);
            intent.putExtra("fragment_url", channel.newsContent);
            intent.putExtra("fragment_name", CommWebFragment.class.getName());
        }

        isContinue = false;
        intent.putExtras(bundle);

        // When nested, the topmost ancestor fragment starts the activity, so the result goes to
        // that fragment's onActivityResult and not to this one.
        if (getRootFragment() != null) {
            getRootFragment().startActivityForResult(intent, typeId);
        } else {
            startActivityForResult(intent, typeId);
        }
    }

    /**
     * Walks getParentFragment up to the outermost fragment. It returns null when this fragment
     * sits directly in an activity.
     */
    private Fragment getRootFragment() {
        Fragment parentFragment = getParentFragment();
        if (parentFragment == null) {
            return null;
        }
        while (parentFragment.getParentFragment() != null) {
            parentFragment = parentFragment.getParentFragment();
        }
        return parentFragment;
    }

    /**
     * Fetches the notice text on an io thread and sets it on the main thread. Only the
     * "field_yingji_news" value of the first "result" entry is used, trimmed.
     */
    private void getIMpoertMsg() {
        final String strUrl = App.getInstance().getBaseUrl() + "/services/sevice_yinji_news.json";
        Observable.just(strUrl).subscribeOn(Schedulers.io()).map(new Func1<String, String>() {
            @Override
            public String call(String s) {
                // Stays empty when the result array is empty or the request or parse throws. A
                // missing "result" array throws here and is caught below.
                String strImportNews = "";
                try {
                    JSONObject jsonObject = JsonHelper.httpGetJson(s, null);
                    JSONArray jsonArray = jsonObject.optJSONArray("result");
                    if (jsonArray.length() > 0) {
                        JSONObject importMessage = (JSONObject) jsonArray.get(0);
                        strImportNews = importMessage.optString("field_yingji_news").toString().trim();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return strImportNews;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(String strImportNews) {
                // The marquee exists only when the banner header was inflated. Failures arrive as
                // an empty string, which clears the previous notice.
                if (null != mMqrtImportNews) {
                    mMqrtImportNews.setText(strImportNews + "           ");
                }
            }
        });

    }

    /**
     * Passes a result to the base class only when resultCode is -1, the same value as
     * Activity.RESULT_OK. Cancelled and other results are dropped here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // Reloads the first page on every resume. The retry button and the busy dialog also
            // call this method directly to re-request. The adapter check skips the load until
            // onCreateView has run. The next pull-up then asks for the second page.
            offset = 0;
            dataRequester.start(false, 0);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // 下拉刷新
        offset = 0;
        // Reloads the first page and replaces the list (append false). Banner columns also refresh
        // the carousel and the notice text.
        dataRequester.start(false, offset);
        if (mBshowViewPager == true) {
            getLooperImageData();
            getIMpoertMsg();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Increments before requesting. After a resume the first pull-up asks for page 1. If that
        // request fails, onFail restores 0, so the next pull-up asks for 1 again.
        offset++;
        dataRequester.start(true, offset);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Turns each channel into a slide using only its thumbnail as the image and its title as the
     * caption.
     */
    private BannerDataHelper bannerDataHelper = new BannerDataHelper<SocirtyNewsChannel>() {
        @Override
        public BannerItem changeToBannerItem(SocirtyNewsChannel channel) {
            BannerItem bannerItem = new BannerItem();
            bannerItem.imgUrl = channel.newsThumb;
            bannerItem.title = channel.newsTitle;
            return bannerItem;
        }
    };

    private void getLooperImageData() {
        // The default slideshow endpoint, which a non-empty banner path from ColumnTYPE for this
        // column replaces as base URL + "/" + path + ".json".
        String url = App.getInstance().getmSession().getBaseUrl() + "/services/service_news_slideshow.json";

        String tempUrl = ColumnTYPE.getTypeBannerUrl(this.getContext(), mCLoumnType);
        if (!TextUtils.isEmpty(tempUrl)) {
            url = App.getInstance().getmSession().getBaseUrl() + "/" + tempUrl + ".json";
        }

        HttpParams params = new HttpParamsBuilder().setUrl(url).setToken(null).build();

        // Created once and reused by later pull-down reloads. The extra true argument sets it
        // apart from the list requester.
        if (looperDataRequester == null) {
            looperDataRequester = new HeadlineListManager(getActivity(), "1", mCLoumnType, true);
        }

        //  轮播数据請求，不緩存
        this.looperDataRequester.getData(params, false).setCallback(new DataCallback<ArrayList<SocirtyNewsChannel>>() {
            @Override
            public void onSuccess(boolean isAppend, ArrayList<SocirtyNewsChannel> data) {
                // Stored before the emptiness check, so banner clicks are checked against the
                // latest result even when the slides themselves are left unchanged.
                looperDataList = data;

                // The slides are rebuilt and scrolling is restarted only for a non-empty result.
                if (data != null && data.size() > 0 && topBanner != null) {
                    topBanner.setSource(bannerDataHelper.getBannerItems(data)).startScroll();
                }
            }

            @Override
            public void onFail(ApiException e) {
                //  获取失败，保持上次数据
            }

        });
    }

    /**
     * Sends the current slide index to myHander, which moves the pager and advances the counter.
     * Once the counter passes the last index it wraps by subtracting the slide count, so with 5
     * slides a counter of 5 becomes 0. Nothing is sent while imageViews is null or auto-play is
     * off.
     */
    private class SlideShowTask implements Runnable {
        @Override
        public void run() {
            // Locks on the pager so the wrap and the send happen as one step within this task.
            synchronized (adViewPager) {
                if (imageViews != null && isAutoPlay) {
                    if (atomicInteger.get() > imageViews.length - 1) {
                        atomicInteger.getAndAdd(-imageViews.length);
                    }
                    myHander.sendEmptyMessage(atomicInteger.get());
                }
            }
        }
    }

}
