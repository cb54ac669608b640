// Stand-in for the NetEase IM (NIM) SDK: a friend of this device's account.
package com.netease.nimlib.sdk.friend.model;

public class Friend {
    private final String account;

    public Friend(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }
}
