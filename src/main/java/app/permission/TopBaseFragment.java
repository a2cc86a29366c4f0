/*
 * Builds a feed screen from a JSON response. populateSections walks data.data.segments and routes
 * each segment by its numeric type to one of six reusable section objects, which collect the
 * segments sent to them. It then asks each collected section, in the order it first appeared, for
 * a view, and appends each non-null view to sectionContainer. Header segments instead fill
 * topItems and sectionItems. layoutInflater and sectionContainer are not assigned in this class
 * and must hold values before populateSections runs. "See more" headers open list activities for a
 * result, and setGroupHot lets the caller restore the diary tab afterwards.
 */
package app.permission;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import adapter.RankingAdapter;
import adapter.TopDiaryAdapter;
import adapter.TopEventAdapter;
import adapter.TopSeichiNowAdapter;
import adapter.TopicAdapter;

import app.model.Diary;
import app.model.Event;
import app.model.Model;
import app.model.Place;
import app.model.Ranking;
import app.model.Topic;

import app.ui.ViewProvider;

import app.user.AnalyticsEvents;

import app.util.DateUtils;
import app.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import jp.quameto.anitrip.R;
import jp.quameto.anitrip.activity.DiaryListActivity;
import jp.quameto.anitrip.activity.EventListActivity;
import jp.quameto.anitrip.activity.SeichiNowGridActivity;
import jp.quameto.anitrip.activity.TitleRankingActivity;
import jp.quameto.anitrip.activity.TopicListActivity;
import jp.quameto.anitrip.activity.UserRankingActivity;
import jp.quameto.anitrip.adapter.TopTitleRankingAdapter;
import jp.quameto.anitrip.fragment.TopFragment;
import jp.quameto.anitrip.fragment.BaseFragment;
import jp.quameto.anitrip.fragment.top.TopGroupBox;
import jp.quameto.anitrip.fragment.top.TopGroupBoxGridView;
import jp.quameto.anitrip.fragment.top.TopGroupBoxListView;
import jp.quameto.anitrip.fragment.top.TopSeichiRankingGroupBox;
import jp.quameto.anitrip.fragment.top.TopTitleRankingGroupBox;

import listener.TopDiaryItemClickListener;
import listener.TopEventItemClickListener;
import listener.TopSeichiNowItemClickListener;
import listener.WebViewItemClickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the container and inflater and call populateSections; they may override
 * onSectionParsed to see each segment as it is parsed.
 */
public class TopBaseFragment extends BaseFragment {
    protected View rootView;
    protected LinearLayout sectionContainer;
    protected LayoutInflater layoutInflater;
    /**
     * Read from the "Tag_id" argument in onCreateView and sent as the TAG_ID extra by every
     * see-more click; it stays 0 when there are no arguments.
     */
    private int tagId;
    /**
     * Unmodifiable list of places from a header segment with datatype 1, otherwise null; each
     * header segment resets it before parsing.
     */
    protected List<Place> topItems;
    /**
     * Models from the most recent header segment; each header segment replaces the list, so only
     * the last one survives.
     */
    protected List<Model> sectionItems;

    /**
     * One instance per section kind, reused across populateSections calls; resetSections empties
     * their segments first so data from an earlier response is not shown again.
     */
    private final TopSection recentSeichiNowSection = new RecentSeichiNowSection();
    private final TopSection hotSeichiRankingSection = new HotSeichiRankingSection();
    /**
     * Receives both the recent diary (201) and hot diary (202) segments; its radio tabs switch
     * between them.
     */
    private final TopSection recentDiarySection = new DiarySection();
    private final TopSection recentEventSection = new EventSection();
    private final TopSection recentTopicSection = new TopicSection();
    private final TopSection titleRankingSection = new TitleRankingSection();

    /**
     * Group box of the diary section, stored when that section builds its view and used by
     * setGroupHot; it is overwritten on each rebuild.
     */
    TopGroupBox groupBox;

    /**
     * Collects the segments routed to one section and turns them into a view through getRootView,
     * where a null result means nothing is added to the container.
     */
    private abstract class TopSection implements ViewProvider {
        // each entry: { type, selected, data }
        protected final ArrayList<JSONObject> segments = new ArrayList<>();

