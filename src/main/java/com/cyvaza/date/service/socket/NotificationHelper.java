/*
 * Builds and posts system-bar notifications for socket chat and system messages, and converts
 * incoming chat packets into ChatItem records. showChatNotification first calls
 * showReLoginNotification, which posts only when no user is logged in. It then stops if push is
 * off or isDaytime reports quiet hours. Otherwise it sets sound defaults by login state and
 * attaches a tap intent from buildIntent that opens SplashActivity. Every method is static.
 */
package com.cyvaza.date.service.socket;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Vibrator;

import com.date.R;
import com.cyvaza.date.activity.SplashActivity;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.chat.ChatItem;
import com.cyvaza.date.service.socket.protocol.ChatProtocol;
import com.cyvaza.date.utils.AppPreferences;
import com.cyvaza.date.utils.SoundPlayer;

import java.util.Calendar;

public class NotificationHelper {
    public static long delayMillis = 5000;//默认5s
	public static LogSink logger = LoggerFactory.getLogger(NotificationHelper.class);
    /**
     * Sets routing extras for SplashActivity. "newMsg" stores tobeTolgMsg as "uid" with "chat" set
     * to true. "sysMsg" stores chatMsgType, tobeTolgMsg as "mid" and the mid argument as "go". Any
     * other non-null type gets only the target class, and a null msgType returns a bare Intent
     * with no class.
     */
    public static Intent buildIntent(Context context,String msgType,String tobeTolgMsg,String chatMsgType,String mid){
    	Intent intent = new Intent();
    	if(msgType != null) {
        if(msgType.equals("newMsg")){//chat
            intent.putExtra("chat", true);
            intent.putExtra("uid", tobeTolgMsg);
        }else if(msgType.equals("sysMsg")){//SysMsg
            intent.putExtra("msgType", chatMsgType);
            intent.putExtra("mid",tobeTolgMsg);
        	intent.putExtra("go", mid);
        }
        intent.setClass(context, SplashActivity.class);
    	}

        
        return intent;
    }
    
    
    
    /**
     * Copies a received ChatProtocol field by field into a new ChatItem, derives the MIME type
     * from the content type and always marks the item with read state 1.
     */
    public static ChatItem toChatItem(ChatProtocol p) {
        ChatItem item = new ChatItem();
        item.setToUid(p.getFromUid());
        item.setTime(p.getTime());
        item.setChatMsg(p.getChatmsg());
        item.setMsgType(p.getMsgType());
        item.setFromUid(p.getMsgId());
        item.setDistance(p.getDistance());
        item.setRawImgUrl(p.getRawImgUrl());
        item.setMosaicImgUrl(p.getMosaicImgUrl());
        item.setFsk(p.getFsk());
        item.setContentType(p.getContentType());
        // Types 1 and 2 both map to image/jpeg; any other value leaves the MIME type unset, so
        // content type 5 yields an item with no MIME type.
        switch (p.getContentType()) {
		case 0://文字
			item.setMimeType("text/plain");
			break;
		case 1://原图
			item.setMimeType("image/jpeg");
			break;
		case 2://模糊图
			item.setMimeType("image/jpeg");
			break;
		default:
			break;
		}
        item.setReadState(1);
        return item;
    }
    
