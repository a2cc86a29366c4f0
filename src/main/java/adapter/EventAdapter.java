/*
 * Shows each Event as an EventItemView row, reusing the recycled view the list passes in and
 * building a new one only when none is given.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import app.model.Event;

import jp.quameto.anitrip.widget.EventItemView;

public class EventAdapter extends ArrayAdapter<Event> {
    public EventAdapter(Context context, int rowViewId) {
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on every recycled view having come from this adapter, so it is always an
        // EventItemView.
        EventItemView eventItemView = (EventItemView)convertView;

        if (convertView == null)
            eventItemView = new EventItemView(getContext());

        Event event = getItem(position);
        eventItemView.setEvent(event);
        return (View)eventItemView;
    }
}