        /**
         * Wraps one segment in a JSONObject; a JSONException is rethrown unchecked through
         * sneakyThrow.
         */
        public void addSegment(int type, int selected, JSONArray data) {
            try {
                JSONObject segment = new JSONObject();

                segment.put("type", type);
                segment.put("selected", selected);
                segment.put("data", data);

                segments.add(segment);
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }
        }

        public void clearSegments() {
            segments.clear();
        }

        /**
         * Right margin for a radio tab. The last tab gets the normal margin and the others the
         * smaller one; with two tabs, index 0 gets top_margin_smaller and index 1 gets
         * top_margin_normal.
         */
        protected int getMarginFor(int index, int size) {
            int margin = TopBaseFragment.this.getResources().getDimensionPixelSize(R.dimen.top_margin_smaller);

            // For the last segment
            if (index == size - 1) {
                margin = TopBaseFragment.this.getResources().getDimensionPixelSize(R.dimen.top_margin_normal);
            }

            return margin;
        }

        /**
         * True as soon as one segment has a non-empty data array; segments without an array are
         * skipped. An empty segment list gives false, so getRootView returns null before inflating
         * anything.
         */
        protected boolean hasData() {
            for (JSONObject segment : segments) {
                JSONArray data = segment.optJSONArray("data");

                if (data == null)
                    continue;

                if (data.length() > 0)
                    return true;
            }

            return false;
        }

        /**
         * populateSections stores -1 when a segment has no "selected" field, so any other value,
         * including 0, counts as a selection here.
         */
        protected boolean hasSelection() {
            for (JSONObject segment : segments) {
                int selected = segment.optInt("selected", -1);

                if (selected != -1)
                    return true;
            }

            return false;
        }

        /**
         * Rebuilds the tabs, one per recent or hot diary segment, and gives each one a listener
         * that loads its own items. A tab starts checked when its segment has selected 1, or when
         * no segment has a selection and the tab has items. Only the first such tab is checked,
         * because hasCheckedButton guards later ones.
         */
        protected void bindRadioButtons(@NonNull final TopGroupBox groupBox,
                                        @NonNull final ArrayAdapter<Diary> adapter) {
            final RadioGroup radioGroup = groupBox.getRadioGroup();

            // Clears the old tabs so rebinding does not add duplicates to the group.
            radioGroup.removeAllViews();

            for (int index = 0; index < segments.size(); index++) {
                JSONObject segment = segments.get(index);
                int type = segment.optInt("type", -1);
                int selected = segment.optInt("selected", -1);
                // Diary.parseList can yield null here, which the later checks allow for.
                final ArrayList<Diary> items = Diary.parseList(segment.optJSONArray("data"));
                RadioButton tab = null;
                final int margin = this.getMarginFor(index, segments.size());

                // A segment whose type is neither 201 nor 202 gets no tab; the continue also skips
                // the listener and the initial check.
                switch (typeFor(type)) {
                    case TYPE_RECENT_DIARY: {
                        tab = createRadioButton(radioGroup,
                                TopBaseFragment.this.getString(R.string.button_common_recent),
                                margin);

                        // The recent tab becomes the box's "off" radio and the hot tab its "on"
                        // radio; isOnRadioChecked later reports whether hot is checked.
                        groupBox.setOffRadio(tab);

                        break;
                    }

                    case TYPE_HOT_DIARY: {
                        tab = createRadioButton(radioGroup,
                                TopBaseFragment.this.getString(R.string.button_common_pickup),
                                margin);

                        groupBox.setOnRadio(tab);

                        break;
                    }

                    default:
                        continue;
                }

                tab.setOnCheckedChangeListener(new TabCheckedListener(groupBox, adapter, items));

                // Example: recent has selected -1 and hot has selected 1. hasSelection is true, so
                // recent is not checked; hot is then checked and its items loaded. If both are -1
                // and recent has items, recent, the first tab, is checked.
                if (selected == 1 || (!hasSelection() && items != null)) {
                    if (!hasCheckedButton(radioGroup)) {
                        tab.setChecked(true);

                        if (items != null) {
                            adapter.clear();
                            adapter.addAll(items);
                        }
                    }
                }
            }

            // Fallback for when no tab was checked, for example when every data array was null and
            // none was selected; checking the first tab lets its listener fill the adapter.
            checkFirstButton(radioGroup);
        }

