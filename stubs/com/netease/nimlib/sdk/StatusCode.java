// Stand-in for the NetEase IM (NIM) SDK: the online status of this device's IM account.
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN, NET_BROKEN, CONNECTING, LOGINING, LOGINED, KICKOUT;

    /** Kicked out: the SDK will not log in again by itself. */
    public boolean wontAutoLogin() {
        return this == KICKOUT;
    }
}
