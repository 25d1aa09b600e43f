/*
 * Holds one account's profile, login secrets and app settings as public fields, and converts them
 * to and from a string-keyed map that XmlUserManager writes as one <user> element. toMap stores
 * the password and the three hashes only as Encrypter output and nests imageQuality under a
 * "setting" sub-map. fromMap decrypts those values and parses the numbers back from text. It
 * therefore expects the map rebuilt from XML, where every leaf is a String, not the Integer-valued
 * map that toMap returns. bindContext attaches the Context and two services, and neither the
 * constructor nor fromMap calls it.
 */
package com.cyvaza.date.service.account;

import android.content.Context;

import com.cyvaza.date.entity.center.PhotoCell;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.utils.Encrypter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserInfo
{
    /**
     * Sets the counters to zero and both head flags to true; every object field stays null until
     * fromMap or a caller fills it.
     */
    public UserInfo()
    {
        flagJ = 0;
        flagL = 0;
        flagM = 0;
        flagO = false;
        countQ = 0;
        loginCount = 0;
        isFirstUploadHead = true;
        isFirstUpdateHead = true;
        isSetFileRemove = false;
    }

    /**
     * Uses Integer.parseInt, so null or non-numeric text throws NumberFormatException, which
     * fromMap lets escape to its caller.
     */
    protected int parseNumber(String s)
    {
        return Integer.parseInt(s);
    }

    /**
     * Builds a fresh map on each call, keyed by the XML tag names. Several keys differ from the
     * field names (notDo is "notdo", latitude is "lat", socketOn is "socketIson"), and fromMap
     * must read back exactly these keys. The ints go in as Integer, and the two head flags go in
     * as "true"/"false" text.
     */
    public Map<String, Object> toMap()
    {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("mapmodesetting", mapModeSetting);
        map.put("id", userId);
        map.put("userName", userName);
        map.put("token", token);
        // Each secret is put only when non-null and only in encrypted form. A null secret leaves
        // its key out, and fromMap then keeps whatever value the field already holds.
        if(password != null)
        {
            Encrypter encrypter = new Encrypter();
            map.put("password", encrypter.encrypt(password));
        }
        Encrypter encrypter1 = new Encrypter();
        if(md5Password != null)
            map.put("md5pass", encrypter1.encrypt(md5Password));
        if(rememberHash != null)
            map.put("rh", encrypter1.encrypt(rememberHash));
        if(checkHash != null)
            map.put("ch", encrypter1.encrypt(checkHash));
        map.put("nickName", nickName);
        map.put("savepassword", savePassword);
        map.put("sex", sex);
        map.put("age", Integer.valueOf(age));
        map.put("height", Integer.valueOf(height));
        map.put("onLine", Integer.valueOf(onLine));
        map.put("avatar", avatar);
        map.put("distance", distance);
        map.put("marriage", marriage);
        map.put("friendTarget", friendTarget);
        map.put("langNote", langNote);
        map.put("shortNote", shortNote);
        map.put("background", background);
        map.put("likeDo", likeDo);
        map.put("notdo", notDo);
        map.put("lat", latitude);
        map.put("lng", longitude);
        map.put("weight", Integer.valueOf(weight));
        map.put("birth", birthday);
        map.put("spareTime", spareTime);
        map.put("expectperson", expectPerson);
        map.put("work", work);
        map.put("diet", diet);
        map.put("smoke", smoke);
        map.put("potation", potation);
        map.put("faith", faith);
        map.put("income", income);
        map.put("havePet", havePet);
        map.put("haveChild", haveChild);
        map.put("education", education);
        map.put("university", university);
        map.put("hash", hash);
        map.put("provinceId", provinceId);
        map.put("provinceName", provinceName);
        map.put("cityId", cityId);
        map.put("cityName", cityName);
        map.put("regionId", regionId);
        map.put("regionName", regionName);
        map.put("lastLoginTime", lastLoginTime);
        map.put("infoCompleteness", infoCompleteness);
        map.put("boundMobile", boundMobile);
        map.put("missingFields", missingFields);
        map.put("uncheckedFields", uncheckedFields);
        map.put("ifdistancenotify", ifDistanceNotify);
        map.put("ifsharedlocation", ifSharedLocation);
        map.put("distancenotify", distanceNotify);
        map.put("isFirstLaunch", isFirstLaunch);
        map.put("isFirstUploadHead", Boolean.toString(isFirstUploadHead));
        map.put("isFirstUpdateHead", Boolean.toString(isFirstUpdateHead));
        map.put("lastLoginDate", lastLoginDate);
        map.put("notifyThisLogin", notifyThisLogin);
        map.put("socketIson", socketOn);
        map.put("socketTimeInterval", socketTimeInterval);
        map.put("socketAudioIsOn", socketAudioOn);
        map.put("socketVibrateIsOn", socketVibrateOn);
        map.put("socketDisturbIsOn", socketDisturbOn);
        map.put("socketTimeFrom", socketTimeFrom);
        map.put("socketTimeEnd", socketTimeEnd);
        map.put("isGetChatFriendsFromServer", chatFriendsFromServer);
        map.put("isLuckShow", luckShow);
        map.put("isSetFileRemove", Boolean.valueOf(isSetFileRemove));
        // appendMap turns this sub-map into a child <setting> element, and fillMap rebuilds it as
        // a sub-map because it treats "setting" as a container tag.
        Map map1 = new HashMap();
        map.put("setting", map1);
        // Stored as text, for example 2 becomes "2", and read back with Integer.valueOf in
        // fromMap.
        map1.put("imageQuality", String.valueOf(imageQuality));
        return map;
    }

    /**
     * Takes both services from the ServiceManager instance for this Context. loadUsers calls this
     * on each user it builds, before fromMap.
     */
    public void bindContext(Context context1)
    {
        context = context1;
        userManager = ServiceManager.getInstance(context1).getAccountManager();
        chatService = ServiceManager.getInstance(context1).getErrorReporter();
    }

    /**
     * Only delegates to bindContext and leaves every other field unchanged.
     */
    public void init(Context context1)
    {
        bindContext(context1);
    }

    /**
     * Overwrites fields from a map whose leaves are Strings, as fillMap produces. An absent key
     * sets its String field to null, except for the four secrets, which change only when their key
     * is present.
     */
    public void fromMap(Map<String, Object> map)
    {
        mapModeSetting = (String)map.get("mapmodesetting");
        userId = (String)map.get("id");
        userName = (String)map.get("userName");
        if(map.containsKey("password"))
        {
            Encrypter encrypter = new Encrypter();
            password = encrypter.decrypt((String)map.get("password"));
        }
        Encrypter encrypter1 = new Encrypter();
        if(map.get("md5pass") != null)
            md5Password = encrypter1.decrypt((String)map.get("md5pass"));
        if(map.get("rh") != null)
            rememberHash = encrypter1.decrypt((String)map.get("rh"));
        if(map.get("ch") != null)
            checkHash = encrypter1.decrypt((String)map.get("ch"));
        nickName = (String)map.get("nickName");
        token = (String)map.get("token");
        savePassword = (String)map.get("savepassword");
        sex = (String)map.get("sex");
        // A missing or non-numeric "age", "height", "onLine" or "weight" throws
        // NumberFormatException here and stops the method, leaving every later field unassigned.
        age = parseNumber((String)map.get("age"));
        height = parseNumber((String)map.get("height"));
        onLine = parseNumber((String)map.get("onLine"));
        avatar = (String)map.get("avatar");
        distance = (String)map.get("distance");
        marriage = (String)map.get("marriage");
        friendTarget = (String)map.get("friendTarget");
        langNote = (String)map.get("langNote");
        shortNote = (String)map.get("shortNote");
        background = (String)map.get("background");
        likeDo = (String)map.get("likeDo");
        notDo = (String)map.get("notdo");
        latitude = (String)map.get("lat");
        longitude = (String)map.get("lng");
        weight = parseNumber((String)map.get("weight"));
        birthday = (String)map.get("birth");
        spareTime = (String)map.get("spareTime");
        expectPerson = (String)map.get("expectperson");
        work = (String)map.get("work");
        diet = (String)map.get("diet");
        smoke = (String)map.get("smoke");
        potation = (String)map.get("potation");
        faith = (String)map.get("faith");
        income = (String)map.get("income");
        havePet = (String)map.get("havePet");
        haveChild = (String)map.get("haveChild");
        education = (String)map.get("education");
        university = (String)map.get("university");
        hash = (String)map.get("hash");
        provinceId = (String)map.get("provinceId");
        provinceName = (String)map.get("provinceName");
        cityId = (String)map.get("cityId");
        cityName = (String)map.get("cityName");
        regionId = (String)map.get("regionId");
        regionName = (String)map.get("regionName");
        lastLoginTime = (String)map.get("lastLoginTime");
        infoCompleteness = (String)map.get("infoCompleteness");
        boundMobile = (String)map.get("boundMobile");
        missingFields = (String)map.get("missingFields");
        uncheckedFields = (String)map.get("uncheckedFields");
        ifDistanceNotify = (String)map.get("ifdistancenotify");
        ifSharedLocation = (String)map.get("ifsharedlocation");
        distanceNotify = (String)map.get("distancenotify");
        lastLoginDate = (String)map.get("lastLoginDate");
        // These four keys use toString() instead of a cast, so any value type is accepted. An
        // absent key, however, throws NullPointerException, and loadUsers skips the user when that
        // happens.
        socketOn = map.get("socketIson").toString();
        socketTimeInterval = (String)map.get("socketTimeInterval");
        socketAudioOn = map.get("socketAudioIsOn").toString();
        socketVibrateOn = map.get("socketVibrateIsOn").toString();
        socketDisturbOn = map.get("socketDisturbIsOn").toString();
        socketTimeFrom = (String)map.get("socketTimeFrom");
        socketTimeEnd = (String)map.get("socketTimeEnd");
        isFirstLaunch = (String)map.get("isFirstLaunch");
        // parseBoolean gives false for null or for any text other than "true" (ignoring case), so
        // a map without these keys turns the constructor's true into false.
        isFirstUploadHead = Boolean.parseBoolean((String)map.get("isFirstUploadHead"));
        isFirstUpdateHead = Boolean.parseBoolean((String)map.get("isFirstUpdateHead"));
        luckShow = (String)map.get("isLuckShow");
        isSetFileRemove = Boolean.parseBoolean((String)map.get("isSetFileRemove"));
        notifyThisLogin = (String)map.get("notifyThisLogin");
        chatFriendsFromServer = (String)map.get("isGetChatFriendsFromServer");
        // Only a missing key yields null here; the default makes such a user count as a first
        // launch.
        if(isFirstLaunch == null)
            isFirstLaunch = "true";
        // The cast needs a HashMap, which fillMap creates. imageQuality keeps its current value
        // when there is no "setting" entry.
        Map map1 = (HashMap)map.get("setting");
        if(map1 != null)
            imageQuality = Integer.valueOf((String)map1.get("imageQuality")).intValue();
    }

    /**
     * Comma-separated summary of id, name, password, sex, nickname and income, followed by each
     * condition's own toString or "null".
     */
    public String toString()
    {
        StringBuilder stringbuilder = (new StringBuilder(String.valueOf(userId))).append(",").append("name:").append(userName).append(",").append("password:").append(password).append(",").append("sex:").append(sex).append(",").append("nickname:").append(nickName).append(",").append("workLocation:").append("income:").append(income).append(",");
        String s;
        String s1;
        if(matchCondition == null)
            s = "matchCondition:null,";
        else
            s = (new StringBuilder("matchCondition:")).append(matchCondition.toString()).append(",").toString();
        if(searchCondition == null)
            s1 = "searchCondition:null";
        else
            s1 = (new StringBuilder("searchCondition:")).append(searchCondition.toString()).toString();
        return stringbuilder.append(s).append(s1).toString();
    }

    /**
     * Most of these fields match a key in toMap and fromMap. The fields marked below as unsaved
     * live only in memory and are back at their constructor defaults after the user is reloaded
     * from the file.
     */
    public String userId;
    public String userName;
    public String nickName;
    public String password;
    public String md5Password;
    public String rememberHash;
    public String checkHash;
    public String token;
    public String sex;
    public int age;
    public int height;
    public int onLine;
    public String avatar;
    /**
     * Unsaved, as are photos, flagL, flagM, flagN and flagO; the constructor zeroes the ints and
     * clears flagO.
     */
    public int flagJ;
    public List<PhotoCell> photos;
    public int flagL;
    public int flagM;
    public boolean flagN;
    public boolean flagO;
    public String distance;
    public String marriage;
    public String friendTarget;
    public String langNote;
    public String shortNote;
    public String background;
    /**
     * extraX, countP and countQ are unsaved; countQ starts at 0.
     */
    public String extraX;
    public String likeDo;
    public String notDo;
    public int countP;
    public int countQ;
    public String latitude;
    public String longitude;
    public int weight;
    public String birthday;
    public String spareTime;
    public String expectPerson;
    public String work;
    public String diet;
    public String smoke;
    public String potation;
    public String faith;
    public String income;
    public String havePet;
    public String haveChild;
    public String education;
    public String university;
    /**
     * Neither condition is written by toMap; toString prints each one or "null".
     */
    public SearchCondition searchCondition;
    public MatchCondition matchCondition;
    public String extraR;
    public String extraS;
    public String savePassword;
    public String ifDistanceNotify;
    public String ifSharedLocation;
    public String distanceNotify;
    public String mapModeSetting;
    public String isFirstLaunch;
    /**
     * Saved inside the nested "setting" map, not as a top-level key.
     */
    public int imageQuality;
    /**
     * Set only by bindContext; unsaved.
     */
    public Context context;
    public String socketOn;
    public String socketTimeInterval;
    public String socketAudioOn;
    public String socketVibrateOn;
    public String socketDisturbOn;
    public String socketTimeFrom;
    public String socketTimeEnd;
    public String chatFriendsFromServer;
    /**
     * Unsaved; starts at 0.
     */
    public int loginCount;
    public boolean isFirstUploadHead;
    public boolean isFirstUpdateHead;
    /**
     * Put as a Boolean, which appendMap writes as text, and read back with parseBoolean.
     */
    public boolean isSetFileRemove;
    /**
     * Filled by bindContext from ServiceManager; unsaved.
     */
    protected UserManager userManager;
    protected EventBus chatService;
    public String lastLoginDate;
    public String luckShow;
    public String notifyThisLogin;
    /**
     * None of the fields from extraT to extraAn is written by toMap.
     */
    public String extraT;
    public String extraY;
    public String extraZ;
    public String extraAd;
    public String extraAH;
    public String extraAa;
    public String extraAb;
    public String extraAc;
    public String extraAl;
    public String extraAm;
    public String extraAn;
    /**
     * hash through uncheckedFields are saved under their own names.
     */
    public String hash;
    public String provinceId;
    public String provinceName;
    public String cityId;
    public String cityName;
    public String regionId;
    public String regionName;
    public String lastLoginTime;
    public String infoCompleteness;
    public String boundMobile;
    public String missingFields;
    public String uncheckedFields;
    /**
     * No field from here to the end of the class is written by toMap.
     */
    public String nationValue;
    public String nationLabel;
    public int userType;
    public boolean isLiked;
    public int relation;
    public int black;
    public boolean isUnLike;
    public String geoLocation;
    public int readCount;
    public int likeCount;
}
