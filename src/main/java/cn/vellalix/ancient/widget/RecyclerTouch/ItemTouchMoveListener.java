/*
 * Callbacks by which a touch helper reports item moves and removals.
 */
package cn.vellalix.ancient.widget.RecyclerTouch;

public interface ItemTouchMoveListener {
    boolean onItemMove(int fromPosition, int toPosition);
    boolean onItemRemove(int adapterPosition);
}
