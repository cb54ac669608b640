// Stand-in for the NetEase IM UIKit's message list adapter: a session's messages, text rows as text and attachment
// rows through the MsgViewHolderBase registered for the attachment's class (NimUIKit.registerMsgItemViewHolder).
package com.netease.nim.uikit.common.ui.recyclerview.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the UIKit adapter, it loads no pages: setData replaces the whole list in one step, and
 * there is no fetch-more or load-more.
 */
public class BaseMultiItemFetchLoadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<IMMessage> data = new ArrayList<>();
    private final List<Class<? extends MsgViewHolderBase>> holderTypes = new ArrayList<>();

    public void setData(List<IMMessage> messages) {
        data.clear();
        data.addAll(messages);
        notifyDataSetChanged();
    }

    public IMMessage getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        IMMessage message = data.get(position);
        Class<? extends MsgViewHolderBase> holder = message.getAttachment() == null ? null
                : NimUIKit.getMsgItemViewHolder(message.getAttachment().getClass());
        if (holder == null) return 0;
        if (!holderTypes.contains(holder)) holderTypes.add(holder);
        return holderTypes.indexOf(holder) + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            TextView text = new TextView(parent.getContext());
            text.setPadding(32, 16, 32, 16);
            text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(text) {
            };
        }
        try {
            MsgViewHolderBase holder = holderTypes.get(viewType - 1).getConstructor(BaseMultiItemFetchLoadAdapter.class).newInstance(this);
            return new Holder(holder.create(parent), holder);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        IMMessage message = data.get(position);
        if (holder instanceof Holder) {
            ((Holder) holder).base.bind(message);
        } else {
            // P2P: a message from the session's account is incoming (left), any other is this device's (right).
            boolean incoming = message.getSessionId().equals(message.getFromAccount());
            TextView text = (TextView) holder.itemView;
            text.setGravity(incoming ? Gravity.START : Gravity.END);
            text.setText(incoming ? NimUIKit.getUserInfoProvider().getUserInfo(message.getFromAccount()).getName() + ": " + message.getContent() : message.getContent());
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        final MsgViewHolderBase base;

        Holder(android.view.View view, MsgViewHolderBase base) {
            super(view);
            this.base = base;
        }
    }
}
