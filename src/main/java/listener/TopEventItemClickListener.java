/*
 * Opens the tapped Event's URI in WebViewActivity. It sends an eventPageStart analytics event only
 * when the host is a TopActivity or TitleTopActivity.
 */
package listener;

import android.app.Activity;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import android.widget.ArrayAdapter;

import app.model.Event;
import app.user.AnalyticsEvents;
import app.util.Logger;

import jp.quameto.anitrip.activity.TitleTopActivity;
import jp.quameto.anitrip.activity.TopActivity;
import jp.quameto.anitrip.activity.WebViewActivity;

public class TopEventItemClickListener implements AdapterView.OnItemClickListener {

    private final Activity activity;
    private final ArrayAdapter<Event> adapter;
    
    public TopEventItemClickListener(Activity activity, ArrayAdapter<Event> adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(activity != null && adapter != null) {
            Event event = (Event) ((Adapter) adapter).getItem(position);
            if(event != null) {
                AnalyticsEvents.EventSource flag = null;
                if(activity instanceof TopActivity) {
                    flag = AnalyticsEvents.EventSource.TopRecommend;
                } else if(activity instanceof TitleTopActivity) {
                    flag = AnalyticsEvents.EventSource.Title;
                } else {
                	// This does not return. The page still opens with a null source, and only the
                	// analytics event is skipped.
                	Logger.error("TopEventItemClickListener", "Activity is not a instance of TopAct. nor TitleTopAct.");
                }
                String url = event.getEventUri();
                if (flag != null) {
                    AnalyticsEvents.eventPageStart(event.getId(), flag, false).send();
                }
                // This runs after the analytics send, so a failure in the send stops the page from
                // opening.
                WebViewActivity.open(activity, url, flag);
            }
        }
    }

}
