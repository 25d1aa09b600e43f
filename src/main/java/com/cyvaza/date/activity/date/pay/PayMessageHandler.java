/*
 * Turns a raw Alipay result in message 1 into a PayCallback call, always on payment channel 1. A
 * resultStatus of 9000 reports code 0, 6002 reports 6002, and anything else, including a missing
 * status, reports -1.
 */
package com.cyvaza.date.activity.date.pay;

import android.os.Handler;
import android.os.Message;

class PayMessageHandler extends Handler
{
  
  final PayManager manager;
  
  PayMessageHandler(PayManager manager)
  {
    this.manager = manager;
  }
  
  public void handleMessage(Message msg)
  {
    // The string is parsed before what is checked, so every message must carry a String in obj.
    PayManager.PayResultParser mResultParser = manager.new PayResultParser((String) msg.obj);
    switch (msg.what)
    {
      case 1:
        
        if (mResultParser.getResultStatus() != null && mResultParser.getResultStatus().equals("9000"))
        {
          manager.callback.onPayFinished(0, 1);
          break;
        }
        else if (mResultParser.getResultStatus() != null && mResultParser.getResultStatus().equals("6002"))
        {
          manager.callback.onPayFinished(6002, 1);
        }
        else
        {
          manager.callback.onPayFinished(-1, 1);
          break;
        }
      default:
        break;
    }
  }
}
