package jp.quameto.anitrip.widget;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;

import jp.quameto.anitrip.R;

/**
 * Builds the drawable of a check-in progress bar: a track and a bar whose colour tells how far
 * the progress is (a finished one in the accent colour).
 */
public final class ProgressDrawableFactory {

    private ProgressDrawableFactory() {}

    /**
     * @param percent progress in percent (0 to 100)
     * @param rounded whether the track and bar have round ends
     */
    public static Drawable createProgressDrawable(int percent, Resources resources, boolean rounded) {
        float radius = rounded ? 4 * resources.getDisplayMetrics().density : 0f;

        GradientDrawable track = new GradientDrawable();
        track.setColor(Color.LTGRAY);
        track.setCornerRadius(radius);

        GradientDrawable bar = new GradientDrawable();
        bar.setColor(resources.getColor(percent >= 100 ? R.color.colorAccent : R.color.colorPrimary, null));
        bar.setCornerRadius(radius);

        LayerDrawable layers = new LayerDrawable(new Drawable[] {
                track, new ClipDrawable(bar, Gravity.START, ClipDrawable.HORIZONTAL) });
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        return layers;
    }
}
