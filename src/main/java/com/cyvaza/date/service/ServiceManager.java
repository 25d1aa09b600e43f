/*
 * Acts as the process-wide hub for app services: getInstance creates one ServiceManager with the
 * application context, and most helpers are built lazily in synchronized getters that share the
 * instance's monitor, so two threads never build the same helper at once. init runs on creation.
 * It registers the network watcher, starts the location service, registers socket message handlers
 * and starts AppInitService. When a user is stored, it connects the socket on a background thread
 * and may restore an automatic login. stop releases what was started.
 */
package com.cyvaza.date.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.cyvaza.date.service.account.UserInfo;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.account.XmlUserManager;
import com.cyvaza.date.service.cache.CacheRegistry;
import com.cyvaza.date.service.cache.ConcurrentCacheRegistry;
import com.cyvaza.date.service.chat.ChatDataManager;
import com.cyvaza.date.service.chat.EmojiManager;
import com.cyvaza.date.service.config.ConfigSource;
import com.cyvaza.date.service.config.XmlConfig;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.file.FileCacheManager;
import com.cyvaza.date.service.file.FileManager;
import com.cyvaza.date.service.file.HttpRequestManager;
import com.cyvaza.date.service.http.HttpClientEngine;
import com.cyvaza.date.service.http.HttpEngine;
import com.cyvaza.date.service.http.HttpRequester;
import com.cyvaza.date.service.location.LocationService;
import com.cyvaza.date.service.network.NetStatusWatcher;
import com.cyvaza.date.service.socket.MessageHandlerRegistry;
import com.cyvaza.date.service.socket.SocketClient;
import com.cyvaza.date.service.update.UpdateNotifier;

public class ServiceManager
{
    /**
     * Static, and assigned before init runs, so it is non-null even when init fails.
     */
    protected static ServiceManager instance = null;
    /**
     * Static, unlike the other helpers; created on the first getAccountManager call.
     */
    protected static UserManager accountManager = null;
    protected FileManager fileStore = null;
    protected EmojiManager chatManager = null;
    protected HttpEngine httpRequester = null;
    protected CacheRegistry cacheRegistry = null;
    protected ConfigSource configSource = null;
    protected EventBus errorReporter = null;
    protected Context context;
    protected HttpRequestManager storage = null;
    protected LocationService dataStore = null;
    protected FileCacheManager fileManager;
    protected HttpClientEngine httpClient;
    protected NetStatusWatcher netStatusWatcher;
    protected SocketClient socketManager;
    protected MessageHandlerRegistry socketClient;
    protected UpdateNotifier updateChecker;
    protected ChatDataManager chatSession;

    /**
     * Double-checked creation: the outer test skips the lock once the instance exists. The
     * application context is stored before init because init and every getter read it, and the
     * passed context itself is not retained. Any exception from init is discarded and the partly
     * set-up instance is still returned.
     */
    public static ServiceManager getInstance(Context paramContext)
    {
        if (instance == null) {
            synchronized (ServiceManager.class)
            {
                if (instance == null)
                {
                    instance = new ServiceManager();
                    instance.context = paramContext.getApplicationContext();
                    try
                    {
                        instance.init();
                    }
                    catch (Exception localException) {}
                }
            }
        }
        return instance;
    }

