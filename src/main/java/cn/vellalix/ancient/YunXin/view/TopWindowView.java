/*
 * Builds a banner that previews one goods item and lets the user send it into a one-to-one chat as
 * a custom message. getView fills the thumbnail, title and price from the bean's data, or hides
 * the whole banner when the bean is null. Tapping the send label copies the goods fields into a
 * GoodsAttachment, sends it to the given account and hides the banner. Tapping anywhere else on
 * the banner either finishes the hosting activity or shows a toast, and for the finish path the
 * context must be an Activity because it is cast to one.
 */
package cn.vellalix.ancient.YunXin.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.vellalix.ancient.R;
import cn.vellalix.ancient.YunXin.extension.GoodsAttachment;
import cn.vellalix.ancient.bean.GoodsChatBean;
import cn.vellalix.ancient.util.GlideUtils;

import com.lljjcoder.style.citylist.Toast.ToastUtils;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 顶部窗口
 */
public class TopWindowView {
    public static View getView(Context context, String AccountId, GoodsChatBean goodsChatBean){
        // The view is inflated with a null parent, so it stays detached and the caller must add it
        // to its own layout.
        View view= LayoutInflater.from(context).inflate(R.layout.top_window_layout,null);
        ImageView ivThumb = view.findViewById(R.id.iv_goods_thumb);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvPrice = view.findViewById(R.id.tv_price);
        if (goodsChatBean!=null){
            view.setVisibility(View.VISIBLE);
            GlideUtils.roundTrans(goodsChatBean.getData().getImgurl(), ivThumb,2,context);
            tvTitle.setText(goodsChatBean.getData().getGoods_name());
            // The price is prefixed with a full-width yen sign, so a price of "12.5" shows as
            // "￥12.5".
            tvPrice.setText("￥" +goodsChatBean.getData().getPrice());
        }else {
            view.setVisibility(View.GONE);
        }
        // Send handler: it reads goodsChatBean each time it runs, so it relies on the same bean
        // that filled the banner.
        view.findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {//发送
            @Override
            public void onClick(View v) {
                GoodsAttachment goodsAttachment = new GoodsAttachment();
                goodsAttachment.setGoods_id(goodsChatBean.getData().getGoods_id());
                goodsAttachment.setGoods_name(goodsChatBean.getData().getGoods_name());
                goodsAttachment.setImgurl(goodsChatBean.getData().getImgurl());
                goodsAttachment.setPrice(goodsChatBean.getData().getPrice());
                goodsAttachment.setUnit(goodsChatBean.getData().getUnit());
                goodsAttachment.setSale_id(goodsChatBean.getData().getSale_id());
                // The attachment becomes the payload of a P2P custom message addressed to
                // AccountId. It is the same attachment type that MsgViewHolderGoods casts and
                // renders.
                IMMessage goodsMessage = MessageBuilder.createCustomMessage(AccountId, SessionTypeEnum.P2P, goodsAttachment);
                BaseAction.sendMessages(goodsMessage);
                // Hiding the banner after sending stops this view from offering the same goods a
                // second time.
                view.setVisibility(View.GONE);
            }
        });
        // A tap on the banner body closes the activity while a bean is present, and otherwise only
        // tells the user the goods link is no longer valid.
        view.setOnClickListener(new View.OnClickListener() {//关闭
            @Override
            public void onClick(View v) {
                if (goodsChatBean!=null){
                    ((Activity)context).finish();
                }else {
                    ToastUtils.showShortToast(context,"商品链接已失效");
                }
            }
        });

        return view;


    }
}
