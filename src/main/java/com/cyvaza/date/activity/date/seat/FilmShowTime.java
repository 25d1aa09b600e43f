/*
 * Plain holder for one screening as filled by the film-time parser: edition, show id, start time
 * already reformatted with a colon (such as "19:30"), and price, all kept as strings.
 */
package com.cyvaza.date.activity.date.seat;

public class FilmShowTime {
	private String edition;// 版本信息
	private String showId;// 场次ID
	private String showTime;// 开始播放时间
	private String price; // 电影票价

	public String getEdition() {
		return edition;
	}

	public void setEdition(String edition) {
		this.edition = edition;
	}

	public String getShowId() {
		return showId;
	}

	public void setShowId(String showId) {
		this.showId = showId;
	}

	public String getShowTime() {
		return showTime;
	}

	public void setShowTime(String showTime) {
		this.showTime = showTime;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

}
