// Stand-in for MaterialShowcaseView's uk.co.deanwild.materialshowcaseview.MaterialShowcaseView (the
// library is not served): a coach mark. show() lays a full-window overlay over the activity's decor
// view: the mask colour with a hole (rectangle or circle) around the target view, and the content
// text beside the target. A tap dismisses it when dismiss-on-touch is set. The listener hears of
// both, on the main looper.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends FrameLayout {
    private static final int DEFAULT_MASK_COLOUR = Color.argb(0xDD, 0x33, 0x33, 0x33);

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView contentTextView;
    private final Path hole = new Path();
    private final int[] location = new int[2];
    private View target;
    private boolean circleShape = true;
    private boolean dismissOnTouch;
    private int maskColour = DEFAULT_MASK_COLOUR;
    private IShowcaseListener listener;
    private boolean shown;

    public MaterialShowcaseView(Context context) {
        super(context);
        setWillNotDraw(false);
        setClickable(true);
        contentTextView = new TextView(context);
        contentTextView.setTextColor(Color.WHITE);
        contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int margin = (int) (16 * context.getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = margin;
        params.rightMargin = margin;
        params.gravity = Gravity.TOP;
        addView(contentTextView, params);
    }

    public boolean isShowing() {
        return shown;
    }

    /** Removes the overlay and tells the listener. */
    public void hide() {
        if (!shown) return;
        shown = false;
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        if (listener != null) {
            listener.onShowcaseDismissed(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dismissOnTouch && event.getAction() == MotionEvent.ACTION_UP) {
            hide();
        }
        // The overlay swallows every touch, so the screen below stays untouched while it shows.
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (dismissOnTouch) {
            hide();
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        RectF bounds = targetBounds();
        LayoutParams params = (LayoutParams) contentTextView.getLayoutParams();
        int margin = params.leftMargin;
        if (bounds != null) {
            // Text below a target in the upper half of the overlay, above one in the lower half.
            int textHeight = contentTextView.getMeasuredHeight();
            int top2 = bounds.centerY() < (bottom - top) / 2f
                    ? (int) bounds.bottom + margin
                    : (int) bounds.top - margin - textHeight;
            params.topMargin = Math.max(0, top2);
        } else {
            params.topMargin = Math.max(0, (bottom - top - contentTextView.getMeasuredHeight()) / 2);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF bounds = targetBounds();
        canvas.save();
        if (bounds != null) {
            hole.reset();
            if (circleShape) {
                float radius = Math.max(bounds.width(), bounds.height()) / 2f;
                hole.addCircle(bounds.centerX(), bounds.centerY(), radius, Path.Direction.CW);
            } else {
                hole.addRect(bounds, Path.Direction.CW);
            }
            canvas.clipOutPath(hole);
        }
        canvas.drawColor(maskColour);
        canvas.restore();
    }

    /** The target's bounds in this overlay's coordinates, or null without a laid-out target. */
    private RectF targetBounds() {
        if (target == null || target.getWidth() == 0) {
            return null;
        }
        target.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];
        getLocationInWindow(location);
        x -= location[0];
        y -= location[1];
        return new RectF(x, y, x + target.getWidth(), y + target.getHeight());
    }

    private void showOn(Activity activity) {
        if (shown || activity.isFinishing()) return;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        shown = true;
        if (listener != null) {
            listener.onShowcaseDisplayed(this);
        }
    }

    public static class Builder {
        private final Activity activity;
        private final MaterialShowcaseView showcaseView;

        public Builder(Activity activity) {
            this.activity = activity;
            this.showcaseView = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            showcaseView.target = target;
            return this;
        }

        public Builder setContentText(int resId) {
            showcaseView.contentTextView.setText(resId);
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            showcaseView.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder setMaskColour(int maskColour) {
            showcaseView.maskColour = maskColour;
            return this;
        }

        public Builder setListener(IShowcaseListener listener) {
            showcaseView.listener = listener;
            return this;
        }

        /**
         * The overlay also covers the navigation bar. It always does here: it is laid over the
         * whole decor view.
         */
        public Builder renderOverNavigationBar() {
            return this;
        }

        /** A rectangular hole around the target instead of the default circle. */
        public Builder withRectangleShape() {
            showcaseView.circleShape = false;
            return this;
        }

        /** Shows the coach mark once the current main-looper work is done (the target laid out). */
        public MaterialShowcaseView show() {
            showcaseView.handler.post(() -> showcaseView.showOn(activity));
            return showcaseView;
        }
    }
}
