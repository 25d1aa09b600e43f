package com.cyvaza.date.service.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.socket.ChatHandler;

/**
 * 网络状态监听: registered for connectivity changes, it keeps the static flags the screens read and
 * dispatches NETWORK_CONNECTION_ON / NETWORK_CONNECTION_OFF through the event bus when the state
 * changes.
 */
public class NetStatusWatcher extends BroadcastReceiver {

	/** No network. The screens read the one value under these names. */
	public static volatile boolean isDisconnected;
	public static volatile boolean disconnected;
	public static volatile boolean isOffline;
	public static volatile boolean isNetError;
	/** The opposite of isDisconnected. */
	public static volatile boolean isConnected = true;
	/** The server could not be reached by the last HTTP request (set by HttpRequester). */
	public static volatile boolean isServerError;

	protected LogSink logger = LoggerFactory.getLogger(NetStatusWatcher.class);
	protected Context context;
	protected String connectionState;
	protected String connectionType;
	protected String apnType;

	public synchronized void register(Context context) {
		this.context = context.getApplicationContext();
		update(this.context);
		this.context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public synchronized void unregister(Context context) {
		try {
			context.getApplicationContext().unregisterReceiver(this);
		} catch (IllegalArgumentException e) {
			logger.warn("net status watcher was not registered");
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String before = connectionState;
		String now = update(context);
		if (!now.equals(before)) {
			logger.debug("network state: " + now);
			ServiceManager.getInstance(context).getErrorReporter().dispatch(this, now);
		}
	}

	/**
	 * Reads the active network and sets the flags; returns the new connection state.
	 */
	protected synchronized String update(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		boolean online = info != null && info.isConnected();
		setDisconnected(!online);
		connectionState = online ? "NETWORK_CONNECTION_ON" : "NETWORK_CONNECTION_OFF";
		connectionType = null;
		apnType = null;
		if (online) {
			connectionType = info.getType() == ConnectivityManager.TYPE_WIFI
					? "NETWORK_CONNECTION_TYPE_WIFI" : "NETWORK_CONNECTION_TYPE_GPRS";
			String apn = info.getExtraInfo();
			apnType = apn != null && apn.toLowerCase().contains("wap")
					? "CONNECTION_APN_TYPE_WAP" : "CONNECTION_APN_TYPE_NET";
		}
		return connectionState;
	}

	public static void setDisconnected(boolean offline) {
		isDisconnected = disconnected = isOffline = isNetError = offline;
		isConnected = !offline;
	}

	public static void setServerError(boolean error) {
		isServerError = error;
	}

	public String getConnectionState() {
		return connectionState;
	}

	public String getConnectionType() {
		return connectionType;
	}

	public String getApnType() {
		return apnType;
	}

	/**
	 * The socket chat handler, where a screen adds itself to hear chat messages and connection
	 * state.
	 */
	public ChatHandler getSocketDispatcher() {
		return ServiceManager.getInstance(context).getSocketClient().getChatHandler();
	}
}
