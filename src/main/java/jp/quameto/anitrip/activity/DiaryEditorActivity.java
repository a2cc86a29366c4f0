/*
 * Lets the user build a diary, either from actions passed in or picked from a list. onCreate picks
 * the path by whether the launch intent holds action_array. On the selector path, a network
 * request fills DiaryEditorListAdapter with SelectableItem rows, each tap toggles a row, and
 * onNext writes the selected diaries into the activity's own intent. showPager then hides the
 * selector and builds the pager. The adapter's constructor reads getIntent().getExtras(), so the
 * extra must be written before showPager runs. The posting fragment reports back through
 * onPostCompleted, which ends the activity with a result.
 */
package jp.quameto.anitrip.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;

import org.json.JSONObject;

import java.util.ArrayList;

import app.loader.ActivityLoaderHelper;
import app.loader.LoaderHelper;
import app.loader.NetworkLoader;
import app.model.Diary;
import app.util.LanguageGroup;
import app.util.ToastUtils;
import factory.LoaderFactory;
import jp.quameto.anitrip.ButaimeguriApplication;
import jp.quameto.anitrip.R;
import jp.quameto.anitrip.adapter.DiaryEditorListAdapter;
import jp.quameto.anitrip.fragment.BaseActionPostFragment;
import jp.quameto.anitrip.fragment.DiaryPostFragment;
import marker.SelectableItem;

/**
 * Hosts a one-page pager holding a DiaryPostFragment built from the launch extras (action_array).
 * Started without them (side menu), it first lists the user's photos and check-ins
 * (DiaryEditorListAdapter); a tap selects a row, and Next hands the selected ones on as
 * action_array. When the diary is posted it returns the new action id to the caller.
 */
public class DiaryEditorActivity extends BaseActivity implements BaseActionPostFragment.IActionPostCompletionListener {
    /**
     * The single fragment is built in the constructor from the intent's extras as they are at that
     * moment, so each new adapter makes a new fragment with the current extras.
     */
    public class DiaryEditorPagerAdapter extends FragmentPagerAdapter {
        private Fragment fragment = null;

        public DiaryEditorPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
            fragment = new DiaryPostFragment();
            fragment.setArguments(getIntent().getExtras());
        }

        /**
         * Every position returns the same instance; with getCount fixed at 1 only position 0 is
         * ever asked for.
         */
        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragment;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Pages are never destroyed
        }
    }

    /**
     * One helper handles the action list request; setupSelector sets its listener and callback
     * before calling get.
     */
    private final LoaderHelper actionRequest = LoaderFactory.getFactory().getDefaultLoaderHelper();
    private DiaryEditorListAdapter listAdapter;

    private final LoaderHelper.LoaderCallback actionCallback = new LoaderHelper.LoaderCallback() {
        @Override
        public void onSuccess(@NonNull NetworkLoader helper, @Nullable Request<JSONObject> request, @NonNull JSONObject response) {
            // optJSONArray gives null when "data" is missing or is not an array; a null parse
            // result shows the list error toast and leaves the list unchanged.
            ArrayList<Diary> actions = Diary.parseList(response.optJSONArray("data"));
            if (actions == null) {
                ToastUtils.showShortToast(DiaryEditorActivity.this, R.string.toast_common_list_error);
                return;
            }
            // Rows are appended in response order.
            for (Diary action : actions) {
                listAdapter.add(new SelectableItem(action));
            }
        }

        // Nothing is done on error here, so the list simply stays empty.
        @Override
        public void onError(@NonNull NetworkLoader helper, @Nullable Request<JSONObject> request, @NonNull Exception e) {
        }
    };

    /**
     * Photos (2) and check-ins (0x100) of the signed-in user, 50 at most, as MyActionListFragment
     * loads them.
     */
    private void setupSelector() {
        listAdapter = new DiaryEditorListAdapter(this, R.layout.listitem_diary_editor);
        ListView listView = findViewById(R.id.diaryEditorListView);
        listView.setAdapter(listAdapter);
        // Tapping toggles the row's selection; notifyDataSetChanged redraws it so the new state
        // shows.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            SelectableItem item = listAdapter.getItem(position);
            item.setSelected(!item.isSelected());
            listAdapter.notifyDataSetChanged();
        });
        findViewById(R.id.diaryEditorNextButton).setOnClickListener(this::onNext);

        actionRequest.setListener(actionCallback);
        actionRequest.setCallback(new ActivityLoaderHelper(this, "DiaryEditorActivity"));
        // The two types are OR-ed into one value, 2 | 0x100 = 258, so both come in one request;
        // for user id 7 the query starts "User_id=7&type=258&offset=0&limit=50".
        actionRequest.get("action", "User_id=" + ButaimeguriApplication.getCurrentUser().getId()
                + "&type=" + (2 | 0x100) + "&offset=0&limit=50&lng_type=" + (int) LanguageGroup.getLocaleGroup());
    }

    /**
     * A diary needs at least one selected action; without one the list stays.
     */
    private void onNext(View v) {
        // Rows are scanned in adapter order, so the selected diaries keep the order of the list.
        ArrayList<Diary> selected = new ArrayList<>();
        for (int i = 0; i < listAdapter.getCount(); i++) {
            if (listAdapter.getItem(i).isSelected()) {
                selected.add(listAdapter.getItem(i).getItem());
            }
        }
        if (selected.isEmpty()) {
            ToastUtils.showShortToast(this, R.string.toast_diary_editor_no_selection);
            return;
        }
        // Stored on the activity's own intent because DiaryEditorPagerAdapter reads
        // getIntent().getExtras() when it is built in showPager.
        getIntent().putExtra("action_array", selected);
        showPager();
    }

    private void showPager() {
        // The list, the Next button and the pager all live in activity_diary_editor; only the
        // pager stays visible from here on.
        findViewById(R.id.diaryEditorListView).setVisibility(View.GONE);
        findViewById(R.id.diaryEditorNextButton).setVisibility(View.GONE);
        findViewById(R.id.pagerFragment).setVisibility(View.VISIBLE);
        setupPager();
    }

    private void setupPager() {
        DiaryEditorPagerAdapter pagerAdapter = new DiaryEditorPagerAdapter(getSupportFragmentManager());
        ViewPager viewPager = findViewById(R.id.pagerFragment);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Callers read the action id from the "key_action_id" extra.
     */
    @Override
    public void onPostCompleted(int actionId) {
        // The result goes back with RESULT_OK only; leaving by back sets no result here.
        Intent intent = new Intent();
        intent.putExtra("key_action_id", actionId);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // BaseActivity.onCreate calls setContentView with layoutId, so without this the default
        // layout would load and the list, button and pager lookups below would find nothing.
        setLayoutId(R.layout.activity_diary_editor);
        super.onCreate(savedInstanceState);
        // Extras given at launch skip the selector and go straight to the pager.
        if (getIntent().hasExtra("action_array")) {
            showPager();
        } else {
            setupSelector();
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes through onBackPressed, so up and the back key behave the same.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
