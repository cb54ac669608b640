// Stand-in for the NetEase IM (NIM) SDK: the public profile (name, avatar URL) of an IM account.
package com.netease.nimlib.sdk.uinfo.model;

public class UserInfo {
    private final String account;
    private final String name;
    private final String avatar;

    public UserInfo(String account, String name, String avatar) {
        this.account = account;
        this.name = name;
        this.avatar = avatar;
    }

    public String getAccount() {
        return account;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
