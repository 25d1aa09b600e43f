/*
 * Runs the blocking PayTask.pay call off the calling thread and posts its raw result string, as
 * message 1, to the PayManager's handler.
 */
package com.cyvaza.date.activity.date.pay;

import android.app.Activity;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

class PayThread extends Thread
{
  
  final PayManager manager;
  final String orderInfo;
  
  PayThread(PayManager manager, String orderInfo)
  {
    this.manager = manager;
    this.orderInfo = orderInfo;
  }
  
  public void run()
  {
    PayTask alipay = new PayTask((Activity) manager.context);
    String result = alipay.pay(orderInfo);
    
    Message msg = new Message();
    msg.what = 1;
    msg.obj = result;
    
    manager.handler.sendMessage(msg);
  }
}
