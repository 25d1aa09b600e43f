/*
 * Issues the app's background HTTP calls and routes each reply. The calls cover the splash screen,
 * upgrade check, startup report, exception log, unread chat and system messages, user info, read
 * receipts, location upload and sensitive-word checks. Each request method builds a query string,
 * calls the shared HttpEngine with this object as the listener, and keeps the returned handle in a
 * field. onReponse compares an incoming id against those handles in a fixed order, then either
 * posts a Message to uiHandler or parses the body into the chat store or ChatDatabase.
 * setUiHandler must be called before any request whose reply is posted.
 */
package com.cyvaza.date.entity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvaza.date.database.ChatDatabase;
import com.cyvaza.date.db.schema.MessageTable;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.chat.ChatDataManager;
import com.cyvaza.date.service.chat.ChatItem;
import com.cyvaza.date.service.chat.ChatListItem;
import com.cyvaza.date.service.http.HttpEngine;
import com.cyvaza.date.service.http.ResponseListener;
import com.cyvaza.date.service.location.LocationProvider;
import com.cyvaza.date.service.socket.protocol.UserInfoProtocol;
import com.cyvaza.date.utils.ChatNotifier;
import com.cyvaza.date.utils.CommonUtils2;
import com.cyvaza.date.utils.JsonUtils;
import com.cyvaza.date.utils.OptionCellHelper;
import com.cyvaza.date.utils.StringUtils;
import com.cyvaza.date.utils.ToastUtils;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResponseListener so that HttpEngine calls back into onReponse with the same handle
 * object that request returned.
 */
