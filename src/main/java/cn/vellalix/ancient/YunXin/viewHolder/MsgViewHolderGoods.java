/*
 * Renders a goods custom message inside the chat list. The base holder inflates the layout named
 * by getContentResId, inflateContentView caches the child views, and bindContentView reads the
 * message's GoodsAttachment into them. Each of image, title and price is shown only when its value
 * is non-empty. A tap opens the goods detail page in a web view, using the attachment saved during
 * the latest bind.
 */
package cn.vellalix.ancient.YunXin.viewHolder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.vellalix.ancient.R;
import cn.vellalix.ancient.YunXin.extension.GoodsAttachment;
import cn.vellalix.ancient.util.Contacts;
import cn.vellalix.ancient.util.DensityUtils;
import cn.vellalix.ancient.util.GlideUtils;
import cn.vellalix.ancient.util.UIHelper;

import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class MsgViewHolderGoods extends MsgViewHolderBase {

    private ImageView imageView;
    private TextView titleView;
    private TextView describeView;
    private TextView tvPrice;
    /**
     * Set on every bind, so onItemClick always uses the message this row currently shows.
     */
    private GoodsAttachment attachment;


    public MsgViewHolderGoods(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected void inflateContentView() {
        imageView = view.findViewById(R.id.link_image);
        titleView = view.findViewById(R.id.title);
        describeView = view.findViewById(R.id.describe);
        tvPrice = view.findViewById(R.id.tv_price);
    }

    /**
     * The URL appends a data query parameter holding JSON with id and saleId from the attachment
     * and an empty no. For example, goods id 7 and sale id 3 give Contacts.goods_details followed
     * by ?data={"id":"7","no":"","saleId":"3"}.
     */
    @Override
    protected void onItemClick() {
        //跳商品详情
        UIHelper.showWebViewActivity(context, Contacts.goods_details + "?data={\"id\":\""+attachment.getGoods_id()+"\",\"no\":\"\",\"saleId\":\""+attachment.getSale_id()+"\"}","true");
    }

    @Override
    protected void bindContentView() {
        // The cast expects this holder to receive only messages whose attachment is a
        // GoodsAttachment.
        attachment = (GoodsAttachment) message.getAttachment();
        // Every branch sets visibility both ways because holders are reused, so a row that had no
        // image must not keep a previous row's state.
        if (TextUtils.isEmpty(attachment.getImgurl())) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            GlideUtils.roundTrans(attachment.getImgurl(), imageView, DensityUtils.dp2px(2),context);

        }
        if (TextUtils.isEmpty(attachment.getGoods_name())) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(attachment.getGoods_name());
            titleView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(attachment.getPrice())) {
            tvPrice.setVisibility(View.VISIBLE);
            tvPrice.setText("￥"+attachment.getPrice());
        } else {
            tvPrice.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getContentResId() {
        return R.layout.yx_custom_msg_goods;
    }
}
