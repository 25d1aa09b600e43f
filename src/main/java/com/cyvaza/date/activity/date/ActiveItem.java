package com.cyvaza.date.activity.date;

/**
 * One merchant active, goods item or dianping business of a list to date at.
 */
public class ActiveItem
{
	public String activeId;
	public String activeName;
	public String orderStatus;
	public String storeId;
	public String person;
	public String star;
	public String loc;
	public String pic;
	public String provinceId;
	public String distance;
	public String type;
	public String cityId;
	public String payMoney;
	public String finishTime;
	public String content;
	public String rate;
	public String address;
	public String regionId;
	public String money;
	public String note;
	public String merchantName;
	/** 大于0时在榜单上 */
	public int top;
	public String dcl;
	public String city;
}
