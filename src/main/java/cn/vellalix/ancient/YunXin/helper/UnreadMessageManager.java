package cn.vellalix.ancient.YunXin.helper;

import cn.vellalix.ancient.YunXin.reminder.ReminderManager;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

/**
 * Counts the unread IM messages into ReminderManager. The first call also starts following the
 * conversations, so the count stays current as messages arrive or are read.
 */
public class UnreadMessageManager {

    private static final Observer<List<RecentContact>> recentContactObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> recentContacts) {
            getMessageUnredCount();
        }
    };

    public static int getMessageUnredCount() {
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentContactObserver, true);
        int count = NIMClient.getService(MsgService.class).getTotalUnreadCount();
        ReminderManager.getInstance().updateSessionUnreadNum(count);
        return count;
    }
}
