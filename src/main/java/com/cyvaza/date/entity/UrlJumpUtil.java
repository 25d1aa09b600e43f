/*
 * Turns a link's query parameters into an activity launch in two steps that share the static
 * params map. initParams reads the numeric go parameter, using zero when it is missing or not a
 * number, and copies the fields that its target needs. startSpecifiedActivityFromUrl then builds
 * the matching intent, starts it only when the required fields are non-empty, and finally clears
 * params and sets it to null. The calls must come in that order: the second reads go from params,
 * and initParams recreates the map after it has been nulled.
 */
package com.cyvaza.date.entity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cyvaza.date.activity.center.otherhome.OtherMain;
import com.cyvaza.date.activity.commendation.AdWeb;
import com.cyvaza.date.activity.date.businesse.BusinessesDetail;
import com.cyvaza.date.activity.date.gift.GiftDetail;
import com.cyvaza.date.activity.date.release.DateDetail;
import com.cyvaza.date.activity.date.release.ReleaseDateGuide;
import com.cyvaza.date.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class UrlJumpUtil {
	
	public static final int FORWORD_DATE_RELEASE = 4;
	public static final int FORWORD_DATE_DETAIL = 103;
	public static final int FORWORD_GIFT_DETAIL = 104;
	public static final int FORWORD_GOODS_DETAIL = 105;
	public static final int FORWORD_OWNER_CENTER = 204;
	public static final int FORWORD_WEB_PAGE = 902;
	public static Map<String, Object> params = new HashMap<String, Object>();
	
	public static void initParams(Uri uri) {
		if(params == null) {
			params = new HashMap<String, Object>();
		}
		
		int jumpNumber;
		try {
			// Integer.parseInt also throws NumberFormatException for null, so a missing go, or
			// go=abc, is stored as 0 and reaches the default case.
			jumpNumber = Integer.parseInt(uri.getQueryParameter("go"));
		} catch (NumberFormatException e) {
			jumpNumber = 0;
		}
		params.put("go", jumpNumber );
		
		switch (jumpNumber) {
		case FORWORD_DATE_DETAIL: // 约会详情
			String dateId = uri.getQueryParameter("mid");
			params.put("mid", dateId);
			break;
		case FORWORD_GOODS_DETAIL:  // 商品详情
		case FORWORD_GIFT_DETAIL: // 礼品详情
			// Reads crosswise: query storeId lands in local giftId and activeId in storeId, but
			// each is stored back under its own query name.
			String giftId = uri.getQueryParameter("storeId");
			String storeId = uri.getQueryParameter("activeId");
			params.put("storeId", giftId);
			params.put("activeId", storeId);
			break;
		case FORWORD_OWNER_CENTER: // 个人中心
			String uid = uri.getQueryParameter("uid");
			String userSex = uri.getQueryParameter("sex");
			String nickname = uri.getQueryParameter("nickname");
			params.put("uid", uid);
			params.put("sex", userSex);
			params.put("nickname", nickname);
			break;	
		case FORWORD_WEB_PAGE:
			String url = uri.getQueryParameter("url");
			params.put("url", url);
			break;
		case FORWORD_DATE_RELEASE: // 发布约会
			break;
		default:
			break;
		}
		
	
	}
	
	public static void startSpecifiedActivityFromUrl(Context context) {
		// Unboxing throws when initParams has not run since the previous call, because params is
		// null then.
		int jumpNumber = (Integer)params.get("go");
		Intent intent = null;
		switch (jumpNumber) {
		
		case FORWORD_WEB_PAGE:
			String url = (String)params.get("url");
			if (StringUtils.isNotEmpty(url)) {
				intent = new Intent(context, AdWeb.class);
				intent.putExtra("url", url);
			}
			break;
			
		case FORWORD_DATE_DETAIL:
			
			String dateId = (String)params.get("mid");
			
			if (StringUtils.isNotEmpty(dateId)) {
				intent = new Intent(context, DateDetail.class);
				intent.putExtra("mid", dateId);
			}
			
			break;
		case FORWORD_GIFT_DETAIL:
		case FORWORD_GOODS_DETAIL:
		 {
			String giftId = (String)params.get("storeId");
			String storeId = (String)params.get("activeId");
			// Both ids are required. Go 104 opens GiftDetail and 105 opens BusinessesDetail, each
			// with the activeId and storeId extras.
			if (StringUtils.isNotEmpty(giftId) && StringUtils.isNotEmpty(storeId)) {
				if (jumpNumber == FORWORD_GIFT_DETAIL) {
					intent = new Intent(context, GiftDetail.class);
				}
				
				if (jumpNumber == FORWORD_GOODS_DETAIL) {
					intent = new Intent(context, BusinessesDetail.class);
				}
				intent.putExtra("activeId", storeId);
				intent.putExtra("storeId", giftId);
				
			}
			
			break;
		 }
		case FORWORD_OWNER_CENTER:
			String uid = (String)params.get("uid");
			String sex = (String)params.get("sex");
			String nickname = (String)params.get("nickname");
			if (StringUtils.isNotEmpty(uid) && StringUtils.isNotEmpty(sex) && StringUtils.isNotEmpty(nickname)) {
				intent = new Intent(context, OtherMain.class);
				intent.putExtra("uid", uid);
				intent.putExtra("sex", sex);
				intent.putExtra("nickname", nickname);
			}
			break;
		case FORWORD_DATE_RELEASE:
			// Needs no parameters, so this case always launches.
			intent = new Intent(context, ReleaseDateGuide.class);
			break;

		default:
			break;
		}
		
		// When required values are missing or empty, nothing launches, yet params is still cleared
		// and nulled.
		if (intent != null) {
			context.startActivity(intent);
		}
		params.clear();
		params = null;
	}
	
}
