/*
 * Mutable holder for one seat: code, row, column, price, status, occupant phone and name, ticket
 * type, order id, and selection and lock flags, all plain values with no checks.
 */
package com.cyvaza.date.activity.date.seat;

public class SeatDetail {
	private String seatCode;
	private String row;
	private String column;
	private String price;
	private String status;
	private String phone;
	private String userName;
	private String ticketType;
	/**
	 * Starts false until setSelected is called.
	 */
	private boolean selected;
	private String orderId;
	
	/**
	 * Public field with no accessor, read and written directly; it starts false.
	 */
	public boolean locked = false;

	public String getSeatCode() {
		return seatCode;
	}

	public void setSeatCode(String seatCode) {
		this.seatCode = seatCode;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getRow() {
		return row;
	}

	public void setRow(String row) {
		this.row = row;
	}

	public String getColumn() {
		return column;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getStatus() {
		return status;
	}
	
	public void setTicketType(String ticketType) {
		this.ticketType = ticketType;
	}

	public String getTicketType() {
		return ticketType;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhone() {
		return phone;
	}
}
