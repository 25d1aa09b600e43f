/*
 * Serializable page holder: totalPage and totalCount describe the whole result, while reviewList
 * holds only this page's DateFinishBean items. The getters return fields exactly as stored, so
 * reviewList stays null until it is set.
 */
package com.cyvaza.date.entity.center.datelist;

import java.io.Serializable;
import java.util.List;

/**
 * One page of finished dates with their reviews (the "data" object of the reply).
 */
public class DateFinishListBean implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized copies readable after compatible changes to the
     * fields.
     */
    private static final long serialVersionUID = 1L;

    private int totalPage;//总页数
    private int totalCount;//总条数
    private List<DateFinishBean> reviewList;

    public int getTotalPage() {
        return totalPage;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public List<DateFinishBean> getReviewList() {
        return reviewList;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setReviewList(List<DateFinishBean> reviewList) {
        this.reviewList = reviewList;
    }
}
