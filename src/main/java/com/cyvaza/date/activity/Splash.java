/*
 * Shows a splash screen with two counters kept in default preferences and grown for each whole day
 * since a stored baseline time, prepares the local database, then routes to MainTab. An intent
 * carrying a URI with a scheme is passed to DeepLinkHandler, and the activity relaunches itself as
 * a plain launcher intent. With a current user in the session, chosen extras are forwarded and
 * MainTab opens at once. Otherwise it waits through openMainTabDelayed, or starts StartupFlow with
 * this handler and listener when NetStatusWatcher reports no connection. Connection-error events
 * turn into message -1 on the handler, but only between onResume and onPause.
 */
package com.cyvaza.date.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.R;
import com.cyvaza.date.activity.dialog.UpgradeDialog;
import com.cyvaza.date.log.Logger;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.entity.DeepLinkHandler;
import com.cyvaza.date.entity.StartupFlow;
import com.cyvaza.date.service.AppServiceProvider;
import com.cyvaza.date.service.event.ConnectionErrorListener;
import com.cyvaza.date.service.event.ConnectionManager;
import com.cyvaza.date.service.network.NetStatusWatcher;
import com.cyvaza.date.utils.CommonUtils2;
import com.cyvaza.date.utils.DatabaseUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends BaseActivity implements ConnectionErrorListener
{

	SharedPreferences preferences;
	protected Logger logger = LoggerFactory.getLogger(this.getClass());
	LinearLayout qdateLayout;
	LinearLayout reachLayout;
	/**
	 * Milliseconds spent in initDatabase plus the asset copy, subtracted from the 3000 ms splash
	 * delay; it stays 0 if initDatabase throws IOException.
	 */
	private long startupDuration;

	/**
	 * Released and set to null in onDestroy.
	 */
	protected SplashHandler handler = new SplashHandler(this);
	/**
	 * Filled from the upgrade response and read by the dialog's dismiss listener.
	 */
	private String upgradeUrl = "";
	private ConnectionManager eventRegistry;
	private int qdateNumber;
	private int reachNumber;
	private TextView qdateNumberView;
	private TextView reachNumberView;

	/**
	 * Copies an asset into getFilesDir() only when no file of that name exists there, streaming it
	 * in 8 KB chunks.
	 */
	private void copyAssetIfMissing(String fileName) {

		InputStream istream = null;
		OutputStream ostream = null;
		File out = null;
		boolean complete = false;
		try {

			out = new File(getFilesDir(), fileName);
			if(!out.exists())
			{
			istream = getAssets().open(fileName);

			ostream = new FileOutputStream(out);
			byte[] buffer = new byte[8192];
			int length;
			while ((length = istream.read(buffer)) != -1) {
				ostream.write(buffer, 0, length);
			}
			ostream.close();
			complete = true;
			istream.close();
			}
			else
			{
				// An existing copy is left untouched and never refreshed from the asset.
				System.out.println("文件已存在！");
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CommonUtils2.closeQuietly(istream);
			CommonUtils2.closeQuietly(ostream);
			// Once the output stream is open, a failure before complete becomes true deletes the
			// partial file, so the next start sees it missing and copies it again.
			if (ostream != null && !complete) {
				out.delete();
			}
		}

	}

	final void openMainTabDelayed() 
	{
		Message msg = handler.obtainMessage();
		msg.what = 0;
		msg.obj = new Intent(this, MainTab.class);

		// For example, startupDuration 1200 gives an 1800 ms wait; past 3000 the delay is
		// negative, and Handler treats that as zero.
		long delayTimeMillis = 3000 - startupDuration;
		handler.sendMessageDelayed(msg, delayTimeMillis);
	}

	@Override
	public final void onEvent(String event) 
	{
		// Message -1 reports the connection error to SplashHandler.
		if (event.equals("com.cyvaza.date.http.ConnectionError")) 
		{
			handler.sendEmptyMessage(-1);
		}
	}

	/**
	 * A response without "status", any other status, or unparsable JSON goes on to MainTab through
	 * the delayed path. Status 76 or 77 instead shows UpgradeDialog for the returned url.
	 */
	protected final void handleUpgradeResponse(String response) {
		try {
			final JSONObject result = new JSONObject(response);

			if (!result.has("status")) {
				openMainTabDelayed();
				return;
			}

			int status = result.getInt("status");

			if (status == 77 || status == 76) {
				upgradeUrl = result.getString("url");
				UpgradeDialog dialog = new UpgradeDialog(Splash.this);
				dialog.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dlg) {
						// An empty url finishes the splash when the dialog closes; with a url the
						// splash stays open.
						if (TextUtils.isEmpty(upgradeUrl)) {
							finish();
						}

					}

				});
				dialog.setUrl(upgradeUrl);
				dialog.show();
			} else
				openMainTabDelayed();
		} catch (JSONException e) {
			logger.log("parse upgrade ", e);

			openMainTabDelayed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		eventRegistry = AppServiceProvider.getInstance(getApplication())
				.getConnectionManager();
	
		Intent intent = getIntent();
		if (intent != null) {
			Uri uri = intent.getData();
			// The activity finishes and restarts itself without the URI, so the new instance takes
			// the normal startup path.
			if (uri != null && uri.getScheme() != null) {
				DeepLinkHandler.handle(uri);
				finish();
				
				Intent mainIntent = new Intent();
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mainIntent.setAction(Intent.ACTION_MAIN);
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				mainIntent.setClass(this, Splash.class);

				startActivity(mainIntent);
				return;
			}
		}
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults 21034 and 5034 apply until values have been saved.
		qdateNumber = sp.getInt("qdate_number", 21034);
		reachNumber = sp.getInt("reach_date_number", 5034);
		boolean  isFirstStart = sp.getBoolean("firstStartApp",true);
		// Debug logging reads the flag before it is cleared below, so it is on only for the first
		// launch.
		logger.setDebugEnabled(sp.getBoolean("firstStartApp",true));
		if(isFirstStart){
			Editor editor = sp.edit();
			editor.putLong("time", System.currentTimeMillis());
			editor.putBoolean("firstStartApp", false);
			editor.commit();
		}
		long systime = sp.getLong("time", 0);
		long currtime;
		int days = 0;
		if(systime>0){
			currtime = System.currentTimeMillis();
			// Whole days by integer division over 86,400,000 ms; 2.5 days elapsed gives 2.
			days = (int)((currtime-systime)/(1000*60*60*24));
			logger.log("time="+new java.sql.Date(systime).toLocaleString()+":::"+new java.sql.Date(currtime).toLocaleString());
			logger.log("days="+days+"");
		}
		// grow the displayed counters by a random amount for each elapsed day
		if(days>0){
			// With days = 2, qdateNumber grows by 400 plus 0 to 39 and reachNumber by 100 plus 0
			// to 19; the days > 0 check keeps nextInt's bound positive.
			qdateNumber += days*200+new Random().nextInt(days*20);
			reachNumber += days*50+new Random().nextInt(days*10);
			Editor editor = sp.edit();
			// The baseline moves only by whole days, so a leftover fraction counts toward the next
			// launch.
			editor.putLong("time",sp.getLong("time", 0)+86400000L*days);
			editor.putInt("qdate_number", qdateNumber);
			editor.putInt("reach_date_number", reachNumber);
			editor.commit();
		}
		qdateNumberView = (TextView)this.findViewById(R.id.qdate_number);
		reachNumberView = (TextView)this.findViewById(R.id.reach_number);
		qdateNumberView.setText(""+qdateNumber);
		reachNumberView.setText(""+reachNumber);
		qdateLayout = (LinearLayout)this.findViewById(R.id.qdate_layout);
		reachLayout = (LinearLayout)this.findViewById(R.id.reach_layout);
        Message msg = Message.obtain();
        msg.what = 10000;
        // Message 10000 goes to SplashHandler 800 ms after creation, whichever branch follows.
        handler.sendMessageDelayed(msg, 800);
        // 打开数据库
        long timerStart = System.currentTimeMillis();
        
        DatabaseUtils databaseUtils = new DatabaseUtils();
        try {
			databaseUtils.initDatabase(this);
			copyAssetIfMissing("university.db");

			long timerEnd = System.currentTimeMillis();
			// Measured only on success, so it feeds the delay in openMainTabDelayed.
			startupDuration = timerEnd - timerStart;
		} catch (IOException e1) {
		}
        Intent mainTabIntent = new Intent(Splash.this, MainTab.class);
        mainTabIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Intent intent2 = getIntent();
		// A current user skips the splash delay. uid, with chat only when true, takes precedence
		// over mid, msgType and go.
		if (null!=AppServiceProvider.getInstance(
				Splash.this.getApplicationContext()).getSession().getCurrentUser()){
        if(intent2.hasExtra("uid"))
        {
        	if(intent2.getBooleanExtra("chat", false) == true)
        	{
        		mainTabIntent.putExtra("chat", intent2.getBooleanExtra("chat", false));
        	}
        	mainTabIntent.putExtra("uid", intent2.getStringExtra("uid"));
        }
        else if(intent2.hasExtra("mid"))
        {
        	mainTabIntent.putExtra("mid", intent2.getStringExtra("mid"));
        	mainTabIntent.putExtra("msgType", intent2.getStringExtra("msgType"));
        	mainTabIntent.putExtra("go", intent2.getStringExtra("go"));
        }
        startActivity(mainTabIntent);
        finish();
		}else{
			// Without a user, a reLogin extra is forwarded and MainTab opens immediately.
			if(intent2.hasExtra("reLogin")){
				 mainTabIntent.putExtra("reLogin", intent2.getBooleanExtra("reLogin", false));
				 startActivity(mainTabIntent);
				 finish();
			}else{
				// Only the disconnected case runs StartupFlow, which gets this handler and this
				// activity as its error listener.
				if (NetStatusWatcher.isConnected) 
				{
					openMainTabDelayed();
					} 
					else 
					{
						StartupFlow startupFlow = new StartupFlow(this);
						startupFlow.setHandler(handler);
						startupFlow.setListener(this);
						startupFlow.start();
					}
		    	}
		};
	}

	@Override
	protected void onDestroy() {
		// The null check lets onDestroy run safely after the handler has already been released.
		if (handler != null) {
			handler.release();
			handler = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with registration in onResume, so errors arrive only while the splash is in the
		// foreground.
		eventRegistry.unregisterEvent(this,
				"com.cyvaza.date.http.ConnectionError");
	}

	@Override
	protected void onResume() {
		super.onResume();

		eventRegistry.registerEvent(this,
				"com.cyvaza.date.http.ConnectionError");
	}
}
