/*
 * Data for one date as its owner sees it, extending BaseBean: the date's id, price, time and type
 * codes, the goods where it takes place, the thank-you message flags, the original inviter's
 * details and the list of DateRespondBean responses. Most values are Strings holding codes such as
 * 0 or 1, so callers must compare text rather than numbers. Setters store references as given,
 * including the response list, and nothing here checks that codes fall in the documented ranges.
 */
package com.cyvaza.date.entity.center.datelist;

import com.cyvaza.date.entity.BaseBean;

import java.util.List;

public class OwnerDateBean extends BaseBean {
    /**
     * Stored as text, so callers test against the string "1"; null, the default, matches neither
     * documented value.
     */
    private String canChat;// 是否可以聊聊 0：不能 1：可以
    private String dateId;
    private String datePrice;//价格
    /**
     * Starts at 1 so that an instance built without a status reads as awaiting a response; only 1
     * and 2 are described, and the setter accepts any int.
     */
    private int dateStatus = 1;// 约会的应答状态 1 待应答 2已应答
    /**
     * The type codes are Strings here, while DateFinishBean stores dateMainType and dateSubType as
     * ints, so moving values between the two needs parsing.
     */
    private String dateSubType;//约会类型次级分类,
    private String dateTime;//约会时间
    private String dateType;// 约会主要分类
    private String goodsId;
    private String goodsName;//约会地点
    private String goodsPic;//约会商铺(商品)图片
    private String goodsType;
    /**
     * This flag and needThanks are independent strings; nothing in this class keeps them
     * consistent with each other.
     */
    private String hasThanks;//是否发送消息０没发１有发
    private String needThanks;//是否需要发消息 0不需要，１需要
    private String pubUid;//原始邀请者的mtId
    private String pubUidAvatar;//原始邀请者的头像
    private String pubUidSex;//原始邀请者的性别
    /**
     * Named responsds, with matching accessors, so any name-based mapping must use that exact
     * spelling; the list stays null until it is set.
     */
    private List<DateRespondBean> responsds;

    public String getCanChat() {
        return canChat;
    }

    public String getDateId() {
        return dateId;
    }

    public String getDatePrice() {
        return datePrice;
    }

    public int getDateStatus() {
        return dateStatus;
    }

    public String getDateSubType() {
        return dateSubType;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getDateType() {
        return dateType;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsPic() {
        return goodsPic;
    }

    public String getGoodsType() {
        return goodsType;
    }

    public String getHasThanks() {
        return hasThanks;
    }

    public String getNeedThanks() {
        return needThanks;
    }

    public String getPubUid() {
        return pubUid;
    }

    public String getPubUidAvatar() {
        return pubUidAvatar;
    }

    public String getPubUidSex() {
        return pubUidSex;
    }

    public List<DateRespondBean> getResponsds() {
        return responsds;
    }

    public void setCanChat(String canChat) {
        this.canChat = canChat;
    }

    public void setDateId(String dateId) {
        this.dateId = dateId;
    }

    public void setDatePrice(String datePrice) {
        this.datePrice = datePrice;
    }

    public void setDateStatus(int dateStatus) {
        this.dateStatus = dateStatus;
    }

    public void setDateSubType(String dateSubType) {
        this.dateSubType = dateSubType;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setDateType(String dateType) {
        this.dateType = dateType;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setGoodsPic(String goodsPic) {
        this.goodsPic = goodsPic;
    }

    public void setGoodsType(String goodsType) {
        this.goodsType = goodsType;
    }

    public void setHasThanks(String hasThanks) {
        this.hasThanks = hasThanks;
    }

    public void setNeedThanks(String needThanks) {
        this.needThanks = needThanks;
    }

    public void setPubUid(String pubUid) {
        this.pubUid = pubUid;
    }

    public void setPubUidAvatar(String pubUidAvatar) {
        this.pubUidAvatar = pubUidAvatar;
    }

    public void setPubUidSex(String pubUidSex) {
        this.pubUidSex = pubUidSex;
    }

    public void setResponsds(List<DateRespondBean> responsds) {
        this.responsds = responsds;
    }

}