        /**
         * Casts every child to RadioButton; only createRadioButton adds children to this group.
         */
        protected boolean hasCheckedButton(RadioGroup radioGroup) {
            for (int index = 0; index < radioGroup.getChildCount(); index++) {
                RadioButton child = (RadioButton) radioGroup.getChildAt(index);

                if (child.isChecked())
                    return true;
            }

            return false;
        }

        protected void checkFirstButton(RadioGroup radioGroup) {
            if (radioGroup.getChildCount() == 0)
                return;

            if (hasCheckedButton(radioGroup))
                return;

            RadioButton firstChild = (RadioButton) radioGroup.getChildAt(0);

            firstChild.setChecked(true);
        }
    }

    /**
     * Static, so it holds only the box, adapter and items passed in. An uncheck is ignored, so the
     * listener of the newly checked tab does the reload.
     */
    private static class TabCheckedListener
            implements android.widget.CompoundButton.OnCheckedChangeListener {
        private final TopGroupBox groupBox;
        private final ArrayAdapter<Diary> adapter;
        private final ArrayList<Diary> items;

        TabCheckedListener(TopGroupBox groupBox, ArrayAdapter<Diary> adapter, ArrayList<Diary> items) {
            this.groupBox = groupBox;
            this.adapter = adapter;
            this.items = items;
        }

        @Override
        public void onCheckedChanged(android.widget.CompoundButton compoundButton, boolean isChecked) {
            if (!isChecked) {
                return;
            }

            adapter.clear();

            // With null items the list stays empty and setAdapter is not called again.
            if (items == null) {
                return;
            }

            for (Diary item : items) {
                adapter.add(item);
            }

            // Hands the adapter to the box again after it is refilled.
            groupBox.setAdapter(this.adapter);
        }
    }

    /**
     * Grid of diary items from the first segment only.
     */
    private class RecentSeichiNowSection extends TopSection {
        @Override
        public View getRootView() {
            if (!hasData())
                return null;

            View root = layoutInflater.inflate(R.layout.group_top_grid,
                    sectionContainer, false);
            final TopGroupBox groupBox = new TopGroupBoxGridView(root);
            final ArrayAdapter<Diary> adapter = new TopSeichiNowAdapter(getActivity(),
                    R.layout.griditem_seichi_now);
            final TopSeichiNowItemClickListener clickListener =
                    new TopSeichiNowItemClickListener(getActivity(), adapter);

            // The hot ranking section builds the same listener type with true.
            clickListener.setFlag(false);

            groupBox.setup(TopBaseFragment.this.getString(R.string.tab_top_group_now_recent), // title
                    R.drawable.ico_seichinow, // icon
                    0,
                    adapter, // adapter
                    clickListener); // click listener

            // hasData returned true, so at least one segment exists. Only the first is read, so
            // when only a later segment holds data the items are empty and null is returned.
            JSONObject segment = segments.get(0);
            ArrayList<Diary> items = Diary.parseList(segment.optJSONArray("data"));

            if (items == null || items.isEmpty())
                return null;

            adapter.addAll(items);

            // No group box is attached, so IS_HOT comes from the fixed hot flag, false here.
            TopBaseFragment.SeeMoreOnClickListener listener =
                    new TopBaseFragment.SeeMoreOnClickListener(SeichiNowGridActivity.class);
            listener.setHot(false);
            groupBox.setOnExpandClickListener(listener);

            return root;
        }
    }

