// Stand-in for the NetEase IM (NIM) SDK: the friend relation of this device's account.
package com.netease.nimlib.sdk.friend;

public interface FriendService {
    boolean isMyFriend(String account);
}
