// Stand-in for the NetEase IM (NIM) SDK's engine and cloud: an in-memory IM on this device. Its public static
// methods (receive, receiveCustom, setFriend, messagesWith, reset) let a test play the other party.
package com.netease.nimlib.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.FriendServiceObserve;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.friend.model.FriendChangedNotify;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All state lives in memory and is lost with the process or on reset. No NIM server is reached, so
 * a sent message reaches no other device, and the other party exists only through the test hooks.
 */
public class LocalNim implements AuthService, AuthServiceObserver, FriendService, FriendServiceObserve, MsgService, MsgServiceObserve {
    static final LocalNim IM = new LocalNim();
    static Context context;
    static boolean notificationOn = true;
    static StatusBarNotificationConfig notificationConfig;

    StatusCode status = StatusCode.UNLOGIN;
    private String account;
    private String chatting;
    private MsgAttachmentParser parser;
    private long lastTime;
    private final Set<String> friends = new HashSet<>();
    private final Map<String, RecentContact> recents = new HashMap<>();
    private final Map<String, List<IMMessage>> messages = new HashMap<>();
    private final List<Observer<StatusCode>> statusObservers = new ArrayList<>();
    private final List<Observer<LoginSyncStatus>> syncObservers = new ArrayList<>();
    private final List<Observer<FriendChangedNotify>> friendObservers = new ArrayList<>();
    private final List<Observer<List<RecentContact>>> recentObservers = new ArrayList<>();

    /** The logged-in account, or null. */
    public static String account() {
        return IM.account;
    }

    /** Test hook: the other party sends a text message; it becomes (or updates) a recent contact. */
    public static IMMessage receive(String fromAccount, String text) {
        return IM.incoming(new IMMessage(fromAccount, SessionTypeEnum.P2P, fromAccount, text, null));
    }

    /** Test hook: the other party sends a custom message, given as the JSON of its attachment (read by the registered parser). */
    public static IMMessage receiveCustom(String fromAccount, String json) {
        return IM.incoming(new IMMessage(fromAccount, SessionTypeEnum.P2P, fromAccount, "[自定义消息]", IM.parser == null ? null : IM.parser.parse(json)));
    }

    /** Test hook: makes account a friend (or no longer one) and notifies the friend observers. */
    public static void setFriend(String account, boolean friend) {
        if (friend ? IM.friends.add(account) : IM.friends.remove(account)) {
            fire(IM.friendObservers, friend ? new FriendChangedNotify(Collections.singletonList(new Friend(account)), Collections.<String>emptyList())
                    : new FriendChangedNotify(Collections.<Friend>emptyList(), Collections.singletonList(account)));
        }
    }

    /** The messages exchanged with account, oldest first. */
    public static List<IMMessage> messagesWith(String account) {
        List<IMMessage> list = IM.messages.get(account);
        return list == null ? new ArrayList<IMMessage>() : new ArrayList<>(list);
    }

    /**
     * Test hook: forgets the IM's state (logged out, no friends, conversations or observers). The attachment parser
     * stays: the app registers it once at its start, before a test's own set-up runs.
     */
    public static void reset() {
        IM.status = StatusCode.UNLOGIN;
        IM.account = IM.chatting = null;
        IM.friends.clear();
        IM.recents.clear();
        IM.messages.clear();
        IM.statusObservers.clear();
        IM.syncObservers.clear();
        IM.friendObservers.clear();
        IM.recentObservers.clear();
        notificationOn = true;
        notificationConfig = null;
    }

