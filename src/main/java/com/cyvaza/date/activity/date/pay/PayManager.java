/*
 * Starts an Alipay payment on a worker thread and brings the raw result string back through a
 * Handler, so the caller's PayCallback runs on the thread that built this manager. pay hands the
 * order string to PayThread, which posts message 1 to handler; PayMessageHandler then parses it
 * with PayResultParser and maps resultStatus to a callback code. The helper classes read context,
 * callback and handler directly, so all three must be set before pay is called.
 */
package com.cyvaza.date.activity.date.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

/**
 * 支付结果处理类，支付宝支付时支付成功或失败的通知。
 * 
 * */
public class PayManager
{
  Context context;
  
  PayCallback callback;
  
  /**
   * 单例对象
   * */
  private static PayManager instance = null;
  
  /**
   * context must be an Activity, because PayThread casts it before creating the Alipay PayTask.
   */
  public PayManager(Context context, PayCallback callback)
  {
    this.context = context;
    this.callback = callback;
  }
  
  public static PayManager getInstance(Context context, PayCallback callback)
  {
    return instance == null ? new PayManager(context, callback) : instance;
  }
  
  /**
   * 在新线程中发起支付宝支付。
   * */
  public void pay(String orderInfo)
  {
    new PayThread(this, orderInfo).start();
  }
  
  /**
   * Built in a field initializer while the constructor runs, so it is tied to the constructing
   * thread's Looper, and results are delivered there.
   */
  @SuppressLint("HandlerLeak")
  Handler handler = new PayMessageHandler(this);
  
  /**
   * Splits the result on ';' and takes the value inside key={...} for resultStatus, result and
   * memo. On any exception the trace is printed, and fields not yet found stay null.
   */
  class PayResultParser
  {
    String resultStatus = null;
    
    String result = null;
    
    String memo = null;
    
    public PayResultParser(String payInfo)
    {
      
      try
      {
        String[] items = payInfo.split(";");
        
        for (int i = 0; i < items.length; i++)
        {
          String str = items[i];
          
          if (str.startsWith("resultStatus"))
          {
            resultStatus = extractValue(str, "resultStatus");
          }
          
          if (str.startsWith("result"))
          {
            result = extractValue(str, "result");
          }
          
          if (str.startsWith("memo"))
          {
            memo = extractValue(str, "memo");
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    
    public String getResultStatus()
    {
      return resultStatus;
    }
    
    /**
     * Returns the text from just after "key={" up to the first '}' in the string; for example,
     * resultStatus={9000} gives 9000.
     */
    public String extractValue(String payInfo, String target)
    {
      String strResult = "";
      
      String key = target + "={";
      
      int begin = payInfo.indexOf(key);
      
      strResult = payInfo.substring(begin + key.length(), (payInfo.indexOf("}")));
      
      return strResult;
    }
    
    @Override
    public String toString()
    {
      return "resultStatus : " + resultStatus + ", result = " + result + ", memo = " + memo;
    }
    
  }
}
