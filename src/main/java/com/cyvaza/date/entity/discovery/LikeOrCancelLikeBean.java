/*
 * Holds two public int fields, black and relation, with no logic.
 */
package com.cyvaza.date.entity.discovery;

public class LikeOrCancelLikeBean {

	/**
	 * black : 1为对我不感兴趣，0为没有
	 */

	public int black;
	public int relation;

}