    /**
     * Ranking list limited to the first three items of the first segment.
     */
    private class HotSeichiRankingSection extends TopSection {
        @Override
        public View getRootView() {
            if (!hasData())
                return null;

            View root = layoutInflater.inflate(R.layout.group_top_seichi_ranking_list,
                    sectionContainer, false);
            final TopSeichiRankingGroupBox groupBox = new TopSeichiRankingGroupBox(root);
            final ArrayAdapter<Diary> adapter = new RankingAdapter(getActivity(),
                    R.layout.listitem_seichi_now_ranking);
            final TopSeichiNowItemClickListener clickListener =
                    new TopSeichiNowItemClickListener(getActivity(), adapter);

            clickListener.setFlag(true);

            groupBox.bind(TopBaseFragment.this.getString(R.string.tab_top_group_now_hot_ranking), // title
                    0,
                    adapter, // adapter
                    clickListener); // click listener

            JSONObject segment = segments.get(0);
            ArrayList<Diary> items = Diary.parseList(segment.optJSONArray("data"));

            if (items == null || items.isEmpty()) {
                return null;
            }

            // Each item is added before the counter is checked. With five items, items 0–2 are
            // added and the counter reaches 3, which breaks the loop; with two items, the loop
            // simply ends after both.
            int index = 0;

            final ArrayList<Diary> itemsFirsThree = new ArrayList<>();

            for (Diary item : items) {
                itemsFirsThree.add(item);

                index++;

                if (index > 2) {
                    break;
                }
            }

            adapter.addAll(itemsFirsThree);

            TopBaseFragment.SeeMoreOnClickListener listener =
                    new TopBaseFragment.SeeMoreOnClickListener(SeichiNowGridActivity.class);
            // Opens the same activity, with the same request code 41258, as the recent grid;
            // IS_HOT true is what tells the two apart.
            listener.setHot(true);
            groupBox.setOnExpandClickListener(listener);
            groupBox.setDividerHeight(0);

            return root;
        }
    }

    /**
     * Its list content comes from the radio tabs. Unlike the other sections, it returns null only
     * when no segment has data, not when parsing yields nothing.
     */
    private class DiarySection extends TopSection {
        @Override
        public View getRootView() {
            if (!hasData())
                return null;

            View root = layoutInflater.inflate(R.layout.group_top_list,
                    sectionContainer, false);
            final TopGroupBoxListView groupBox = new TopGroupBoxListView(root);
            final TopDiaryAdapter adapter =
                    new TopDiaryAdapter(getActivity(), R.layout.listitem_diary);
            final TopDiaryItemClickListener clickListener =
                    new TopDiaryItemClickListener(getActivity(), adapter);

            // The item click listener is also given the box.
            clickListener.setTopGroupBoxListView(groupBox);
            groupBox.setup(TopBaseFragment.this.getString(R.string.tab_top_group_diary), // title
                    R.drawable.ico_diary, // icon
                    0,
                    adapter, // adapter
                    clickListener); // click listener
            groupBox.updateDivider(0);

            // Fills the adapter through the checked tab's items.
            this.bindRadioButtons(groupBox, adapter);

            TopBaseFragment.SeeMoreOnClickListener listener =
                    new TopBaseFragment.SeeMoreOnClickListener(DiaryListActivity.class);
            // With a box attached, IS_HOT follows whichever tab is checked at click time instead
            // of the fixed flag.
            listener.setGroupBox(groupBox);

            groupBox.setOnExpandClickListener(listener);

            // Stored so that setGroupHot can later select the matching tab when the diary list
            // returns.
            TopBaseFragment.this.groupBox = groupBox;

            return root;
        }
    }

    /**
     * Event list built from the first segment; it returns null when parsing gives no events.
     */
    private class EventSection extends TopSection {
        @Override
        public View getRootView() {
            if (!hasData())
                return null;

            View root = layoutInflater.inflate(R.layout.group_top_list,
                    sectionContainer, false);
            final ArrayAdapter<Event> adapter = new TopEventAdapter(getActivity(),
                    R.layout.listitem_event);
            final TopGroupBoxListView groupBox = new TopGroupBoxListView(root);
            final AdapterView.OnItemClickListener clickListener =
                    new TopEventItemClickListener(getActivity(), adapter);

            groupBox.setup(TopBaseFragment.this.getString(R.string.tab_top_group_event), // title
                    R.drawable.ico_event, // icon
                    4,
                    adapter, // adapter
                    clickListener); // click listener
            groupBox.updateDivider(0);

            JSONObject segment = segments.get(0);
            ArrayList<Event> items = Event.parseList(segment.optJSONArray("data"));

            if (items == null || items.isEmpty())
                return null;

            adapter.addAll(items);

            // Request code 41260, so the list opens without the tab layout and with IS_HOT false.
            groupBox.setOnExpandClickListener(
                    new TopBaseFragment.SeeMoreOnClickListener(EventListActivity.class));

            return root;
        }
    }

