package com.cyvaza.date.activity.date;

import java.util.List;

/**
 * One row of a date list (SearchPublishActiveMember, search_searchmerchantpublishactives), or one
 * responder of such a row (uid, sex, avatar only).
 */
public class DateCell
{
	public String uid;
	public String nickname;
	public String avatar;
	public String sex;
	/** dateMainType: 0 约会, 其它 礼物 */
	public int dateType;
	public String dateId;
	public String finishTime;
	public String dist;
	public int online;
	public String goodsType;
	public String goodsName;
	public int dateSubType;
	public String price;
	/** 0 文字, 1 语音 */
	public String declType;
	public String text;
	public String voiceId;
	public String voiceUrl;
	public int responseCount;
	public List<DateCell> responses;
	/** 评论数量和查询评论数量用的话题id（m_ / g_ 加 dateId） */
	public int commentCount;
	public String topicId;
	/** 列表中的位置，语音正在播放，已听过，语音秒数 */
	public int position;
	public boolean playing;
	public boolean listened;
	public String voiceTime;
}
