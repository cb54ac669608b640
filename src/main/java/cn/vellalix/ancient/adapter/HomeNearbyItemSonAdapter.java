/*
 * Shows a row of child pictures for one card, loading each FilesBean key with a corner radius of
 * 2. An optional listener receives the bound position on click and on long click. Handlers are
 * attached only while binding, so the listener must be set before rows bind for them to respond.
 */
package cn.vellalix.ancient.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.vellalix.ancient.R;
import cn.vellalix.ancient.bean.NearBean;

import com.netease.nim.uikit.common.GlideUtils;

import java.util.List;

/*
首页瀑布流子图片RecyclerView
 */
public class HomeNearbyItemSonAdapter extends RecyclerView.Adapter<HomeNearbyItemSonAdapter.ViewHolder> {


    private Context context;
    /**
     * Kept by reference: getItemCount reads its live size.
     */
    List<NearBean.DataBean.FilesBean> files;
    private OnItemClickListener mOnItemClickListener;


    public HomeNearbyItemSonAdapter(Context context, List<NearBean.DataBean.FilesBean> files) {
        this.context = context;
        this.files = files;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflated with the constructor's context rather than the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_bottom_son, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        GlideUtils.roundTrans(files.get(position).getKey(),
                holder.iv_image_pictures,
                2
        );
        // A listener set after a row is bound reaches that row only once it is bound again.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is fixed when the row is bound, not read again when it is
                    // clicked.
                    mOnItemClickListener.onClick(position);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickListener.onLongClick(position);
                    // Consumed, so the click callback does not also fire when the finger lifts.
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_image_pictures;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            iv_image_pictures = itemView.findViewById(R.id.iv_image_pictures);
        }
    }

    public interface OnItemClickListener {
        void onClick(int position);

        void onLongClick(int position);
    }

    /**
     * Call this before the adapter binds rows, because handlers are attached only in
     * onBindViewHolder.
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

}
