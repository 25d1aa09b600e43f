package com.cyvaza.date.activity.date.pay;

/**
 * PayMessageHandler reports 0, 6002 or -1 as resultCode, always with channel 1.
 */
public interface PayCallback
{
  /**
   * 支付完成后的回调。
   * @param resultCode 返回状态码
   * @param payChannel 支付渠道。1:支付宝支付。
   * */
  void onPayFinished(int resultCode, int payChannel);
}
