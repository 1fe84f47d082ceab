/*
 * Process-wide setup that runs before any activity: it publishes the application context in a
 * static field and initialises preferences, the database, Umeng analytics, the shared RequestUtil
 * and Universal Image Loader. RequestUtil gets fixed device and app parameters plus a
 * progress-dialog provider and a result checker, so activities add only their own fields.
 */
package com.ralvodor.busattence.activity;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;

import com.ralvodor.busattence.util.AppVersion;
import com.ralvodor.busattence.util.DaoManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.RequestUtil;
import com.ralvodor.log.ChannelUtil;
import com.ralvodor.log.LogUtil;
import com.ralvodor.log.ServerConfig;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;
import app.common.util.PrefsUtil;

public class MyApplication extends Application {

    /**
     * loadingDialog has package access and is not set in this class.
     */
    ProgressDialog loadingDialog;

    /**
     * Set at the start of onCreate, so code that runs after that point can reach the context
     * through it.
     */
    public static Context instance;

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();

        PrefsUtil.init(this);

        DaoManager.initDatabase(this);
        initUmeng(this);
        initRequest();
        initImageLoader(this);
    }

    private void initRequest() {

        RequestParams requestParams = new RequestParams();
        requestParams.setLoadCache(false);
        RequestUtil requestUtil = RequestUtil.getInstance();
        requestUtil.init(this);
        // Fixed parameters are stored on the shared RequestUtil; platform_version joins SDK level
        // and release, so 23 and "6.0" give "23_6.0".
        requestUtil.putParam("platform", "2");
        requestUtil.putParam("version", AppVersion.getVersionName(this));
        requestUtil.putParam("version_code", AppVersion.getVersionCode(this));
        requestUtil.putParam("platform_version", Build.VERSION.SDK_INT + "_"
                + Build.VERSION.RELEASE);
        // Concatenating with an empty string turns the model into a String.
        requestUtil.putParam("model", Build.MODEL + "");
        requestUtil.putParam("machine_model", "phone");
        requestUtil.setDialogProvider(new ProgressDialogProvider(this));
        // Both helpers receive this application instance.
        requestUtil.setCallback(new ResultChecker(this));
    }

    private void initImageLoader(Context context) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // Five loader threads take the newest request first, disk files are named by MD5, and the
        // default display options cache in memory and on disk.
        com.nostra13.universalimageloader.core.ImageLoaderConfiguration config = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context).threadPoolSize(5)
                .defaultDisplayImageOptions(options)
                .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
    }

    private void initUmeng(Context context) {
        // The app key is read through ServerConfig under UMENG_APPKEY, and ChannelUtil is given
        // "official" as the fallback channel.
        String appkey = ServerConfig.getMetaData(context, "UMENG_APPKEY");
        String channel = ChannelUtil.getChannel(context, "official");
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, appkey, channel));
        LogUtil.log("um_appkey="+appkey+" channel="+channel);
    }


}
