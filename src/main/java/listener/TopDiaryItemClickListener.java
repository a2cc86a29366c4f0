/*
 * Opens DiaryViewerActivity for the tapped Diary and expects a result back. It then sends a
 * tapDiary analytics event tagged by the hosting activity's type and the group box radio state.
 */
package listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import android.widget.ArrayAdapter;

import app.model.Diary;
import app.user.AnalyticsEvents;
import app.util.Logger;

import jp.quameto.anitrip.activity.DiaryViewerActivity;
import jp.quameto.anitrip.activity.TitleTopActivity;
import jp.quameto.anitrip.activity.TopActivity;
import jp.quameto.anitrip.fragment.top.TopGroupBoxListView;
import jp.quameto.anitrip.fragment.userpage.MyActionListFragment;

public class TopDiaryItemClickListener implements AdapterView.OnItemClickListener {
    private final Activity activity;
    private final ArrayAdapter<Diary> adapter;
    /**
     * This must be set through setTopGroupBoxListView before any click in a TopActivity or
     * TitleTopActivity, because onItemClick reads its radio state.
     */
    private TopGroupBoxListView topGroupBoxListView;

    public TopDiaryItemClickListener(Activity activity,ArrayAdapter<Diary> adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    public void setTopGroupBoxListView(TopGroupBoxListView topGroupBoxListView) {
        this.topGroupBoxListView = topGroupBoxListView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.activity != null && this.adapter != null) {
            Diary diary = (Diary) ((Adapter) this.adapter).getItem(position);
            if (diary != null) {
                Intent intent = new Intent();
                intent.setClassName(this.activity.getPackageName(), DiaryViewerActivity.class.getName());
                // The extra is left out when the id is null or equals 0, so the viewer then gets
                // no ACTION_ID.
                if (diary.getId() != null && !diary.getId().equals(0)) {
                    intent.putExtra("ACTION_ID", diary.getId());
                }
                // The request code sends the viewer's result back to this activity's
                // onActivityResult.
                this.activity.startActivityForResult(intent, MyActionListFragment.REQUEST_CODE_VIEW_DIARY);
            }
            // This runs even when the item was null, so a tap on an empty slot is still counted.
            AnalyticsEvents.EventSource source = null;
            if (activity instanceof TopActivity) {
                source = AnalyticsEvents.EventSource.TopRecommend;
            } else if (activity instanceof TitleTopActivity) {
                source = AnalyticsEvents.EventSource.Title;
            } else {
                Logger.error("TopDiaryItemClickListener", "Activity is not TopAct. nor TitleTopAct.");
                // In any other activity the viewer has already started, but only the analytics
                // event is skipped.
                return;
            }
            boolean onChecked = topGroupBoxListView.isOnRadioChecked();
            // The two flags are always opposites: radio checked gives (true, false), unchecked
            // gives (false, true).
            AnalyticsEvents.tapDiary(source, onChecked, !onChecked).send();
        }

    }
}
