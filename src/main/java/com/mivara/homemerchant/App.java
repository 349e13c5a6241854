package com.mivara.homemerchant;

import android.graphics.Typeface;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.mivara.homemerchant.base.BaseApplication;
import com.mivara.homemerchant.util.AppUtil;
import com.mivara.homemerchant.util.HttpUtilsEx;
import com.mivara.homemerchant.util.UserPrefs;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.message.PushAgent;

/**
 * Application class. onCreate fills every static member the screens read, so it has to run before
 * the first activity starts.
 */
public class App extends BaseApplication {
    public static UserPrefs settings;
    public static int screenWidth;
    public static int screenHeight;
    public static Typeface fontFallback;
    public static Typeface fontArial;
    public static DisplayImageOptions loadImageOptions;
    public static DisplayImageOptions contentImageOptions;
    public static DisplayImageOptions ownImageOptions;
    public static DisplayImageOptions serviceImageOptions;
    /**
     * Page size of the list requests.
     */
    public static int threadCount;
    /**
     * Most photos one pick may hold.
     */
    public static int maxRetry;
    /**
     * Most contacts one pick may hold.
     */
    public static int retryDelay;
    /**
     * Ends with a separator; saved images are named by appending to it.
     */
    public static String photoDir;
    public static String updateDir;
    /**
     * Key sent to the map web service.
     */
    public static String mapKey;
    public static boolean debugMode;
    /**
     * Holds the device id.
     */
    public static String deviceId;
    /**
     * Index of the selected home tab.
     */
    public static int selectedTab;
    /**
     * Set by HomeActivity.
     */
    public static PushAgent pushAgent;
    private static boolean enabled;

    public static boolean getEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean flag) {
        enabled = flag;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        settings = new UserPrefs(this);
        httpUtils = new HttpUtilsEx();
        // Binds AppUtil's handler to the main thread.
        AppUtil.init();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        fontFallback = Typeface.createFromAsset(getAssets(), "fonts/fallback.ttf");
        fontArial = Typeface.createFromAsset(getAssets(), "fonts/arial.ttf");

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        loadImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        // Avatars: the default head stands in while loading, for an empty address and on failure.
        contentImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.con_default)
                .showImageForEmptyUri(R.drawable.con_default).showImageOnFail(R.drawable.con_default)
                .cacheInMemory(true).cacheOnDisk(true).build();
        ownImageOptions = contentImageOptions;
        serviceImageOptions = contentImageOptions;

        threadCount = 10;
        maxRetry = 9;
        retryDelay = 5;
        photoDir = Environment.getExternalStorageDirectory().getPath() + "/sampleapp/";
        // The folder UpdateChecker downloads into.
        updateDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/sampleapp/Update";
        mapKey = "YOUR_MAP_KEY";
        debugMode = false;
        deviceId = settings.getUuid();
        selectedTab = 0;
    }
}
