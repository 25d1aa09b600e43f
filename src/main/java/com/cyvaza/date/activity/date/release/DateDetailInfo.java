/*
 * Plain data holder whose public fields are grouped by the reply section or screen that fills
 * them; callers read and write them directly. Only the two nested lists of further DateDetailInfo
 * objects sit behind accessors.
 */
package com.cyvaza.date.activity.date.release;

import java.util.ArrayList;
import java.util.List;

/**
 * A date as the meetingdetail reply gives it, or one of its responders (rid, respondState, uid,
 * nickName, sex, avatarUrl). Also built by the screens that create a date (activeId, storeId,
 * type, subtype).
 */
public class DateDetailInfo {

    /** detail: 能否赴约、取消、修改，约会主类型和子类型，感谢状态 */
    public boolean canTake;
    public boolean cancelable;
    public boolean editable;
    public int type;
    public int subtype;
    public String thankState;
    public String thankNewState;
    public String thankResultState;

    /** meetinginfo */
    public String dateId;
    public int declType;
    public String declaration;
    public String voiceId;
    public String voiceUrl;
    public int invson;
    public String giftMoney;
    public String money;
    public String finishTime;
    public String payWay;
    public int status;
    public String dateSex;

    /** publishinfo，或者响应人的信息 */
    public String uid;
    public String nickName;
    public String sex;
    public String avatarUrl;
    public String distanceDesc;
    public int age;
    public String cityName;
    public int height;
    public String income;
    public String profileDesc;
    public int roleType;

    /** activeinfo */
    public String activeId;
    public String activeName;
    public String actType;
    public String storePic;
    public String storeId;
    public String provinceId;
    public String cityId;
    public String regionId;
    public String storeAddress;
    public String tel;
    public String distance;
    public String cinemaName;
    public String edition;
    public int leftTime;
    /** 电影约会的两个座位 */
    public String[] seats = new String[2];

    /** 响应人：响应id，响应状态，列表项的操作状态 */
    public String rid;
    public String respondState;
    public int actionType;

    /** 发起约会时的付款方式和分类 */
    public String payType;
    public String category;

    /** 我的约会列表（usercenter_showmyorderlist）中的约会和统计 */
    public String goodsId;
    public String price;
    public String subject;
    public String meetingTime;
    public String sexLimit;
    public int meetingStatus;
    public int responseCount;
    public int involveNum;
    public int publishNum;
    public int finishNum;
    public int overNum;
    public int totalCount;
    /**
     * Stays null until setDetailList is called.
     */
    private List<DateDetailInfo> detailList;

    public void setDetailList(List<DateDetailInfo> detailList) {
        this.detailList = detailList;
    }

    /**
     * Starts as an empty list, so getResponders returns a usable list even before any reply is
     * parsed, unless setResponders is given null.
     */
    private List<DateDetailInfo> responders = new ArrayList<DateDetailInfo>();

    public List<DateDetailInfo> getResponders() {
        return responders;
    }

    public void setResponders(List<DateDetailInfo> responders) {
        // Stores the caller's list itself, not a copy, so later changes to that list show through
        // getResponders.
        this.responders = responders;
    }
}
