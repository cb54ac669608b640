/*
 * Renders a list of selectable options from SaixuanPopBean. A selected option shows red text and a
 * visible icon, and an unselected one shows dark text with the icon hidden. Taps on a row are
 * handed to the Callbacks with that row's view and position. The adapter never changes isSelect
 * itself, so the caller must update the beans and notify for a tap to show.
 */
package cn.vellalix.ancient.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.vellalix.ancient.R;
import cn.vellalix.ancient.bean.SaixuanPopBean;

import java.util.List;

public class SaixuanPopAdapter extends RecyclerView.Adapter<SaixuanPopAdapter.ViewHolder> {
    private List<SaixuanPopBean> list;
    private Context context;
    /**
     * Must be non-null, since the click handler calls it without a check.
     */
    private Callbacks callbacks;

    public interface Callbacks {
        void click(View view, int position);
    }

    public SaixuanPopAdapter(Context context, List<SaixuanPopBean> list, Callbacks callbacks) {
        this.list = list;
        this.context = context;
        this.callbacks = callbacks;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflated with the adapter's context and without attaching, so the RecyclerView supplies
        // the layout params.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_saixuanpop, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {

        viewHolder.tv_jgsx.setText(list.get(position).getName());

        // Both branches set color and icon visibility, so a recycled row never keeps the previous
        // row's state.
        if(list.get(position).isSelect()){
            viewHolder.tv_jgsx.setTextColor(ContextCompat.getColor(context,R.color.color_EB3349));
            viewHolder.iv_jgsx.setVisibility(View.VISIBLE);

        }else {
            viewHolder.tv_jgsx.setTextColor(ContextCompat.getColor(context,R.color.color_111111));
            viewHolder.iv_jgsx.setVisibility(View.GONE);
        }

        viewHolder.rl_jgsx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Sends the row layout and the position captured at bind time.
            callbacks.click(viewHolder.rl_jgsx,position);

            }
        });


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl_jgsx;
        private ImageView iv_jgsx;
        private TextView tv_jgsx;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            rl_jgsx = itemView.findViewById(R.id.rl_jgsx);
            iv_jgsx = itemView.findViewById(R.id.iv_jgsx);
            tv_jgsx = itemView.findViewById(R.id.tv_jgsx);
        }
    }
}