    /**
     * Called once from getInstance. Order matters: getSocketManager runs inside registerAll's
     * argument, so handlers are registered on the socket manager before any thread starts it.
     */
    protected synchronized void init()
    {
        this.netStatusWatcher = new NetStatusWatcher();
        this.netStatusWatcher.register(this.context);

        this.dataStore = new LocationService();
        this.dataStore.start(this.context);

        this.socketClient = new MessageHandlerRegistry();
        this.socketClient.registerAll(this.context, getSocketManager());
        this.context.startService(new Intent(this.context, AppInitService.class));
        getAccountManager().getCurrentUser();
        if (getAccountManager().getCurrentUser() != null)
        {
            // The connect goes to its own thread so the socket start does not run on the caller's
            // thread.
            new Thread(new ConnectTask(this)).start();
            UserManager UserManager = getAccountManager();

            String autoLogin = UserManager.getAutoLogin();
            String lastLogin = UserManager.getLastLogin();
            // Auto-login needs a non-empty auto-login name equal to the last login. For example,
            // "u1" and "u1" restores the session, while "u1" and "u2", or an empty name, skip it.
            if ((autoLogin != null) && (autoLogin.length() > 0) && (TextUtils.equals(autoLogin, lastLogin)))
            {
                UserInfo user = UserManager.getUser(UserManager.getLastLogin());
                user.isFirstLaunch = "true";
                user.notifyThisLogin = "true";

                // The cast holds because getHttpRequester only ever stores an HttpRequester; the
                // user's credentials are copied onto that shared requester.
                HttpRequester requester = (HttpRequester) getHttpRequester();
                requester.userName = user.userName;
                requester.password = user.password;

                UserManager.setCurrentUser(user);
                // The thread re-reads the current user just set and starts the same socket manager
                // from its own thread.
                LoginCheckThread localLoginCheckThread = new LoginCheckThread();
                localLoginCheckThread.context = this.context;
                localLoginCheckThread.start();
            }
        }
    }

    /**
     * Each helper is released only if it was created. Fields are not cleared, so a getter called
     * after stop returns the same stopped object rather than building a new one.
     */
    public void stop()
    {
        this.context.stopService(new Intent(this.context, AppInitService.class));
        if (this.updateChecker != null) {
            this.updateChecker.dismiss();
        }
        if (this.httpRequester != null) {
            this.httpRequester.shutdown();
        }
        if (this.httpClient != null) {
            this.httpClient.shutdown();
        }
        if (this.netStatusWatcher != null) {
            this.netStatusWatcher.unregister(this.context);
        }
        if (this.socketManager != null) {
            this.socketManager.stop();
        }
    }

    public synchronized CacheRegistry getCacheRegistry()
    {
        if (this.cacheRegistry == null) {
            this.cacheRegistry = new ConcurrentCacheRegistry();
        }
        return this.cacheRegistry;
    }

    public synchronized UserManager getAccountManager()
    {
        if (accountManager == null)
        {
            accountManager = new XmlUserManager();
            accountManager.init(this.context);
        }
        return accountManager;
    }

    /**
     * Builds one HttpRequester on the first call. A failing init is ignored and the requester is
     * still wired up and started. It is added as a listener for the connection error event before
     * start; calling getErrorReporter here works because the monitor is reentrant.
     */
    public synchronized HttpEngine getHttpRequester()
    {
        if (this.httpRequester == null)
        {
            HttpRequester requester = new HttpRequester();
            try
            {
                requester.init(this.context);
            }
            catch (Exception localException) {}
            getErrorReporter().addListener(requester, "com.cyvaza.date.http.ConnectionError");
            requester.start();
            this.httpRequester = requester;
        }
        return this.httpRequester;
    }

    public synchronized FileManager getFileStore()
    {
        if (this.fileStore == null)
        {
            this.fileStore = new FileManager();
            try
            {
                this.fileStore.init(this.context);
            }
            catch (Exception localException) {}
        }
        return this.fileStore;
    }

    public synchronized ConfigSource getConfigSource()
    {
        // Rebuilds the config whenever it is missing or holds no values, so an empty or failed
        // load is retried on every call. The casts rely on only XmlConfig ever being stored here.
        if ((this.configSource == null) || (((XmlConfig) this.configSource).getValues() == null) || (((XmlConfig) this.configSource).getValues().size() == 0))
        {
            XmlConfig xmlConfig = new XmlConfig();
            try
            {
                xmlConfig.load(this.context);
            }
            catch (Exception localException) {}
            this.configSource = xmlConfig;
        }
        return this.configSource;
    }

