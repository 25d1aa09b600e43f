/*
 * Drives the phone-number registration flow for an Activity. It builds request parameters and
 * sends them through the app's HttpEngine, keeping each returned request tag in a field. When the
 * engine calls onReponse, the tag is matched against those fields to choose a Message.what code
 * (11 for registration, profile completion and binding, 12 for the verification code, 13 for image
 * uploads). The matching tag is then cleared and the raw response is posted to uiHandler. The
 * class also starts camera or gallery picks that use a temp file under /cyvazaQDate on external
 * storage and resolves their results. setUiHandler must be called before any response arrives, and
 * setRegItem before registAccount or prefectRegister.
 */
package com.cyvaza.date.entity.register;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.baidu.location.BDLocation;
import com.cyvaza.date.activity.common.OptionCell;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.http.HttpEngine;
import com.cyvaza.date.service.http.ResponseListener;
import com.cyvaza.date.service.location.LocationService;
import com.cyvaza.date.utils.CommonUtils2;
import com.cyvaza.date.utils.ImageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class RegisterDataAccess implements ResponseListener {
    /**
     * This field is static, so all instances share it. getHeaderFromCamera sets it to the camera
     * output file, and onActivityResult returns it for request code 1008.
     */
    protected static File picture;
    protected static final String IMAGE_UNSPECIFIED = "image/*";
    protected static final String MIME_TYPE_IMAGE_PNG = "image/png";
    protected static final String MIME_TYPE_IMAGE_JPEG = "image/jpeg";
    protected LogSink log = LoggerFactory.getLogger(getClass());
    /**
     * Set only through setActivity. When it is set and its activity is gone or finishing,
     * onReponse drops the response. Everything else goes through mContext instead.
     */
    private WeakReference<Activity> activity;
    protected WeakReference<Activity> mContext;
    protected RegisterItem regItem;
    protected Handler uiHandler;
    /**
     * Each *_id field holds the tag the engine returned for the latest request of that kind.
     * onReponse compares incoming tags with equals and resets the matched field to null.
     */
    protected Object regist_id;
    protected Object get_active_id;
    protected Object upload_id;
    protected Object verify_account_id;
    protected UserManager um;
    protected Bitmap headBm;
    protected Map<Integer, OptionCell> conditionMap;
    protected Object prefect_id;
    protected Object bindCyvazaId_id;
    protected String clientId;
    protected String token;


    /**
     * The activity is held weakly. Every later mContext.get() assumes the activity is still alive
     * and would throw a NullPointerException once it has been collected.
     */
    public RegisterDataAccess(Activity context) {
        mContext = new WeakReference<>(context);
        clientId = ServiceManager.getInstance(mContext.get().getApplicationContext())
                .getConfigSource().getValue("clientID");
    }

    /**
     * Looks up the engine through the ServiceManager instance on each call instead of caching it.
     */
    private HttpEngine getHttpService() {
        return ServiceManager.getInstance(mContext.get().getApplicationContext())
                .getHttpRequester();
    }

    /**
     * 注册账号
     */
    public void registAccount() {

        // Values are appended to the query-style string exactly as they are. inviteCode is added
        // only when it is non-null and non-empty. from and subfrom both carry the same channel id.
        StringBuilder params = new StringBuilder();
        params.append("mobile=").append(regItem.telnum);
        params.append("&password=").append(regItem.password);
        params.append("&mobileValidCode=").append(regItem.activeCode);
        if (regItem.inviteCode != null && !regItem.inviteCode.equals("")) {
            params.append("&inviteCode=").append(regItem.inviteCode);
        }
        params.append("&ver=").append(CommonUtils2.getVersionNameOrEmpty(mContext.get()));
        params.append("&client=").append(ServiceManager.getInstance(mContext.get())
                .getConfigSource().getValue("clientID"));

        params.append("&from=").append(
                ServiceManager.getInstance(mContext.get()).getChannelId());
        params.append("&subfrom=").append(
                ServiceManager.getInstance(mContext.get()).getChannelId());
        params.append("&plat=").append("Android");
        params.append("&isreu=").append("true");
        params.append("&fields=").append("uid").append(",").append("userName").append(",")
                .append("nickName").append(",").append("sex").append(",").append("langNote");
        // The engine receives the endpoint and the parameter string as a pair. The returned tag is
        // what later marks the response as code 11.
        regist_id = getHttpService().uploadFile(this,
                new String[]{"regist?", params.toString()}, "REQUEST_TYPE_DATA",
                "SERVER_TYPE_NORMAL", "POST");

    }

    /**
     * 获取手机验证码
     */
    public void getActiveCode(String mobile, String mvt) {

        // mvt is sent as the type parameter, and vrc is always 1.
        StringBuilder params = new StringBuilder();
        params.append("mobile=").append(mobile);
        params.append("&type=").append(mvt);
        params.append("&vrc=").append("1");

        get_active_id = getHttpService().uploadFile(this,
                new String[]{"sendmobilevalidcode?", params.toString()},
                "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "POST");

    }


    /**
     * Sends mobile and smsCode to the activation endpoint. The response reaches the handler with
     * code 11, the same code used for registration.
     */
    public void bindCyvazaId(String mobile, String mobileValidCode) {
        StringBuilder params = new StringBuilder();

        params.append("mobile=").append(mobile);
        params.append("&smsCode=").append(mobileValidCode);

        bindCyvazaId_id = getHttpService().uploadFile(this,
                new String[]{"jyuseractivation?", params.toString()},
                "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "POST");

    }


    public void setUiHandler(Handler uiHandler) {
        this.uiHandler = uiHandler;
    }

    @Override
    public void onReponse(Object tag, String response) {
        // The check applies only when setActivity was called. Without it, responses are always
        // forwarded.
        if (activity != null) {
            if (activity.get() == null || activity.get().isFinishing()) {
                return;
            }
        }
        // Throws a NullPointerException if setUiHandler was never called.
        Message msg = uiHandler.obtainMessage();
        if (tag != null && tag.equals(regist_id)) {
            msg.what = 11;
            regist_id = null;
        } else if (tag != null && tag.equals(get_active_id)) {
            msg.what = 12;
            get_active_id = null;
        } else if (tag != null && tag.equals(upload_id)) {
            msg.what = 13;
            upload_id = null;
        } else if (tag != null && tag.equals(prefect_id)) {
            msg.what = 11;
            prefect_id = null;
        } else if (tag != null && tag.equals(verify_account_id)) {
            // account verification responses are forwarded without a message code
        } else if (tag != null && tag.equals(bindCyvazaId_id)) {
            msg.what = 11;
            bindCyvazaId_id = null;
        }
        // Every response is posted, matched or not. An unmatched tag, or the verify_account_id
        // tag, leaves what at its default of 0.
        msg.obj = response;
        uiHandler.sendMessage(msg);
    }

    /**
     * 上传头像
     */
    public void uploadFile(String type) {
        // Nothing is sent unless setHeadBm supplied a bitmap. headBm is cleared right after
        // compressing, so a second call sends nothing until a new bitmap is set.
        um = ServiceManager.getInstance(mContext.get()).getAccountManager();
        if (headBm != null) {
            StringBuilder params = new StringBuilder();
            // token is added only when it is non-empty. The stream is uploaded with the PNG MIME
            // type, and its tag goes to upload_id, so the response arrives as code 13.
            params.append("fileType=").append(type);// 照片格式
            if (token != null && !token.equals("")) {
                params.append("&token=").append(token);
            }
            InputStream stream = ImageUtils.compressBitmapToStream(headBm);
            headBm = null;
            upload_id = getHttpService().uploadStream(
                    this,
                    new String[]{"uploadfile?", params.toString(), MIME_TYPE_IMAGE_PNG}, stream,
                    "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
        }
    }

    /**
     * Works like uploadFile but targets uploadImage? with a type parameter. It shares upload_id
     * and the bitmap-clearing rule.
     */
    public void uploadHeadPic(String type) {
        um = ServiceManager
                .getInstance(mContext.get().getApplication()).getAccountManager();

        if (headBm != null) {
            StringBuilder uploadParams = new StringBuilder();
            uploadParams.append("type=").append(type);
            if (token != null && !token.equals("")) {
                uploadParams.append("&token=").append(token);
            }
            InputStream stream = ImageUtils.compressBitmapToStream(headBm);
            headBm = null;
            upload_id = getHttpService().uploadStream(
                    RegisterDataAccess.this,
                    new String[]{"uploadImage?", uploadParams.toString(),
                            MIME_TYPE_IMAGE_PNG}, stream, "REQUEST_TYPE_DATA",
                    "SERVER_TYPE_NORMAL");
        }

    }

    public void onFileDownloaded(Object tag, InputStream stream) {
    }

    /**
     * 完善注册信息
     */
    public void prefectRegister() {

        // Requires setRegItem. Sex is sent only when conditionMap has key 4.
        // A map, so the requester encodes each value and an '&' in the nickname stays in it.
        Map<String, String> uploadParams = new LinkedHashMap<String, String>();

        // 昵称
        uploadParams.put("nickName", regItem.nickname);

        // birth is omitted when the birthday is null. nickName is always put, even when it is
        // null.
        if (regItem.birthday != null) {
            uploadParams.put("birth", regItem.birthday);
        }

        if (conditionMap != null && conditionMap.get(4) != null) {
            uploadParams.put("sex", conditionMap.get(4).value);
        }

        // With a location whose coordinates are, for example, latitude 31.2 and longitude 121.5,
        // point becomes "31.2,121.5", latitude first. When a service exists but has no location
        // yet, neither point nor location_city_id is sent.
        LocationService locationService = ServiceManager.getInstance(
                mContext.get().getApplicationContext()).getDataStore();
        if (locationService != null) {
            BDLocation location = locationService.getLocation();
            if (location != null) {
                double longitude = location.getLongitude();
                double latitude = location.getLatitude();

                String lo = String.valueOf(longitude);
                String la = String.valueOf(latitude);

                // The check compares the string forms, so it matches only that exact rendering. If
                // either coordinate matches, the request falls back to location_city_id 3 instead
                // of a point.
                if (!lo.equals("4.9E-324") && !la.equals("4.9E-324")) {
                    uploadParams.put("point", la + "," + lo);
                } else {
                    uploadParams.put("location_city_id", "3");
                }

            }
        } else {
            uploadParams.put("location_city_id", "3");
        }


        // education and friendAim are always sent with fixed values.
        uploadParams.put("education", "2");
        uploadParams.put("friendAim", "2");

        // token is sent only when conditionMap has been set as well as token being non-empty.
        if (conditionMap != null) {
            if (token != null && !token.equals("")) {
                uploadParams.put("token", token);
            }
        }
        // Uses the map form of the request. The tag goes to prefect_id, so the response is
        // reported as code 11.
        prefect_id = getHttpService().requestWithParams(this, "usereditor?", uploadParams,
                "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "POST");
    }

    /**
     * Copies the content at the URI into /cyvazaQDate/temp in 1 KB chunks, overwriting any earlier
     * temp file. Errors are logged, and both streams are closed in every case.
     */
    public void copyBitmapToTempFile(Uri uri) {
        if (!isCyvazaQDataFile()) {
            return;
        }
        File temp = new File(Environment.getExternalStorageDirectory()
                + "/cyvazaQDate", "temp");
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = mContext.get().getContentResolver().openInputStream(uri);
            out = new FileOutputStream(temp);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (FileNotFoundException e) {
            log.error("FileNotFoundException", e);
        } catch (IOException e) {
            log.error("IOException", e);
        } finally {
            CommonUtils2.closeQuietly(in);
            CommonUtils2.closeQuietly(out);
        }
    }

    /**
     * For 1008 the shared picture file is returned only on RESULT_OK. For 1009 the URI in data is
     * copied to the temp file and that file is returned. A null data ends in the catch, which
     * returns null. Any other code also returns null.
     */
    public File onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == 1008) {
                if (resultCode == Activity.RESULT_OK) {
                    return picture;
                }
            } else if (requestCode == 1009 && isCyvazaQDataFile()) {
                copyBitmapToTempFile(data.getData());
                return new File(Environment.getExternalStorageDirectory()
                        + "/cyvazaQDate", "temp");
            }
        } catch (Exception e) {
            // failures fall through to a null result
        }
        return null;
    }

    /**
     * 相机获取头像
     */
    public void getHeaderFromCamera() {
        if (!isCyvazaQDataFile()) {
            return;
        }
        // The camera writes straight into the temp file through EXTRA_OUTPUT. This is the same
        // path the gallery copy uses, so each pick replaces the previous one.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        picture = null;
        picture = new File(Environment.getExternalStorageDirectory()
                + "/cyvazaQDate", "temp");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picture));
        mContext.get().startActivityForResult(intent, 1008);
    }

    /**
     * 相册获取头像
     */
    public void getHeaderFromGallery() {
        // The picked image's URI comes back in onActivityResult under request code 1009.
        Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        innerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                IMAGE_UNSPECIFIED);
        mContext.get().startActivityForResult(innerIntent, 1009);
    }

    /**
     * Creates the directory when it is missing and reports whether it exists afterwards. A false
     * result therefore means the directory could not be created, and callers then skip any file
     * work.
     */
    public boolean isCyvazaQDataFile() {
        File jyqDate = new File(Environment.getExternalStorageDirectory() + "/cyvazaQDate");
        if (!jyqDate.exists()) {
            jyqDate.mkdirs();
        }
        return jyqDate.exists();
    }

    /**
     * The bitmap is consumed and cleared by the next uploadFile or uploadHeadPic call.
     */
    public void setHeadBm(Bitmap headBm) {
        this.headBm = headBm;
    }

    public void setRegItem(RegisterItem regItem) {
        this.regItem = regItem;
    }

    public void setConditionMap(Map<Integer, OptionCell> conditionMap) {
        this.conditionMap = conditionMap;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setActivity(Activity activity) {
        this.activity = new WeakReference<Activity>(activity);
    }

}
