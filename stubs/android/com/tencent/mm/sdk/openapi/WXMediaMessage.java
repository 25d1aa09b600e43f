/*
 * Stand-in for the WeChat open SDK's WXMediaMessage, which no registry serves.
 * A shared message: title, description, a thumbnail and the shared object.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
