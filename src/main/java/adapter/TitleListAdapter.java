/*
 * Lists ImageResource names as text rows. Rows are inflated from the given layout, and their title
 * TextView is cached in a ViewHolder tag, so recycled rows skip the findViewById lookup. A null or
 * empty name shows blank text, which also clears text left from a recycled row.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.model.ImageResource;

import jp.quameto.anitrip.R;

public class TitleListAdapter extends ArrayAdapter<ImageResource> {
    private final int resourceId;

    private final LayoutInflater inflater;

    public TitleListAdapter(Context context, int resource) {
        super(context, resource);

        this.inflater = LayoutInflater.from(context);

        this.resourceId = resource;
    }

    /**
     * Returns false without touching the view for null or empty text, leaving the caller to choose
     * what to show.
     */
    private boolean bindText(TextView textView, String text) {
        if (text != null && !text.isEmpty()) {
            textView.setText(text);
            return true;
        }
        return false;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;

        if (view == null) {
            // attachToRoot is false because the list adds the row itself, while parent still
            // supplies the layout params.
            view = this.inflater.inflate(this.resourceId, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.position = position;
            viewHolder.titleView = (TextView)view.findViewById(R.id.titleListLinkTextView);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)view.getTag();
        }

        ImageResource row = (ImageResource)getItem(position);

        if (!bindText(viewHolder.titleView, row.getName())) {
            viewHolder.titleView.setText("");
        }

        return view;
    }

    private static class ViewHolder {
        int position;

        TextView titleView;
    }
}
