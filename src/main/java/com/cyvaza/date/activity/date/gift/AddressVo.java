/*
 * Holds a delivery address as ten string fields with getters and setters, and makes it Parcelable
 * so it can travel in an Intent or a Bundle. writeToParcel writes all ten fields in declaration
 * order.
 */
package com.cyvaza.date.activity.date.gift;

import android.os.Parcel;
import android.os.Parcelable;

public class AddressVo implements Parcelable {
	/**
	 * The creator returned here rebuilds instances, so it must read the strings in the same order
	 * writeToParcel writes them.
	 */
	public static final Parcelable.Creator<AddressVo> CREATOR = new AddressVoCreator();
	String consignee; 	// 收货人
	String telNum; 		// 电话
	String postalCode; 	// 邮编
	String addressDetail; //具体地址
	
	String cityId; 		// 城市编号
	String cityName; 	// 城市名
	String province; 	// 省名
	String district; 	// 区名
	String street;		// 街道名
	String remark;		// 备注
	
	public String getConsignee() {
		return consignee;
	}
	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}
	public String getTelNum() {
		return telNum;
	}
	public void setTelNum(String telNum) {
		this.telNum = telNum;
	}
	public String getPostalCode() {
		return postalCode;
	}
	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}
	public String getAddressDetail() {
		return addressDetail;
	}
	public void setAddressDetail(String addressDetail) {
		this.addressDetail = addressDetail;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	public String getCityId() {
		return cityId;
	}
	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public String getProvince() {
		return district;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getDistrict() {
		return street;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
	public String getStreet() {
		return remark;
	}
	public void setStreet(String street) {
		this.street = street;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(consignee);
		dest.writeString(telNum);
		dest.writeString(postalCode);
		dest.writeString(addressDetail);
		dest.writeString(cityId);
		dest.writeString(cityName);
		dest.writeString(province);
		dest.writeString(district);
		dest.writeString(street);
		dest.writeString(remark);
	}
	
}
