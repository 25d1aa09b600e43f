/*
 * Chrome client for AdWeb that confirms JavaScript alerts without showing them and mirrors page
 * load progress onto the activity's loading view and progress bar.
 */
package com.cyvaza.date.activity.commendation;

import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class AdWebChromeClient extends WebChromeClient
{
  final AdWeb activity;

  AdWebChromeClient(AdWeb activity)
  {
    this.activity = activity;
  }

  @Override
  public boolean onJsAlert(WebView view, String url, String message, JsResult result)
  {
    // Confirming and returning true marks the alert handled, so no dialog appears and the page's
    // script continues.
    result.confirm();
    return true;
  }

  @Override
  public void onProgressChanged(WebView view, int progress)
  {
    this.activity.loadingView.setVisibility(View.VISIBLE);
    // Resetting to 0 then incrementing by progress leaves the bar at the current value, e.g. 0
    // then +60 reads 60.
    this.activity.progressBar.setProgress(0);
    this.activity.setProgress(progress * 1000);

    this.activity.progressBar.incrementProgressBy(progress);
    if ((progress == 100) && (this.activity.loadingView.isShown()))
      this.activity.loadingView.setVisibility(View.GONE);
  }
}
