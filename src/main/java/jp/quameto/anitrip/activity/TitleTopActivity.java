/*
 * Shows one title's top page: a one-page ViewPager that hosts a TitleTopFragment, plus a favorite
 * button in the options menu. onCreate reads the tag id and extras from the intent and builds the
 * pager. The fragment then reports the title's Place through onHeaderTitle, which stores the title
 * tag, name and favorite state and then draws the icon and coach mark. Tapping the button calls
 * toggleFavorite, which flips the state before the server answers and flips it back on error. Each
 * resume calls refreshIfStale, which reloads the page at most once a minute.
 */
package jp.quameto.anitrip.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;

import app.user.AnalyticsEvents;

import factory.LoaderFactory;

import app.loader.ActivityLoaderHelper;
import app.loader.LoaderHelper;
import app.loader.NetworkLoader;

import app.model.Place;

import app.permission.TitleTopFragment;

import app.ui.Invalidatable;

import app.util.Logger;
import app.util.ToastUtils;

import jp.quameto.anitrip.ButaimeguriApplication;
import jp.quameto.anitrip.R;
import jp.quameto.anitrip.fragment.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.IShowcaseListener;

public class TitleTopActivity extends TopBaseActivity implements TitleTopFragment.TitleListener {

    private ImageView favoriteButton = null;
    private ViewPager viewPager = null;
    private Bundle extras = null;

    /**
     * Timestamp from System.nanoTime() of the last reload. Zero means no reload has happened yet,
     * so the first refreshIfStale always reloads.
     */
    private long lastRefreshTime = 0;

    /**
     * Tag id from the intent. Zero means it was missing, and onCreate then closes the screen.
     * getGlobalMenuTagId also returns it.
     */
    int tagId = 0;
    /**
     * Starts as true and stays that way until onHeaderTitle sets it from the Place.
     */
    private boolean favorited = true;
    private int titleTagId = 0;
    private String titleName = null;

    /**
     * Flips favorited as soon as the request is issued. The success handler reads the flipped
     * value to choose the icon and toast, and the error handler flips it back.
     */
    private void toggleFavorite() {
        NetworkLoader helper = LoaderFactory.getFactory().getDefaultLoaderHelper();
        helper.setCallback(new ActivityLoaderHelper(this, "TitleTopActivity"));
        helper.setListener(new LoaderHelper.LoaderCallback() {
            @Override
            public void onSuccess(@NonNull NetworkLoader helper, @Nullable Request<JSONObject> request, @NonNull JSONObject json) {
                if (favorited) {
                    favoriteButton.setImageResource(R.drawable.btn_bookmarked);
                    ToastUtils.showShortToast(TitleTopActivity.this, getString(R.string.title_top_favorite, titleName));
                } else {
                    favoriteButton.setImageResource(R.drawable.btn_bookmark);
                    ToastUtils.showShortToast(TitleTopActivity.this, getString(R.string.title_top_unfavorite, titleName));
                }
            }

            @Override
            public void onError(@NonNull NetworkLoader helper, @Nullable Request<JSONObject> request, @NonNull Exception ex) {
                // Undoes the flip made when the request was sent, so the icon shows the state the
                // server still holds.
                favorited = !favorited;
                updateFavoriteIcon();
            }
        });

        JSONObject jsonObject = new JSONObject();
        int user_id = ButaimeguriApplication.getCurrentUser().getId();
        // Query for the delete call. For example, user 5 and title tag 12 give
        // "User_id=5&Title_Tag_id=12".
        String queryParam = "User_id=" + user_id + "&Title_Tag_id=" + titleTagId;
        // A true value means the title is bookmarked now, so this branch removes it and logs the
        // tap as an unfavorite.
        if (favorited) {
            AnalyticsEvents.tapTitleFavorite(titleTagId, false).send();
            helper.delete("favoritetitle", queryParam);
            // Set after the request is issued. The success handler expects this new value when it
            // picks the bookmark icon.
            favorited = false;
        } else {
            AnalyticsEvents.tapTitleFavorite(titleTagId, true).send();
            try {
                jsonObject.put("User_id", user_id);
                jsonObject.put("Title_Tag_id", titleTagId);
                helper.sendJson("favoritetitle", jsonObject, true);
                favorited = true;
            } catch (JSONException e) {
                Logger.error("TitleTopActivity", "Bind Json exception: " + e.toString());
                e.printStackTrace();
            }
        }

        // Marks the shared data as stale so that other screens reload the changed favorite list.
        ButaimeguriApplication.getDataHolder().refresh();
    }

    /**
     * TitleTopActivity用の生成メソッド
     */
    static public Intent createIntent(Context context, @NonNull Place place) {
        Intent intent = new Intent();
        intent.setClassName(context, TitleTopActivity.class.getName());
        intent.putExtra("Tag_id", place.getTagId());
        intent.putExtra("TITLE_NAME", place.getName());
        // A missing disable-map value puts no extra in the intent. A byte of 1 becomes true and
        // any other value becomes false.
        if (place.getDisableMap() != null) {
            intent.putExtra("noTransitionToMap", place.getDisableMap().byteValue() == 1);
        }
        return intent;
    }

