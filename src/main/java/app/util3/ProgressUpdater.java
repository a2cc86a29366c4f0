package app.util3;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.quameto.anitrip.R;

/**
 * Shows the check-in progress of the pilgrimage map ("checked/total") in the action bar's
 * progress view.
 */
public class ProgressUpdater {

    /**
     * A null view (the menu is not created yet) changes nothing. A zero total shows "-/-".
     */
    public static void update(@NonNull Activity activity, @Nullable View progressLayout, int checked, int total) {
        if (progressLayout == null) {
            return;
        }
        TextView textView = (TextView) progressLayout.findViewById(R.id.meguriProgressTextView);
        textView.setText(SceneProgressUtils.formatCount(activity.getResources(), total, checked));
    }
}
