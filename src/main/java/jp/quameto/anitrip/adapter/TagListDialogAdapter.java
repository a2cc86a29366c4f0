/*
 * Array-backed adapter that renders each Tag as a row inflated from the layout given at
 * construction, showing the tag's name. Rows are recycled: a new row gets a ViewHolder stored as
 * its tag, and a reused row takes that holder back instead of looking its views up again.
 */
package jp.quameto.anitrip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.model.Tag;

import jp.quameto.anitrip.R;

public class TagListDialogAdapter extends ArrayAdapter<Tag> {
    private final LayoutInflater inflater;
    private final int layoutResId;

    static class ViewHolder {
        int position;
        @BindView(R.id.tagNameTextView) TextView tagNameTextView;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public TagListDialogAdapter(Context context, int resourceId) {
        super(context, resourceId);
        this.layoutResId = resourceId;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The layout passed to the constructor must contain tagNameTextView, because binding
            // the holder requires that view.
            convertView = inflater.inflate(this.layoutResId, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getItem reads from the ArrayAdapter's own list, which starts empty with this constructor
        // and is filled through add or addAll.
        Tag tag = this.getItem(position);

        holder.position = position;
        holder.tagNameTextView.setText(tag.getName());

        return convertView;
    }
}
