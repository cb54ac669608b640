/*
 * Backs a RecyclerView of picked media followed by an "add" tile. Positions 0 to size−1 bind list
 * items, and position size binds the tile, which exists only while the list holds fewer than
 * selectMax items. Taps on the tile, on an item and on an item's delete mark go to their own
 * callbacks. Drags arrive through onItemMove. Each change to the list is followed by a notify call
 * before the listener runs, so listeners see the updated list.
 */
package cn.vellalix.ancient.widget.pictureselector;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.vellalix.ancient.R;
import cn.vellalix.ancient.widget.RecyclerTouch.ItemTouchMoveListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Grid of picked media: one thumbnail with a delete mark per item, then an "add" tile while fewer
 * than selectMax are picked. The list is the caller's own (setList), so deleting or dragging here
 * changes the caller's list too; the listeners are told afterwards.
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> implements ItemTouchMoveListener {
    private static final int TYPE_ADD = 1;
    private static final int TYPE_PICTURE = 2;

    private final LayoutInflater inflater;
    private final Context context;
    private final int mimeType;
    /**
     * Starts empty so counts work before setList. After setList this is the caller's own list
     * object, and a null passed there makes getItemCount throw.
     */
    private List<LocalMedia> list = new ArrayList<>();
    /**
     * With the default of 9, the add tile disappears once nine items are picked.
     */
    private int selectMax = 9;
    private onAddPicClickListener mOnAddPicClickListener;
    private OnItemClickListener mItemClickListener;
    private OnItemCloseListener mItemCloseListener;
    private OnItemMoveListener mItemMoveListener;

    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    /** position is where the deleted item was. */
    public interface OnItemCloseListener {
        void onItemClose(int position);
    }

    public interface OnItemMoveListener {
        void onMove(int fromPosition, int toPosition);
    }

    /** mimeType is PictureMimeType.ofImage() or ofVideo(): what the add tile picks. */
    public GridImageAdapter(Context context, onAddPicClickListener mOnAddPicClickListener, int mimeType) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.mOnAddPicClickListener = mOnAddPicClickListener;
        this.mimeType = mimeType;
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
        notifyDataSetChanged();
    }

    public void setList(List<LocalMedia> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public void setOnItemCloseListener(OnItemCloseListener listener) {
        this.mItemCloseListener = listener;
    }

    public void setOnItemMoveListener(OnItemMoveListener listener) {
        this.mItemMoveListener = listener;
    }

    @Override
    public int getItemCount() {
        // Example with selectMax 9: three items give 4 rows, the last being the add tile; nine
        // items give 9 rows and no tile.
        return list.size() < selectMax ? list.size() + 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position size only exists while the tile is shown, because getItemCount stops at size
        // otherwise.
        return position == list.size() ? TYPE_ADD : TYPE_PICTURE;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both view types share one layout, so each bind branch sets all three marks; a recycled
        // holder would otherwise keep the other type's state.
        return new ViewHolder(inflater.inflate(R.layout.item_gridimage_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            holder.tv_add.setVisibility(View.VISIBLE);
            holder.tv_delete.setVisibility(View.GONE);
            holder.tv_video.setVisibility(View.GONE);
            // Clearing the image stops a recycled picture holder from showing its old thumbnail
            // under the add tile.
            holder.iv_picture.setImageDrawable(null);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnAddPicClickListener != null) {
                        mOnAddPicClickListener.onAddPicClick();
                    }
                }
            });
            return;
        }
        LocalMedia media = list.get(position);
        holder.tv_add.setVisibility(View.GONE);
        holder.tv_delete.setVisibility(View.VISIBLE);
        // An item shows the video mark when the adapter is in video mode, or when the item's own
        // picture type maps to a video.
        boolean video = mimeType == PictureMimeType.ofVideo()
                || PictureMimeType.pictureToVideo(media.getPictureType()) == PictureConfig.TYPE_VIDEO;
        holder.tv_video.setVisibility(video ? View.VISIBLE : View.GONE);
        // The compressed file is used when present; an empty or null compress path falls back to
        // the original path.
        String path = TextUtils.isEmpty(media.getCompressPath()) ? media.getPath() : media.getCompressPath();
        Glide.with(context).load(path).apply(new RequestOptions().centerCrop()).into(holder.iv_picture);
        holder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, because deletes and moves shift items after
                // binding. A stale holder gives NO_POSITION (−1), which onItemRemove's range check
                // rejects.
                onItemRemove(holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition();
                if (mItemClickListener != null && index != RecyclerView.NO_POSITION) {
                    mItemClickListener.onItemClick(index, v);
                }
            }
        });
    }

    /**
     * Drag: swaps the two items, as the screens do with their own per-position lists (the add tile
     * is never a target).
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // A move from or to the add tile, or from a stale position, returns false and leaves the
        // list untouched.
        if (fromPosition < 0 || toPosition < 0 || fromPosition >= list.size() || toPosition >= list.size()) {
            return false;
        }
        Collections.swap(list, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        // Example of swapping 1 and 4: notifyItemMoved(1, 4) slides items 2 to 4 up, so the old
        // item 4 shows at 3. The second call moves 3 to 1, which completes the swap on screen.
        // Neighbours, at distance 1, need only the first call.
        if (Math.abs(fromPosition - toPosition) > 1) {
            // The item that was at toPosition now sits next to it and goes back to fromPosition.
            notifyItemMoved(fromPosition < toPosition ? toPosition - 1 : toPosition + 1, fromPosition);
        }
        if (mItemMoveListener != null) {
            mItemMoveListener.onMove(fromPosition, toPosition);
        }
        return true;
    }

    /** Deletes the item at adapterPosition; the add tile comes back if it was hidden. */
    @Override
    public boolean onItemRemove(int adapterPosition) {
        if (adapterPosition < 0 || adapterPosition >= list.size()) {
            return false;
        }
        list.remove(adapterPosition);
        // The whole set is refreshed because a removal shifts every later position and can bring
        // the add tile back.
        notifyDataSetChanged();
        if (mItemCloseListener != null) {
            // The listener gets the old index after the list has shrunk; for example, deleting
            // position 2 of 5 leaves 4 items and reports 2.
            mItemCloseListener.onItemClose(adapterPosition);
        }
        return true;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_picture;
        TextView tv_add, tv_delete, tv_video;

        ViewHolder(View view) {
            super(view);
            iv_picture = view.findViewById(R.id.iv_grid_picture);
            tv_add = view.findViewById(R.id.tv_grid_add);
            tv_delete = view.findViewById(R.id.tv_grid_delete);
            tv_video = view.findViewById(R.id.tv_grid_video);
        }
    }
}
