/*
 * Intercepts every navigation in AdWeb. App jump urls either record a payment result on the
 * activity or open a meeting or gift detail screen. Other urls are loaded in the same WebView,
 * except tel: and geo: ones, which are dropped. It always returns true, so the WebView never
 * follows a link on its own.
 */
package com.cyvaza.date.activity.commendation;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvaza.date.activity.date.businesse.BusinessesDetail;
import com.cyvaza.date.activity.date.gift.GiftDetail;

class AdWebViewClient extends WebViewClient
{
  final AdWeb activity;

  AdWebViewClient(AdWeb activity)
  {
    this.activity = activity;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url)
  {
    this.activity.logger.debug("load url=" + url);
    if ((url.contains("appjump.do")) && (url.contains("action=czzf")))
    {
      // suc=1 is tested first and wins if both appear; a url with neither leaves paySuccess
      // unchanged.
      if (url.contains("suc=1"))
        this.activity.paySuccess = true;
      else if (url.contains("suc=0")) {
        this.activity.paySuccess = false;
      }
    }
    else if ((url.contains("appjump.do")) && (url.contains("action=active")))
    {
      try
      {
        // Parameters are read by position from the end, not by name: for
        // ...&activeId=5&storeId=9&type=MeetingOrder, type is last, storeId second to last and
        // activeId third to last.
        String[] strUrl = url.split("&");
        String type = strUrl[(strUrl.length - 1)].split("=")[1];
        if (type.equals("MeetingOrder")) {
          String storeId = strUrl[(strUrl.length - 2)].split("=")[1];
          String activeId = strUrl[(strUrl.length - 3)].split("=")[1];

          Intent intent = new Intent(this.activity.context, BusinessesDetail.class);
          intent.putExtra("activeId", activeId);
          intent.putExtra("storeId", storeId);
          intent.putExtra("isFromAccount", true);
          this.activity.startActivity(intent);
        } else if (type.equals("GiftOrder")) {
          String agiftId = "";
          // A gift url may or may not carry storeId; when it does, the gift id sits one place
          // further back.
          if (strUrl[(strUrl.length - 2)].contains("storeId"))
            agiftId = strUrl[(strUrl.length - 3)].split("=")[1];
          else {
            agiftId = strUrl[(strUrl.length - 2)].split("=")[1];
          }
          Intent intent = new Intent(this.activity.context, GiftDetail.class);
          intent.putExtra("activeId", agiftId);
          intent.putExtra("isFromAccount", true);
          this.activity.startActivity(intent);
        }
      } catch (Exception e) {
        this.activity.logger.error("parse forward", e);
      }
    } else {
      if ((url.startsWith("tel:")) || (url.startsWith("geo:"))) {
        return true;
      }
      // Loading in place keeps links inside this WebView instead of handing them to another app.
      view.loadUrl(url);
    }
    return true;
  }
}