    /**
     * Topic list built from the first segment, following the same pattern as the event section.
     */
    private class TopicSection extends TopSection {
        @Override
        public View getRootView() {
            if (!hasData())
                return null;

            View root = layoutInflater.inflate(R.layout.group_top_list,
                    sectionContainer, false);
            final TopicAdapter adapter =
                    new TopicAdapter(getActivity(), R.layout.listitem_topic);
            final TopGroupBox groupBox = new TopGroupBoxListView(root);
            final AdapterView.OnItemClickListener clickListener =
                    new WebViewItemClickListener(getActivity(), adapter);

            groupBox.setup(TopBaseFragment.this.getString(R.string.tab_top_group_topic), // title
                    R.drawable.ico_feature, // icon
                    4,
                    adapter, // adapter
                    clickListener); // click listener

            JSONObject segment = segments.get(0);
            ArrayList<Topic> items = Topic.parseList(segment.optJSONArray("data"));

            if (items == null || items.isEmpty())
                return null;

            adapter.addAll(items);

            // Request code 41261, so no tab layout is shown and IS_HOT is false.
            groupBox.setOnExpandClickListener(
                    new TopBaseFragment.SeeMoreOnClickListener(TopicListActivity.class));

            return root;
        }
    }

    /**
     * Horizontal ranking list backed by a RecyclerView adapter.
     */
    private class TitleRankingSection extends TopSection {
        /**
         * Replaced on each getRootView call; onItemClick reads this field, so clicks resolve
         * against the latest adapter.
         */
        private TopTitleRankingAdapter adapter;

        // ItemClick
        private void onItemClick(@NonNull View view, int position) {
            // Looks up the tapped ranking by adapter position. A ranking with a null title opens
            // nothing and sends no analytics.
            Ranking rankingItem = this.adapter.getItem(position);
            //タイトルがnullの場合は遷移しない
            if (rankingItem.getTitle() != null) {
                Intent intent = UserRankingActivity.createRankingIntent(TopBaseFragment.this.getActivity(),
                        rankingItem.getTitle(), rankingItem.getRank(), rankingItem.getMeguriPoint(),
                        rankingItem.getDate());

                // The analytics source depends on the concrete fragment class. Other hosts send no
                // event but still open the ranking screen.
                AnalyticsEvents.EventSource source = null;
                if (TopBaseFragment.this instanceof TopFragment) {
                    source = AnalyticsEvents.EventSource.TopRecommend;
                } else if (TopBaseFragment.this instanceof TitleTopFragment) {
                    source = AnalyticsEvents.EventSource.Title;
                }

                if (source != null) {
                    AnalyticsEvents.tapRankingTitle(
                            DateUtils.formatDate(Calendar.getInstance(), "yyyyMM"),
                            rankingItem.getRank(), rankingItem.getTagId(), source).send();
                }

                TopBaseFragment.this.startActivity(intent);
            }
        }

        @Override
        public View getRootView() {
            if (!hasData())
                return null;

            View root = layoutInflater.inflate(R.layout.group_top_title_ranking,
                    sectionContainer, false);
            final TopTitleRankingGroupBox groupBox = new TopTitleRankingGroupBox(root);

            // Each build gets a fresh adapter, bound to this section's onItemClick through a
            // method reference.
            this.adapter = new TopTitleRankingAdapter(getActivity(), this::onItemClick);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            // Lays the ranking cards out side by side rather than stacked.
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

            groupBox.bind(TopBaseFragment.this.getString(R.string.tab_top_meguri_ranking),
                    R.drawable.ico_ranking,
                    this.adapter,
                    layoutManager);

            JSONObject segment = segments.get(0);
            ArrayList<Ranking> items = Ranking.parseList(segment.optJSONArray("data"));

            if (items == null || items.isEmpty())
                return null;

            this.adapter.addItems(items);

            // getRequestCode has no case for TitleRankingActivity, so this launch uses request
            // code 0; logClick still maps it to TitleRanking.
            groupBox.setOnExpandClickListener(
                    new TopBaseFragment.SeeMoreOnClickListener(TitleRankingActivity.class));

            return root;
        }
    }

