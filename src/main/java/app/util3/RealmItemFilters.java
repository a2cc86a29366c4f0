package app.util3;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.download.model.DownloadTaskInfo;
import app.model.DownloadRequest;
import app.util.DateUtils;
import jp.quameto.anitrip.R;
import marker.ArItem;

/**
 * Filters and labels for the stored items (ArDetail, DownloadRequest) and the AR strip entries.
 * Times are epoch seconds, as the server sends them.
 */
public class RealmItemFilters {

    private static final String END_PERIOD_PATTERN = "yyyy/M/d";
    /** Less than this many seconds left shows the period in red. */
    private static final long NEAR_END_SECONDS = 24 * 60 * 60;

    /** One MyAr entry per stored tag request. */
    @NonNull
    public static List<ArItem> toArItems(@NonNull List<DownloadRequest> requests) {
        List<ArItem> list = new ArrayList<>();
        for (DownloadRequest request : requests) {
            list.add(new ArItem(request));
        }
        return list;
    }

    /** The items still usable now (EventValidator.isWithinLimit). */
    @NonNull
    public static <T extends DownloadTaskInfo> List<T> filterAvailable(@NonNull List<T> items) {
        long now = System.currentTimeMillis() / 1000L;
        List<T> list = new ArrayList<>();
        for (T item : items) {
            if (EventValidator.isWithinLimit(item.getExpiresAt(), item.getDownloadedBytes(), now)) {
                list.add(item);
            }
        }
        return list;
    }

    /** The items whose limit has passed and whose expiry was not yet shown (isPaused). */
    @NonNull
    public static ArrayList<DownloadTaskInfo> filterExpirationRealmItems(@NonNull List<? extends DownloadTaskInfo> items) {
        long now = System.currentTimeMillis() / 1000L;
        ArrayList<DownloadTaskInfo> list = new ArrayList<>();
        for (DownloadTaskInfo item : items) {
            if (!item.isPaused()
                    && !EventValidator.isWithinLimit(item.getExpiresAt(), item.getDownloadedBytes(), now)) {
                list.add(item);
            }
        }
        return list;
    }

    /** Colour of the end-period label: red when less than a day remains, else gray. */
    public static int endPeriodTextColor(@NonNull Context context, @Nullable Long remainingTime) {
        boolean nearEnd = remainingTime != null && remainingTime < NEAR_END_SECONDS;
        return ContextCompat.getColor(context, nearEnd ? R.color.red : R.color.gray);
    }

    /** "Until yyyy/M/d" for the end period, or "" when there is none. */
    @NonNull
    public static String endPeriodText(@NonNull Context context, @Nullable Long endPeriod) {
        if (endPeriod == null) {
            return "";
        }
        String date = DateUtils.formatDate(new Date(endPeriod * 1000L), END_PERIOD_PATTERN);
        return context.getString(R.string.text_end_period, date);
    }

    /** The history entry, which stands for all recently used ARs. */
    public static boolean isAllItem(@Nullable ArItem item) {
        return item != null && item.getType() == ArItem.ArType.RecentlyUsedAr;
    }

    /** The spot's own AR entry. */
    public static boolean isDefaultItem(@Nullable ArItem item) {
        return item != null && item.getType() == ArItem.ArType.SpotAr;
    }

    /** An entry of one title's ARs. */
    public static boolean isTitleItem(@Nullable ArItem item) {
        return item != null && item.getType() == ArItem.ArType.MyAr;
    }
}
