/*
 * Renders a purchase-request custom message in the chat list. The title comes from the
 * attachment's note, and the rounded image and the price appear only when they are non-empty. The
 * lifecycle matches the goods holder: the layout comes from getContentResId, views are cached in
 * inflateContentView and values are set in bindContentView. Tapping a row does nothing.
 */
package cn.vellalix.ancient.YunXin.viewHolder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.vellalix.ancient.R;
import cn.vellalix.ancient.YunXin.extension.NeedsAttachment;
import cn.vellalix.ancient.util.DensityUtils;
import cn.vellalix.ancient.util.GlideUtils;

import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

/**
 * 求购
 */
public class MsgViewHolderNeeds extends MsgViewHolderBase {

    private ImageView imageView;
    private TextView titleView;
    private TextView tv_price;
    private NeedsAttachment attachment;


    public MsgViewHolderNeeds(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected void inflateContentView() {
        imageView = view.findViewById(R.id.link_image);
        titleView = view.findViewById(R.id.title);
        tv_price = view.findViewById(R.id.tv_price);
    }

    /**
     * Left empty, so tapping a purchase-request bubble triggers no action.
     */
    @Override
    protected void onItemClick() {
    }

    @Override
    protected void bindContentView() {
        attachment = (NeedsAttachment) message.getAttachment();

        // The note is set without an empty check, so the title view stays visible and is blank for
        // an empty note.
        titleView.setText(attachment.getNote());
        if (TextUtils.isEmpty(attachment.getImgurl())) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            GlideUtils.roundTrans(attachment.getImgurl(), imageView, DensityUtils.dp2px(2), context);
        }
        // Visibility is set in both branches so that reused holders do not keep the previous row's
        // price.
        if (!TextUtils.isEmpty(attachment.getPrice())){
            tv_price.setVisibility(View.VISIBLE);
            // A half-width yen sign plus a space is used here, so "30" shows as "¥ 30", unlike the
            // goods bubble's "￥30".
            tv_price.setText("¥ "+attachment.getPrice());
        }else {
            tv_price.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getContentResId() {
        return R.layout.yx_custom_msg_needs;
    }
}
