/*
 * Binds the toolbar, tab layout and pager views from the source view into TopActivity's fields.
 * unbind nulls them again and may be called only once.
 */
package jp.quameto.anitrip.activity;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import jp.quameto.anitrip.R;

public final class TopActivity_ViewBinding implements Unbinder {
    private TopActivity target;

    @UiThread
    public TopActivity_ViewBinding(TopActivity target, View source) {
        this.target = target;

        // Optional lookups leave a field null when the layout lacks that id, instead of throwing.
        target.mViewPager = Utils.findOptionalViewAsType(source, R.id.pagerFragment, "field 'mViewPager'", ViewPager.class);
        target.mTabLayout = Utils.findOptionalViewAsType(source, R.id.tabLayout, "field 'mTabLayout'", TabLayout.class);
        target.mToolbar = Utils.findOptionalViewAsType(source, R.id.topToolbar, "field 'mToolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        TopActivity target = this.target;
        if (target == null) {
            // A second unbind throws, because the target reference was already cleared.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mViewPager = null;
        target.mTabLayout = null;
        target.mToolbar = null;
    }
}
