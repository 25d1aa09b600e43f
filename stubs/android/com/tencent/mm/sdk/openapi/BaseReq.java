/*
 * Stand-in for the WeChat open SDK's BaseReq, which no registry serves.
 * A request to WeChat; transaction tells requests apart.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
    public String transaction;
}
