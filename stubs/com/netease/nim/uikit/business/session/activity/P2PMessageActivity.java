// Stand-in for the NetEase IM UIKit's P2P session screen, built in code: the other party's name, the customization's
// top view, the session's messages, and a row of the customization's actions (icon + title; a tap calls onClick).
package com.netease.nim.uikit.business.session.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.LocalNim;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

/**
 * Unlike the UIKit screen, this one has no text input panel. Messages can leave it only through
 * the customization's actions.
 */
public class P2PMessageActivity extends AppCompatActivity {
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_NICK = "nick";
    // An Intent cannot carry the customization (actions, top view), so the last start() hands it over here.
    private static SessionCustomization customization;

    private SessionCustomization session;
    private String account;
    private RecyclerView list;
    private final BaseMultiItemFetchLoadAdapter adapter = new BaseMultiItemFetchLoadAdapter();
    private final Observer<List<RecentContact>> observer = contacts -> {
        for (RecentContact contact : contacts) if (contact.getContactId().equals(account)) refresh();
    };

    public static void start(Context context, String account, String nick, SessionCustomization c) {
        customization = c;
        Intent intent = new Intent(context, P2PMessageActivity.class).putExtra(EXTRA_ACCOUNT, account).putExtra(EXTRA_NICK, nick);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        account = getIntent().getStringExtra(EXTRA_ACCOUNT);
        String nick = getIntent().getStringExtra(EXTRA_NICK);
        SessionCustomization c = session = customization != null ? customization : new SessionCustomization();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(nick != null ? nick : NimUIKit.getUserInfoProvider().getUserInfo(account).getName());
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 24, 0, 24);
        root.addView(title);
        View top = c.createTopView(this, account);
        if (top != null) root.addView(top);
        list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout actionBar = new LinearLayout(this);
        for (int i = 0; i < c.actions.size(); i++) {
            final BaseAction action = c.actions.get(i);
            action.setContainer(this, account, i);
            LinearLayout item = new LinearLayout(this);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, 16, 0, 16);
            ImageView icon = new ImageView(this);
            icon.setImageResource(action.getIconResId());
            item.addView(icon);
            TextView label = new TextView(this);
            label.setText(action.getTitle());
            item.addView(label);
            item.setOnClickListener(v -> action.onClick());
            actionBar.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(actionBar);
        setContentView(root);
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(observer, true);
        refresh();
    }

    private void refresh() {
        adapter.setData(LocalNim.messagesWith(account));
        if (adapter.getItemCount() > 0) list.scrollToPosition(adapter.getItemCount() - 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NIMClient.getService(MsgService.class).setChattingAccount(account, SessionTypeEnum.P2P);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NIMClient.getService(MsgService.class).setChattingAccount(null, SessionTypeEnum.P2P);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (BaseAction action : session.actions) action.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(observer, false);
        super.onDestroy();
    }
}
