/*
 * Builds a count or range label from one string resource whose placeholder takes the number as
 * text.
 */
package app.util;

import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RangeFormatter {
    @Nullable
    public static String formatRange(int min, int max, int id, @NonNull Resources resources) {
        String rangeText = null;
        // Negative input gives null, and max 0 or 1 gives a single label for min plus max. A
        // larger max gives a span: min 2 and max 3 joins the labels for 3 and 5 with " - ".
        if (min < 0 || max < 0) {
            return rangeText;
        }
        if (max == 0 || max == 1) {
            rangeText = resources.getString(id, String.valueOf(min + max));
        }
        if (1 < max) {
            rangeText = resources.getString(id, String.valueOf(min + 1))
                    + " - " + resources.getString(id, String.valueOf(min + max));
        }
        return rangeText;
    }
}
