/*
 * A row of dots that marks which item of a RecyclerView carousel is shown. bindToRecyclerView
 * builds one dot per item and registers a scroll listener. On each scroll the listener highlights
 * the dot for the first fully visible position, wrapped by the dot count. Dot size and spacing
 * come from styled attributes, with the top_indicator_radius dimension as the fallback.
 */
package jp.quameto.anitrip.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.attrs.AttributeIds;
import app.util.Logger;

import jp.quameto.anitrip.R;

/**
 * Showing dots to indicate carousel position.
 */
public class DotsIndicatorView extends LinearLayout {
    private ImageView[] dots;
    private int dotRadius;
    private int dotSpacing;

    public DotsIndicatorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotsIndicatorView(@NonNull Context context, @Nullable AttributeSet attrs, int style) {
        super(context, attrs, style);

        final TypedArray arr = context.getTheme().obtainStyledAttributes(attrs, AttributeIds.dotsIndicatorView, 0, 0);
        try {
            // By default the dot radius is half of top_indicator_radius and the spacing is all of
            // it.
            dotRadius = arr.getDimensionPixelSize(0, getResources().getDimensionPixelSize(R.dimen.top_indicator_radius) / 2);
            dotSpacing = arr.getDimensionPixelSize(1, getResources().getDimensionPixelSize(R.dimen.top_indicator_radius));
            Logger.debug("DotsIndicator", "get dimension success");
        } finally {
            arr.recycle();
        }
    }

    private void createDots(final int count) {
        removeAllViews();
        dots = new ImageView[count];
        for (int i = 0; i < dots.length; ++i) {
            dots[i] = new ImageView(getContext());
            dots[i].setImageResource(R.drawable.oval_past_page);

            // Each dot is a square of twice the radius. Half the spacing goes on each side, so
            // neighbouring dots end up dotSpacing apart.
            final LayoutParams lp = new LayoutParams(dotRadius * 2, dotRadius * 2);
            lp.setMargins(dotSpacing / 2, 0, dotSpacing / 2, 0);
            dots[i].setLayoutParams(lp);

            addView(dots[i]);
        }

        // Marks the first dot as current. This relies on count being at least 1, which
        // bindToRecyclerView checks first.
        dots[0].setImageResource(R.drawable.oval_current_page);
    }

    public void bindToRecyclerView(final RecyclerView recyclerView, final LinearLayoutManager layoutManager, final int count) {
        // Returning early for a count below 1 keeps dots[0] valid and avoids a modulo by zero
        // below.
        if (count < 1) {
            return;
        }

        createDots(count);

        // connect events
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The modulo maps positions onto dots when the list holds more positions than
                // count, so with 5 dots position 12 maps to dot 2. When nothing is fully visible
                // the position is -1, and -1 % count is still -1, which the next check catches.
                final int index = layoutManager.findFirstCompletelyVisibleItemPosition() % count;
                if (index < 0) {
                    return;
                }

                // If the adapter holds fewer items than dots, the data is still being filled, so
                // the dots are left as they are.
                if (layoutManager.getItemCount() < count) {
                    // data is updating
                    return;
                }
                // Resets every dot before marking the current one, so only one dot stays
                // highlighted.
                for (int i = 0; i < count; ++i) {
                    dots[i].setImageResource(R.drawable.oval_past_page);
                }
                dots[index].setImageResource(R.drawable.oval_current_page);
            }
        });
    }
}
