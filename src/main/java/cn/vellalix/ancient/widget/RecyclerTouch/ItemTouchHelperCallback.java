/*
 * Drag-to-reorder support for a RecyclerView. A long press starts a drag along one axis, and each
 * accepted move is passed to an ItemTouchMoveListener by adapter position. While a row is held,
 * its background is swapped. clearView undoes that background and also resets the alpha that
 * onChildDraw lowers during a swipe.
 */
package cn.vellalix.ancient.widget.RecyclerTouch;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private ItemTouchMoveListener moveListener;
    /**
     * Compared only with GridLayoutManager.VERTICAL; any other value gives left/right dragging.
     */
    private int orientation = GridLayoutManager.VERTICAL;

    /**
     * Drawable resource ids; 0 means unset, and then the row background is left alone.
     */
    private int normal_bg = 0;
    private int select_bg = 0;

    public ItemTouchHelperCallback(int orientation, ItemTouchMoveListener moveListener) {
        this.moveListener = moveListener;
        this.orientation = orientation;
    }

    public void setItemBackground(int normal_bg, int select_bg) {
        this.normal_bg = normal_bg;
        this.select_bg = select_bg;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (orientation == GridLayoutManager.VERTICAL) {
            // The second argument, 0, sets no swipe directions.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        } else {
            return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        }
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Rows of different view types never trade places; returning false tells ItemTouchHelper
        // the move did not happen.
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        return moveListener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        moveListener.onItemRemove(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // In the idle state the view holder passed in is null, so only non-idle calls (a drag
        // starting) touch itemView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (select_bg > 0) {
                viewHolder.itemView.setBackgroundResource(select_bg);
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Restores the normal background and full opacity once the interaction ends, because the
        // row view is rebound and reused.
        if (normal_bg > 0) {
            viewHolder.itemView.setBackgroundResource(normal_bg);
        }
        viewHolder.itemView.setAlpha(1.0f);
        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Fades with horizontal distance: dX = 150 on a row 300 px wide gives 1 - 150/300 = 0.5.
        float alpha = 1 - Math.abs(dX) / viewHolder.itemView.getWidth();    // 滑动距离越大，Item越透明
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            viewHolder.itemView.setAlpha(alpha);
        }
        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
