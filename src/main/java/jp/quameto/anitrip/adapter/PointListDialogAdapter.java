/*
 * RecyclerView adapter over MeguriPoint items, built on BaseListAdapter, that shows each item's
 * point value and its place name. Position 0 gets view type 1 and is inflated from the total
 * layout, and every other position uses the regular row layout. Both layouts are bound through the
 * same ViewHolder.
 */
package jp.quameto.anitrip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import adapter.BaseListAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.model.MeguriPoint;
import app.model.Place;

import jp.quameto.anitrip.R;

public class PointListDialogAdapter extends BaseListAdapter<MeguriPoint, PointListDialogAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private Context context;

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.titleTextView) TextView titleTextView;
        @BindView(R.id.meguriPointTextView) TextView meguriPointTextView;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public PointListDialogAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(@NonNull PointListDialogAdapter.ViewHolder holder, int position) {
        MeguriPoint meguriPoint = this.getItem(position);

        // The string resource is used as a format pattern, with the point value as its single
        // argument.
        holder.meguriPointTextView.setText(String.format(context.getString(R.string.meguri_point_textview), meguriPoint.getMeguriPoint()));

        Place place = meguriPoint.getPlace();
        // A point without a place shows the no_title text instead of a name.
        if (place != null) {
            holder.titleTextView.setText(place.getName());
        } else {
            holder.titleTextView.setText(context.getString(R.string.no_title_textview));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first row gets type 1: for example, position 0 gives 1, while positions 1 and 5
        // give 0.
        if (position < 1) {
            return 1;
        }
        return 0;
    }

    @NonNull
    @Override
    public PointListDialogAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both layouts must hold titleTextView and meguriPointTextView, because the shared
        // ViewHolder binds them as required views.
        if (viewType != 1) {
            View view = this.inflater.inflate(R.layout.listitem_point_list_dialog, parent, false);
            return new ViewHolder(view);
        } else {
            View view = this.inflater.inflate(R.layout.listitem_point_list_dialog_total, parent, false);
            return new ViewHolder(view);
        }
    }
}
