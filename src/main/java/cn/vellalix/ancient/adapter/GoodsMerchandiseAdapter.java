/*
 * Lets the user pick a goods item and returns it to the screen that opened this one. If a chat
 * account is supplied, a tap first sends the item to that account as a P2P custom message carrying
 * a GoodsAttachment. In every case the tap then packs the thumbnail, name, id and price into the
 * launching Intent, sets result code 4 and finishes the Activity. The rows, the count and appended
 * pages all share the GoodsMerchandiseBean's data list.
 */
package cn.vellalix.ancient.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.vellalix.ancient.R;
import cn.vellalix.ancient.YunXin.extension.GoodsAttachment;
import cn.vellalix.ancient.bean.GoodsMerchandiseBean;
import cn.vellalix.ancient.util.GlideUtils;

import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public class GoodsMerchandiseAdapter extends RecyclerView.Adapter<GoodsMerchandiseAdapter.ViewHolder> {
    private Activity activity;
    private GoodsMerchandiseBean goodsMerchandiseBean;
    /**
     * Rebuilt on each bind while mAccount is set, so it holds only the most recently bound row's
     * attachment.
     */
    private GoodsAttachment goodsAttachment;
    /**
     * The chat account the goods message is sent to. A null or empty value turns sending off and
     * leaves only the result return.
     */
    private String mAccount;

    public GoodsMerchandiseAdapter(Activity activity, GoodsMerchandiseBean goodsMerchandiseBean, String mAccount) {
        this.activity = activity;
        this.goodsMerchandiseBean = goodsMerchandiseBean;
        this.mAccount = mAccount;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods_merchandise, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Only the first thumbnail of each item is used, here and in the attachment and the result
        // below, so each item's thumb list needs at least one entry.
        GlideUtils.roundTrans(goodsMerchandiseBean.getData().get(position).getThumb().get(0), holder.iv_thumb, 2, activity);
        holder.tv_name.setText(goodsMerchandiseBean.getData().get(position).getName());
        holder.tv_price.setText("￥" + goodsMerchandiseBean.getData().get(position).getPrice());
        // The attachment is built only in chat mode, because it is used only to create the custom
        // message.
        if (!TextUtils.isEmpty(mAccount)) {
            goodsAttachment = new GoodsAttachment();
            goodsAttachment.setGoods_id(goodsMerchandiseBean.getData().get(position).getGoods_id());
            goodsAttachment.setGoods_name(goodsMerchandiseBean.getData().get(position).getName());
            goodsAttachment.setImgurl(goodsMerchandiseBean.getData().get(position).getThumb().get(0));
            goodsAttachment.setPrice(goodsMerchandiseBean.getData().get(position).getPrice());
            // The attachment's sale id comes from the item's user_no.
            goodsAttachment.setSale_id(goodsMerchandiseBean.getData().get(position).getUser_no());
            goodsAttachment.setUnit(goodsMerchandiseBean.getData().get(position).getUnit());
        }
        // the field is overwritten by every bind, so keep this item's attachment for its click
        final GoodsAttachment itemAttachment = goodsAttachment;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(mAccount)) {
                    // In chat mode the message goes out first. The result below is returned in
                    // both modes.
                    IMMessage customMessage = MessageBuilder.createCustomMessage(mAccount, SessionTypeEnum.P2P, itemAttachment);
                    BaseAction.sendMessages(customMessage);//发送自定义消息
                }
                Bundle bundle = new Bundle();
                bundle.putString("thumb", goodsMerchandiseBean.getData().get(position).getThumb().get(0));
                bundle.putString("name", goodsMerchandiseBean.getData().get(position).getName());
                bundle.putString("goods_id", goodsMerchandiseBean.getData().get(position).getGoods_id());
                bundle.putString("price", goodsMerchandiseBean.getData().get(position).getPrice());
                // Result code 4 with these four extras is what the caller reads back. The extras
                // are merged into the Intent that started this Activity.
                activity.setResult(4, activity.getIntent().putExtras(bundle));
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return goodsMerchandiseBean.getData().size();
    }

    public void add(List<GoodsMerchandiseBean.DataBean> beanList) {
        // With 10 rows and 4 new ones, rows 10 to 13 are inserted and announced, and the rows
        // already bound are left alone.
        int currentPosition = goodsMerchandiseBean.getData().size();//获取起始位置
        goodsMerchandiseBean.getData().addAll(currentPosition, beanList);//插入数据
        notifyItemRangeInserted(currentPosition, beanList.size()); //刷新数据
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_thumb;
        TextView tv_name;
        TextView tv_price;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_thumb = itemView.findViewById(R.id.iv_thumb);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_price = itemView.findViewById(R.id.tv_price);
        }
    }
}