    //ViewPagerを構築
    private void setupViewPager() {

        // Assigns the pagerAdapter field from TopBaseActivity. Until then getFragmentAt,
        // invalidate and the base class's hot filter do nothing.
        pagerAdapter = new TitlePagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.pagerFragment);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Has a single page. It builds one TitleTopFragment on first request, gives it the intent
     * extras as arguments, and returns that same instance after that.
     */
    public class TitlePagerAdapter extends FragmentPagerAdapter {
        private Fragment fragment = null;

        public TitlePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            if (fragment == null) {
                fragment = new TitleTopFragment();
                fragment.setArguments(extras);
            }
            return fragment;
        }

        /**
         * Left empty so the ViewPager never removes the only page fragment.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public int getCount() {
            return 1;
        }
    }

    //お気に入りボタンをクリック時のメソッド
    private void onFavoriteClicked(View view) {
        toggleFavorite();
    }

    /**
     * favoriteButton exists only after onCreateOptionsMenu has run, and onHeaderTitle may arrive
     * before that.
     */
    private void updateFavoriteIcon() {
        if (favoriteButton != null) {
            favoriteButton.setImageResource(favorited ? R.drawable.btn_bookmarked : R.drawable.btn_bookmark);
        }
    }

    private void showCoachMark() {
        // The flag is saved once the coach mark has been displayed, so it appears only the first
        // time.
        if (ButaimeguriApplication.getFirstFlag("first_flag_title")) {
            return;
        }

        // CoachMark表示
        new MaterialShowcaseView.Builder(this).renderOverNavigationBar()
                .setTarget(favoriteButton)
                .setDismissOnTouch(true)
                .setContentText(R.string.coach_mark_favorite_description)
                .setMaskColour(getResources().getColor(R.color.translucent_black_30))
                .setListener(new IShowcaseListener() {
                    @Override
                    public void onShowcaseDisplayed(MaterialShowcaseView materialShowcaseView) {
                        ButaimeguriApplication.saveFirstFlag("first_flag_title", true);
                    }

                    @Override
                    public void onShowcaseDismissed(MaterialShowcaseView materialShowcaseView) {
                    }
                }).show();
    }

    @Override
    protected @Nullable
    Integer getGlobalMenuTagId() {
        return tagId;
    }

    @Override
    protected BaseFragment getFragmentAt(int pos) {
        if (viewPager == null || pagerAdapter == null) {
            return null;
        }
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<item id>", and the
        // default item id is the position, so page 0 is found under "android:switcher:<id>:0".
        // Returns null if that page has not been created yet.
        String fragmentTag = "android:switcher:" + viewPager.getId() + ":" + pagerAdapter.getItemId(pos);
        return (BaseFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
    }

    @Override
    protected void refreshIfStale() {
        // 前回の更新から1分を超えた場合のみリフレッシュ
        if (lastRefreshTime != 0 && System.nanoTime() - lastRefreshTime <= 60000000000L) {
            return;
        }
        BaseFragment fragment = getFragmentAt(0);
        if (fragment instanceof TitleTopFragment) {
            ((TitleTopFragment) fragment).invalidate();
        }
        lastRefreshTime = System.nanoTime();
    }

    @Override
    public void invalidate() {
        if (pagerAdapter == null) {
            return;
        }
        // Reloads every created page that implements Invalidatable. It also resets the staleness
        // timer so the next resume does not reload again.
        for (int i = 0, count = pagerAdapter.getCount(); i < count; ++i) {
            BaseFragment fragment = getFragmentAt(i);
            if (fragment instanceof Invalidatable) {
                ((Invalidatable) fragment).invalidate();
            }
        }
        lastRefreshTime = System.nanoTime();
    }

    @Override
    public void onHeaderTitle(@NonNull Place place) {
        titleTagId = place.getTagId();
        titleName = place.getName();
        // A null or zero favorite value means not favorited, and any other number means favorited.
        favorited = place.getFavorite() != null && place.getFavorite() != 0;
        updateFavoriteIcon();
        showCoachMark();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        Intent intent = getIntent();
        if (intent != null) {
            // Falls back to 0 when the extra is absent, which leads to the error branch below.
            tagId = intent.getIntExtra("Tag_id", 0);
            extras = intent.getExtras();
        }

        // Without a tag id the screen shows an error toast and closes instead of building the
        // pager.
        if (tagId != 0) {
            setTitle(intent.getStringExtra("TITLE_NAME"));
            setupViewPager();
        } else {
            ToastUtils.showShortToast(this, getResources().getString(R.string.dialog_network_error_message));
            Logger.error("TitleTopActivity", "Tag_id is empty");
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_title_top, menu);

        MenuItem item = menu.findItem(R.id.action_favorite);
        View actionView = item.getActionView();
        // A custom action view receives clicks itself rather than through onOptionsItemSelected,
        // so the listener is attached here.
        actionView.setOnClickListener(view -> onFavoriteClicked(view));
        favoriteButton = actionView.findViewById(R.id.favoriteButton);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The toolbar's home arrow acts like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
