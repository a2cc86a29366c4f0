/*
 * Opens the tapped Topic's URI in WebViewActivity. It then sends a tapFeature analytics event
 * labelled with the topic title.
 */
package listener;

import android.app.Activity;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import android.widget.ArrayAdapter;

import app.model.Topic;
import app.user.AnalyticsEvents;

import jp.quameto.anitrip.activity.WebViewActivity;

public class WebViewItemClickListener implements AdapterView.OnItemClickListener {

    private final Activity activity;
    private final ArrayAdapter<Topic> adapter;

    public WebViewItemClickListener(Activity activity, ArrayAdapter<Topic> adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (activity != null && adapter != null) {
            Topic topic = (Topic) ((Adapter) adapter).getItem(position);
            if (topic != null) {
                String url = topic.getTopicUri();
                WebViewActivity.start(activity, url);
                String label = topic.getTitle();
                // A null title becomes an empty string, so tapFeature always gets a non-null
                // label.
                if (null == label) {
                    label = "";
                }
                AnalyticsEvents.tapFeature(label).send();
            }
        }
    }
}
