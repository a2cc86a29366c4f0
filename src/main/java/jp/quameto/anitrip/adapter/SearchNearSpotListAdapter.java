/*
 * Array-backed adapter that renders SpotListItem rows showing spot images, title, spot name, and
 * distance with travel minutes. getView recycles rows through a ViewHolder kept in the view's tag
 * and rebinds every field on each call. Clicks on the images, the title button and the map button
 * layout all become item clicks of the parent ListView, so the list's item listener learns which
 * child was tapped.
 */
package jp.quameto.anitrip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.quameto.anitrip.R;
import jp.quameto.anitrip.widget.SceneWithPostImagesLayout;

import marker.SpotListItem;

public class SearchNearSpotListAdapter extends ArrayAdapter<SpotListItem> {
    private final LayoutInflater inflater;
    private Context context;
    private final int layoutResId;

    static class ViewHolder {
        int position;
        @BindView(R.id.sceneWithPostImagesLayout) SceneWithPostImagesLayout sceneWithPostImagesLayout;
        @BindView(R.id.titleNameTextView) TextView titleNameTextView;
        @BindView(R.id.spotNameTextView) TextView spotNameTextView;
        @BindView(R.id.distanceTextView) TextView distanceTextView;
        @BindView(R.id.launchTitleButton) Button launchTitleButton;
        @BindView(R.id.launchMapButtonLayout) LinearLayout launchMapButtonLayout;


        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    // Reports a click on a child view as an item click of the ListView
    private static void performItemClick2(ViewGroup parent, int position, View convertView) {
        // The cast requires the adapter's parent to be a ListView.
        ListView lv = (ListView)parent;
        // The clicked child's id is passed as the row id, so a listener can tell the title button
        // from the map layout by id.
        lv.performItemClick(convertView, position, convertView.getId());
    }

    public SearchNearSpotListAdapter(@NonNull Context context, int layoutId) {
        super(context, layoutId);
        this.layoutResId = layoutId;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }


    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(this.layoutResId, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SpotListItem spotListItem = getItem(position);
        // A null item returns the row without touching its views or listeners.
        if (spotListItem != null) {
            // Built on each call so the listener captures this position; a recycled row has its
            // listeners replaced with ones for its new position.
            View.OnClickListener l = v -> performItemClick2(parent, position, v);

            holder.position = position;

            holder.sceneWithPostImagesLayout.bindSpot(spotListItem.getSpot(), l);

            holder.titleNameTextView.setText(spotListItem.getTitle());
            holder.spotNameTextView.setText(spotListItem.getSpot().getName());
            // The distance string resource is a format pattern that takes the distance and then
            // the minutes.
            holder.distanceTextView.setText(String.format(context.getString(R.string.textview_distance_from_here), spotListItem.getDistance(), spotListItem.getMinutes()));

            holder.launchTitleButton.setOnClickListener(l);
            holder.launchMapButtonLayout.setOnClickListener(l);
        }
        return convertView;
    }
}
