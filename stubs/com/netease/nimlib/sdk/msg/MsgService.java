// Stand-in for the NetEase IM (NIM) SDK: sending messages and reading the recent conversations.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public interface MsgService {
    /** Newest first. */
    InvocationFuture<List<RecentContact>> queryRecentContacts();

    /** Stores the conversation as given, without notifying the observers. */
    void updateRecent(RecentContact recent);

    InvocationFuture<Void> sendMessage(IMMessage message, boolean resend);

    void registerCustomAttachmentParser(MsgAttachmentParser parser);

    int getTotalUnreadCount();

    /** The conversation on screen (null: none): its unread count is cleared and its messages are not notified. */
    void setChattingAccount(String account, SessionTypeEnum sessionType);
}
