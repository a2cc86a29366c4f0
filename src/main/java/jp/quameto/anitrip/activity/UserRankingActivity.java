/*
 * Shows a user ranking as a one-page ViewPager holding a UserRankingFragment. There are two modes:
 * type 2 ranks users within one title and also carries its banner, rank and points, while type 1
 * is a monthly ranking. The factory methods build the intents, and onCreate picks the screen title
 * by type. The intent extras are then handed unchanged to the fragment as its arguments.
 */
package jp.quameto.anitrip.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.model.Place;

import jp.quameto.anitrip.R;
import jp.quameto.anitrip.fragment.UserRankingFragment;

public class UserRankingActivity extends BaseActivity {
    
    /**
     * 参加者ランキングを開く
     */
    public static Intent createRankingIntent(@NonNull Context context, @NonNull Place place, int rank, long meguriPoint, String targetDate) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), UserRankingActivity.class.getName());
        // Type 2 is the per-title ranking, and onCreate uses the title name as the screen title.
        intent.putExtra("key_ranking_type", 2);
        intent.putExtra("key_tag_id", place.getTagId());
        // A title without a top banner passes no URI; the ranking page shows its placeholder.
        intent.putExtra("key_banner_uri", place.getTitleTopBanner() == null ? null : place.getTitleTopBanner().getResourceUri());
        intent.putExtra("key_rank", rank);
        intent.putExtra("key_title_name", place.getName());
        // A missing disable-map value is sent as byte 0.
        intent.putExtra("key_disable_map", place.getDisableMap() == null ? (byte)0: place.getDisableMap());
        intent.putExtra("key_meguri_point", meguriPoint);
        // Keeps only the first seven characters of targetDate. A shorter string throws
        // StringIndexOutOfBoundsException, and null throws NullPointerException.
        intent.putExtra("key_target_date", targetDate.substring(0, 7));
        return intent;
    }

    /**
     * 参加者ランキングを開く
     */
    public static Intent createMonthlyIntent(@NonNull Context context, String targetDate) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), UserRankingActivity.class.getName());
        // Type 1 is the monthly ranking and carries only the target date.
        intent.putExtra("key_ranking_type", 1);
        intent.putExtra("key_target_date", targetDate.substring(0, 7));
        return intent;
    }
    
    /**
     * The intent extras. They must be set before setupViewPager, because the adapter constructor
     * reads them.
     */
    private Bundle extras;
    /**
     * The single page, created by the adapter constructor.
     */
    private Fragment fragment;
    
    //ViewPagerを構築
    private void setupViewPager() {
        
        UserRankingPagerAdapter pagerAdapter = new UserRankingPagerAdapter(getSupportFragmentManager());
        ViewPager viewPager = findViewById(R.id.pagerFragment);
        viewPager.setAdapter(pagerAdapter);
    }
    
    public class UserRankingPagerAdapter extends FragmentPagerAdapter {
        public UserRankingPagerAdapter(FragmentManager fm) {
            super(fm);
            // The fragment is built immediately rather than in getItem, so getItem always returns
            // this one instance.
            fragment = new UserRankingFragment();
            if (extras != null) {
                fragment.setArguments(extras);
            }
        }
        
        @Override
        public Fragment getItem(int pos) {
            return fragment;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
        
        @Override
        public int getCount() {
            return 1;
        }
    }
    
    //Activityの生成時に呼ばれるメソッド
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extras = getIntent().getExtras();
        // Without extras there is no ranking type, so the screen closes.
        if (extras == null) {
            finish();
            return;
        }
        // A missing type reads as 0 and falls through to the default case.
        switch (extras.getInt("key_ranking_type")) {
            case 2:
                setTitle(extras.getString("key_title_name"));
                break;
            case 1:
                setTitle(R.string.actionbar_user_ranking);
                break;
            default:
                finish();
                break;
        }

        setupViewPager();

        // アクションバーの有効化
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
