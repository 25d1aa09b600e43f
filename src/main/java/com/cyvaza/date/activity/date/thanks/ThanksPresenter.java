/*
 * Sends and fetches thanks for an activity through the shared HTTP engine, and passes the results
 * to a UI Handler. sendThanks chooses one of three paths by thanks type: a POST form for text, a
 * PNG stream upload for images, or an audio stream upload for voice. queryThanks issues a GET.
 * Both keep the request id the engine returns, and the engine later calls onReponse with that id.
 * onReponse matches the id, turns query results into a ThanksRequest, and posts message 11.
 * setHandler must be called before any response arrives.
 */
package com.cyvaza.date.activity.date.thanks;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.http.HttpEngine;
import com.cyvaza.date.service.http.ResponseListener;
import com.cyvaza.date.utils.JsonUtils;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one pending send and one pending query are tracked. A new call overwrites the stored id, so
 * a response to the earlier request no longer matches it.
 */
public class ThanksPresenter implements ResponseListener {
	/**
	 * Stays null until setActivity is called, and then no response is ever dropped. Because the
	 * reference is weak, a finished activity is not kept in memory.
	 */
	private WeakReference<Activity> activityRef;
	protected LogSink logger = LoggerFactory.getLogger(getClass());
    protected Handler handler;
    protected Object sendRequestId;
    private Object queryRequestId;
    protected Context context;
    // 解析感谢信息
 	private ThanksRequest parseThanksInfo(String json) {
    	// The result is never null. On a parse error, the fields set before the failure stay set.
    	ThanksRequest thanks = new ThanksRequest();
    	try {
    		JSONObject jsonObject = new JSONObject(json);
			// The status value is stored in duration, and only status 1 reads "detail". For
			// example, thanks_type "2" with content {"voice":"v"} gives fileUrl "v".
			thanks.setDuration(jsonObject.getInt("status"));
			thanks.setTip(jsonObject.getString("statusDetail"));
			if (thanks.getDuration() == 1) {
				jsonObject = jsonObject.getJSONObject("detail");
				thanks.setThankType(JsonUtils.getString(jsonObject, "thanks_type"));
				thanks.setFilePath(JsonUtils.getString(jsonObject, "sender_name"));
				jsonObject = jsonObject.getJSONObject("content");
				thanks.setContentType(JsonUtils.getString(jsonObject, "action"));
				// Type "1" takes the content "url" and type "2" takes "voice". Any other type
				// leaves fileUrl unset.
				if ("1".equals(thanks.getThankType())) {
					thanks.setFileUrl(JsonUtils.getString(jsonObject, "url"));
				} else if ("2".equals(thanks.getThankType())) {
					thanks.setFileUrl(JsonUtils.getString(jsonObject, "voice"));
				}
			}
		} catch (JSONException e) {
			logger.error("parse new thanks info ", e);
		}
 		return thanks;
 	}
    
    private HttpEngine getHttpManager() {
        // The engine is looked up again through the context on every request.
        return ServiceManager.getInstance(context).getHttpRequester();
	}
    
	public ThanksPresenter(Context context) {
		this.context = context;
	}

	/**
     * 方法作用：设置控制活动
     */
    public void setActivity(Activity activity) {
        this.activityRef = new WeakReference<Activity>(activity);
    }

	    /**
     * 方法作用：设置消息管道
     * @param handler 控制者的消息管道
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }
    
    /**
     * 方法作用：发送感谢
     */
    public void sendThanks(ThanksRequest thanks) {
    	StringBuilder datas = new StringBuilder();
		// This ampersand-joined query string is used only by the image and voice upload paths.
		datas.append("activeType=").append(thanks.getActiveType())
		.append("&activeId=").append(thanks.getActiveId())
		.append("&thanksType=").append(thanks.getThankType());
    	// Types other than "0", "1" and "2" send nothing and leave sendRequestId unchanged.
    	if ("0".equals(thanks.getThankType())) { // 文本不需要上传文件
    		// Text thanks carry their text in the photo bytes, decoded with the platform default
    		// charset.
    		// The engine splits its query string on '&', so the text goes as a form field of its own.
    		Map<String, String> form = new LinkedHashMap<String, String>();
    		form.put("activeType", String.valueOf(thanks.getActiveType()));
    		form.put("activeId", String.valueOf(thanks.getActiveId()));
    		form.put("thanksType", thanks.getThankType());
    		form.put("content", new String(thanks.getPhoto()));
    		sendRequestId =  getHttpManager().requestWithParams(this, "femalethanks?", form, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "POST");
    	} else if ("1".equals(thanks.getThankType())) { // 图片需要上传文件
			// The raw picture bytes are wrapped as a stream and uploaded with content type
			// image/png.
			ByteArrayInputStream bis = new ByteArrayInputStream(thanks.getPhoto());
			sendRequestId = getHttpManager().uploadStream(this, new String[] { "femalethanks?", datas.toString(), "image/png" }, bis, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
    	} else if ("2".equals(thanks.getThankType())) { // 语音
			// Voice reuses the request's own stream, uses the audio request type and gives no
			// content type.
			sendRequestId = getHttpManager().uploadStream(this, new String[] { "femalethanks?", datas.toString() }, thanks.getStream(), "REQUEST_TYPE_AUDIO", "SERVER_TYPE_NORMAL");
    	}
    }
    
    /**
     * 方法作用：查询感谢信
     */
    public void queryThanks(ThanksRequest thanks) {
    	StringBuilder datas = new StringBuilder();
		datas.append("active_type=").append(thanks.getActiveType())
		.append("&active_id=").append(thanks.getActiveId());
		// A GET through uploadFile with no body. The id is kept so that onReponse can route the
		// reply to parseThanksInfo.
		queryRequestId = getHttpManager().uploadFile(this, new String[] { "thanks_readerthanks?", datas.toString() }, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "GET");
    }
    
    @Override
    public void onReponse(Object id, String result) {
        // If the activity was registered but is now gone or finishing, the response is discarded.
        if (activityRef != null) {
            Activity act = activityRef.get();
            if (act == null || act.isFinishing()) {
                return;
            }
        }
        Message msg = handler.obtainMessage();
        
        // Both branches use what 11. A receiver tells them apart by obj, which is a String for a
        // send and a ThanksRequest for a query. Each id is cleared after its first match.
        if (id != null && id.equals(sendRequestId)) {
        	msg.what = 11;
            msg.obj = result;
            sendRequestId = null;
        } else if (id != null && id.equals(queryRequestId)) {
        	msg.what = 11;
        	msg.obj = parseThanksInfo(result);
        	queryRequestId = null;
        }
        // An id that matches neither request still sends a message, with Android's default fields
        // of what 0 and obj null.
        handler.sendMessage(msg);
    }
}
