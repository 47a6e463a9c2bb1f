// Stand-in for the WeChat SDK's BaseReq: the common part of requests sent to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;
}
