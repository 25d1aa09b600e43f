/*
 * Decides where the app goes at launch and shows a splash screen while it waits. onCreate first
 * relaunches itself when started with a URI. routeOnStart then sends logged-in users and reLogin
 * launches straight to MainTab, and offline launches only wait before leaving. Otherwise it shows
 * a cached or default splash image and asks AppDataAccess for splash data, with this activity's
 * handler attached. SplashHandler then runs each step on the main thread by message code: 77
 * applies splash data and triggers an upgrade check, 37 parses the upgrade reply, 0 leaves for the
 * guide or MainTab, 1 opens Login, 10000 fades in the counters, and -1 reacts to a connection
 * error.
 */
package com.cyvaza.date.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.activity.login.Login;
import com.cyvaza.date.entity.AppDataAccess;
import com.cyvaza.date.entity.SplashInfo;
import com.cyvaza.date.entity.UrlJumpUtil;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.service.network.NetStatusWatcher;
import com.cyvaza.date.utils.AppPreferences;
import com.cyvaza.date.utils.CommonUtils2;
import com.cyvaza.date.utils.FileInitializer;
import com.cyvaza.date.utils.Md5Util;
import com.cyvaza.date.utils.ToastUtils;
import com.cyvaza.date.widget.dialog.UpdateDialog;
import com.lidroid.xutils.HttpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity implements EventListener {
    protected LogSink    logger2           = LoggerFactory.getLogger(getClass());
    private SharedPreferences prefs;
    private TextView  playText;
    private TextView  dateText;
    private EventBus connectionMonitor;
    /**
     * Set by showTypeOneTip just before it calls showUpdateDialog, which reads it as the download
     * address.
     */
    private String    upgradeUrl        = "";
    /**
     * The same handler is given to AppDataAccess in routeOnStart; onDestroy clears its activity
     * reference and then sets this field to null.
     */
    protected SplashHandler handler            = new SplashHandler(this);
    /**
     * Counters shown in playText and dateText; initView fills them from the saved SplashInfo or
     * from the defaults 500000 and 100000.
     */
    private long      joinCount;
    private long      dateOkCount;
    private ImageView backgroundView;
    private LinearLayout         contentLayout;
    /**
     * Delay in ms before the message-0 navigation: 3000 unless showSplashImage displays a cached
     * ad image, in which case it becomes that ad's duration times 1000.
     */
    private int                  splashDuration    = 3000;
    private AppDataAccess dataAccess;
    /**
     * True while the bundled splash drawable is shown; the fade-in step shifts the counter layout
     * by 10 dp only in that case.
     */
    private boolean              useDefaultSplash  = true;

    private void showTypeTwoTip(String url) {
        // The cache file is named by the MD5 of the URL, the same name showSplashImage looks up,
        // so a finished download is found on a later launch.
        File localFile = new File(getCacheDir(), Md5Util.md5(url));
        // 15000 is passed as the HttpUtils timeout, and the download result goes to
        // SplashDownloadCallback.
        new HttpUtils(15000).download(url, localFile.getAbsolutePath(),
                new SplashDownloadCallback(this));
    }

    private void showUpdateDialog() {
        UpdateDialog localUpdateDialog = new UpdateDialog(
                SplashActivity.this);
        localUpdateDialog
                .setOnDismissListener(new SplashDismissListener(this));
        // upgradeUrl must already be set, since the dialog takes it as its download URL here.
        localUpdateDialog.setDownUrl(upgradeUrl);
        localUpdateDialog.show();
    }

    private void prepareResources(SplashActivity paramSplashActivity) {
        try {
            // An IOException while copying the initial files is swallowed, so startup still goes
            // on to routeOnStart.
            FileInitializer.copyInitialFiles(this);
        } catch (IOException localIOException) {
        }
    }

    final void scheduleMainTab() {
        // Message 0 carries a MainTab intent in obj and is delivered after splashDuration ms, e.g.
        // 3000 with the default splash. The handler may replace the intent with GuideActivity
        // while isFirstStartApp is still true.
        Message localMessage = this.handler.obtainMessage();
        localMessage.what = 0;
        Intent localIntent = new Intent(this, MainTab.class);
        localMessage.obj = localIntent;
        this.handler.sendMessageDelayed(localMessage, this.splashDuration);
    }

    private void showSplashImage() {
        SplashInfo localAppSplashEntity = AppPreferences.getSplashInfo();
        if (localAppSplashEntity == null) {
            setDefaultBackground();
            checkSplashAd();
        } else {
            // Looks up the first image URL's MD5-named file in the cache directory, the name
            // showTypeTwoTip downloads to; an empty file counts as missing.
            File localObject = new File(getCacheDir(), Md5Util.md5(localAppSplashEntity.images[0]));
            if ((localObject.exists()) && (localObject.length() > 0L)) {
                long currentTimeMillis = System.currentTimeMillis();
                // The cached ad is used only strictly inside its begin–end window; an entry that
                // has expired or not yet started falls back to the default drawable.
                if ((localAppSplashEntity.begin.getTime() < currentTimeMillis) && (localAppSplashEntity.end.getTime() > currentTimeMillis)) {
                    try {
                        FileInputStream splashStream = new FileInputStream(localObject);
                        Bitmap decodeStream;
                        try {
                            decodeStream = BitmapFactory.decodeStream(splashStream);
                        } finally {
                            // The stream is closed in finally whether or not decoding succeeds; a
                            // null bitmap from an unreadable file falls back to the default image.
                            CommonUtils2.closeQuietly(splashStream);
                        }
                        if (decodeStream != null) {
                            this.useDefaultSplash = false;
                            BitmapDrawable localBitmapDrawable = new BitmapDrawable(getResources(), decodeStream);
                            this.backgroundView.setBackgroundDrawable(localBitmapDrawable);
                            // duration is in seconds: a value of 5 gives a 5000 ms wait before
                            // navigation.
                            this.splashDuration = (1000 * localAppSplashEntity.duration);
                        } else {
                            setDefaultBackground();
                        }
                    } catch (FileNotFoundException var8) {
                        var8.printStackTrace();
                        setDefaultBackground();
                    }
                    // Every branch of this method ends in checkSplashAd, so new splash data is
                    // requested whether or not a cached image was shown.
                    checkSplashAd();
                } else {
                    setDefaultBackground();
                    checkSplashAd();
                }
            } else {
                setDefaultBackground();
                this.checkSplashAd();
            }

        }
    }

    private void showContentFadeIn() {
        Message localMessage = Message.obtain();
        // Code 10000 arrives after 800 ms; the handler then makes contentLayout visible with an
        // 800 ms alpha fade.
        localMessage.what = 10000;
        this.handler.sendMessageDelayed(localMessage, 800L);
    }

    private void checkSplashAd() {
        // dataAccess has received the handler and this activity in routeOnStart before this call
        // is reached.
        this.dataAccess.checkSplashBackground();
    }

    private void setDefaultBackground() {
        this.useDefaultSplash = true;
        this.backgroundView.setBackgroundResource(R.drawable.splash);
    }

    public void onEvent(Object paramObject, String paramString) {
        // Only connection errors are handled; posting -1 moves the toast and the delayed
        // navigation onto the handler thread.
        if (paramString.equals("com.cyvaza.date.http.ConnectionError")) {
            this.handler.sendEmptyMessage(-1);
        }
    }

    protected void showTypeOneTip(String paramString) {
        try {
            JSONObject localJSONObject = new JSONObject(paramString);
            if (localJSONObject.has("status")) {
                int status = localJSONObject.getInt("status");
                // Status 76 or 77 offers an upgrade: the dialog is shown and MainTab is not
                // scheduled here.
                if ((status == 77) || (status == 76)) {
                    this.upgradeUrl = localJSONObject.getString("url");
                    showUpdateDialog();
                    return;
                }
            }
            // Any other status, a missing status, or a missing "url" field (getString throws
            // JSONException, caught below) leads to the delayed MainTab navigation.
            scheduleMainTab();
        } catch (JSONException localJSONException) {
            this.logger2.error("parse upgrade ", localJSONException);
            scheduleMainTab();
        }
    }

    @Override
    public void initView() {
        this.backgroundView = ((ImageView) findViewById(R.id.iv_background));

        this.logger2.info(this.prefs.getBoolean("firstStartApp", true));
        // "firstStartApp" is a different key from "isFirstStartApp": this one only records the
        // first launch time under "time", while the guide screen depends on isFirstStartApp.
        if (this.prefs.getBoolean("firstStartApp", true)) {
            SharedPreferences.Editor localEditor = this.prefs.edit();
            localEditor.putLong("time", System.currentTimeMillis());
            localEditor.putBoolean("firstStartApp", false);
            localEditor.commit();
        }
        SplashInfo localAppSplashEntity = AppPreferences.getSplashInfo();
        if (localAppSplashEntity != null) {
            this.joinCount = localAppSplashEntity.join;
            this.dateOkCount = localAppSplashEntity.dateOk;
        } else {
            this.joinCount = 500000L;
            this.dateOkCount = 100000L;
        }
        this.playText = ((TextView) findViewById(R.id.tv_play_qdate));
        this.dateText = ((TextView) findViewById(R.id.tv_date_reach));
        // Prefixing with an empty string converts the long counters to text for setText.
        this.playText.setText("" + this.joinCount);
        this.dateText.setText("" + this.dateOkCount);
        this.contentLayout = ((LinearLayout) findViewById(R.id.ll));
    }

    @Override
    protected void initListener() {
    }

    public void routeOnStart() {
        Intent localIntent1 = new Intent(this, MainTab.class);
        // CLEAR_TOP together with SINGLE_TOP reuses an existing MainTab in the task instead of
        // stacking a new one on it.
        localIntent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Intent localIntent2 = getIntent();
        // A logged-in user skips the splash wait and goes straight to MainTab, with the launching
        // intent's extras copied over.
        if (ServiceManager
                .getInstance(getApplicationContext())
                .getAccountManager().getCurrentUser() != null) {
            // A uid extra takes precedence over mid. chat is copied only when it is true, so
            // MainTab receives it only in that case.
            if (localIntent2.hasExtra("uid")) {
                if (localIntent2.getBooleanExtra("chat", false)) {
                    boolean bl = localIntent2.getBooleanExtra("chat", false);
                    localIntent1.putExtra("chat", bl);
                }
                localIntent1.putExtra("uid", localIntent2.getStringExtra("uid"));
            } else if (localIntent2.hasExtra("mid")) {
                localIntent1.putExtra("mid", localIntent2.getStringExtra("mid"));
                localIntent1.putExtra("msgType", localIntent2.getStringExtra("msgType"));
                localIntent1.putExtra("go", localIntent2.getStringExtra("go"));
            }
            startActivity(localIntent1);
            finish();
        } else if (localIntent2.hasExtra("reLogin")) {
            boolean reLogin = localIntent2.getBooleanExtra("reLogin", false);
            localIntent1.putExtra("reLogin", reLogin);
            startActivity(localIntent1);
            finish();
        } else if (NetStatusWatcher.isDisconnected) {
            scheduleMainTab();
        } else {
            // The handler and activity must reach dataAccess before showSplashImage calls
            // checkSplashAd on it.
            this.dataAccess.setUiHandler(this.handler);
            this.dataAccess.setActivity(this);
            showSplashImage();
        }
    }

    public void onCreate(Bundle paramBundle) {
        // requestWindowFeature has to run before setContentView adds content, or Android rejects
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_splash);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Assigned before the URI check below, so onResume and onPause have the event bus even on
        // an instance that relaunches itself.
        this.connectionMonitor = ServiceManager.getInstance(
                getApplication()).getErrorReporter();
        // parse url scheme
        Intent intent = getIntent();
        if (intent != null) {
            Uri uri = intent.getData();
            // A launch with a scheme URI hands the URI to UrlJumpUtil.initParams, finishes, and
            // starts a new SplashActivity as a launcher MAIN intent in a new task. That intent
            // carries no data, so the new instance takes the normal path below.
            if ((uri != null) && (uri.getScheme() != null)) {
                UrlJumpUtil.initParams(uri);
                finish();
                Intent itt3 = new Intent();
                itt3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                itt3.setAction("android.intent.action.MAIN");
                itt3.addCategory("android.intent.category.LAUNCHER");
                itt3.setClass(this, SplashActivity.class);
                startActivity(itt3);
                return;
            }
        }

        // Order matters: dataAccess must exist before routeOnStart uses it, and prefs (set above)
        // must exist before initView reads it.
        this.dataAccess = new AppDataAccess(this);
        initView();
        initListener();
        prepareResources(this);
        routeOnStart();
    }

    protected void onDestroy() {
        if (this.handler != null) {
            // Clearing the weak reference makes every queued or delayed message a no-op, because
            // handleMessage checks for a live activity first.
            this.handler.clearActivity();
            this.handler = null;
        }
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
        // The activity listens for connection errors only between onResume and onPause, so errors
        // while it is in the background are not handled here.
        this.connectionMonitor.removeListener(this,
                "com.cyvaza.date.http.ConnectionError");
    }

    protected void onResume() {
        super.onResume();
        this.connectionMonitor.addListener(this,
                "com.cyvaza.date.http.ConnectionError");
    }

    /**
     * Static, and holding the activity only through a WeakReference, so delayed messages in the
     * queue do not keep a destroyed activity alive.
     */
    static class SplashHandler extends Handler {
        WeakReference<SplashActivity> activityRef;

        public SplashHandler(SplashActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        public void clearActivity() {
            if (this.activityRef != null) {
                this.activityRef.clear();
            }
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            Intent itt;

            if (this.activityRef != null && this.activityRef.get() != null) {
                ServiceManager mgr = ServiceManager.getInstance(
                        this.activityRef.get().getApplicationContext());

                if (message.what == 0) {
                    // GuideActivity.openNextScreen stores this key as false; while it is still
                    // true, message 0 opens the guide instead of the intent in message.obj.
                    if (this.activityRef.get().prefs.getBoolean("isFirstStartApp", true)) {
                        itt = new Intent(this.activityRef.get(), GuideActivity.class);
                    } else {
                        itt = (Intent) message.obj;
                    }
                    this.activityRef.get().startActivity(itt);
                    this.activityRef.get().finish();
                } else if (message.what == 1) {
                    itt = new Intent(this.activityRef.get(), Login.class);
                    itt.putExtra("toMainpage", "true");
                    itt.putExtra("auto", true);
                    this.activityRef.get().startActivity(itt);
                    this.activityRef.get().finish();
                } else if (message.what == 10000) {
                    // scrollTo moves the counter layout's content by 10 dp, converted to pixels,
                    // only over the bundled default splash.
                    if (this.activityRef.get().useDefaultSplash) {
                        this.activityRef.get().contentLayout.scrollTo(0,
                                CommonUtils2.dpToPx(this.activityRef.get(), 10.0F));
                    }
                    this.activityRef.get().contentLayout.setVisibility(View.VISIBLE);
                    AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
                    animation.setDuration(800L);
                    // setFillAfter keeps the layout fully opaque after the animation ends instead
                    // of returning to its start state.
                    animation.setFillAfter(true);
                    this.activityRef.get().contentLayout.startAnimation(animation);
                } else if (message.what == 37) {
                    // obj is expected to be the upgrade response; showTypeOneTip parses its string
                    // form as JSON.
                    String obj = message.obj.toString();
                    this.activityRef.get().showTypeOneTip(obj);
                } else if (message.what == 77) {
                    // The counters fade in even when obj is null, and checkUpgrade below runs in
                    // either case.
                    this.activityRef.get().showContentFadeIn();
                    SplashInfo splashEntity = (SplashInfo) message.obj;
                    if (splashEntity != null) {

                        // Zero counters are replaced by the same defaults initView uses, and the
                        // entity is changed in place, so a saved copy also holds these defaults.
                        if (splashEntity.join == 0L) {
                            splashEntity.join = 500000L;
                        }
                        if (splashEntity.dateOk == 0L) {
                            splashEntity.dateOk = 100000L;
                        }

                        this.activityRef.get().playText.setText("" + splashEntity.join);
                        this.activityRef.get().dateText.setText("" + splashEntity.dateOk);

                        // Counts as changed unless both saved and new image lists are non-empty
                        // and every saved URL matches the new one at the same index. Example:
                        // saved [a,b] and new [a,b,c] is unchanged, while saved [a,b] and new [a]
                        // is changed because index 1 is past the new list.
                        boolean localChanged = true;
                        long currentTimeMillis = System.currentTimeMillis();
                        if ((splashEntity.begin.getTime() < currentTimeMillis)
                                && (splashEntity.end.getTime() > currentTimeMillis)) {
                            SplashInfo localAppSplashEntity2 = AppPreferences.getSplashInfo();
                            if ((localAppSplashEntity2 != null)
                                    && (localAppSplashEntity2.images != null)
                                    && (splashEntity.images != null)
                                    && (localAppSplashEntity2.images.length > 0)
                                    && (splashEntity.images.length > 0)) {
                                for (int i = 0; i < localAppSplashEntity2.images.length; i++) {
                                    if (i >= splashEntity.images.length
                                            || !localAppSplashEntity2.images[i].equals(splashEntity.images[i])) {
                                        localChanged = true;
                                        break;
                                    } else {
                                        localChanged = false;
                                    }
                                }
                            }
                            if (localChanged) {
                                // Only changed data is saved, and its first image is downloaded to
                                // the MD5-named cache file that showSplashImage reads.
                                AppPreferences.saveSplashInfo(splashEntity);
                                if ((splashEntity.images != null) && (splashEntity.images.length > 0)) {
                                    this.activityRef.get().showTypeTwoTip(splashEntity.images[0]);
                                }
                            }
                        } else {
                            // Splash data outside its begin–end window clears the saved splash
                            // image instead of being stored.
                            AppPreferences.clearSplashImage();
                        }
                    }
                    this.activityRef.get().dataAccess.checkUpgrade();
                } else if (message.what == -1) {
                    ToastUtils.show(this.activityRef.get(), R.drawable.icon_tip_toast_net_error, this.activityRef.get().getString(R.string.tip_toast_net_error));
                    // After a connection error the user still leaves the splash after
                    // splashDuration ms.
                    this.activityRef.get().scheduleMainTab();
                }
            }
        }
    }

}
