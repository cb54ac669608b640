/*
 * Renders a goods message in the chat list. getContentResId supplies the layout, and
 * inflateContentView caches the image, title, description and price views. bindContentView fills
 * them from the message's GoodsAttachment, hiding each view whose value is empty. The image loads
 * through GlideUtils.roundTrans with corners rounded by 2 dp.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.vellalix.ancient.YunXin.extension.GoodsAttachment;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.GlideUtils;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import cn.vellalix.ancient.util.DensityUtils;

public class MsgViewHolderGoods extends MsgViewHolderBase {


    private ImageView imageView;
    private TextView titleView;
    private TextView describeView;
    private TextView tvPrice;

    private GoodsAttachment attachment;

    public MsgViewHolderGoods(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.yx_custom_msg_goods;
    }

    @Override
    protected void inflateContentView() {
        imageView = view.findViewById(R.id.link_image);
        titleView = view.findViewById(R.id.title);
        describeView = view.findViewById(R.id.describe);
        tvPrice = view.findViewById(R.id.tv_price);
    }

    @Override
    protected void bindContentView() {
        // The cast requires the message attachment to be a GoodsAttachment; any other type throws
        // ClassCastException.
        attachment = (GoodsAttachment) message.getAttachment();
        if (TextUtils.isEmpty(attachment.getImgurl())) {
            imageView.setVisibility(View.GONE);
        } else {
            // Visibility is set in both branches because holders are reused across messages, so a
            // view hidden for an earlier message must be shown again.
            imageView.setVisibility(View.VISIBLE);
            // dp2px turns the 2 dp corner radius into pixels for the current screen density.
            GlideUtils.roundTrans(attachment.getImgurl(), imageView, DensityUtils.dp2px(2));
        }
        if (TextUtils.isEmpty(attachment.getGoods_name())) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(attachment.getGoods_name());
            titleView.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(attachment.getPrice())) {
            tvPrice.setVisibility(View.VISIBLE);
            // Prefixes the yuan sign with no space, e.g. price "199" shows as "￥199".
            tvPrice.setText("￥" + attachment.getPrice());
        } else {
            tvPrice.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onItemClick() {

    }
}
