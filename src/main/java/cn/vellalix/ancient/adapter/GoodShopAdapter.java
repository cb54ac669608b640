/*
 * Renders goods cards with an image, name, price and bonus, plus an agent button whose look
 * follows each item's is_agent flag. The button and the card body both report to one Callbacks
 * instance, passing the tapped view and its position, so the receiver tells the two apart by the
 * view. The adapter never changes is_agent itself. The button's label and colours change only when
 * the item is bound again after its data changes.
 */
package cn.vellalix.ancient.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.vellalix.ancient.R;
import cn.vellalix.ancient.bean.GoodShopBean;
import cn.vellalix.ancient.util.GlideUtils;

import java.util.List;

public class GoodShopAdapter extends RecyclerView.Adapter<GoodShopAdapter.ViewHolder> {
    private List<GoodShopBean.DataBean> list;
    private Context context;
    private LayoutInflater inflater;
    private Callbacks mCallbacks;

    public GoodShopAdapter(Context context, List<GoodShopBean.DataBean> list, Callbacks mCallbacks) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.mCallbacks = mCallbacks;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_goodshop, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GlideUtils.roundTrans(list.get(position).getThumb(), holder.imge, 2, context);
        holder.title.setText(list.get(position).getName());
        // Price and bonus both get a ￥ prefix, so a price of 12.5 reads ￥12.5.
        holder.money.setText("￥" + list.get(position).getPrice());
        holder.yongjin.setText("￥" + list.get(position).getBonus());
        // Both branches set the text, background and text colour, so a recycled view never keeps
        // the other state's styling.
        if (list.get(position).isIs_agent()) {
            holder.daili.setText("取消代理");
            holder.daili.setBackgroundResource(R.color.white);
            holder.daili.setTextColor(context.getResources().getColor(R.color.color_999999));
        } else {
            holder.daili.setText("代理");
            holder.daili.setBackgroundResource(R.drawable.dailijinbian);
            holder.daili.setTextColor(context.getResources().getColor(R.color.white));
        }
        holder.daili.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the button itself, so the callback can tell this tap from a tap on the
                // card body below.
                mCallbacks.click(holder.daili, position);
            }
        });
        holder.linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbacks.click(holder.linear, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imge;
        TextView title;
        TextView money;
        TextView yongjin;
        TextView daili;
        LinearLayout linear;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imge = itemView.findViewById(R.id.imge);
            title = itemView.findViewById(R.id.title);
            money = itemView.findViewById(R.id.money);
            yongjin = itemView.findViewById(R.id.yongjin);
            daili = itemView.findViewById(R.id.daili);
            linear = itemView.findViewById(R.id.linear);
        }
    }

    /**
     * view is either the agent button or the card layout. position is the bind-time index into
     * list.
     */
    public interface Callbacks {
        public void click(View view, int position);
    }
}
