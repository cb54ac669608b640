package cn.vellalix.ancient.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cn.vellalix.ancient.event.EventBusUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the login screen: listens on the EventBus while it exists and hands every event to
 * receiveEvent, so a third-party login result (event code 12) reaches the screen. The subclass sets
 * its own content view.
 */
public class OtherLoginBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusUtil.register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusCome(EventBusUtil.MessageEvent event) {
        if (event != null) {
            receiveEvent(event);
        }
    }

    protected void receiveEvent(EventBusUtil.MessageEvent event) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtil.unregister(this);
    }
}
