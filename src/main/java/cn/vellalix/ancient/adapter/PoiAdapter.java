/*
 * Lists address results, each with title and district, and shows a check mark on the row whose
 * index equals selectedPosition. The selection is set through the constructor or singleSelect, and
 * both singleSelect and refreshData redraw every row. Taps and long presses go to an optional
 * listener along with the row's bind-time position.
 */
package cn.vellalix.ancient.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.vellalix.ancient.R;
import cn.vellalix.ancient.bean.AddressBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows address results with one checked row. selectedPosition is the checked position, and any
 * out-of-range value such as -1 checks none.
 */
public class PoiAdapter extends RecyclerView.Adapter<PoiAdapter.ViewHolder> {
    private Context context;
    private List<AddressBean> data;
    private int selectedPosition;
    /**
     * May stay null; rows bound while it is null get no listeners.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener
    {
        void onClick(int position);

        void onLongClick(int position);
    }


    public PoiAdapter(Context context, List<AddressBean> data, int selectedPosition) {
        this.context = context;
        this.data = data;
        this.selectedPosition = selectedPosition;
    }


    /**
     * There is no range check, so 5 on a 3-row list checks nothing. notifyDataSetChanged rebinds
     * every row so the old mark clears.
     */
    public void singleSelect(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.poisearch_item_layout, viewGroup, false);
        return new ViewHolder(itemView);
    }

    /**
     * Takes the given list as-is and keeps selectedPosition, so the same index stays checked in the
     * new data.
     */
    public void refreshData(ArrayList<AddressBean> poiItems) {
        this.data = poiItems;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position) {
        // position must be below data.size().
        viewHolder.item_title.setText(data.get(position).getTitle());
        viewHolder.item_district.setText(data.get(position).getDistrict());

        if (data.size() > 0) {
            if (position == selectedPosition) {
                viewHolder.iv_selected.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv_selected.setVisibility(View.GONE);
            }
        }


        // Listeners attach only if one was set before this row binds; a listener set later takes
        // effect after a rebind. position is the one at bind time.
        if (mOnItemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickListener.onClick(position);
                }
            });
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    mOnItemClickListener.onLongClick(position);
                    // Returning false leaves the long press unconsumed, so releasing it also fires
                    // the click listener.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView item_title;
        TextView item_district;
        TextView item_distance;
        ImageView iv_selected;


        /**
         * Finds the child views once per holder.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            item_title = itemView.findViewById(R.id.item_title);
            item_district = itemView.findViewById(R.id.item_district);
            item_distance = itemView.findViewById(R.id.item_distance);
            iv_selected= itemView.findViewById(R.id.iv_selected);

        }
    }
}
