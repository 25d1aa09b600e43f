/*
 * Stand-in for the WeChat open SDK's IWXAPI, which no registry serves.
 * Plain: there is no WeChat app on this device, so sendReq hands nothing on and answers false.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);
}
