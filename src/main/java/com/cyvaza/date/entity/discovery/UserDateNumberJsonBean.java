package com.cyvaza.date.entity.discovery;

import java.io.Serializable;

/**
 * 
 * <p>
 * Title: UserDateNumberJsonBean
 * </p>
 * <p>
 * Description: 用户约会次数、礼物数量
 */
public class UserDateNumberJsonBean implements Serializable {

	/**
	 * Keep this value fixed. A different value makes Java serialization reject instances written
	 * before the change.
	 */
	private static final long serialVersionUID = 7258241959836890067L;

	/**
	 * 约会次数
	 */
	private int dateNum;
	
	/**
	 * 礼.物数量
	 */
	private int giftNum;

	/**
	 * 
	 * @return 约会次数
	 */
	public int getDateNum() {
		return dateNum;
	}

	/**
	 * 
	 * @return 礼.物数量
	 */
	public int getGiftNum() {
		return giftNum;
	}

	/**
	 * 设置约会次数
	 * @param dateNum
	 */
	public void setDateNum(int dateNum) {
		this.dateNum = dateNum;
	}

	/**
	 *  设置礼.物数量
	 * @param giftNum
	 */
	public void setGiftNum(int giftNum) {
		this.giftNum = giftNum;
	}

}
