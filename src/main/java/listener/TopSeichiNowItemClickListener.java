/*
 * Opens SeichiNowViewerActivity for the tapped Diary through that activity's createIntent and
 * expects a result back. It then sends a tapSeichinow event tagged by the host activity type.
 */
package listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import app.model.Diary;
import app.user.AnalyticsEvents;
import app.util.Logger;

import jp.quameto.anitrip.activity.SeichiNowViewerActivity;
import jp.quameto.anitrip.activity.TitleTopActivity;
import jp.quameto.anitrip.activity.TopActivity;
import jp.quameto.anitrip.fragment.userpage.MyActionListFragment;

public class TopSeichiNowItemClickListener implements AdapterView.OnItemClickListener {
    private final Activity activity;
    private final ArrayAdapter<Diary> adapter;
    /**
     * The caller sets this through setFlag. It is sent as the third argument of tapSeichinow and
     * its opposite as the fourth, and it stays false until set.
     */
    private boolean flag = false;

    public TopSeichiNowItemClickListener(Activity activity,
            ArrayAdapter<Diary> adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.activity != null && this.adapter != null) {
            // The adapter is typed, so no cast is needed here, unlike the other listeners.
            Diary seichinow = this.adapter.getItem(position);
            if (seichinow != null) {
                Intent intent = SeichiNowViewerActivity.createIntent(this.activity.getPackageName(),seichinow);
                activity.startActivityForResult(intent, MyActionListFragment.REQUEST_CODE_VIEW_SEICHINOW);
                AnalyticsEvents.EventSource source;
                if (activity instanceof TopActivity) {
                    source = AnalyticsEvents.EventSource.TopRecommend;
                } else if (activity instanceof TitleTopActivity) {
                    source = AnalyticsEvents.EventSource.Title;
                } else {
                    Logger.error("TopSeichiNowItemClickListener", "Activity is not TopAct. nor TitleTopAct.");
                    // The viewer is already open at this point; returning only skips the analytics
                    // event for any other activity.
                    return;
                }
                AnalyticsEvents.tapSeichinow(source, flag, !flag, false).send();
            }
        }

    }
}
