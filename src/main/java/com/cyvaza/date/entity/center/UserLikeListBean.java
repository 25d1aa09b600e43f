/*
 * One page of UserLikeListItemBean entries with its page number and page total, from which
 * isHasMore decides whether another page follows.
 */
package com.cyvaza.date.entity.center;

import com.cyvaza.date.entity.BaseBean;

import java.util.List;

public class UserLikeListBean extends BaseBean{

	private int pageNo;//当前页码,
	private int totalPage;//总页码
	private List<UserLikeListItemBean> dataList;
	
	public List<UserLikeListItemBean> getDataList() {
		return dataList;
	}
	public int getPageNo() {
		return pageNo;
	}
	public int getTotalPage() {
		return totalPage;
	}
	
	/**
	 * True only while pageNo is below totalPage: page 2 of 3 gives true, page 3 of 3 gives false,
	 * and 0 of 0 gives false.
	 */
	public boolean isHasMore()
	{
		return pageNo<totalPage;
	}
	public void setDataList(List<UserLikeListItemBean> dataList) {
		this.dataList = dataList;
	}
	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}
	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}
}
