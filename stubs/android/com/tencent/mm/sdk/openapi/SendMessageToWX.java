/*
 * Stand-in for the WeChat open SDK's SendMessageToWX, which no registry serves.
 * Req shares a message to a chat (scene WXSceneSession) or to moments (WXSceneTimeline).
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }
}
