/*
 * Reads and writes app settings and cached server data in the default SharedPreferences store
 * through static getter/setter pairs that keep no in-memory state, so every call goes straight to
 * the store. Methods that take a Context resolve their keys from string resources. The
 * context-free ones use QDateApplication.getInstance() and either resource keys or literal keys
 * such as "tip_my_account". Every setter ends with commit(), which writes synchronously on the
 * calling thread and whose boolean result is ignored. Getters fall back to a fixed default when a
 * key is absent, and some also catch ClassCastException so that a value stored under another type
 * yields that default.
 */
package com.cyvaza.date.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.date.R;
import com.cyvaza.date.QDateApplication;
import com.cyvaza.date.entity.SplashInfo;

import java.util.Date;

public class AppPreferences {

	/**
	 * Returns false both when the key was never written and when it holds a non-boolean value,
	 * because the empty catch below leaves flag at its initial false.
	 */
	public static boolean isAutoLogin(Context context) {
		boolean flag = false;
		SharedPreferences sharePreference = PreferenceManager
				.getDefaultSharedPreferences(context);

		try {
			flag = sharePreference.getBoolean(
					context.getString(R.string.prefs_auto_login_key), false);
		} catch (ClassCastException e) {

		}
		return flag;
	}
	
	/**
	 * Stores the flag that isAutoLogin reads back; commit() blocks until the value has been
	 * written to disk.
	 */
	public static void setAutoLogin(Context context, boolean isAuto) {
		SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sharedPreference.edit();
		editor.putBoolean(context.getString(R.string.prefs_auto_login_key), isAuto);
		editor.commit();
	}
	
	public static void setUserName(Context context, String value){
		SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sharedPreference.edit();
		editor.putString(context.getString(R.string.prefs_user_name_key), value);
		editor.commit();
	}
	
	/**
	 * Returns an empty string when no name has been saved or when the key holds a non-string
	 * value, since the catch leaves userName at "".
	 */
	public static String getUserName(Context context) {
		String userName = "";
		SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
		
		try {
			userName = sharedPreference.getString(context.getString(R.string.prefs_user_name_key), "");
		} catch (ClassCastException e) {
		
		}
		
		return userName;
	}
	
	/**
	 * Stored as given, under its own resource key in the same store as the user name; getPassword
	 * reads it back.
	 */
	public static void setPassword(Context context, String value){
		SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sharedPreference.edit();
		editor.putString(context.getString(R.string.prefs_password_key), value);
		editor.commit();
	}
	
	/**
	 * Same fallback as getUserName: an empty string for a missing key or for a value of another
	 * type.
	 */
	public static String getPassword(Context context) {
		String password = "";
		SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
		try {
			password = sharedPreference.getString(context.getString(R.string.prefs_password_key), "");
		} catch (ClassCastException e) {
			
		}
		return password;
	}
	
	//推送开关
	public static void setPushMsg(Context context, boolean flag){
		// Stored under the is_push_msg resource key; isPushMsg treats an unset key as true, so
		// pushes count as on until this is called with false.
		SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sharedPreference.edit();
		editor.putBoolean(context.getString(R.string.is_push_msg), flag);
		editor.commit();
	}
	
	public static boolean isPushMsg(Context context){
		// Has no ClassCastException guard, so a non-boolean value under this key reaches the
		// caller as an exception rather than the default.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.is_push_msg), true);
	}
	