    // AuthService: the login answers on the main thread; any non-empty account and token are accepted.
    @Override
    public AbortableFuture<LoginInfo> login(final LoginInfo info) {
        final Call<LoginInfo> call = new Call<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (call.aborted) return;
                if (TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
                    call.done(ResponseCode.RES_EUIDPASS, null);
                    return;
                }
                account = info.getAccount();
                setStatus(StatusCode.LOGINING);
                setStatus(StatusCode.LOGINED);
                fire(syncObservers, LoginSyncStatus.BEGIN_SYNC);
                fire(syncObservers, LoginSyncStatus.SYNC_COMPLETED);
                call.done(ResponseCode.RES_SUCCESS, info);
            }
        });
        return call;
    }

    @Override
    public void logout() {
        account = null;
        setStatus(StatusCode.UNLOGIN);
    }

    private void setStatus(StatusCode code) {
        if (status == code) return;
        status = code;
        fire(statusObservers, code);
    }

    @Override
    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        observe(statusObservers, observer, register);
    }

    @Override
    public void observeLoginSyncDataStatus(Observer<LoginSyncStatus> observer, boolean register) {
        observe(syncObservers, observer, register);
    }

    @Override
    public boolean isMyFriend(String account) {
        return friends.contains(account);
    }

    @Override
    public void observeFriendChangedNotify(Observer<FriendChangedNotify> observer, boolean register) {
        observe(friendObservers, observer, register);
    }

    // The conversations belong to the logged-in account: none while logged out (messages sent meanwhile show at login).
    @Override
    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        List<RecentContact> list = account == null ? new ArrayList<RecentContact>() : new ArrayList<>(recents.values());
        Collections.sort(list, (a, b) -> Long.compare(b.getTime(), a.getTime()));
        Call<List<RecentContact>> call = new Call<>();
        call.done(ResponseCode.RES_SUCCESS, list);
        return call;
    }

    @Override
    public void updateRecent(RecentContact recent) {
        recents.put(recent.getContactId(), recent);
    }

    @Override
    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        add(message, false);
        Call<Void> call = new Call<>();
        call.done(ResponseCode.RES_SUCCESS, null);
        return call;
    }

    @Override
    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        this.parser = parser;
    }

    @Override
    public int getTotalUnreadCount() {
        int count = 0;
        for (RecentContact recent : recents.values()) count += recent.getUnreadCount();
        return count;
    }

    @Override
    public void setChattingAccount(String account, SessionTypeEnum sessionType) {
        chatting = account;
        RecentContact r = account == null ? null : recents.get(account);
        if (r != null && r.getUnreadCount() > 0) {
            r = new RecentContact(account, r.getSessionType(), r.getContent(), r.getTime(), 0);
            recents.put(account, r);
            fire(recentObservers, Collections.singletonList(r));
        }
    }

    @Override
    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        observe(recentObservers, observer, register);
    }

    private IMMessage incoming(IMMessage message) {
        add(message, true);
        StatusBarNotificationConfig config = notificationConfig;
        if (notificationOn && config != null && config.notificationEntrance != null && context != null
                && !message.getSessionId().equals(chatting)) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= 26) {
                manager.createNotificationChannel(new NotificationChannel("nim_message", "消息", NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, "nim_message");
            } else {
                builder = new Notification.Builder(context);
            }
            Intent intent = new Intent(context, config.notificationEntrance).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            manager.notify(message.getSessionId().hashCode(), builder
                    .setSmallIcon(config.notificationSmallIconId != 0 ? config.notificationSmallIconId : android.R.drawable.stat_notify_chat)
                    .setContentTitle(message.getFromAccount()).setContentText(message.getContent())
                    .setContentIntent(pending).setAutoCancel(true).build());
        }
        return message;
    }

    // Files the message under its conversation and makes that conversation the newest recent contact.
    private void add(IMMessage message, boolean incoming) {
        String id = message.getSessionId();
        List<IMMessage> list = messages.get(id);
        if (list == null) messages.put(id, list = new ArrayList<>());
        list.add(message);
        RecentContact old = recents.get(id);
        int unread = (old == null ? 0 : old.getUnreadCount()) + (incoming && !id.equals(chatting) ? 1 : 0);
        lastTime = Math.max(message.getTime(), lastTime + 1);
        RecentContact recent = new RecentContact(id, message.getSessionType(), message.getContent(), lastTime, unread);
        recents.put(id, recent);
        fire(recentObservers, Collections.singletonList(recent));
    }

    private static <T> void observe(List<Observer<T>> observers, Observer<T> observer, boolean register) {
        observers.remove(observer);
        if (register) observers.add(observer);
    }

    private static <T> void fire(List<Observer<T>> observers, T event) {
        for (Observer<T> observer : new ArrayList<>(observers)) observer.onEvent(event);
    }

    static class Call<T> implements AbortableFuture<T> {
        private RequestCallback<T> callback;
        private boolean done, aborted;
        private int code;
        private T result;

        @Override
        public void setCallback(RequestCallback<T> callback) {
            this.callback = callback;
            deliver();
        }

        @Override
        public boolean abort() {
            aborted = true;
            return true;
        }

        void done(int code, T result) {
            this.code = code;
            this.result = result;
            done = true;
            deliver();
        }

        private void deliver() {
            if (!done || aborted || callback == null) return;
            RequestCallback<T> c = callback;
            callback = null;
            if (code == ResponseCode.RES_SUCCESS) c.onSuccess(result);
            else c.onFailed(code);
        }
    }
}