    /**
     * Linear search of the enum by numeric value; any value without a match, including -1, gives
     * TYPE_UNDEFINED.
     */
    protected static TopBaseFragment.TopSectionType
            typeFor(int value) {
        for (final TopSectionType enumValue : TopSectionType.values()) {
            if (value == enumValue.getValue())
                return enumValue;
        }
        return TopBaseFragment.TopSectionType.TYPE_UNDEFINED;
    }

    private void resetSections() {
        recentSeichiNowSection.clearSegments();
        hotSeichiRankingSection.clearSegments();
        recentDiarySection.clearSegments();
        recentEventSection.clearSegments();
        recentTopicSection.clearSegments();
        titleRankingSection.clearSegments();
    }

    /**
     * type is the segment's "datatype". Datatype 1 yields places, which also fill topItems, 3
     * yields events and 4 topics; any other value leaves sectionItems empty and topItems null.
     */
    private void setHeaderData(int type, JSONArray data) {
        topItems = null;

        // A raw ArrayList, so it can hold places, events or topics as Model.
        sectionItems = new ArrayList();

        switch (type) {
            case 1: {
                ArrayList<Place> topItems = Place.parseList(data);

                if (topItems != null) {
                    this.topItems = Collections.unmodifiableList(topItems);
                    sectionItems.addAll(topItems);
                }

                break;
            }

            case 3: {
                ArrayList<Event> events = Event.parseList(data);

                if (events != null) {
                    sectionItems.addAll(events);
                }

                break;
            }

            case 4: {
                ArrayList<Topic> topics = Topic.parseList(data);

                if (topics != null) {
                    sectionItems.addAll(topics);
                }

                break;
            }
        }
    }

