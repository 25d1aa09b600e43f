/*
 * Initializes process-wide services when the app starts. onCreate first publishes the instance and
 * initializes AppContextUtil. It then configures statistics, the image loader, the Cyan comment
 * SDK and TuSdk in that order. The class also holds shared state: a lazily built WeChat API
 * object, a city and mode, and an arbitrary payload that screens can pass through setPayload and
 * getPayload.
 */
package com.cyvaza.date;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.cyvaza.date.service.statistics.StatisticsException;
import com.cyvaza.date.service.statistics.StatisticsManager;
import com.cyvaza.date.utils.AppContextUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.sohu.cyan.android.sdk.api.Config;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.lasque.tusdk.core.TuSdk;
import org.lasque.tusdk.core.gpuimage.extend.FilterManager;

public class QDateApplication extends Application {
  /**
   * This stays null until onCreate runs, so getInstance returns null if called earlier.
   */
  public static QDateApplication instance = null;
  public com.cyvaza.date.log.LogSink logger = com.cyvaza.date.log.LoggerFactory.getLogger(getClass());
  private static IWXAPI wxApi;
  private Object payload;
  public String city = "beijing";
  public int mode = 3;
  /**
   * The listener receives this application during field initialization, before onCreate has run.
   */
  private FilterManager.FilterManagerDelegate filterDelegate = new FilterInitListener(this);

  public static QDateApplication getInstance() {
    return instance;
  }

  public static void initImageLoader(Context context) {
    // LIFO processing serves the newest requests first. Images are cached in memory at no more
    // than 480 by 800 pixels, only one size of each image is kept, and the cache holds weak
    // references.
    ImageLoaderConfiguration localImageLoaderConfiguration = new ImageLoaderConfiguration.Builder(context).threadPriority(3).denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).memoryCacheExtraOptions(480, 800).memoryCache(new WeakMemoryCache()).build();
    ImageLoader.getInstance().init(localImageLoaderConfiguration);
  }

  public static IWXAPI getWxApi(Context context) {
    // The API is created and registered on the first call and reused afterwards, so later context
    // arguments are ignored.
    if(wxApi!=null)
      return wxApi;
    else{
      wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
      wxApi.registerApp("YOUR_WECHAT_APP_ID");
      return wxApi;
    }
  }

  private void initCyanSdk()
  {
    Config localConfig = new Config();
    localConfig.comment.showScore = false;
    localConfig.comment.uploadFiles = false;
    localConfig.comment.anonymous_token = "YOUR_CYAN_ANONYMOUS_TOKEN";
    localConfig.comment.useFace = false;
    localConfig.ui.before_clk = -1;
    localConfig.ui.after_clk = -1;
    localConfig.login.QQ = false;
    localConfig.login.SINA = false;
    localConfig.login.SOHU = false;
    localConfig.login.SSOLogin = true;
    localConfig.login.SSO_Assets_ICon = "icon.png";
    try {
      CyanSdk.register(this, "YOUR_CYAN_APP_ID", "YOUR_CYAN_APP_KEY", " ", localConfig);
    }
    catch (CyanException localCyanException)
    {
      // A registration failure is only printed; getInstance is still called below and startup
      // continues.
      localCyanException.printStackTrace();
    }
    CyanSdk.getInstance(this);
  }

  private void initStatistics()
  {
    Bundle localBundle = new Bundle();
    localBundle.putString("j_app_key", "YOUR_STATISTICS_APP_KEY");
    localBundle.putBoolean("j_crash_log_enable", true);
    localBundle.putBoolean("j_send_log_with_wifi", true);
    localBundle.putInt("j_stat_type", 1);
    localBundle.putInt("j_crash_log_send_delay", 20);
    localBundle.putInt("j_send_log_interval", 20);
    // defaultType is set before getInstance so the manager is obtained with that type already in
    // place.
    StatisticsManager.defaultType = 1;
    StatisticsManager localStatisticsManager = StatisticsManager.getInstance();
    try {
      localStatisticsManager.configure(this, localBundle);
    }
    catch (StatisticsException localStatisticsException)
    {
      // A configuration failure is printed and otherwise ignored, so startup is not interrupted.
      localStatisticsException.printStackTrace();
    }
  }

  private void initTuSdk() {
    TuSdk.enableDebugLog(true);
    TuSdk.init(this, "YOUR_TUSDK_APP_KEY");
    TuSdk.checkFilterManager(this.filterDelegate);
  }

  public void setPayload(Object paramObject) {
    this.payload = paramObject;
  }

  public Object getPayload() {
    return this.payload;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // The instance is assigned before the init steps so that code they trigger can already reach
    // getInstance.
    instance = this;
    AppContextUtil.init(this);
    initStatistics();
    initImageLoader(getApplicationContext());
    initCyanSdk();
    initTuSdk();
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
    // Unlike the activities, this does not clear the image cache on low memory; it only requests
    // garbage collection.
    System.gc();
  }


}