    /**
     * Posts nothing while a user is logged in. The notification id is targetUid parsed as an int,
     * so a non-numeric id throws NumberFormatException, and repeated posts for one uid replace
     * each other.
     */
    public static void showReLoginNotification(Context context, String targetUid, String msgj, String msgs) {
		  UserManager session = ServiceManager.getInstance(context).getAccountManager();
		  if(session == null || session.getCurrentUser() == null){
			    Notification n = new Notification(R.drawable.icon, msgs,System.currentTimeMillis());
		        n.defaults = Notification.DEFAULT_SOUND;
		        n.vibrate = new long[] { 0, 100, 200, 300 };
		        Intent intent = new Intent();
			    intent.putExtra("reLogin", true);
		        intent.setClass(context, SplashActivity.class);
		        // A unique action makes each Intent distinct under Intent matching, so getActivity
		        // with request code 0 builds a new PendingIntent instead of reusing an earlier
		        // one.
		        intent.setAction("" + System.currentTimeMillis());
		        n.contentIntent = PendingIntent.getActivity(
		                context,
		                0,
		                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		        n.flags = Notification.FLAG_AUTO_CANCEL;
		        n.setLatestEventInfo(context, msgj, msgs, n.contentIntent);
		
		        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
		                .notify(Integer.parseInt(targetUid), n);
	  }

	}
    
    
    /**
     * parameters holds message type, notify id, mid, an optional chat message type, then title,
     * text and system message. If more than four values are passed, all seven must be present or
     * indexing past the end throws.
     */
    public static void showChatNotification(Context context, String... parameters) {
    	String msgType = parameters[0];
    	String notifyId = parameters[1];
    	String mid = parameters[2];
    	String chatMsgType = "";
		if (parameters.length > 3) {
			chatMsgType = parameters[3];
		}
		String msgj = "";
		String msgs = "";
		String sysMsg = "";
    	if (parameters.length > 4) {
    		 msgj = parameters[4];
    		 msgs = parameters[5];
    		 sysMsg = parameters[6];
    	}
    	
    	if(msgType.equals("sendchat") ||msgType.equals("newMsg")){
    		 msgj = context.getResources().getString(R.string.sokect_chat_notification_title);
    		 msgs = context.getResources().getString(R.string.sokect_chat_notification);
    	}
    	// Runs before the push-settings check, so a logged-out user still gets the relogin prompt
    	// with push disabled or during quiet hours.
    	showReLoginNotification(context,notifyId,msgj,msgs);//未登录时弹出重新登录的提示
    	
    	if(!AppPreferences.isPushMsg(context) || !isDaytime(context)){//通知关闭或免打扰时段
    		return;
    	}
    	
    	Notification n;
    	if(Build.VERSION.SDK_INT >= 21){
    		 n = new Notification(R.drawable.icon_push_white, msgs, System.currentTimeMillis());
    	}else{
    		 n = new Notification(R.drawable.icon_push, msgs, System.currentTimeMillis());
    	}
    	//判断是否有登录账号 :未登录直接开启通知 已登录判断是否开启通知
    	UserManager session = ServiceManager.getInstance(context).getAccountManager();
    	// A logged-in user with the voice reminder on hears the app's own sound; a logged-out user
    	// gets the system default sound, vibration and lights.
    	if(session != null && session.getCurrentUser() != null ){//已经登录的
    		String isRemindVoice = "" + AppPreferences.isRemindVoice(context);
            String isRemindShake="false";	//振动该功能取消
            if(isRemindVoice != null && isRemindVoice.equals("true") && isRemindShake != null && isRemindShake.equals("true")){//开启通知和振动
            	SoundPlayer.getInstance(context).play(R.raw.new_msg_sound);
            	n.defaults = Notification.DEFAULT_ALL;
            	Vibrator vibrator =(Vibrator)context.getSystemService(context.VIBRATOR_SERVICE);  
            	vibrator.vibrate( 1000 );  
            }else if(isRemindVoice != null && isRemindVoice.equals("true")){//开启通知
            	SoundPlayer.getInstance(context).play(R.raw.new_msg_sound);
            	
            }else if(isRemindShake != null && isRemindShake.equals("true")){//开启振动
            	Vibrator vibrator =(Vibrator)context.getSystemService(context.VIBRATOR_SERVICE);  
            	vibrator.vibrate( 1000 );  
                n.vibrate = new long[] { 0, 100, 200, 300 };
            }
    	}else{
    		n.defaults = Notification.DEFAULT_ALL;
    	}
    	// Here mid becomes the "uid" or "mid" extra, sysMsg becomes the "msgType" extra and
    	// notifyId becomes the "go" extra.
    	Intent intent = buildIntent(context, msgType, mid, sysMsg, notifyId);
    	intent.setAction("" + System.currentTimeMillis());
    	n.contentIntent = PendingIntent.getActivity(
    			context,
    			0,
    			intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    	n.flags = Notification.FLAG_AUTO_CANCEL;
    	n.setLatestEventInfo(context, msgj, msgs, n.contentIntent);

    	((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
    	.notify(1/*当上面的推送内容有多条时,若notifyId不同,则会发出多条通知.否则无论收多少条,在通知栏只显示一条通知*/, n);
	}


    /**
     * Returns false only when do-not-disturb is on and the hour is 5 or earlier, or 21 or later.
     * With it on, 05:59 gives false, 06:00 gives true and 21:00 gives false.
     */
    public static boolean isDaytime( Context context )//在晚上  返回false  勿打扰就不会有通知声音
    {
       boolean isDaytime = true;
       if(AppPreferences.isNotDisturb(context)){//勿打扰?
           int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
           if( hour <= 5 || hour >= 21 ){
               isDaytime = false;
           }
       }
       
       return isDaytime;
    }
}
