/*
 * Serializable holder for a new seat order: store id, show time, mobile, self auto order id and an
 * optional invite uid. ConfirmPayment.submitPay fills it and serializes it with fastjson, which
 * reads these getters to produce snake_case JSON keys.
 */
package com.cyvaza.date.activity.date.seat;

import java.io.Serializable;

public class MovieJsonInfo implements Serializable{

	private static final long serialVersionUID = -5097976666234037082L;
	private String store_id;
	private String date;
	private String mobile;
	private String self_auto_order;
	private String invite_uid;

	public String getDate() {
		return date;
	}

	public String getInvite_uid() {
		return invite_uid;
	}

	public String getMobile() {
		return mobile;
	}

	public String getSelf_auto_order() {
		return self_auto_order;
	}

	public String getStore_id() {
		return store_id;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * Only set when an invite target exists; otherwise it stays null.
	 */
	public void setInvite_uid(String invite_uid) {
		this.invite_uid = invite_uid;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setSelf_auto_order(String self_auto_order) {
		this.self_auto_order = self_auto_order;
	}

	public void setStore_id(String store_id) {
		this.store_id = store_id;
	}

}
