/*
 * Formats a diary row's time for MyPageTopAdapter. A row with both start and end times shows only
 * its start day. Otherwise the local time is shown with hours and minutes, and the result is null
 * when neither applies.
 */
package adapter;

import android.content.Context;

import app.model.Diary;
import app.util.DateUtils;

import jp.quameto.anitrip.adapter.MyPageTopAdapter;

public class ReleaseDateAdapter extends MyPageTopAdapter {
    public ReleaseDateAdapter(Context context, int rowViewId) {
        super(context, rowViewId);
    }

    @Override
    protected String formatTime(Diary row) {
        String time = null;

        if (row.getStartTime() != null && row.getEndTime() != null) {
            // The end time is only checked for presence, and the start time's time of day is
            // dropped.
            time = DateUtils.formatDate(DateUtils.parseDate(row.getStartTime(), "yyyy/MM/dd HH:mm:ss"), "yyyy.MM.dd");
        } else if (row.getLocalTime() != null) {
            time = DateUtils.formatDate(DateUtils.parseDate(row.getLocalTime(), "yyyy/MM/dd HH:mm:ss"), "yyyy.MM.dd HH:mm");
        }

        return time;
    }
}
