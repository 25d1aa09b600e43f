/*
 * Handles taps on the advert banner of DateReleaseList. It maps the pager position back to an
 * AdItem and opens a screen chosen by the item's type. A "www" item opens its url in AdWeb. A
 * "view" item has its url query parsed and may open GiftDetail or BusinessesDetail. Every tap on
 * an existing item is then reported through the list's recommendManager.
 */
package com.cyvaza.date.activity.date.release;

import android.content.Intent;

import com.cyvaza.date.activity.commendation.AdWeb;
import com.cyvaza.date.activity.commendation.CommendationItem;
import com.cyvaza.date.activity.date.businesse.BusinessesDetail;
import com.cyvaza.date.activity.date.gift.GiftDetail;
import com.cyvaza.date.widget.autoviewpager.AutoScrollViewPager;

class BannerItemClickListener implements AutoScrollViewPager.ItemClickListener {

    final DateReleaseList list;

    BannerItemClickListener(DateReleaseList list) {

        this.list = list;
    }

    @Override
    public void onItemClick(int position) {
        // With no ads loaded there is nothing to map the position onto, and the modulo below would
        // divide by zero.
        if (list.adItems.size() > 0) {
            // The pager reports positions up to Integer.MAX_VALUE when it loops, so the position
            // is wrapped onto the real list. With 3 ads, position 7 gives index 7 % 3 = 1.
            AdItem adItem = list.adItems.get(position % list.adItems.size());
            if (adItem != null) {
                if ("www".equals(adItem.getType())) {//跳第三方网页
                    Intent i = new Intent(list.context, AdWeb.class);
                    i.putExtra("url", adItem.getUrl());
                    list.startActivity(i);
                } else if ("view".equals(adItem.getType())) {//跳应用内页面
                    String url = adItem.getUrl();
                    // The query is split on the first '?' and then on '&'. Index 0 of the pairs is
                    // never read. For "x?a=1&type=active&activeId=9&storeId=0" the pairs are a=1,
                    // type=active, activeId=9, storeId=0, which opens GiftDetail with activeId 9.
                    String[] strs = url.split("\\?");
                    String touristUrl = strs[1];
                    String[] strs2 = touristUrl.split("&");//strs2[1]:类型   strs2[2]:活动Id   strs2[3]:商家Id
                    // Only "active" targets navigate. Any other value of the second pair opens
                    // nothing, but the click is still reported below.
                    if ("active".equals(strs2[1].split("=")[1])) {//判断是不是活动页
                        String activeId = strs2[2].split("=")[1];
                        // Without a fourth pair there is no store id, so the link is treated like
                        // a gift, with storeId "0".
                        if (strs2.length == 4) {
                            String storeId = strs2[3].split("=")[1];//商家Id
                            if ("0".equals(storeId)) {//礼物
                                Intent i = new Intent(list.context, GiftDetail.class);
                                i.putExtra("activeId", activeId);
                                i.putExtra("storeId", "0");
                                list.startActivity(i);
                            } else {//商家
                                Intent i = new Intent(list.context, BusinessesDetail.class);
                                i.putExtra("activeId", activeId);
                                i.putExtra("storeId", storeId);
                                list.startActivity(i);
                            }
                        } else {//礼物
                            Intent i = new Intent(list.context, GiftDetail.class);
                            i.putExtra("activeId", activeId);
                            i.putExtra("storeId", "0");
                            list.startActivity(i);
                        }
                    }
                }

                // The report runs after whatever navigation happened and for every type, including
                // unknown ones. locationName takes the list's adType and adId takes the item's
                // targetId.
                CommendationItem item = new CommendationItem();
                item.locationName = list.adType;
                item.adId = adItem.getTargetId();
                list.recommendManager.reportAdClick(item);
            }
        }
    }

}
