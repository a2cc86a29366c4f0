/*
 * Binds ViewerBaseFragment's views. The user icon is required and wired to userIconOnClick through
 * a debouncing listener, while the other eight fields are optional and stay null when a layout
 * lacks them. unbind clears every field and removes the click listener, and it throws if called
 * twice.
 */
package jp.quameto.anitrip.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.quameto.anitrip.R;

public class ViewerBaseFragment_ViewBinding implements Unbinder {
  private ViewerBaseFragment target;

  /**
   * Kept here so that unbind can still remove the listener after the fragment's own field has been
   * cleared.
   */
  private View userIconImageView;

  @UiThread
  public ViewerBaseFragment_ViewBinding(final ViewerBaseFragment target, View source) {
    this.target = target;

    View view;
    target.mTagLayout = Utils.findOptionalViewAsType(source, R.id.tagRelativeLayout, "field 'mTagLayout'", RelativeLayout.class);
    // Throws if the layout lacks userIconImageView; castView then checks that the view is an
    // ImageView.
    view = Utils.findRequiredView(source, R.id.userIconImageView, "method 'userIconOnClick'");
    target.mUserIconImage = Utils.castView(view, R.id.userIconImageView, "field 'mUserIconImage'", ImageView.class);
    userIconImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.userIconOnClick();
      }
    });
    target.mUserNameText = Utils.findOptionalViewAsType(source, R.id.userNameTextView, "field 'mUserNameText'", TextView.class);
    target.mPrivateImage = Utils.findOptionalViewAsType(source, R.id.privateImageView, "field 'mPrivateImage'", ImageView.class);
    target.mDateText = Utils.findOptionalViewAsType(source, R.id.dateTextView, "field 'mDateText'", TextView.class);
    target.mCommentText = Utils.findOptionalViewAsType(source, R.id.commentTextView, "field 'mCommentText'", TextView.class);
    target.mTitleText = Utils.findOptionalViewAsType(source, R.id.titleTextView, "field 'mTitleText'", TextView.class);
    target.mMoreImage = Utils.findOptionalViewAsType(source, R.id.moreImageView, "field 'mMoreImage'", ImageView.class);
    target.mShareDialogButton = Utils.findOptionalViewAsType(source, R.id.shareDialogButton, "field 'mShareDialogButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ViewerBaseFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTagLayout = null;
    target.mUserIconImage = null;
    target.mUserNameText = null;
    target.mPrivateImage = null;
    target.mDateText = null;
    target.mCommentText = null;
    target.mTitleText = null;
    target.mMoreImage = null;
    target.mShareDialogButton = null;

    // Removing the listener drops the listener's reference to the fragment, which the anonymous
    // class holds through target.
    userIconImageView.setOnClickListener(null);
    userIconImageView = null;
  }
}
