/*
 * Stand-in for the WeChat open SDK's WXAPIFactory, which no registry serves.
 * Makes the plain IWXAPI described there.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                return true;
            }

            public boolean sendReq(BaseReq req) {
                return false;
            }
        };
    }
}
