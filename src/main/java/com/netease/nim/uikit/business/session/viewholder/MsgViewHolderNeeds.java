/*
 * Renders a needs message: the layout comes from getContentResId, the views are cached in
 * inflateContentView, and bindContentView fills them from the message's NeedsAttachment. The image
 * view is hidden when the attachment has no image URL, and the price is hidden when empty.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.vellalix.ancient.YunXin.extension.NeedsAttachment;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class MsgViewHolderNeeds extends MsgViewHolderBase {

    private ImageView imageView;
    private NeedsAttachment attachment;
    private TextView titleView;
    private TextView tv_price;

    public MsgViewHolderNeeds(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.yx_custom_msg_needs;
    }

    @Override
    protected void inflateContentView() {
        imageView = view.findViewById(R.id.link_image);
        titleView = view.findViewById(R.id.title);
        tv_price = view.findViewById(R.id.tv_price);
    }

    @Override
    protected void bindContentView() {
        attachment = (NeedsAttachment) message.getAttachment();
        // The note is set without an empty check, so an empty note leaves the title visible but
        // blank.
        titleView.setText(attachment.getNote());
        if (TextUtils.isEmpty(attachment.getImgurl())) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(attachment.getPrice())) {
            tv_price.setVisibility(View.VISIBLE);
            // The prefix includes a space, e.g. price "50" shows as "¥ 50".
            tv_price.setText("¥ " + attachment.getPrice());
        } else {
            tv_price.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onItemClick() {

    }
}
