/*
 * Binds ProfileActivity's pager, toolbar, tabs, icon and text views, plus the point-detail
 * button's click, to a view hierarchy, and clears them again in unbind. Each field lookup is
 * optional and leaves the field null when the id is missing. The point-detail button is required
 * and fails the constructor if it is absent. unbind may run only once.
 */
package jp.quameto.anitrip.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import jp.quameto.anitrip.R;

public final class ProfileActivity_ViewBinding implements Unbinder {
  private ProfileActivity target;

  /**
   * Held so unbind can detach the click listener set in the constructor.
   */
  private View viewPointDetail;

  @UiThread
  public ProfileActivity_ViewBinding(final ProfileActivity target, View source) {
    this.target = target;

    View view;
    target.mViewPager = Utils.findOptionalViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
    target.mToolbar = Utils.findOptionalViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mTabLayout = Utils.findOptionalViewAsType(source, R.id.tabLayout, "field 'mTabLayout'", TabLayout.class);
    target.mUserIconImageView = Utils.findOptionalViewAsType(source, R.id.userIconCircularImageView, "field 'mUserIconImageView'", ImageView.class);
    target.mUserNameTextView = Utils.findOptionalViewAsType(source, R.id.userNameTextView, "field 'mUserNameTextView'", TextView.class);
    target.mThisMonthPointTextView = Utils.findOptionalViewAsType(source, R.id.thisMonthPointTextView, "field 'mThisMonthPointTextView'", TextView.class);
    target.mTotalPointTextView = Utils.findOptionalViewAsType(source, R.id.totalPointTextView, "field 'mTotalPointTextView'", TextView.class);
    target.mUserProfileTextView = Utils.findOptionalViewAsType(source, R.id.userProfileTextView, "field 'mUserProfileTextView'", TextView.class);
    // The button has no field in the activity. It is looked up only to attach onClickPointDetail,
    // which ignores the clicked view.
    view = Utils.findRequiredView(source, R.id.pointDetailButton, "method 'onClickPointDetail'");
    viewPointDetail = view;
    // Debouncing drops a repeat click that comes before the previous one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPointDetail();
      }
    });
  }

  @Override
  public void unbind() {
    ProfileActivity target = this.target;
    // Nulling target first makes a later call fail here instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mToolbar = null;
    target.mTabLayout = null;
    target.mUserIconImageView = null;
    target.mUserNameTextView = null;
    target.mThisMonthPointTextView = null;
    target.mTotalPointTextView = null;
    target.mUserProfileTextView = null;

    viewPointDetail.setOnClickListener(null);
    viewPointDetail = null;
  }
}
