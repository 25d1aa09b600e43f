/*
 * A serializable bean holding two counts, the number of dates made and the number of gifts
 * received; both are 0 until set.
 */
package com.cyvaza.date.entity.search;

import java.io.Serializable;

public class UserDateNumberJsonBean implements Serializable {
    
    private int dateNum; //我的约会次数(我对外约会的次数 )
    private int giftNum ; //我获得的礼物数量
    
    public int getDateNum() {
        return dateNum;
    }
    public int getGiftNum() {
        return giftNum;
    }
    public void setDateNum(int dateNum) {
        this.dateNum = dateNum;
    }
    public void setGiftNum(int giftNum) {
        this.giftNum = giftNum;
    }
}
