/*
 * Shows the picture files from one recommended user's info, loading each through the NIM UI kit's
 * GlideUtils. Taps and long presses are reported by position to an optional OnItemClickListener.
 * The listener is checked at bind time, so it must be set before rows are bound. Rows bound while
 * it is null get no handlers until they are bound again.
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
import cn.vellalix.ancient.bean.RecomBean;

import com.netease.nim.uikit.common.GlideUtils;

import java.util.List;

public class HomeItemSonAdapter extends RecyclerView.Adapter<HomeItemSonAdapter.ViewHolder> {
    private List<RecomBean.DataBean.UserInfoBean.FilesBean> files;
    private Context context;
    private HomeItemSonAdapter.OnItemClickListener mOnItemClickListener;

    public HomeItemSonAdapter(Context context, List<RecomBean.DataBean.UserInfoBean.FilesBean> files) {
        this.context = context;
        this.files = files;
    }

    public void setOnItemClickListener(HomeItemSonAdapter.OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_home_bottom_son, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The file's key is passed as the image source.
        GlideUtils.roundTrans(files.get(position).getKey(), holder.iv_image_pictures, 2);
        // With no listener, no handlers are attached here, so taps on this row do nothing.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is the one captured at bind time, and it indexes into files.
                    mOnItemClickListener.onClick(position);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickListener.onLongClick(position);
                    // Consumed, so lifting the finger afterwards does not also fire onClick.
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_image_pictures;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_image_pictures = itemView.findViewById(R.id.iv_image_pictures);
        }
    }

    /**
     * Both callbacks receive the file's index in files. A long press is reported only to
     * onLongClick.
     */
    public interface OnItemClickListener {
        void onClick(int position);

        void onLongClick(int position);
    }
}
