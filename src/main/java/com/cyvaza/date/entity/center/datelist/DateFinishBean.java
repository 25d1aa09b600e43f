/*
 * Serializable record of a finished date that combines goods and store data, the review state of
 * both sides and the date's type ids. Its only logic ties reviewLevel to a text label:
 * setReviewLevel stores the level and at once recomputes strReviewLevel, so the two stay in step
 * as long as callers use that setter. A level outside 0 to 2 leaves strReviewLevel unchanged,
 * keeping any earlier label or null.
 */
package com.cyvaza.date.entity.center.datelist;

import java.io.Serializable;

public class DateFinishBean implements Serializable {

    /**
     * Fixed serialization id; changing it makes instances serialized with the current id
     * unreadable.
     */
    private static final long serialVersionUID = 837763207475976646L;
    private long id;
    private int goodsId;//商品id
    private String goodsPic;//商品图片
    private String goodsName;//商品名字
    private String goodsType;//商品类型
    private String goodsPrice;//商品价格
    private int storeId;//商家id
    private boolean isSystemReview;
    private boolean reviewIsDelete;
    private int reviewLevel;//0:差评1:中评2:好评
    /**
     * Derived label with no public setter; it stays null until setReviewLevel or
     * initStrReviewLevel runs with a level from 0 to 2.
     */
    private String strReviewLevel;
    private String reviewContent;//评论内容
    private String reviewTime;//评论时间
    /**
     * This flag and otherHasReview are tracked separately, so one side having reviewed tells
     * nothing about the other.
     */
    private boolean iHasReview;
    private boolean otherHasReview;
    private String datePublishSex;
    private int dateMainType;
    private int dateSubType;
    private int dateId;

    public int getDateId() {
        return dateId;
    }

    public int getDateMainType() {
        return dateMainType;
    }

    public String getDatePublishSex() {
        return datePublishSex;
    }

    public int getDateSubType() {
        return dateSubType;
    }

    public int getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsPic() {
        return goodsPic;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public String getGoodsType() {
        return goodsType;
    }

    public long getId() {
        return id;
    }

    public String getReviewContent() {
        return reviewContent;
    }

    public int getReviewLevel() {
        return reviewLevel;
    }

    public String getReviewTime() {
        return reviewTime;
    }

    public int getStoreId() {
        return storeId;
    }

    public String getStrReviewLevel() {
        return strReviewLevel;
    }

    /**
     * Public, so it can be rerun when reviewLevel was assigned without going through
     * setReviewLevel. The mapping is 0 to 差评, 1 to 中评 and 2 to 好评. Any other value falls through
     * to the empty default, so the previous label survives: setting 2 and then 5 leaves 好评 in
     * place even though reviewLevel is 5.
     */
    public void initStrReviewLevel() {
        switch (reviewLevel) {
            case 0:
                strReviewLevel = "差评";
                break;
            case 1:
                strReviewLevel = "中评";
                break;
            case 2:
                strReviewLevel = "好评";
                break;

            default:
                break;
        }
    }

    public boolean isOtherHasReview() {
        return otherHasReview;
    }

    public boolean isReviewIsDelete() {
        return reviewIsDelete;
    }

    public boolean isSystemReview() {
        return isSystemReview;
    }

    public boolean isiHasReview() {
        return iHasReview;
    }

    public void setDateId(int dateId) {
        this.dateId = dateId;
    }

    public void setDateMainType(int dateMainType) {
        this.dateMainType = dateMainType;
    }

    public void setDatePublishSex(String datePublishSex) {
        this.datePublishSex = datePublishSex;
    }

    public void setDateSubType(int dateSubType) {
        this.dateSubType = dateSubType;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setGoodsPic(String goodsPic) {
        this.goodsPic = goodsPic;
    }

    public void setGoodsPrice(String goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public void setGoodsType(String goodsType) {
        this.goodsType = goodsType;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIhasReview(boolean iHasReview) {
        this.iHasReview = iHasReview;
    }

    public void setIsSystemReview(boolean isSystemReview) {
        this.isSystemReview = isSystemReview;
    }

    public void setOtherHasReview(boolean otherHasReview) {
        this.otherHasReview = otherHasReview;
    }

    public void setReviewContent(String reviewContent) {
        this.reviewContent = reviewContent;
    }

    public void setReviewIsDelete(boolean reviewIsDelete) {
        this.reviewIsDelete = reviewIsDelete;
    }

    public void setReviewLevel(int reviewLevel) {
        this.reviewLevel = reviewLevel;
        // Recomputing here keeps strReviewLevel consistent with each level written through this
        // setter; without the call the label would stay stale or null.
        initStrReviewLevel();
    }

    public void setReviewTime(String reviewTime) {
        this.reviewTime = reviewTime;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }
}
