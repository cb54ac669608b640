// Stand-in for the NetEase IM UIKit's recent-contacts list: the conversations, newest first; a tap opens the P2P
// session. With the argument NON_FRIENDS_ONLY it lists only the contacts who are not friends.
package com.netease.nim.uikit.business.recent;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.recent.holder.RecentViewHolder;
import com.netease.nim.uikit.common.fragment.TFragment;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.FriendServiceObserve;
import com.netease.nimlib.sdk.friend.model.FriendChangedNotify;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

/**
 * A tap always opens the P2P session, because this stub has no recent-contacts callback that the
 * host screen could use to handle the click, as the UIKit fragment does.
 */
public class RecentContactsFragment extends TFragment {
    public static final String NON_FRIENDS_ONLY = "nonFriendsOnly";
    private final List<RecentContact> items = new ArrayList<>();
    private final Observer<List<RecentContact>> recentObserver = contacts -> load();
    private final Observer<FriendChangedNotify> friendObserver = notify -> load();
    private final RecyclerView.Adapter<RecentViewHolder> adapter = new RecyclerView.Adapter<RecentViewHolder>() {
        @Override
        public RecentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecentViewHolder(parent.getContext());
        }

        @Override
        public void onBindViewHolder(RecentViewHolder holder, int position) {
            final RecentContact recent = items.get(position);
            holder.bind(recent);
            holder.itemView.setOnClickListener(v -> NimUIKit.startP2PSession(v.getContext(), recent.getContactId()));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(adapter);
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentObserver, true);
        NIMClient.getService(FriendServiceObserve.class).observeFriendChangedNotify(friendObserver, true);
        load();
        return list;
    }

    private void load() {
        final boolean nonFriendsOnly = getArguments() != null && getArguments().getBoolean(NON_FRIENDS_ONLY);
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> recents, Throwable exception) {
                if (code != ResponseCode.RES_SUCCESS || recents == null) return;
                items.clear();
                for (RecentContact recent : recents) {
                    if (!nonFriendsOnly || !NIMClient.getService(FriendService.class).isMyFriend(recent.getContactId())) items.add(recent);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDestroyView() {
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentObserver, false);
        NIMClient.getService(FriendServiceObserve.class).observeFriendChangedNotify(friendObserver, false);
        super.onDestroyView();
    }
}