    /**
     * Returns the channel entry from the app's manifest meta-data as a string. Returns "" when the
     * package lookup fails, the meta-data bundle is null or the entry is absent, since each of
     * these ends in a caught exception.
     */
    public String getChannelId()
    {
        String str = "";
        try
        {
            PackageManager pm = this.context.getPackageManager();
            // Without GET_META_DATA appInfo.metaData is not filled in.
            ApplicationInfo appInfo = pm.getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
            Object channel = appInfo.metaData.get("BaiduMobAd_CHANNEL");
            str = channel.toString();
        }
        catch (Exception localException) {}
        return str;
    }

    public synchronized EventBus getErrorReporter()
    {
        if (this.errorReporter == null) {
            this.errorReporter = new EventBus();
        }
        return this.errorReporter;
    }

    /**
     * Alias of getErrorReporter, so every caller shares one EventBus.
     */
    public EventBus getEventBus()
    {
        return getErrorReporter();
    }

    /**
     * Alias of getConfigSource, with the same reload-when-empty behaviour.
     */
    public ConfigSource getConfig()
    {
        return getConfigSource();
    }

    /**
     * Not public: instances come from getInstance.
     */
    protected ServiceManager() {}

    /**
     * Tests the static instance, so it reports true as soon as getInstance has run, even if init
     * failed.
     */
    public synchronized boolean isInitialized()
    {
        if (instance == null) {
            return false;
        }
        return true;
    }

    /**
     * Unlike most lazy getters here, an exception from init is not caught and reaches the caller.
     */
    public synchronized HttpRequestManager getFileStorage()
    {
        if (this.storage == null)
        {
            this.storage = new HttpRequestManager();
            this.storage.init(this.context);
        }
        return this.storage;
    }

    /**
     * Created, initialised and started once; init failures are ignored before start, as in
     * getHttpRequester.
     */
    public synchronized HttpEngine getHttpClient()
    {
        if (this.httpClient == null)
        {
            this.httpClient = new HttpClientEngine();
            try
            {
                this.httpClient.init(this.context);
            }
            catch (Exception localException) {}
            this.httpClient.start();
        }
        return this.httpClient;
    }

    /**
     * Emojis are loaded on the first call; a load failure is ignored and the manager is returned
     * anyway.
     */
    public synchronized EmojiManager getChatManager()
    {
        if (this.chatManager == null)
        {
            this.chatManager = new EmojiManager();
            try
            {
                this.chatManager.loadEmojis(this.context);
            }
            catch (Exception localException) {}
        }
        return this.chatManager;
    }

    /**
     * Normally already set by init; this path builds and starts it when init did not.
     */
    public synchronized LocationService getDataStore()
    {
        if (this.dataStore == null)
        {
            this.dataStore = new LocationService();
            this.dataStore.start(this.context);
        }
        return this.dataStore;
    }

    public synchronized NetStatusWatcher getNetStatusWatcher()
    {
        if (this.netStatusWatcher == null)
        {
            this.netStatusWatcher = new NetStatusWatcher();
            this.netStatusWatcher.register(this.context);
        }
        return this.netStatusWatcher;
    }

    /**
     * Sets the context and makes sure the file store exists before calling load.
     */
    public synchronized FileCacheManager getFileManager()
    {
        if (this.fileManager == null)
        {
            this.fileManager = new FileCacheManager();
            this.fileManager.context = this.context;
            this.fileStore = getFileStore();
            this.fileManager.load();
        }
        return this.fileManager;
    }

    /**
     * init calls this first, so ConnectTask, LoginCheckThread and stop all work on the one client
     * built here.
     */
    public synchronized SocketClient getSocketManager()
    {
        if (this.socketManager == null)
        {
            this.socketManager = new SocketClient();
            this.socketManager.init(this.context);
        }
        return this.socketManager;
    }

    /**
     * No lazy creation: returns null until init has built the handler registry.
     */
    public synchronized MessageHandlerRegistry getSocketClient()
    {
        return this.socketClient;
    }

    public synchronized ChatDataManager getChatSession()
    {
        if (this.chatSession == null) {
            this.chatSession = new ChatDataManager(this.context);
        }
        return this.chatSession;
    }
}