	/**
     * 是否首次登录app
     * 
     * @param context
     * @return
     */
    public static String getAppFirstLaunch(Context context) {
        // Returns null until setAppFirstLaunch stores a value, and also when the key holds a
        // non-string value, so callers can tell an absent value from any stored string.
        String str = null;
        SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.prefs_app_first_launch);
        try {
            str = sharedPreference.getString(key, null);
        } catch (ClassCastException e) {
        }
        return str;
    }
    
    /**
     * 设置app是否首次登录
     * 
     * @param context
     * @param value code值
     */
    public static void setAppFirstLaunch(Context context, String value) {
        // Writes the string that getAppFirstLaunch returns; any non-null value, even an empty
        // string, makes later reads non-null.
        SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sharedPreference.edit();
        editor.putString(context.getString(R.string.prefs_app_first_launch), value);
        editor.commit();
    }
	
    /**
     * True until dismissTipMyAccount writes false under the same literal key, after which it stays
     * false.
     */
    public static boolean isTipMyAccount() {
        return PreferenceManager.getDefaultSharedPreferences(QDateApplication.getInstance()).getBoolean("tip_my_account", true);
    }
    
    public static void dismissTipMyAccount() {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(QDateApplication.getInstance()).edit();
        editor.putBoolean("tip_my_account", false);
        editor.commit();
    }
	
	//聊天阅后即焚
	public static void markReadToDestroyDialogShown() {
	    // Sets the flag once the dialog has been shown; isShowReadToDestroyDialog returns true
	    // only after this runs, and nothing in this class sets it back to false.
	    Editor editor = PreferenceManager.getDefaultSharedPreferences(QDateApplication.getInstance()).edit();
	    editor.putBoolean("isShowReadToDestroyDialog", true);
	    editor.commit();
	}
	
	public static boolean isShowReadToDestroyDialog() {
	    return PreferenceManager.getDefaultSharedPreferences(QDateApplication.getInstance()).getBoolean("isShowReadToDestroyDialog", false);
	}
	
	/**
	 * Persists the chat read mode under a literal key; isChatReadMode returns false until this
	 * stores true.
	 */
	public static void setChatReadMode(boolean isReadMode) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(QDateApplication.getInstance()).edit();
        editor.putBoolean("chatReadMode", isReadMode);
        editor.commit();
    }
	
	public static boolean isChatReadMode() {
	    return PreferenceManager.getDefaultSharedPreferences(QDateApplication.getInstance()).getBoolean("chatReadMode", false);
	}
    
    //是否震动提醒
    public static void setRemindVoice(Context context, boolean flag){
        // isRemindVoice defaults this key to true, so reminders count as on until this is called
        // with false.
        SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sharedPreference.edit();
        editor.putBoolean(context.getString(R.string.is_remind_voice), flag);
        editor.commit();
    }
    
    public static boolean isRemindVoice(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.is_remind_voice), true);
    }
	
	//夜间勿扰
    public static void setNotDisturb(Context context, boolean flag){
        // As with the reminder flag, isNotDisturb defaults to true, so the mode counts as on
        // before any call here.
        SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sharedPreference.edit();
        editor.putBoolean(context.getString(R.string.is_not_disturb), flag);
        editor.commit();
    }
    
    public static boolean isNotDisturb(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.is_not_disturb), true);
    }
    
    //开启或关闭点评数据
    public static void setShowDianpingData(boolean isShow) {
        // Takes both the store and the key string from the application instance, so it needs no
        // Context; isShowDianpingData defaults to false.
        Editor editor = PreferenceManager.getDefaultSharedPreferences(QDateApplication.getInstance()).edit();
        editor.putBoolean(QDateApplication.getInstance().getString(R.string.prefs_is_show_dianping_data), isShow);
        editor.commit();
    }
    
    public static boolean isShowDianpingData() {
        return PreferenceManager.getDefaultSharedPreferences(QDateApplication.getInstance()).getBoolean(QDateApplication.getInstance().getString(R.string.prefs_is_show_dianping_data), false);
    }
    
    //广场首次点赞
    public static void setFirstClickLike(boolean isFirst) {
        // Stores the flag as given; isFirstClickLike returns false until this writes true.
        Editor editor = PreferenceManager.getDefaultSharedPreferences(QDateApplication.getInstance()).edit();
        editor.putBoolean(QDateApplication.getInstance().getString(R.string.prefs_is_first_click_like), isFirst);
        editor.commit();
    }
    
    public static boolean isFirstClickLike() {
        return PreferenceManager.getDefaultSharedPreferences(QDateApplication.getInstance()).getBoolean(QDateApplication.getInstance().getString(R.string.prefs_is_first_click_like), false);
    }
	
	/**
	 * 保存搭讪用户openid和uid的映射关系
	 * @param context
	 * @param openidUidMap
	 */
	public static void setOpenidUid(Context context, String openidUidMap) {
	    // Stores the whole mapping as one string; this class has no matching getter, so its format
	    // is whatever the caller passes in.
	    SharedPreferences sharePreference = PreferenceManager
                .getDefaultSharedPreferences(context);
        Editor editor = sharePreference.edit();
        editor.putString(context.getString(R.string.prefs_openid_uid), openidUidMap);
        editor.commit();
	}
	
    /**
     * 第一次加载返回空
     */
    public static String getSocketHost() {
        // Returns null until setSocketHost has stored a host; there is no ClassCastException guard
        // on this read.
        String host = null;

        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(QDateApplication.getInstance());
        String key = QDateApplication.getInstance().getString(
                R.string.prefs_socket_host);

        host = preferences.getString(key, null);

        return host;
    }

    /**
     * 第一次加载返回空
     */
    public static String getSocketHostPort() {
        // The port is stored and returned as a string, not an int; it is null until
        // setSocketHostPort runs.
        String host = null;

        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(QDateApplication.getInstance());
        String key = QDateApplication.getInstance().getString(
                R.string.prefs_socket_host_port);

        host = preferences.getString(key, null);

        return host;
    }

    /**
     * Passing null to Editor.putString removes the key, so getSocketHost goes back to returning
     * null.
     */
    public static void setSocketHost(String host) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(QDateApplication.getInstance());
        Editor editor = preferences.edit();
        editor.putString(QDateApplication.getInstance().getString(
                R.string.prefs_socket_host), host);
        editor.commit();
    }

    public static void setSocketHostPort(String port) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(QDateApplication.getInstance());
        Editor editor = preferences.edit();
        editor.putString(QDateApplication.getInstance().getString(
                R.string.prefs_socket_host_port), port);
        editor.commit();
    }

    public static void setDateNote(Context context, String dateNoteUid) {
    	Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
    	editor.putString(context.getString(R.string.prefs_date_note), dateNoteUid);
    	editor.commit();
    }
    
    /**
     * Returns an empty string when no note id has been saved.
     */
    public static String getDateNote(Context context) {
    	return PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.prefs_date_note), "");
    }
    
	public static void setDateNoteType(Context context, int dateNoteType) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(context.getString(R.string.prefs_date_note_type), dateNoteType);
        editor.commit();
    }
    
    /**
     * Returns 0 when no type is stored, so an unset value cannot be told apart from an explicit
     * setDateNoteType(context, 0).
     */
    public static int getDateNoteType(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(R.string.prefs_date_note_type), 0);
    }

    /**
     * 要求是以Category进行调用
     * 
     * @param dianpingCategory
     */
    public static void setDianpingCategory(String dianpingCategory) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(QDateApplication.getInstance());
        Editor editor = preferences.edit();
        editor.putString(QDateApplication.getInstance().getString(
                R.string.prefs_dianping_category), dianpingCategory);
        editor.commit();
    }

    /**
     * 返回null代表未选择美食种类
     * 
     * @return
     */
    public static String getDianpingCategory() {
        // setDianpingCategory(null) removes the key through putString, which brings this getter
        // back to null.
        String host = null;

        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(QDateApplication.getInstance());
        String key = QDateApplication.getInstance().getString(
                R.string.prefs_dianping_category);

        host = preferences.getString(key, null);

        return host;
    }
    
    /**
     * Saves only images[0] and stores begin and end as epoch milliseconds; info, a non-empty
     * images array, begin and end must all be non-null, or this throws before commit() and nothing
     * is written.
     */
    public static void setSplashInfo(SplashInfo info){
    	SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(QDateApplication.getInstance());
    	Editor editor = preferences.edit();
    	editor.putString("splash_img_url", info.images[0]);
    	editor.putLong("splash_start", info.begin.getTime());
    	editor.putLong("splash_end", info.end.getTime());
    	editor.putInt("splash_duration", info.duration);
    	editor.putLong("splash_joinCount", info.join);
    	editor.putLong("splash_dateOkCount", info.dateOk);
    	editor.commit();
    }
    
    /**
     * Delegates to setSplashInfo, so both names write the same keys.
     */
    public static void saveSplashInfo(SplashInfo info){
    	setSplashInfo(info);
    }
    
    /**
     * Rebuilds a SplashInfo only when a non-empty image URL is stored; otherwise it returns null,
     * even if the other splash keys are still present.
     */
    public static SplashInfo getSplashInfo(){
    	SplashInfo info = null;
    	SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(QDateApplication.getInstance());
    	String url = preferences.getString("splash_img_url", "");
    	if(!StringUtils.isEmptyOrNull(url)){
    		info = new SplashInfo();
    		// Missing timestamps fall back to 0, the epoch; the remaining fields fall back to
    		// duration 3, join 500000 and dateOk 100000.
    		info.begin = new Date(preferences.getLong("splash_start", 0));
    		info.end = new Date(preferences.getLong("splash_end", 0));
    		// The rebuilt images array has exactly one element, the stored URL, because only
    		// images[0] was saved.
    		info.images = new String[]{preferences.getString("splash_img_url", "")};
    		info.duration = preferences.getInt("splash_duration", 3);
    		info.join = preferences.getLong("splash_joinCount", 500000);
    		info.dateOk = preferences.getLong("splash_dateOkCount", 100000);
    	}
    	return info;
    }
    
    public static float SCALE_MIN = 0.5f, SCALE_NORMAL = 1, SCALE_MAX = 2;
    
    /**
     * Removes only the image URL; the other splash keys stay, but getSplashInfo then returns null
     * because it checks the URL first.
     */
    public static void clearSplashImage(){
    	SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(QDateApplication.getInstance());
    	String url = preferences.getString("splash_img_url", "");
    	if(!StringUtils.isEmptyOrNull(url)){
    		Editor editor = preferences.edit();
    		editor.remove("splash_img_url");
    		editor.commit();
    	}
    }
    
    
}
