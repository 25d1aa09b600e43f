/*
 * Stand-in for the WeChat open SDK's WXWebpageObject, which no registry serves.
 * A shared web page.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
