/*
 * On startup this application initialises the album helper, the image loader, the map SDK and
 * push, then registers a login broadcast receiver and an observer on external image media. A login
 * broadcast stores personId and sets the "exits" flag that MainNewActivity checks before fetching
 * unread counts, then resumes push, reports push info and sets the push alias to personId. The
 * observer passes only single-image content URIs on to AlbumHelper. Login state is held in static
 * fields through setLogin, setLogout and isIsLogin, and getId re-reads the stored id.
 */
package conn.owner.yi_qizhuang.activity;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import conn.owner.yi_qizhuang.Manifest;
import conn.owner.yi_qizhuang.api.YiQiZhuangApi;
import conn.owner.yi_qizhuang.util.AlbumHelper;
import conn.owner.yi_qizhuang.util.L;
import conn.owner.yi_qizhuang.util.SPUtils;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainownerApplication extends Application {

    /**
     * jpushReceiver acts only on broadcasts with this exact action.
     */
    public static final String ACTION_LOG = "conn.owner.yi_qizhuang.activity.MainApplication.log";
    private static final String TAG = "MainownerApplication";
    private static boolean isLogin;
    private static String mPersonId;
    private Pattern mPattern = Pattern.compile("^content://media/external/images/media/\\d+$");

    @Override
    public void onCreate() {
        super.onCreate();
        // AlbumHelper is initialised before the observer is registered because the observer calls
        // AlbumHelper.getInstance().
        AlbumHelper.init(this);
        initImageLoader(getApplicationContext());
        SDKInitializer.initialize(getApplicationContext());

        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        IntentFilter filter = new IntentFilter(ACTION_LOG);
        // Only senders holding the app's own signature permission reach the receiver.
        registerReceiver(jpushReceiver, filter, Manifest.permission.JPUSH_MESSAGE, null);
        // With notifyForDescendants set to true, a change to an individual image row fires with
        // that row's own URI, which is what mPattern expects.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, photoObserver);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterReceiver(jpushReceiver);
    }

    private void initImageLoader(Context context) {
        // This configuration tuning is custom. You can tune every option, you
        // may tune some of them,
        // or you can create default configuration by
        // ImageLoaderConfiguration.createDefault(this);
        // method.
        File cacheDir = StorageUtils.getOwnCacheDirectory(context,
                "universalimageloader/Cache");
        // The memory cache is 2 * 1024 * 1024 = 2,097,152 bytes and the disc cache size is 50 *
        // 1024 * 1024 = 52,428,800 bytes; LIFO means the most recently requested images load
        // first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .memoryCacheExtraOptions(480, 800)
                // max width, max height，即保存的每个缓存文件的最大长宽
                .threadPoolSize(3)
                // 线程池内加载的数量
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                // 将保存的时候的URI名称用MD5 加密
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                // You can pass your own memory cache implementation你可以通过自己的内存缓存实现
                .memoryCacheSize(2 * 1024 * 1024).discCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .discCache(new UnlimitedDiscCache(cacheDir))// 自定义缓存路径

                .imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000))
                // connectTimeout (5 s), readTimeout (30 s)超时时间
                .writeDebugLogs() // Remove for release app
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    public void setLogin(String personId) {
        mPersonId = personId;
        isLogin = true;
    }

    public void setLogout() {
        isLogin = false;
        mPersonId = null;
    }

    public boolean isIsLogin() {
        return isLogin;
    }

    /**
     * Each call reloads personId from storage and overwrites the static field, returning "" when
     * nothing is stored.
     */
    public String getId() {
        mPersonId = String.valueOf(SPUtils.get(getApplicationContext(), "personId", ""));
        return mPersonId;
    }


    private BroadcastReceiver jpushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_LOG.equals(action)) {
                String personId = intent.getStringExtra("personId");
                // Stores the id from the broadcast and sets "exits" to true, which lets
                // MainNewActivity request unread message counts.
                SPUtils.put(MainownerApplication.this, "personId", personId);
                SPUtils.put(MainownerApplication.this, "exits", true);

                JPushInterface.resumePush(MainownerApplication.this);
                // The report response goes to jpushHandler, which overrides no callbacks.
                YiQiZhuangApi.reportJPushInfo(MainownerApplication.this, personId, "YOUR_JPUSH_APP_KEY", jpushHandler);
                // The push alias is set to personId with no callback.
                JPushInterface.setAlias(MainownerApplication.this, personId, null);
            }
        }
    };
    private JsonHttpResponseHandler jpushHandler = new JsonHttpResponseHandler() {
    };

    /**
     * new Handler() binds to the looper of the thread constructing the application, so onChange
     * runs on that thread.
     */
    private ContentObserver photoObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            L.d("add img url:" + uri + " selfChange:" + selfChange);
            // matches() requires the whole URI to fit the pattern, so only single-image URIs reach
            // AlbumHelper.update.
            Matcher matcher = mPattern.matcher(uri.toString());
            if (matcher.matches())
                AlbumHelper.getInstance().update(MainownerApplication.this, uri);
        }
    };

}
