/*
 * Opens the tapped ImageResource's URI with an ACTION_VIEW intent, so the system chooses which app
 * handles it.
 */
package listener;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import adapter.TitleListAdapter;

import app.model.ImageResource;

public class UriItemClickListener implements AdapterView.OnItemClickListener {

    private final Activity activity;
    private final TitleListAdapter adapter;

    public UriItemClickListener(Activity activity, TitleListAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (activity != null && adapter != null) {
            ImageResource iresource = (ImageResource) ((Adapter) adapter).getItem(position);
            if (iresource != null) {
                Uri uri = Uri.parse(iresource.getResourceUri());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // The result is not awaited. If no app can handle the URI, startActivity throws
                // ActivityNotFoundException.
                activity.startActivity(intent);
            }
        }
    }
}
