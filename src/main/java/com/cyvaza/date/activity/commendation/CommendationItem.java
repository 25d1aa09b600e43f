package com.cyvaza.date.activity.commendation;

/**
 * One ad seat of the hot page, parsed from an entry of "ads" in the adhotrecommend reply.
 */
public class CommendationItem {

    // 广告位置（1开始）
    public int seat;

    // 广告位名称，点击统计时作为location上报
    public String locationName;

    // "www"打开网页，"view"打开应用内页面
    public String actionType;

    public String showType;

    public String adId;

    public String imageUrl;

    // 约会类型（202, 203, 205, 207）
    public String dateType;

    // actionType为"www"时的网页地址
    public String url;

    // meeting, gift, user 或 active
    public String targetType;

    public String targetId;

    // targetType为user时的昵称和性别
    public String nick;

    public String sex;

    // targetType为active时的商家id
    public String storeId;
}