public class AppDataAccess
        implements ResponseListener{

    protected Context context ;
    /**
     * This and the other ...Id fields hold the handles returned by HttpEngine.request, one per
     * kind of request; onReponse matches a reply's id against them, and a new request of the same
     * kind overwrites the handle.
     */
    protected Object setLocationPointId;
    protected UserManager userManager;
    /**
     * Held weakly so this object does not keep an activity alive; while it is null, which it is
     * until setActivity runs, no reply is ever dropped.
     */
    private WeakReference< Activity > mActivity;
    protected LocationProvider locationProvider;
    /**
     * Receives every Message that onReponse posts; onReponse uses it without a null check, so it
     * must be set before any reply arrives.
     */
    protected Handler uiHandler;
    protected Object upgradeId;
    protected Object startRequestId;
    protected Object upGradeSpalshId;
    protected Object getChatUnreadMsgId;
    protected Object getDateUnreadMsgId;
    protected Object getSendReadMsgId;
    protected Object verifyContentIsContainSensitiveWordsId;
    protected Object exceptionLogId;
    /**
     * Text that exceptionLog sends under the context key, appended to the query unchanged; it
     * stays empty until setExceptionLog is called.
     */
    protected String exceptionLog = "";
    protected Object getUsersInfoId;
    /**
     * Named after the runtime class, so a subclass logs under its own simple name.
     */
    protected LogSink log = LoggerFactory.getLogger( this.getClass() );
    /**
     * Per-user message database, opened by getDateUnReadMsg or, if still null, by saveDateMsg for
     * the current user.
     */
    protected ChatDatabase messageHelper ;
    protected Object goodsSubCategoryId;

    /**
     * Caches the account manager and the location provider from the ServiceManager singleton; the
     * HTTP engine is not cached and is fetched on each call instead.
     */
    public AppDataAccess(Context mcontext){
        this.context=mcontext;
        userManager=ServiceManager.getInstance( mcontext ).getAccountManager();
        locationProvider = ServiceManager.getInstance( mcontext ).getDataStore();
    }

    /**
     * 检查启动页
     */
    public void checkSplashBackground(){
        StringBuilder paramBuilder=new StringBuilder(  );
        String dpi=null;
        // Buckets the screen density: 320 and up sends 320, 240 to 319 sends 300, 161 to 239 sends
        // 240, 121 to 160 sends 160, and 120 or less sends 120, so a 213 dpi screen sends 240; the
        // ranges cover every int, so dpi is never appended as null.
        if(CommonUtils2.getDensityDpi( context )>=320){
            dpi="320";
        }else if(CommonUtils2.getDensityDpi( context )>=240&&CommonUtils2.getDensityDpi( context )<320){
            dpi = "300";
        }else if(CommonUtils2.getDensityDpi( context )>160&&CommonUtils2.getDensityDpi( context )<240){
            dpi = "240";
        }else if(CommonUtils2.getDensityDpi( context )>120&&CommonUtils2.getDensityDpi( context )<=160){
            dpi = "160";
        }else if(CommonUtils2.getDensityDpi( context )<=120){
            dpi = "120";
        }
        paramBuilder.append( "dpi=" ).append( dpi );
        paramBuilder.append( "&lang=" ).append( this.context.getResources().getConfiguration().locale.getLanguage() );
        paramBuilder.append( "&plat=" ).append( "Android" );
        paramBuilder.append( "&ver=" ).append( CommonUtils2.getVersionName( this.context ) );
        paramBuilder.append( "&sysver=" ).append( CommonUtils2.getSystemVersion() );
        paramBuilder.append( "&mac=" ).append( CommonUtils2.getMacAddress( this.context ) );
        paramBuilder.append( "&dev=" ).append( CommonUtils2.getDeviceModel() );
        paramBuilder.append( "&devflag=" ).append( CommonUtils2.getDeviceFlag( this.context ) );
        // client is read from the config source's clientID, and both from and subfrom carry the
        // same channel id.
        paramBuilder.append( "&client=" ).append( ServiceManager.getInstance(this.context).getConfigSource().getValue( "clientID" ) );
        paramBuilder.append( "&from=" ).append( ServiceManager.getInstance(this.context).getChannelId() );
        paramBuilder.append( "&subfrom=" ).append( ServiceManager.getInstance(this.context).getChannelId() );
        // GET to clientQdhm; onReponse matches the reply through upGradeSpalshId, parses it with
        // parseSplashInfo and posts the result with what 77.
        this.upGradeSpalshId=getHttpService().request(this,
                new String[]{ "clientQdhm?", paramBuilder.toString() },
                "REQUEST_TYPE_DATA",
                "SERVER_TYPE_NORMAL",
                 "GET"
                 );
    }
    /**
     * 检查应用更新
     */
    public void checkUpgrade(){
        StringBuilder paramBuilder=new StringBuilder(  );
        paramBuilder.append( "version=" ).append( CommonUtils2.getVersionName( this.context ) );
        // client is fixed to 1 here, whereas checkSplashBackground reads clientID from config.
        paramBuilder.append( "&client=" ).append( "1" );
        // from and subfrom are added only when the channel id is non-empty.
        if( StringUtils.isNotEmpty( ServiceManager.getInstance( this.context ).getChannelId() ) ){
            paramBuilder.append( "&from=" ).append( ServiceManager.getInstance( this.context ).getChannelId() );
            paramBuilder.append( "&subfrom=" ).append( ServiceManager.getInstance( this.context ).getChannelId() );
        }
        // The reply body is posted to uiHandler unparsed, with what 37.
        this.upgradeId=getHttpService().request(this,
                new String[]{ "other_androidclientupdatecheck?", paramBuilder.toString() },
                "REQUEST_TYPE_DATA",
                "SERVER_TYPE_NORMAL",
                "GET"
                );
    }
    /**
     * Sends whatever text setExceptionLog last stored, together with client 1 and the version
     * name, by POST; the reply is posted to uiHandler with what 38.
     */
    public void exceptionLog(){
        StringBuilder paramBuilder = new StringBuilder();
        paramBuilder.append( "client=" ).append( "1" );
        paramBuilder.append( "&ver=" ).append( CommonUtils2.getVersionName( this.context ) );
        paramBuilder.append( "&context=" ).append( exceptionLog );
        this.exceptionLogId=getHttpService().request( this,
                new String[]{ "exceptionlog?" , paramBuilder.toString() },
                "REQUEST_TYPE_DATA",
                "SERVER_TYPE_NORMAL",
                "POST" );
    }
    public void setUiHandler(Handler handler){
        this.uiHandler=handler;
    }
    /**
     * 向后台汇报应用开启
     */
    public void startRequestApp(){
        StringBuilder paramBuilder=new StringBuilder(  );
        // Reports startup with the same device fields as checkSplashBackground except dpi; the
        // reply is posted to uiHandler with what 41.
        paramBuilder.append( "&sysver=" ).append( CommonUtils2.getSystemVersion() );
        paramBuilder.append( "&mac=" ).append( CommonUtils2.getMacAddress( context ) );
        paramBuilder.append( "&lang=" ).append( context.getResources().getConfiguration().locale.getLanguage() );
        paramBuilder.append( "&dev=" ).append( CommonUtils2.getDeviceModel() );
        paramBuilder.append( "&devflag=" ).append( CommonUtils2.getDeviceFlag( context ) );
        paramBuilder.append( "&ver=" ).append( CommonUtils2.getVersionName( context ) );
        paramBuilder.append( "&client=" ).append( ServiceManager.getInstance(this.context).getConfigSource().getValue( "clientID" ) );
        paramBuilder.append( "&from=" ).append( ServiceManager.getInstance(this.context).getChannelId() );
        paramBuilder.append( "&subfrom=" ).append( ServiceManager.getInstance(this.context).getChannelId() );
        paramBuilder.append( "&plat=" ).append( "Android" );
        this.startRequestId=getHttpService().request(this,
                new String[]{"qyhstart?",paramBuilder.toString()},
                "REQUEST_TYPE_DATA",
                "SERVER_TYPE_NORMAL",
                "GET"
                 );
    }


    public void setExceptionLog(String exceptionLog){
        this.exceptionLog = exceptionLog;
    }

    public void onFileDownloaded(Object id, InputStream is) {

    }
    /**
     * Looked up on every call rather than kept in a field, so each request uses whatever engine
     * ServiceManager currently returns.
     */
    protected HttpEngine getHttpService() {
        return ServiceManager.getInstance(this.context).getHttpRequester();
    }

    /**
     * 请求未读消息
     */
    public void getChatUnReadMsg(){
        // Asks chat_chatlist for unread Normal messages; saveChatMsg stores the reply.
        StringBuilder paramBuilder = new StringBuilder();
        paramBuilder.append( "unread=" ).append( "true" );
        paramBuilder.append( "&msgType=" ).append( "Normal" );
        this.getChatUnreadMsgId = getHttpService().request(this,
                new String[]{"chat_chatlist?",paramBuilder.toString()},
                "REQUEST_TYPE_DATA",
                "SERVER_TYPE_NORMAL",
                "GET");
    }
    /**
     * 请求未读见面通知等消息
     */
    public void getDateUnReadMsg(){
        // Opening the database here also sets messageHelper for saveDateMsg; getCurrentUser must
        // not be null, because its userId is read directly.
        messageHelper=ChatDatabase.getInstance( context, userManager.getCurrentUser().userId);
        StringBuilder paramBuilder = new StringBuilder(  );
        paramBuilder.append( "unread=" ).append( "true" );
        paramBuilder.append( "&msgType=" ).append( "System" );
        long msgId = messageHelper.getLastMessageId();
        // Asks only for messages newer than the newest one stored locally: a last local id of 41
        // sends bChatId=42.
        paramBuilder.append("&bChatId=").append(msgId + 1);
        this.getDateUnreadMsgId = getHttpService().request(this,
                new String[]{"chat_chatlist?", paramBuilder.toString()},
                "REQUEST_TYPE_DATA",
                "SERVER_TYPE_NORMAL",
                "GET");
    }

    public void getGoodsSubCategory(String categoryId){
        // Only the category id 207 sends a request; any other id does nothing and leaves
        // goodsSubCategoryId as it was.
        if("207".equals( categoryId )){
            this.goodsSubCategoryId = getHttpService().request(this,
                    new String[]{"SearchGoodsCategory?", "category_id=" + categoryId},
                    "REQUEST_TYPE_DATA",
                    "SERVER_TYPE_NORMAL",
                    "POST");
        }
    }
    /**
     * 获取用户资料
     * @param uids 用户id
     */
    public void getUsersInfo(String uids){
        StringBuilder paramBuilder = new StringBuilder(  );
        // uids is sent exactly as given, with the brief-field query from OptionCellHelper appended
        // after it; the reply goes to parseUsersInfoAndUpdateChatFriendsInfo.
        paramBuilder.append( "quids=" ).append( uids );
        paramBuilder.append( OptionCellHelper.getUserBriefFieldsQuery() );
        this.getUsersInfoId = getHttpService().request(this,
                new String[]{"userinfos?", paramBuilder.toString() },
                "REQUEST_TYPE_DATA",
                "SERVER_TYPE_NORMAL",
                "GET");
    }

    /**
     * 告诉后台，全部读取消息
     */
    public void getSendReadedMsg(String uids){
        StringBuilder paramBuilder=new StringBuilder(  );
        // The given string is sent as msgIds; parseReadedMsg handles the reply.
        paramBuilder.append( "msgIds=" ).append( uids );
        this.getSendReadMsgId=getHttpService().request(this,
                new String[]{"chat_syncreadedmsglist?",paramBuilder.toString()},
                "REQUEST_TYPE_DATA",
                "SERVER_TYPE_NORMAL",
                "GET");
    }

    public void setActivity(Activity activity){
        // Once this activity is collected or finishing, onReponse discards every later reply.
        this.mActivity = new WeakReference< Activity >(activity);
    }
    public void setLocationPoint(String latitude, String longitude){
        // Skips the upload when there is no location provider, no fix or no signed-in user, or
        // when either coordinate string is 4.9E-324, the string form of Double.MIN_VALUE.
        if(locationProvider ==null
                ||locationProvider.getLocation()==null
                ||userManager.getCurrentUser()==null
                ||latitude.equals("4.9E-324")
                ||longitude.equals("4.9E-324")){
            return;
            }
        StringBuilder paramBuilder=new StringBuilder(  );
            // Sends latitude first and longitude second, separated by a comma, for example
            // point=31.2,121.5, by POST.
            paramBuilder.append( "point=" ).append( latitude).append(",");
            paramBuilder.append(longitude);
            this.setLocationPointId=this.getHttpService().request(this,
                new String[]{"pointset?",paramBuilder.toString()},
                "REQUEST_TYPE_DATA",
                "SERVER_TYPE_NORMAL",
                "POST");
    }
    @Override
    public void onReponse(Object id, String data) {
        // Drops the reply only when an activity was set and is now gone or finishing; if no
        // activity was ever set, every reply is handled.
        if ( mActivity != null && (mActivity.get() == null || mActivity.get().isFinishing()) ) {
            return;
        }
        // Branches are tried in this order and only the first handle equal to id is acted on;
        // branches that null their handle stop a repeated id from matching again.
        if (upgradeId != null && upgradeId.equals( id )) {
            Message msg = uiHandler.obtainMessage();
            msg.what = 37;
            msg.obj = data;
            uiHandler.sendMessage(msg);
            upgradeId = null;
        } else if (exceptionLogId != null && id.equals(exceptionLogId)) {
            Message msg = uiHandler.obtainMessage();
            msg.what = 38;
            msg.obj = data;
            uiHandler.sendMessage(msg);
            exceptionLogId = null;
        }else if(startRequestId != null && id.equals(startRequestId)){
            Message msg = uiHandler.obtainMessage();
            msg.what = 41;
            msg.obj = data;
            uiHandler.sendMessage( msg );
            startRequestId = null;
        }else if(getChatUnreadMsgId !=null && id.equals(getChatUnreadMsgId)){
            // Replies for unread chat and system messages are written to local storage instead of
            // being posted to the UI.
            saveChatMsg(data);
            getChatUnreadMsgId = null;
        }else if(getDateUnreadMsgId !=null && id.equals(getDateUnreadMsgId)){
            saveDateMsg(data);
            getDateUnreadMsgId = null;
        }else if(this.setLocationPointId!=null&&id.equals(this.setLocationPointId)){
            // The result of the location upload is only logged.
            log.debug("upload location point result is : " + data);
            this.setLocationPointId=null;

        }else if(getUsersInfoId != null && id.equals(getUsersInfoId)){
            parseUsersInfoAndUpdateChatFriendsInfo(data);
            getUsersInfoId=null;
        }else if(this.getSendReadMsgId!=null && id.equals(this.getSendReadMsgId)){
            parseReadedMsg(data);
        }else if(verifyContentIsContainSensitiveWordsId!=null && id.equals(verifyContentIsContainSensitiveWordsId)){
            Message msg= this.uiHandler.obtainMessage();
            msg.what=66;
            SensitiveWordsCell cell=null;
            try{
                JSONObject object=new JSONObject( data );
                // Status 118 marks a hit, and its data field, itself a JSON string, carries the
                // matched word; any other status means no sensitive word. If the body is not JSON,
                // null is posted with what 66.
                if(object.has( "status" ) && object.getInt( "status" )==118){
                    cell =new SensitiveWordsCell();
                    JSONObject object2=new JSONObject( object.getString( "data" ) );
                    String word=object2.getString( "word" );
                    cell.setWord( word );
                    cell.setContainSensitiveWords( true );
                }else {
                    cell =new SensitiveWordsCell();
                    cell.setContainSensitiveWords( false );
                }
            }catch (JSONException e){
                log.error( "parse users error :", e );
            }
            msg.obj = cell;
            this.uiHandler.sendMessage( msg );
        }else if (goodsSubCategoryId != null && goodsSubCategoryId.equals(id)) {
            Message msg = uiHandler.obtainMessage();
            msg.what = 73;
        }else if (upGradeSpalshId != null && upGradeSpalshId.equals(id)){
            // parseSplashInfo can return null, and that null is posted unchanged with what 77.
            SplashInfo splashInfo= this.parseSplashInfo( data );
            Message msg = uiHandler.obtainMessage();
            msg.what = 77;
            msg.obj = splashInfo;
            uiHandler.sendMessage(msg);
        }
    }
    @SuppressLint("SimpleDateFormat")
    private SplashInfo parseSplashInfo(String data){
        SplashInfo splashInfo=null;
        try{
            JSONObject object = new JSONObject(data);
            if(object.has("status") && object.getInt( "status" ) == 1){
                String jsonStr = object.getString("data");
                if(!StringUtils.isNotEmpty(jsonStr)){
                    return null;
                }
                splashInfo=new SplashInfo();

                JSONObject json=new JSONObject(jsonStr);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                splashInfo.begin=format.parse( json.optString( "begin" ) );
                splashInfo.end=format.parse( json.optString( "end" ) );
                splashInfo.duration= JsonUtils.getInt( json, "duration" );
                splashInfo.join=JsonUtils.getInt(json, "join");
                splashInfo.dateOk=JsonUtils.getInt(json, "dateOk");
                JSONArray images=json.optJSONArray( "images" );
                // images stays unset when the array is missing or empty; otherwise each entry is
                // copied to the same position.
                if(images!=null&&images.length()>0){
                    splashInfo.images=new String[images.length()];
                    for(int i=0;i<images.length();i++){
                        splashInfo.images[i]=images.optString( i );
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return splashInfo;
    }
    private void parseReadedMsg(String msg){
        // For status 1, passes touid and mid from each data entry to updateField; any other status
        // shows statusDetail as a toast, and a body without a status does nothing.
        try{
            ChatDataManager chat_manager= ServiceManager.getInstance(context).getChatSession();
            JSONObject object=new JSONObject( msg );
            if(object.has("status")){
                int status=object.getInt("status");
                String tips=JsonUtils.getString( object, "statusDetail" );
                switch (status){
                    case 1:
                        JSONArray jsonArray= JsonUtils.getJSONArray(object, "data");
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject= JsonUtils.getJSONObjectAt( jsonArray, i );
                            String friend_uid=JsonUtils.getString( jsonObject, "touid" );
                            String msgId=JsonUtils.getString( jsonObject, "mid" );
                            chat_manager.updateField( friend_uid, msgId );
                        }
                        break;
                    default:
                        ToastUtils.show( this.context, tips );
                        break;
                }
            }
        }catch (JSONException e){
            log.error( "parse readed msg error :", e );
        }
    }

    public void parseUsersInfoAndUpdateChatFriendsInfo(String users){
        // Turns each userinfos entry into a ChatListItem and stores it with addChatListItem,
        // logging a warning on a negative result. A parse error stops at the failing entry, and
        // entries stored before it remain.
        ChatDataManager chat_manager= ServiceManager.getInstance(this.context).getChatSession();
        try{
            ChatListItem info;
            JSONObject object=new JSONObject(users);
            if(object.has("userinfos")){
                JSONArray jsonArray=object.getJSONArray("userinfos");
                for(int i=0;i<jsonArray.length();i++){
                    info=new ChatListItem();
                    JSONObject object2=jsonArray.getJSONObject( i );
                    info.contactUid= JsonUtils.getString( object2, "uid");
                    info.lastMsgId= JsonUtils.getString( object2, "nickName");
                    info.time=JsonUtils.getString( object2, "avatar");
                    // height, age, education and income arrive as strings and are converted with
                    // JsonUtils.toInt; the remaining fields are copied as strings.
                    info.count=JsonUtils.toInt( JsonUtils.getString( object2, "height"));
                    info.readStatus=JsonUtils.toInt( JsonUtils.getString( object2, "age"));
                    info.ext=JsonUtils.getString( object2, "shortNote");
                    info.lastContent=JsonUtils.getString( object2, "birth");
                    info.level=JsonUtils.toInt( JsonUtils.getString( object2, "education"));
                    info.priority=JsonUtils.toInt( JsonUtils.getString( object2, "income"));
                    if(chat_manager.addChatListItem( info )<0){
                        log.warn("update chat's friend info error, uid=" +info.contactUid);
                    }
                }
            }
        }catch (JSONException e){
            log.error( "parse users error :", e );
        }
    }

    /**
     * 保存聊天信息到本地
     * @param msg 消息
     */
    public void saveChatMsg(String msg){
        // Acts only on status 1 replies that contain a list; each entry becomes a ChatItem, and
        // entries that getJsonChatItem rejects are skipped.
        ChatDataManager chat_manager= ServiceManager.getInstance(this.context).getChatSession();
        try{
            JSONObject object = new JSONObject( msg );
            if(object.has( "status")&&object.getInt( "status" )==1){
                if(object.has( "list" )){
                    JSONArray jsonArray = object.getJSONArray( "list" );
                    ChatItem chat ;
                    StringBuilder senderIds = new StringBuilder(  );
                    for(int i=0; i<jsonArray.length();i++){
                        JSONObject json= jsonArray.getJSONObject( i );
                        chat = getJsonChatItem( json );
                        if( chat == null ){
                            continue;
                        }
                        String contactUid=JsonUtils.getString( json, "fromuid" );
                        ChatListItem info = new ChatListItem();
                        info.contactUid = contactUid;
                        info.title=chat.getFilePath();

                        // A contact with no stored conversation is created and queued for a
                        // user-info request; an existing contact only has its list item refreshed.
                        if(chat_manager.loadMessage( contactUid )== null){
                            if(chat_manager.buildMessage(info, System.currentTimeMillis()+"")==null){
                                log.warn("add new contact error from uid is : "+contactUid);
                            }
                            senderIds.append( contactUid ).append( "," );

                        }else{
                            if(chat_manager.addChatListItem( info )<0){
                                log.warn("update chat's friend info error, uid=" +info.contactUid);
                            }
                        }

                        //增加或更新某一个人的上次聊天信息
                        chat_manager.deleteMessage(contactUid);
                        // Saves the item into the contact's conversation and records it with
                        // saveRecord; a negative id from saveChatItem is only logged.
                        long id2=chat_manager.loadMessage( contactUid ).saveChatItem( chat, this.context );
                        chat_manager.saveRecord( chat.getToUid(),chat.getFilePath(),chat.getMsgId(),
                                chat.getPhotoUrl(),chat.getUploadProgress(),chat.getFromUid(),chat.getContent() );
                        if(id2<0){
                            log.warn("add chat content error, msgId = "+chat.getFromUid());
                        }
                    }
                    if(senderIds.length()>0){
                        // Drops the trailing comma, so 12,34, becomes 12,34, and then requests
                        // those users' info over the socket in a single protocol message.
                        String uids = senderIds.substring(0,senderIds.length()-1).toString();
                        UserInfoProtocol mUserInfoProtocol=new UserInfoProtocol();
                        mUserInfoProtocol.setSendMesage(this.context, uids);
                        ServiceManager.getInstance( context ).getSocketManager().send( mUserInfoProtocol );
                    }
                    // Listeners are notified once per reply, after all entries are stored.
                    ChatNotifier.getInstance().notifyChanged();
                }
            }
        }catch (JSONException e){
            log.error( "parse unread date msg",e );
        }
    }

    /**
     * 保存约会信息到本地
     */
    public List< MessageTable > saveDateMsg(String msg){
        // Requires the cmd, status and list keys but does not check the status value. Each list
        // entry becomes a MessageTable that is inserted and also returned. A parse error returns
        // the entries finished so far.
        List< MessageTable > msgList = new ArrayList< MessageTable >();
        MessageTable messageEntry;
        try{
            if(messageHelper == null){
                // Opens the current user's database only if getDateUnReadMsg has not already done
                // so.
                messageHelper= ChatDatabase.getInstance( context,userManager.getCurrentUser().userId );
            }
            JSONObject object = new JSONObject( msg );
            if(object.has( "cmd" ) && object.has( "status" )&& object.has( "list" )){
                JSONArray jsonArray = object.getJSONArray( "list" );
                for(int i=0; i<jsonArray.length();i++){
                    messageEntry = new MessageTable();
                    JSONObject json= jsonArray.getJSONObject( i );
                    messageEntry.setMsgId( JsonUtils.getString( json, "id" ) );
                    messageEntry.setTitle( JsonUtils.getString( json, "title" ) );
                    messageEntry.setCreatedAt( JsonUtils.getString( json, "time" ) );
                    messageEntry.setMessage( JsonUtils.getString( json, "msg" ) );
                    // read is stored as 1 only for the exact string true; anything else is stored
                    // as 0.
                    messageEntry.setReadStatus((JsonUtils.getString( json, "read" ).equals("true") ? "1":"0"));
                    messageEntry.setMsgType( JsonUtils.getString(json,"type") );
                    if(json.has( "withData" )){
                        JSONObject jsonWithData = JsonUtils.getJSONObject(json, "withData");
                        // cmdtype overrides type: UserLikeNotify is stored as 2, UserLookNotify as
                        // 3, and QiuZhaoPianNotify as 4 together with its uid; any other value is
                        // stored as given.
                        if(jsonWithData.has( "cmdtype" )){
                            String cmdType = JsonUtils.getString(jsonWithData,"cmdtype");
                            if(cmdType.equals( "UserLikeNotify" )){
                                cmdType = "2";
                                messageEntry.setMsgType(cmdType);
                            }else if("UserLookNotify".equals( cmdType )){
                                cmdType="3";
                                messageEntry.setMsgType(cmdType);
                            }else if("QiuZhaoPianNotify".equals(cmdType)){
                                cmdType="4";
                                messageEntry.setMsgType(cmdType);
                                messageEntry.setUid(JsonUtils.getString(jsonWithData,"uid"));
                            }else {
                                messageEntry.setMsgType( cmdType );
                            }
                            // MeetingNotify also takes mid, and GiftNotify also takes giftid, as
                            // the linked id, and both take the other user's id from ouid.
                            if(messageEntry.getMsgType().equals( "MeetingNotify" )){
                                messageEntry.setMGId( JsonUtils.getString(jsonWithData,"mid") );
                                messageEntry.setUid( JsonUtils.getString(jsonWithData,"ouid") );
                            }else if(messageEntry.getMsgType().equals("GiftNotify")){
                                messageEntry.setMGId(JsonUtils.getString( jsonWithData, "giftid" ));
                                messageEntry.setUid(JsonUtils.getString( jsonWithData, "ouid" ));
                            }

                        }else {
                            // withData that has no cmdtype is stored as Normal, with ouid as the
                            // user.
                            messageEntry.setMsgType( "Normal" );
                            messageEntry.setUid(JsonUtils.getString( jsonWithData, "ouid" ));
                        }
                        messageEntry.setNickname(JsonUtils.getString( jsonWithData, "onickname" ));
                        messageEntry.setAvatar(JsonUtils.getString( jsonWithData, "oavatar" ));
                        messageEntry.setDistance(JsonUtils.getString( jsonWithData, "distance" ));
                        String go = JsonUtils.getString( jsonWithData, "go" );
                        // go defaults to 0 when it is missing or empty.
                        if(TextUtils.isEmpty( go )){
                            messageEntry.setGo("0");
                        }else {
                            messageEntry.setGo( go );
                        }
                        messageEntry.setMGId(JsonUtils.getString( jsonWithData,"ids" ));
                    }

                    messageHelper.insertMessage( messageEntry );
                    msgList.add( messageEntry );
                }
                // Listeners are notified once after the whole list is stored, including when the
                // list is empty.
                ChatNotifier.getInstance().notifyChanged();
            }
        }catch (JSONException e){
            log.error( "parse unread chat msg",e );
        }
        return msgList;
    }

    /**
     * 获取 ChatItem，解析失败时返回 null
     */
    private ChatItem getJsonChatItem(JSONObject json){
        // Maps one list entry into a ChatItem using the field assignments below; any exception
        // along the way returns null, which makes saveChatMsg skip that entry.
        ChatItem cItem = null;
        try{
            cItem = new ChatItem();
            cItem.setFromUid(JsonUtils.getString( json, "id" ));
            // time is stored with 000 appended, so a time of 1234 becomes 1234000.
            cItem.setMsgId(JsonUtils.getString( json, "time" )+"000");
            cItem.setToUid(JsonUtils.getString( json, "fromuid" ));
            cItem.setDealId( JsonUtils.toInt( JsonUtils.getString(json , "dealid" )));
            // Every parsed item gets status 1 and sequence 0.
            cItem.setStatus(1);
            cItem.setSequence( 0 );
            cItem.setClassId( JsonUtils.toInt( JsonUtils.getString(json , "classid" )) );
            cItem.setContent( JsonUtils.getString(json , "type" ));
            cItem.setFilePath( JsonUtils.getString(json , "msg" ));
            JSONObject withData = JsonUtils.getJSONObject(json, "withData");
            String distance=JsonUtils.getString( withData, "distance" );
            String score=JsonUtils.getString(  withData , "sourcePath");
            String level=JsonUtils.getString(  withData , "mosaicImgPath");
            String dateId=JsonUtils.getString(  withData , "fsk");
            int feeType=JsonUtils.getInt( withData , "contentType");
            cItem.setPhotoUrl( distance );
            cItem.setAvatarUrl( score );
            cItem.setUploadProgress( feeType );
            cItem.setVoiceUrl( level );
            cItem.setSessionId( dateId );
            // contentType sets the MIME type: 0 gives text/plain, 1 and 2 give image/jpeg, and any
            // other value leaves it unset.
            switch (cItem.getUploadProgress()){
                case 0:
                    cItem.setMimeType( "text/plain" );
                    break;
                case 1:
                case 2:
                    cItem.setMimeType( "image/jpeg" );
                    break;
            }
        }catch (Exception e){
            log.error( "get chat item ", e );
            cItem = null;
        }
        return cItem;
    }

    /**
     * 检查 发送内容是否包含敏感词
     */
    public void verifyContentIsContainKeyWords(String fromUid){
        // A map, so the requester encodes the text once and an '&' in it stays in it.
        Map<String, String> params = new HashMap<String, String>();
        // The passed string is sent under the content key; the reply is posted with what 66 as a
        // SensitiveWordsCell.
        params.put("content", fromUid);
        this.verifyContentIsContainSensitiveWordsId=this.getHttpService().requestWithParams(this,
                "sensitivecheck?", params,
                "REQUEST_TYPE_DATA",
                "SERVER_TYPE_NORMAL",
                "POST");
    }
}
