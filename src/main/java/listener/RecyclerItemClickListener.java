/*
 * Turns touches on RecyclerView children into onItemClick calls. The supplied GestureDetector
 * decides which touches count as clicks.
 */
package listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.Logger;

public abstract class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    private final GestureDetector gestureDetector;

    public RecyclerItemClickListener(@NonNull GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        // This is null when the touch falls outside every child, such as in gaps or padding; no
        // click is reported then.
        View childView = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
        if (childView != null) {
            if (this.gestureDetector.onTouchEvent(motionEvent)) {
                childView.setPressed(true);
                // The position can be RecyclerView.NO_POSITION, for example while the adapter is
                // changing. Subclasses should handle it.
                this.onItemClick(childView, recyclerView.getChildAdapterPosition(childView));
            }
        }
        // Always returns false, so the RecyclerView keeps handling scrolling. It also means
        // onTouchEvent below is never called for this gesture.
        return false;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {
        Logger.debug("RecyclerItemClickListener", "onRequestDisallowInterceptTouchEvent");
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent event) {
        Logger.debug("RecyclerItemClickListener", "onTouchEvent");
    }

    public abstract void onItemClick(View view, int postion);

}
