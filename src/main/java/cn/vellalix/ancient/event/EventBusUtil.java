package cn.vellalix.ancient.event;

import org.greenrobot.eventbus.EventBus;

/**
 * Thin wrapper over the default EventBus. Registering twice is ignored, so screens and their base
 * classes can both call register.
 */
public class EventBusUtil {

    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    public static void sendEvent(MessageEvent event) {
        EventBus.getDefault().post(event);
    }

    /**
     * One event: a code telling receivers what happened and optional data (e.g. 1 login with the
     * role, 11 address changed, 12 WeChat login code).
     */
    public static class MessageEvent<T> {
        private int code;
        private T data;

        public MessageEvent(int code) {
            this.code = code;
        }

        public MessageEvent(int code, T data) {
            this.code = code;
            this.data = data;
        }

        public int getCode() {
            return code;
        }

        public T getData() {
            return data;
        }
    }
}