    /**
     * Inflates with the group as parent but not attached, so the layout params are the group's
     * type and the cast to MarginLayoutParams holds. Only the right margin is replaced; the other
     * three are kept from the layout.
     */
    private RadioButton createRadioButton(RadioGroup radioGroup, String text, int margin) {
        RadioButton tab = (RadioButton) LayoutInflater.from(getActivity())
                .inflate(R.layout.radiobutton_recent_hot, radioGroup, false);

        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) tab.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin,
                layoutParams.topMargin,
                margin,
                layoutParams.bottomMargin);
        tab.setLayoutParams(layoutParams);
        tab.setText(text);

        radioGroup.addView(tab);

        return tab;
    }

    /**
     * Rebuilds the whole container from one response. It returns early, leaving the container
     * empty, when "data" or its "segments" is null. A JSONException, for example a segment whose
     * "data" is neither an array nor an object, is rethrown unchecked.
     */
    protected void populateSections(JSONObject data) {
        JSONArray segments = null;
        JSONArray actions = null;
        ArrayList<ViewProvider> sections = new ArrayList<>();

        // Runs before parsing so that segments from a previous call are not mixed into this one.
        resetSections();

        // Cleared even when the response turns out to be empty.
        if (sectionContainer != null) {
            sectionContainer.removeAllViews();
        }

        try {
            if (data.isNull("data"))
                return;

            if (data.getJSONObject("data").isNull("segments"))
                return;

            segments = data.getJSONObject("data").getJSONArray("segments");

            for (int index = 0; index < segments.length(); index++) {
                JSONObject segment = segments.getJSONObject(index);
                // A segment's entries come either from "data" as an array, as in
                // {"type":201,"data":[...]}, or from the "actions" array inside a "data" object,
                // as in {"type":1,"datatype":1,"data":{"actions":[...]}}.
                actions = segment.optJSONArray("data") != null ?
                        segment.optJSONArray("data") :
                        segment.getJSONObject("data").optJSONArray("actions");

                if (actions == null) {
                    Logger.error("TopBaseFragment",
                            "Top APT or Title top APT is unexpected format");
                    continue;
                }
                // Segments with no type are skipped after the actions check, so they never reach
                // onSectionParsed.
                if (segment.isNull("type"))
                    continue;

                int type = segment.getInt("type");
                int selected = segment.optInt("selected", -1);
                TopSection section = null;

                switch (typeFor(type)) {
                    case TYPE_HEADER_INFORMATION:
                        // Header segments must carry "datatype"; getInt throws if it is missing.
                        setHeaderData(segment.getInt("datatype"), actions);
                        break;
                    case TYPE_PICKUP_TITLE:
                        // Pickup title segments are recognised but build no section. Types 5, 6
                        // and 7 fall to the default branch and are only logged.
                        break;
                    case TYPE_RECENT_EVENT_INFO:
                        section = recentEventSection;
                        break;
                    case TYPE_RECENT_TOPIC_INFO:
                        section = recentTopicSection;
                        break;
                    case TYPE_RECENT_SEICHI_NOW:
                        section = recentSeichiNowSection;
                        break;
                    case TYPE_HOT_SEICHI_NOW:
                        section = hotSeichiRankingSection;
                        break;
                    case TYPE_RECENT_DIARY:
                    case TYPE_HOT_DIARY:
                        section = recentDiarySection;
                        break;
                    case TYPE_TITLE_RANKING:
                        section = titleRankingSection;
                        break;
                    default:
                        Logger.error("TopBaseFragment",
                                "unknown data type");
                        break;
                }

                // Called for every segment that gets this far, including header, pickup and
                // unknown types, before the null-section check.
                onSectionParsed(segment);

                if (section == null) {
                    continue;
                }

                // A section can receive several segments; the diary section gets one for each
                // diary type.
                section.addSegment(type, selected, actions);

                // Keeps each section once, in order of first appearance. Types 201, 101, 202 give
                // the diary section first, holding two segments, then the seichi now section.
                if (!sections.contains(section)) {
                    sections.add(section);
                }
            }

            for (ViewProvider provider : sections) {
                // Views are built only while the fragment has an activity, since every section
                // needs it as its context.
                if (getActivity() == null) {
                    continue;
                }

                View root = provider.getRootView();

                if (root == null) {
                    continue;
                }

                sectionContainer.addView(root);
            }
        } catch (JSONException e) {
            // Turns a JSONException into an unchecked throw.
            throw sneakyThrow(e);
        }
    }

    /**
     * Hook for subclasses; empty by default.
     */
    protected void onSectionParsed(JSONObject segment) {
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure removes the cast to T at runtime, so the original exception is thrown
        // unchanged. The RuntimeException return type lets callers write throw sneakyThrow(e),
        // which the compiler sees as ending the path.
        throw (T) thrown;
    }

    /**
     * The values match the "type" field of each segment; only some of them are routed to a section
     * by populateSections.
     */
    protected enum TopSectionType {
        TYPE_HEADER_INFORMATION(1),
        TYPE_PICKUP_TITLE(2),
        TYPE_RECENT_EVENT_INFO(3),
        TYPE_RECENT_TOPIC_INFO(4),
        TYPE_HOT_EVENT_INFO(5),
        TYPE_HOT_TOPIC_INFO(6),
        TYPE_TOUR(7),
        TYPE_RECENT_SEICHI_NOW(101),
        TYPE_HOT_SEICHI_NOW(102),
        TYPE_RECENT_DIARY(201),
        TYPE_HOT_DIARY(202),
        TYPE_TITLE_RANKING(301),
        TYPE_UNDEFINED(-1);

        private final int value;

        TopSectionType(final int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * An inner class so that it can reach the fragment's activity and tagId when clicked.
     */
    private class SeeMoreOnClickListener implements View.OnClickListener {
        private final String className;
        private final int requestCode;
        private boolean hot = false;

        private TopGroupBox groupBox = null;

        /**
         * Stores the class name and request code up front; the intent is built by name at click
         * time.
         */
        SeeMoreOnClickListener(Class clazz) {
            this.className = clazz.getName();
            this.requestCode = getRequestCode(clazz);
        }

        /**
         * Four list activities get fixed codes; any other class, such as TitleRankingActivity,
         * gets 0.
         */
        private int getRequestCode(Class clazz) {
            if (SeichiNowGridActivity.class.equals(clazz)) {
                return 41258;
            }

            if (DiaryListActivity.class.equals(clazz)) {
                return 41259;
            }

            if (EventListActivity.class.equals(clazz)) {
                return 41260;
            }

            if (TopicListActivity.class.equals(clazz)) {
                return 41261;
            }

            return 0;
        }

        /**
         * Needs both a known target screen and a host that is TopFragment or TitleTopFragment; if
         * either is missing, it logs an error and sends nothing.
         */
        private void logClick(String className) {
            AnalyticsEvents.EventSource sourceStatus = null;
            AnalyticsEvents.EventSource targetSource = null;
            if (SeichiNowGridActivity.class.getName().equals(className)) {
                targetSource = AnalyticsEvents.EventSource.SeichinowList;
            } else if (DiaryListActivity.class.getName().equals(className)) {
                targetSource = AnalyticsEvents.EventSource.DiaryList;
            } else if (EventListActivity.class.getName().equals(className)) {
                targetSource = AnalyticsEvents.EventSource.EventList;
            } else if (TopicListActivity.class.getName().equals(className)) {
                targetSource = AnalyticsEvents.EventSource.TopicList;
            } else if (TitleRankingActivity.class.getName().equals(className)) {
                targetSource = AnalyticsEvents.EventSource.TitleRanking;
            } else {
                Logger.error("TopBaseFragment",
                        "add log method to SeeMoreOnClickListener!");
                return;
            }

            if (TopBaseFragment.this instanceof TopFragment) {
                sourceStatus = AnalyticsEvents.EventSource.TopRecommend;
            } else if (TopBaseFragment.this instanceof TitleTopFragment) {
                sourceStatus = AnalyticsEvents.EventSource.Title;
            } else {
                Logger.error("TopBaseFragment",
                        "add log method to SeeMoreOnClickListener!");
                return;
            }

            AnalyticsEvents.tapMore(sourceStatus, targetSource).send();
        }

        public void setGroupBox(TopGroupBox groupBox) {
            this.groupBox = groupBox;
        }

        public void setHot(boolean hot) {
            this.hot = hot;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            // Targets the class by name inside the host activity's own package; getActivity() must
            // not be null when clicked.
            intent.setClassName(TopBaseFragment.this.getActivity().getPackageName(), className);
            boolean showTab;

            // Only the seichi now grid (41258) and the diary list (41259) open with their tab
            // layout enabled.
            switch (requestCode) {
                case 41258:
                case 41259:
                    showTab = true;
                    break;
                default:
                    showTab = false;
                    break;
            }

            intent.putExtra("ENABLE_TAB_LAYOUT",
                    showTab);
            intent.putExtra("IS_HOT",
                    this.groupBox != null ? this.groupBox.isOnRadioChecked() : this.hot);
            intent.putExtra("TAG_ID", TopBaseFragment.this.tagId);
            // Started from the activity, so the result reaches the activity's onActivityResult;
            // setGroupHot is public so it can be forwarded back.
            TopBaseFragment.this.getActivity().startActivityForResult(intent, requestCode);

            // Logged after the activity is started.
            this.logClick(className);
        }
    }

    /**
     * Reacts only to the diary list's request code 41259 and selects the hot or recent tab. It
     * does nothing when the diary section has not built its box yet.
     */
    public void setGroupHot(int requestCode, boolean isHot) {
        // request code of the diary list
        if (requestCode == 41259) {
            if (this.groupBox != null) {
                this.groupBox.selectRadio(isHot);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before super.onCreateView, so tagId is set before the view is created;
        // Bundle.getInt returns 0 when the key is absent.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            this.tagId = bundle.getInt("Tag_id");
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
