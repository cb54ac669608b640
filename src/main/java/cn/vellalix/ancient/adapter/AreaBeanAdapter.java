/*
 * Lists area entries by their full name and forwards a tap's position to an OnItemClickListener
 * registered through setOnClickListener. Taps pass through NoMultiClickListener first, so that
 * class filters quick repeated taps before they reach the listener. The rows and the count both
 * come from the AreaBean passed at construction.
 */
package cn.vellalix.ancient.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.vellalix.ancient.R;
import cn.vellalix.ancient.bean.AreaBean;
import cn.vellalix.ancient.util.NoMultiClickListener;

public class AreaBeanAdapter extends RecyclerView.Adapter<AreaBeanAdapter.ViewHolder> {
    private Context context;
    private AreaBean areaBean;
    private OnItemClickListener onClickListener;

    public AreaBeanAdapter(Context context, AreaBean areaBean) {
        if (areaBean != null) {
            notifyDataSetChanged();
        }
        this.context = context;
        this.areaBean = areaBean;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area_list, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The listener receives the bind-time position, which matches an index in areaBean's data
        // list.
        holder.tv_area_name.setText(areaBean.getData().get(position).getFullname());
        holder.itemView.setOnClickListener(new NoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                // setOnClickListener must have been called before the first tap, because the
                // listener is read here without a null check.
                onClickListener.OnItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return areaBean.getData().size();
    }

    public void setOnClickListener(OnItemClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Receives the adapter position of the tapped row.
     */
    public interface OnItemClickListener {
        void OnItemClick(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_area_name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_area_name = itemView.findViewById(R.id.tv_area_name);
        }
    }
}
