/*
 * Eagerly created singleton that keeps the last unread count and a list of listeners. Each update
 * stores the number and calls every listener, even when the number has not changed.
 */
package cn.vellalix.ancient.YunXin.reminder;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the number of unread IM messages and tells the registered callbacks (e.g. a tab badge)
 * when it changes.
 */
public class ReminderManager {

    public interface UnreadNumChangedCallback {
        void onUnreadNumChanged(int unreadNum);
    }

    private static final ReminderManager instance = new ReminderManager();
    /**
     * Duplicates are refused on register, so each listener is called at most once per update.
     */
    private final List<UnreadNumChangedCallback> callbacks = new ArrayList<>();
    private int sessionUnreadNum;

    public static ReminderManager getInstance() {
        return instance;
    }

    public int getSessionUnreadNum() {
        return sessionUnreadNum;
    }

    public void updateSessionUnreadNum(int unreadNum) {
        sessionUnreadNum = unreadNum;
        // Looping over a copy lets a callback register or unregister during the loop without a
        // ConcurrentModificationException.
        for (UnreadNumChangedCallback callback : new ArrayList<>(callbacks)) {
            callback.onUnreadNumChanged(unreadNum);
        }
    }

    public void registerUnreadNumChangedCallback(UnreadNumChangedCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterUnreadNumChangedCallback(UnreadNumChangedCallback callback) {
        callbacks.remove(callback);
    }
}
