/*
 * Holds the process-wide application state and hands it to the rest of the program through
 * getInstance() and getters. onCreate stores the instance and builds the VLC library handler for a
 * directory under the app's data folder. It then registers the exception reporter, configures the
 * global image loader, reads the server host, port and database flag from default preferences, and
 * creates the API object through the factory. Last, it applies the saved font scale and creates
 * the play records. Init repeats the preference step and also starts the API, so it can be used to
 * reconnect after the preferences change.
 */
package com.norrenia.yscms;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.norrenia.vlclibs.VlclibHandler;
import com.norrenia.yscms.business.Account;
import com.norrenia.yscms.business.AppApi;
import com.norrenia.yscms.business.AppApiFactory;
import com.norrenia.yscms.business.json.AppApiImpl;
import com.norrenia.yscms.ui.PlayRecords;
import com.norrenia.yscms.ui.SubUIController;
import com.norrenia.yscms.util.ExceptionHandler;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;

import org.videolan.libvlc.LibVLC;

public class App extends Application  implements VlclibHandler.VlclibHolder  {
	
	/**
	 * Set only in onCreate; getInstance() returns null before the framework has created the
	 * application.
	 */
	private static App mApplication = null;
    private PlayRecords mplayHistory;
    private VlclibHandler mvlcHolder;
	private AppApi mApi = null;
	
	/**
	 * Defaults to true and is overwritten from "pref_usedb" by both onCreate and Init.
	 */
	private boolean mUseDb = true;
	
	
	/**
	 * The getter returns this list itself, so callers add and remove controllers on shared state.
	 */
	private List<SubUIController> mSubUIControllerList = new ArrayList<SubUIController>();
	
	public static App getInstance(){
		return mApplication;
	}
	
	public List<SubUIController> getSubUIControllerList(){
		return mSubUIControllerList;
	}
	
	public AppApi getApi(){
		return mApi;
	}
	
    /**
     * The VLC getters delegate to mvlcHolder, which is assigned in onCreate; calling them earlier
     * throws NullPointerException.
     */
    public LibVLC getLibVLC() {
        return mvlcHolder.getLibVLC();
    }

    @Override
    public void VlcInstalledNotification() {
        //“我知道了”之后的操作，您可以在这里继续安装播放器
    }

    public void setLibVLC() {
        mvlcHolder.setLibVLC();
    }

    @Override
    public VlclibHandler getVlclibHolder() {
        return mvlcHolder;
    }

    public boolean IsUseVlc() {
        return mvlcHolder.IsUseVlc();
    }

    public boolean IsUseDb() {
        return mUseDb ;
    }

    public PlayRecords getPlayRecords(){
        return mplayHistory;
    }


    @Override
	public void onCreate() {
		super.onCreate();

		mApplication = this;

        String path = "/data/data/" + getPackageName() + "/armeabi";
        mvlcHolder = new VlclibHandler(this, path);
		// 初始化异常监控
		ExceptionHandler.register(this, "http://reports.example:8001/server.php");

		
		initImageLoader(getApplicationContext());

		SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		String host = mPreferences.getString("pref_url", "203.0.113.10");
		String sPort = mPreferences.getString("pref_port", "80");
		// A stored port that is not a number makes parseInt throw NumberFormatException, which
		// aborts onCreate.
		int port = Integer.parseInt(sPort);
		mUseDb = mPreferences.getBoolean("pref_usedb", true);
		
		// The factory always builds an AppApiImpl, which is what getmSession() relies on when it
		// casts.
		mApi = AppApiFactory.createAppApi(this, host, port);
        loadFontsp();
        mplayHistory = new PlayRecords();

	}

	public static void initImageLoader(Context context) {
		// This configuration tuning is custom. You can tune every option, you may tune some of them,
		// or you can create default configuration by
		//  ImageLoaderConfiguration.createDefault(this);
		// method.
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		// NORM_PRIORITY is 5, so loader threads run at priority 3, below the UI thread.
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.diskCacheSize(50 * 1024 * 1024); // 50 Mb
		// LIFO makes the most recently requested image load first, which favours views the user
		// has just scrolled to.
		config.tasksProcessingOrder(QueueProcessingType.LIFO);

		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config.build());
	}
	
	@Override
	public void onTerminate() {
		// After this, getApi() returns null and getCurrentAccount() throws NullPointerException.
		mApi = null;

		super.onTerminate();
	}

    public Account getCurrentAccount() {
        return mApi.getAccountApi().getCurrentAccount();
    }

    /** The server's root URL without the closing "/", e.g. "http://host:port". */
    public String getBaseUrl() {
        String base = getmSession().getBaseUrl();
        return base.substring(0, base.length() - 1);
    }

    public AppApiImpl getmSession() {
        // Throws ClassCastException if mApi is ever set to another AppApi implementation.
        return (AppApiImpl) mApi;
    }

    /** The CSRF token of the logged-in user's session, or null. */
    public String getCurrentToken() {
        Account user = getCurrentAccount();
        // A missing account yields null instead of an exception.
        return user == null ? null : user.token;
    }
	
    // Scales fonts between 0.8 and 1.2 according to the saved font size setting (0-100)
    private void loadFontsp(){
        float fontCoef;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Configuration config = getResources().getConfiguration();

        SharedPreferences pref = getSharedPreferences("font_size",Context.MODE_PRIVATE);
        int size = pref.getInt("SETTING_FONT_SIZE",50);
        // Linear map from the 0-100 setting: 0 gives 0.8, 50 gives 0.8 + 0.5 * 0.4 = 1.0, 100
        // gives 1.2; an out-of-range stored value such as 150 gives 1.4.
        fontCoef = 0.8f+ size/100f*(1.2f-0.8f) ;

        config.fontScale = fontCoef;
        // scaledDensity is kept in step with fontScale so that sp-based sizes are scaled by the
        // same factor.
        dm.scaledDensity = dm.density * fontCoef;

         getBaseContext().getResources().updateConfiguration(config, dm);
    }


	/**
	 * Replaces mApi with a fresh instance built from the current preferences, discarding the one
	 * created in onCreate.
	 */
	public void Init(Context context) throws Exception {
		String host = "203.0.113.10";
		int port = 80;
		SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		host = mPreferences.getString("pref_url", host);
		String sPort = mPreferences.getString("pref_port", "80");
		port = Integer.parseInt(sPort);
		mUseDb = mPreferences.getBoolean("pref_usedb", true);

		mApi = AppApiFactory.createAppApi(this, host, port);
		// context must implement AppApi.OnInitedListener, otherwise this cast throws
		// ClassCastException.
		mApi.init((AppApi.OnInitedListener) context);
	}

}
