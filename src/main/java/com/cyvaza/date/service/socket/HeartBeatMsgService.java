/*
 * Keeps the socket alive with a heartbeat loop, driven by a repeating wakeup alarm that broadcasts
 * back to this service's own receiver. On each alarm it either queues a heartbeat protocol on the
 * socket client or, after three unanswered sends, asks the client to reconnect. A "receive"
 * broadcast resets the count, and two other broadcasts start or cancel the alarm. onCreate arms
 * the alarm and receiver, and onDestroy tears both down.
 */
package com.cyvaza.date.service.socket;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.SystemClock;

import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.socket.protocol.HeartbeatProtocol;

import java.util.Calendar;

public class HeartBeatMsgService extends Service {


    private AlarmManager alarmManager;
    private HeartBeatReceiver receiver;
    private PendingIntent alarmIntent;
    /**
     * 60 000 ms, used as both the first delay and the repeat period.
     */
    private long intervalMillis = 1000 * 60;
    /**
     * Counts sends since the last receive broadcast, e.g. sends at 60, 120 and 180 s with no reply
     * make it 3, so the alarm at 240 s reconnects instead of sending.
     */
    int missedCount = 0;
    HeartbeatProtocol heartbeatProtocol = new HeartbeatProtocol();

    LogSink logger = LoggerFactory.getLogger(HeartBeatMsgService.class);

    /**
     * 取消唤醒服务
     */
    private void cancelAlarm() {
        if (alarmManager != null) {
            alarmManager.cancel(alarmIntent);
        }
    }

    private void startAlarm() {
        if (alarmManager == null) {
            alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        }
        // setRepeating replaces any alarm already set for the same PendingIntent. Calling
        // startAlarm again therefore restarts the schedule one interval from now rather than
        // adding a second alarm.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + intervalMillis, intervalMillis, alarmIntent);
    }

    private void sendHeartbeat() {
        // The count rises before the send, so a heartbeat that never gets a reply still moves
        // toward the reconnect threshold.
        missedCount++;
        logger.debug("send time: " + Calendar.getInstance().getTime().toGMTString());
        SocketClient client = ServiceManager.getInstance(getApplicationContext()).getSocketManager();
        if (heartbeatProtocol == null) {
            heartbeatProtocol = new HeartbeatProtocol();
        }
        client.addRequest(heartbeatProtocol);
    }

    private void reconnect() {
        logger.debug("connect in heartbeat .....");
        ServiceManager.getInstance(getApplicationContext()).getSocketManager().onConnectionLost();
        // The reset makes the next alarm send again rather than reconnect on every tick.
        missedCount = 0;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        alarmManager = (AlarmManager) getSystemService(Service.ALARM_SERVICE);
        receiver = new HeartBeatReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("acticon_send_heart_beat");
        intentFilter.addAction("acticon_receive_heart_beat");
        intentFilter.addAction("acticon_stop_alarm");
        intentFilter.addAction("acticon_start_alarm");
        registerReceiver(receiver, intentFilter);
        Intent alarmBroadCastIntent = new Intent();
        alarmBroadCastIntent.setAction("acticon_send_heart_beat");
        // startAlarm and cancelAlarm reuse this one PendingIntent, which is what lets cancel find
        // the alarm set here.
        alarmIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, alarmBroadCastIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + intervalMillis, intervalMillis, alarmIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelAlarm();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
    }

    class HeartBeatReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("acticon_start_alarm")) {
                startAlarm();
            } else if (intent.getAction().equals("acticon_stop_alarm")) {
                cancelAlarm();
            } else if (intent.getAction().equals("acticon_receive_heart_beat")) {
                logger.debug("recv time: " + Calendar.getInstance().getTime().toGMTString());
                missedCount = 0;
            } else if (intent.getAction().equals("acticon_send_heart_beat")) {
                if (missedCount >= 3) {
                    reconnect();
                } else {
                    sendHeartbeat();
                }
            }
        }
    }

}
