/*
 * Base class for viewer screens. It reacts to ViewerBaseFragment events by setting RESULT_OK with
 * INVALIDATE_FLAG, which makes the calling TopBaseActivity reload its pages. Share changes and
 * deletions also close the screen. An action change keeps it open and calls invalidate, which does
 * nothing here.
 */
package jp.quameto.anitrip.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.MenuItem;

import app.ui.Invalidatable;

import app.util.ToastUtils;

import jp.quameto.anitrip.R;
import jp.quameto.anitrip.fragment.ViewerBaseFragment;

/**
 * Results carry INVALIDATE_FLAG, so TopBaseActivity invalidates its pages for the viewers' request
 * codes (MyActionListFragment.REQUEST_CODE_VIEW_SEICHINOW and REQUEST_CODE_VIEW_DIARY).
 */
@SuppressLint("Registered")
public class ViewerBaseActivity
    extends BaseActivity implements Invalidatable, ViewerBaseFragment.ViewerListener {

    /**
     * Does nothing here. A subclass that must reload after an action change overrides it.
     */
    @Override
    public void invalidate() {}

    @Override
    public void onActionChanged() {
        // The result is stored now and delivered whenever the screen later finishes.
        Intent intent = new Intent();
        intent.putExtra("INVALIDATE_FLAG", true);
        setResult(RESULT_OK, intent);
        invalidate();
    }

    @Override
    public void onSharedChanged() {
        Intent intent = new Intent();
        intent.putExtra("INVALIDATE_FLAG", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onDeleted() {
        // The item no longer exists, so the user sees a no-data toast and the screen closes.
        ToastUtils.showShortToast(this, getString(R.string.toast_common_nodata));
        Intent intent = new Intent();
        intent.putExtra("INVALIDATE_FLAG", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onActionError(String message) {
        // Shows the error message in the title bar.
        setTitle(message);
    }

    @Override
    public void onBackPressed()
    {
        // Finishes directly, which keeps any result already set by the callbacks above.
        finish();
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
