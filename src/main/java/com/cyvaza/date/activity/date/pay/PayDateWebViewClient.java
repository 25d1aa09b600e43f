/*
 * Watches navigation in the payment WebView. URLs with appjump.do and action=czzf set paySuccess
 * and close the activity, and action=active URLs open a detail screen. Other links load in place
 * only for the gateway host or the app's own server; anything else goes to an outside app. After
 * each page loads, for users of type 0 finishButton shows only on the first page in history.
 */
package com.cyvaza.date.activity.date.pay;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvaza.date.activity.date.businesse.BusinessesDetail;
import com.cyvaza.date.activity.date.gift.GiftDetail;

class PayDateWebViewClient extends WebViewClient {
    /**
     * activity引用
     */
    final PayDateWeb activity;
    
    /**
     * 构造器
     */
    PayDateWebViewClient(PayDateWeb activity) {
        super();
        
        this.activity = activity;// 初始化activity的引用
    }
    
    @Override
    public void onPageFinished(WebView view, String url) {

    	// URLs given to loadUrl do not pass through shouldOverrideUrlLoading, so success is
    	// checked here too; only suc=1 acts here.
    	if (url.contains("appjump.do") && url.contains("action=czzf")) {

    		if (url.contains("suc=1")) {
				this.activity.paySuccess = true;
				this.activity.finishWithResult();
			}
    	}

        if (0 == this.activity.userSession.getCurrentUser().userType) {
            if (!this.activity.payWebView.canGoBack()) {
                this.activity.finishButton.setVisibility(View.VISIBLE);
            } else {
                this.activity.finishButton.setVisibility(View.GONE);
            }
        }
        super.onPageFinished(view, url);
    }
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	
    	// 支付宝支付页面打开时显示完成按钮
    	if(this.activity.orderId != null)//进行payResult的支付时
    	{
    		// With an order, reaching the gateway host shows finishButton so the user can open
    		// PayResult.
    		if(url.contains(this.activity.alipayHost))
    		{
    			this.activity.finishButton.setVisibility(View.VISIBLE);
    		}
    	}
    	
        this.activity.logger.debug("load url=" + url);
        // Example: ".../appjump.do?action=czzf&suc=0" sets paySuccess false and finishes; a czzf
        // URL with neither flag is not loaded and does nothing.
        if (url.contains("appjump.do") && url.contains("action=czzf")) {

            if (url.contains("suc=1")) {
            	this.activity.paySuccess = true;
            	this.activity.finishWithResult();
            } else if (url.contains("suc=0")) {
            	this.activity.paySuccess = false;
            	this.activity.finishWithResult();
            }
        } else if (url.contains("appjump.do") && url.contains("action=active")) {// 活动
            try {
                // Parameters are read by position from the end. For example,
                // "...action=active&activeId=7&storeId=3&active=MeetingOrder" gives active
                // MeetingOrder, storeId 3 and activeId 7. For GiftOrder, activeId is third from
                // the end when the second from the end is storeId, and second from the end
                // otherwise.
                final String[] split = url.split("&");
                String active = split[split.length - 1].split("=")[1];
                if (active.equals("MeetingOrder")) {
                    // 跳转到会所活动详情页
                    String storeId = split[split.length - 2].split("=")[1];
                    String activeId = split[split.length - 3].split("=")[1];
                    Intent intent = new Intent(this.activity, BusinessesDetail.class);
                    intent.putExtra("activeId", activeId);
                    intent.putExtra("storeId", storeId);
                    intent.putExtra("isFromAccount", true);
                    this.activity.startActivity(intent);
                } else if (active.equals("GiftOrder")) {
                    // 跳转到礼包详情页
                    String activeId = "";
                    if (split[split.length - 2].contains("storeId")) {
                        activeId = split[split.length - 3].split("=")[1];
                    } else {
                        activeId = split[split.length - 2].split("=")[1];
                    }
                    Intent intent = new Intent(this.activity, GiftDetail.class);
                    intent.putExtra("activeId", activeId);
                    intent.putExtra("isFromAccount", true);
                    this.activity.startActivity(intent);
                }
            } catch (Exception e) {
                // A parse error, such as a pair without '=', is logged and no screen opens.
                this.activity.logger.error("parse forward", e);
            }

        } else if (!url.startsWith("tel:") && !url.startsWith("geo:")) {
            // Only the app's own pages and Alipay's load here, beside the payment bridge; any other
            // site opens in the browser.
            String host = Uri.parse(url).getHost();
            // A URL without a host matches neither side and is handed to an outside app.
            if (this.activity.alipayHost.equals(host) || Uri.parse(PayDateWeb.pageBaseUrl(this.activity)).getHost().equals(host)) {
                view.loadUrl(url);
            } else {
                this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        }
        
        // Returning true in every case means the WebView never follows a link by itself; each load
        // above is explicit.
        return true;
    }
}
