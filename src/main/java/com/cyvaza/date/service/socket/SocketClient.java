/*
 * Keeps one TCP connection to the chat server and moves protocol objects across it with three
 * threads per connection. setupConnection opens the socket and starts three threads: a writer that
 * drains sendQueue and sends each payload after a size prefix, a reader that parses incoming data
 * into receiveQueue, and a dispatcher that hands each received protocol to the listeners
 * registered for its command. A read or write failure, or a network-off event, goes through
 * onConnectionLost, which closes everything and schedules a ReconnectTask five seconds later. init
 * must run before start, since every connection step uses the stored context.
 */
package com.cyvaza.date.service.socket;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserInfo;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.service.network.NetStatusWatcher;
import com.cyvaza.date.service.socket.protocol.LoginProtocol;
import com.cyvaza.date.service.socket.protocol.OffLineMessageProtocol;
import com.cyvaza.date.service.socket.protocol.Protocol;
import com.cyvaza.date.service.socket.protocol.ProtocolFactory;
import com.cyvaza.date.utils.AppPreferences;
import com.cyvaza.date.utils.CommonUtils2;
import com.cyvaza.date.utils.ConcurrentListMultimap;
import com.cyvaza.date.utils.StringUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.net.SocketFactory;

public class SocketClient
		implements
			EventListener {

	protected LogSink logger = LoggerFactory.getLogger(getClass());

	protected Socket socket;
	
	protected long lastRetryTime;
	/**
	 * running is set by start, cleared by stop and gates reconnect attempts. connected is true
	 * from a successful setupConnection until closeConnection, and guards sending and
	 * onConnectionLost. Both are plain fields read from several threads.
	 */
	public boolean connected;
	public boolean running;

	protected Context context;
	protected Timer reconnectTimer;
	protected WriteThread writer;
	protected DispatchThread dispatcher;
	protected ReadThread reader;

	private Intent heartBeatIntent;
	

	/**
	 * sendQueue is filled by any thread through addRequest and drained by the writer; receiveQueue
	 * is filled by the reader and drained by the dispatcher.
	 */
	protected ConcurrentLinkedQueue<Protocol> sendQueue = new ConcurrentLinkedQueue<Protocol>();
	protected ConcurrentLinkedQueue<Protocol> receiveQueue = new ConcurrentLinkedQueue<Protocol>();
	
	/**
	 * Keyed by protocol command; the dispatcher delivers each received protocol to the set stored
	 * under its getCmd value.
	 */
	protected ConcurrentListMultimap<String, ProtocolListener> listeners = new ConcurrentListMultimap<String, ProtocolListener>();

	/**
	 * Used to fingerprint outgoing payloads; cleared by stop and on every close.
	 */
	protected String token = null;

	protected String host;
	protected String port;
	
	public SocketClient() {
	}

	/**
	 * Does nothing if already running. host is reread only when null, as after stop; the port is
	 * not reread here.
	 */
	public void start() {
		if (this.running)
			return;
		this.running = true;
		if (host == null) {
			host = AppPreferences.getSocketHost();
			if (TextUtils.isEmpty(host)) {
				host = ServiceManager.getInstance(context).getConfig().getString("socketHost");
			}
		}
		// These four registrations route network and login events to onEvent; stop removes them
		// again.
		ServiceManager.getInstance(context).getErrorReporter().register(this, "NETWORK_CONNECTION_ON");
		ServiceManager.getInstance(context).getErrorReporter().register(this, "NETWORK_CONNECTION_OFF");
		ServiceManager.getInstance(context).getErrorReporter().register(this, "socket_login_success");
		ServiceManager.getInstance(context).getErrorReporter().register(this, "token_out_of_date_relogin");
		setupConnection();
	}

	public void init(Context aContext) {
		context = aContext;
		
		host = AppPreferences.getSocketHost();
		if (TextUtils.isEmpty(host)) {
			host = ServiceManager.getInstance(aContext).getConfig().getString("socketHost");
		}
		
		port = AppPreferences.getSocketHostPort();
		if (TextUtils.isEmpty(port)) {
			port = ServiceManager.getInstance(aContext).getConfig().getString("socketHostPort");
		}
		
		heartBeatIntent = new Intent(context, HeartBeatMsgService.class);
	}

	/**
	 * The writer waits on its own monitor while the queue is empty, so notifying under that
	 * monitor wakes it. With no writer, the request stays queued for the next connection's writer
	 * unless onConnectionLost clears the queue first.
	 */
	public void addRequest(Protocol req) {
		try {
			this.sendQueue.add(req);
			if (writer != null)
				synchronized (writer) {
					this.writer.notifyAll();
				}
		} catch (Exception e) {
			logger.error("addRequest", e);
		}
	}

	@Override
	public void onEvent(Object sender, String event) {//这里是重连命令用的  通过网络监视器网络提供的广播
		if ("NETWORK_CONNECTION_ON".equals(event)) {
			logger.debug("reconnect socket..........");
			if (isNetworkAvailable()) {
				UserManager session = ServiceManager.getInstance(context).getAccountManager();
				if(session != null && session.getCurrentUser() != null){
					scheduleReconnect();
				}
			}
		} else if ("NETWORK_CONNECTION_OFF".equals(event)) {
			logger.debug("network close off..........");
			onConnectionLost();
		} else if (event.equals("socket_login_success") || event.equals("token_out_of_date_relogin")) {
			logger.debug("login success ,  send socket login message");
			sendLoginMessage();
		}
	}

	/** Other names callers use: sendProtocol / send queue a request like addRequest. */
	public void sendProtocol(Protocol req) {
		addRequest(req);
	}

	public void send(Protocol req) {
		addRequest(req);
	}

	/** disconnect() is stop(). */
	public void disconnect() {
		stop();
	}

	/**
	 * Asks the server again for the unread chat messages.
	 */
	public void sync() {
		if (connected && ServiceManager.getInstance(context).getAccountManager().getCurrentUser() != null) {
			OffLineMessageProtocol req = new OffLineMessageProtocol();
			req.sendGetUnreadMessage(context, "0");
			addRequest(req);
		}
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * The listener is always stored, but it gets connection_ready at once, and true is returned,
	 * only when already connected. This lets late registrants learn the current state. A throwing
	 * listener leaves the result false.
	 */
	public boolean registerListener(String cmd, ProtocolListener listener) {
		listeners.put(cmd, listener);

		boolean success = false;
		try {
			if (connected) {
				listener.showTypeOneTip("com.cyvaza.service.socket.SocketService.connection_ready");
				success = true;
			}
		} catch (Throwable e) {
			logger.error("error ", e);
		}
		return success;
	}

	/**
	 * Clearing running first keeps pending ReconnectTasks from reconnecting; clearing host makes
	 * the next start reread it.
	 */
	public void stop() {
		this.running = false;
		host = null;
		token = null;
		closeConnection();
		ServiceManager.getInstance(context).getErrorReporter().unregister(this, "NETWORK_CONNECTION_ON");
		ServiceManager.getInstance(context).getErrorReporter().unregister(this, "NETWORK_CONNECTION_OFF");
		ServiceManager.getInstance(context).getErrorReporter().unregister(this, "socket_login_success");
		ServiceManager.getInstance(context).getErrorReporter().unregister(this, "token_out_of_date_relogin");
	}

	/**
	 * Synchronized and guarded by connected, so when reader and writer both fail only the first
	 * call acts. closeConnection sets connected to false, and the second call returns at once.
	 * Queued requests are discarded. A reconnect is scheduled only if the watcher reports the
	 * network as on; otherwise the next NETWORK_CONNECTION_ON event does it.
	 */
	public synchronized void onConnectionLost() {
		try {
			if (!running || !connected)
				return;
			
			logger.debug("reconn in onConnectionError.........");

			for (Set<ProtocolListener> set : listeners.allValueSets()) {
				for (ProtocolListener listener : set) {
					if (listener != null)
						listener.showTypeOneTip("com.cyvaza.service.socket.SocketService.connection_failed");
				}
			}
			sendQueue.clear();
			closeConnection();
			NetStatusWatcher watcher = ServiceManager.getInstance(context).getNetStatusWatcher();
			if (TextUtils.equals(watcher.getConnectionState(), "NETWORK_CONNECTION_ON")) {
				scheduleReconnect();
			}
		} catch (Throwable e) {
			logger.error("error ", e);
		}
	}

	/**
	 * Off means unavailable and Wi-Fi means available. A GPRS link on a WAP APN counts as
	 * unavailable, and any other state counts as available.
	 */
	protected boolean isNetworkAvailable() {
		NetStatusWatcher watcher = ServiceManager.getInstance(context).getNetStatusWatcher();
		if (TextUtils.equals(watcher.getConnectionState(), "NETWORK_CONNECTION_OFF")) {
			return false;
		} else {
			if (TextUtils.equals(watcher.getConnectionType(), "NETWORK_CONNECTION_TYPE_WIFI")) {
				return true;
			} else {
				if (TextUtils.equals(watcher.getConnectionType(), "NETWORK_CONNECTION_TYPE_GPRS")
						&& TextUtils.equals(watcher.getApnType(), "CONNECTION_APN_TYPE_WAP")) {
					return false;
				} else {
					return true;
				}
			}
		}
	}

	/**
	 * connected is cleared first so the writer stops sending. Interrupting wakes threads waiting
	 * for queue data, and closing the input stream unblocks a reader stuck in a read. The token is
	 * cleared, so after a reconnect payloads are fingerprinted with a null token until setToken
	 * runs again.
	 */
	protected void closeConnection() {
		connected = false;
		if (writer != null) {
			writer.stopped = true;
			writer.interrupt();
			writer = null;
		}
		if (reader != null) {
			reader.stopped = true;
			reader.interrupt();
			if (reader.dataInput != null) {
				try {
					reader.dataInput.close();
				} catch (IOException e) {
					logger.error("close rt.dis error : ", e);
				}
			}
			reader = null;
		}
		if (dispatcher != null) {
			dispatcher.stopped = true;
			dispatcher.interrupt();
			dispatcher = null;
		}
		context.stopService(heartBeatIntent);
		logger.debug("heart beat service stop");
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
		if(this.getToken() != null) {
			token = null;
		}
	}

	/**
	 * Fills an empty port from preferences, then from config. A non-numeric port throws
	 * NumberFormatException, which setupConnection handles like any connect failure.
	 */
	protected Socket createSocket2() throws IOException {
		logger.debug("the socketHost is " + host + ", the socketHostPort is " + port);
		if (StringUtils.isEmpty(port)) {
			port = AppPreferences.getSocketHostPort();
			if(TextUtils.isEmpty(port)) {
				port = ServiceManager.getInstance(context).getConfig().getString("socketHostPort");
			}
		}
		return SocketFactory.getDefault().createSocket(host, Integer.parseInt(port));
	}

	/**
	 * Returns without effect when the network is unusable, a connection already exists or no user
	 * is logged in.
	 */
	protected synchronized void setupConnection() {
		if (!isNetworkAvailable() || connected == true || ServiceManager.getInstance(context).getAccountManager().getCurrentUser() == null) {
			return;
		}
		logger.debug("setupConnection");
		try {
			socket = createSocket2();
			OutputStream out = socket.getOutputStream();
			DataInputStream dataInput = new DataInputStream(socket.getInputStream());

			writer = new WriteThread();
			writer.stopped = false;
			writer.output = new DataOutputStream(out);

			reader = new ReadThread();
			reader.stopped = false;
			reader.dataInput = dataInput;

			dispatcher = new DispatchThread();
			dispatcher.stopped = false;

			// The threads start before connected is set; the heartbeat service runs only while a
			// connection exists.
			writer.start();
			reader.start();
			dispatcher.start();

			connected = true;
			logger.debug("setup connection ok");
			context.startService(heartBeatIntent);

			// The catch sits outside both loops, so one throwing listener skips the ready notice
			// for all listeners after it.
			try {
				for (String cmd : listeners.keys()) {
					Set<ProtocolListener> listen = listeners.getValues(cmd);
					for (ProtocolListener listener : listen) {
						if (listener != null)
							listener.showTypeOneTip("com.cyvaza.service.socket.SocketService.connection_ready");
					}
				}
			} catch (Throwable e) {
				logger.error("error ", e);
			}
		} catch (Exception e) {
			closeConnection();
			logger.error("error on initial socket connection", e);
			scheduleReconnect();
		}
	}

	/**
	 * Cancelling the old Timer leaves at most one pending retry. The new Timer is a daemon, so it
	 * does not keep the process alive.
	 */
	protected void scheduleReconnect() {
		if (reconnectTimer != null) {
			reconnectTimer.cancel();
		}
		long millis = 5000L;
		reconnectTimer = new Timer(true);

		ReconnectTask task = new ReconnectTask(this);
		reconnectTimer.schedule(task, millis);
		lastRetryTime = System.currentTimeMillis();
	}

	/**
	 * Queued only while connected, and only for a current user with a non-empty nickname.
	 */
	protected synchronized void sendLoginMessage() {
		if (connected) {
			UserInfo user = ServiceManager.getInstance(context).getAccountManager().getCurrentUser();
			if (user == null || StringUtils.isEmpty(user.nickName))
				return;
			logger.debug("send socket login message");
			LoginProtocol req = new LoginProtocol();
			req.setLoginVertify(context, user);
			addRequest(req);
		}
	}
	
	public String getToken() {
		return token;
	}

	/**
	 * Each parse blocks on the socket. Null results are skipped, and each parsed protocol is
	 * queued and the dispatcher woken. An exception ends the loop, and it counts as a lost
	 * connection only if closeConnection has not already set stopped.
	 */
	protected class ReadThread extends Thread {

		protected boolean stopped;
		DataInputStream dataInput;
		protected InputStream input;

		@Override
		public void run() {
			while (!stopped && !this.interrupted()) {
				try {
					Protocol p = ProtocolFactory.getInstance().parseData(dataInput, context);
					logger.debug("Protocol p ====>" + p);
					if (p != null) {
						logger.debug("protocol recved: " + p.toString());
						receiveQueue.offer(p);
						synchronized (dispatcher) {
							dispatcher.notifyAll();
						}
					}
				} catch (Exception ex) {
					logger.error("error while reading socket", ex);
					if (!stopped)
						onConnectionLost();
					break;
				}
			}
			CommonUtils2.closeQuietly(dataInput);
			CommonUtils2.closeQuietly(input);
		}
	}

	protected class WriteThread extends Thread {

		protected boolean stopped;

		protected OutputStream output;

		/**
		 * The emptiness check runs inside the monitor that addRequest notifies under, so a newly
		 * added request is not missed. Either the check sees it, or the notify arrives after wait
		 * releases the lock.
		 */
		protected void waitForData() {
			synchronized (this) {
				try {
					if (sendQueue.isEmpty())
						this.wait();
				} catch (InterruptedException e) {
					// interrupted
				}
			}
		}

		@Override
		public void run() {
			StringBuilder builder = new StringBuilder();
			while (!stopped) {
				Protocol req = sendQueue.poll();
				if (req == null) {
					waitForData();
				} else {
					try {
						// A request polled while not connected is removed from the queue without
						// being sent.
						if (connected) {
							builder.setLength(0);
							builder.append("to send message : ").append(new String(req.getContentData()));
							logger.debug(builder.toString());
							byte[] data = req.getContentData();
							if (data.length != 1) {
								// single-byte messages are sent without fingerprinting
								data = ProtocolFactory.fingerprintAndunSecret(data, 0, data.length, getToken());
								logger.debug("finger token ==== > " + (getToken() != null ? "set" : "null"));
							}
							// Each frame is a size prefix for the final payload length, followed
							// by the payload, flushed at once.
							byte[] sizeBytes = ProtocolFactory.intToByteArray(data.length);
							output.write(sizeBytes);
							output.write(data);
							output.flush();
						}
					} catch (SocketException se) {
						logger.warn("it has broken pipe error, not influence user's socket link");
						onConnectionLost();
						break;
					} catch (IOException ioe) {
						logger.error("error while send protocol:" + req.getCmd(), ioe);
						onConnectionLost();
						break;
					}
				}
			}
			CommonUtils2.closeQuietly(output);
		}
	}

	/**
	 * Delivers each received protocol to every listener under its command. A listener's exception
	 * is logged and does not stop the others or the thread, and protocols with no registered
	 * listeners are dropped.
	 */
	protected class DispatchThread extends Thread {
		protected boolean stopped;

		protected void waitForData() {
			synchronized (this) {
				try {
					if (receiveQueue.isEmpty())
						this.wait();
				} catch (InterruptedException e) {
				}
			}
		}

		@Override
		public void run() {
			while (!stopped) {
				Protocol req = receiveQueue.poll();
				if (req == null) {
					waitForData();
				} else {
					Set<ProtocolListener> list = listeners.getValues(req.getCmd());
					if (list != null) {
						for (ProtocolListener l : list) {
							try {
								l.onProtocol(req);
							} catch (Exception e) {
								logger.error("error while fire message to: " + l.toString(), e);
							}
						}
					}
				}
			}
		}

	}

}
