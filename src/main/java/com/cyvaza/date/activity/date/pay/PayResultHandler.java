/*
 * Handles replies for a PayResult screen. Both code 49 and code -1 first dismiss dialog 201. Code
 * 49 then passes msg.obj's text to showTypeOneTip, and -1 shows the network-error toast. Any other
 * code reaches only the base Handler.
 */
package com.cyvaza.date.activity.date.pay;

import android.os.Handler;
import android.os.Message;

import com.date.R;
import com.cyvaza.date.utils.CommonUtils;
import com.cyvaza.date.utils.ToastUtils;

class PayResultHandler extends Handler
{
  
  final PayResult payResult;
  
  PayResultHandler(PayResult pr)
  {
    payResult = pr;
  }
  
  public void handleMessage(Message msg)
  {
    super.handleMessage(msg);
    
    switch (msg.what)
    {
      case 49:
        CommonUtils.dismissDialog(payResult, 201);
        
        String message = msg.obj.toString();
        payResult.showTypeOneTip(message);
        
        break;
      case -1:
        CommonUtils.dismissDialog(payResult, 201);
        ToastUtils.showWithIcon(payResult.context, R.drawable.icon_tip_toast_net_error, payResult
            .getString(R.string.tip_toast_net_error));
        break;
    }
  }
  
}
