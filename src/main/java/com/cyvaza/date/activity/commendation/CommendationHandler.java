/*
 * Handler for the Commendation activity that closes the waiting dialog on both a data reply (11)
 * and a connection error (-1). For 11 it parses msg.obj as JSON and binds the ads only when
 * parsing yields at least one item.
 */
package com.cyvaza.date.activity.commendation;

import android.os.Handler;
import android.os.Message;

import java.util.List;

class CommendationHandler extends Handler
{
  final Commendation activity;

  CommendationHandler(Commendation activity)
  {
    this.activity = activity;
  }

  @Override
  public void handleMessage(Message msg)
  {
    super.handleMessage(msg);
    switch (msg.what)
    {
    case 11:
      this.activity.dismissWaiting();

      // msg.obj must be non-null here; its toString is taken as the JSON text.
      String result = msg.obj.toString();
      List<CommendationItem> ad_list = this.activity.parseAdData(result);
      if ((ad_list != null) && (ad_list.size() > 0)) {
        this.activity.bindAdList(ad_list);
      }
      break;
    case -1:
      this.activity.dismissWaiting();
      break;
    }
  }
}
