// Stand-in for the NetEase IM (NIM) SDK: result codes of the service calls.
package com.netease.nimlib.sdk;

public class ResponseCode {
    public static final int RES_SUCCESS = 200;
    /** Wrong account or token. */
    public static final int RES_EUIDPASS = 302;
    public static final int RES_EXCEPTION = 1000;
}
