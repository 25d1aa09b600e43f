/*
 * Holds one page of discovery list entries as parsed by fastjson, together with its page number
 * and page count. hasMoreData starts true and is recomputed only when judgeIsHasMoreData is
 * called.
 */
package com.cyvaza.date.entity.discovery;

import com.cyvaza.date.entity.BaseBean;

import java.util.List;

/**
 * 描述：发现广场（点市）列表数据Bean类
 */
public class DiscoveryListBean extends BaseBean{

    /** 动态列表数据 */
    public List<DynamicBean> dataList;
    /** 页码 */
    public int pageNo;
    /** 总页数 */
    public int totalPage;
    /** 默认有更多数据 */
    public boolean hasMoreData = true;

    public List<DynamicBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<DynamicBean> dataList) {
        this.dataList = dataList;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    /**
     * 描述：判断是否有更多数据
     * @return void
     */
    public void judgeIsHasMoreData(){
        // True only while pageNo is below totalPage: pageNo 2 of 3 gives true, 3 of 3 gives false,
        // and pageNo 1 with totalPage 0 gives false.
        hasMoreData = (pageNo < totalPage) ? true : false;
    }
}
