/*
 * Connects a BaseActionPostFragment's post form views by id and sends two events to its handlers:
 * title button clicks go to onSelectTitle, and share switch changes go to onSharedCheckedChanged.
 * unbind undoes both. Every lookup here is required, so a layout that lacks any of these ids fails
 * while binding rather than later, when a field is used.
 */
package jp.quameto.anitrip.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.kyleduo.switchbutton.SwitchButton;

import jp.quameto.anitrip.R;

/**
 * Binds the post form shared by DiaryPostFragment and SeichiNowPostFragment, whose bindings extend
 * this one.
 */
public class BaseActionPostFragment_ViewBinding implements Unbinder {
  private BaseActionPostFragment target;

  /**
   * Held apart from the fragment's own fields so that unbind can still remove the listener after
   * those fields are nulled.
   */
  private View titleSelectView;

  private View sharedSwitchView;

  @UiThread
  public BaseActionPostFragment_ViewBinding(final BaseActionPostFragment target, View source) {
    this.target = target;

    View view;
    // A single lookup serves both the field and the click handler. castView then checks that the
    // view really is a Button before it is stored.
    view = Utils.findRequiredView(source, R.id.titleSelectButton, "field 'mTitleSelectButton' and method 'onSelectTitle'");
    target.mTitleSelectButton = Utils.castView(view, R.id.titleSelectButton, "field 'mTitleSelectButton'", Button.class);
    titleSelectView = view;
    // The debouncing listener ignores further bound clicks until the main thread has handled this
    // one, so a fast double tap does not run onSelectTitle twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectTitle();
      }
    });
    target.mPostCommentEditText = Utils.findRequiredViewAsType(source, R.id.postCommentEditText, "field 'mPostCommentEditText'", EditText.class);
    target.mPostTagsRelativeLayout = Utils.findRequiredViewAsType(source, R.id.postTagsRelativeLayout, "field 'mPostTagsRelativeLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.postSharedSwitch, "field 'mPostSharedSwitch' and method 'onSharedCheckedChanged'");
    target.mPostSharedSwitch = Utils.castView(view, R.id.postSharedSwitch, "field 'mPostSharedSwitch'", SwitchButton.class);
    sharedSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onSharedCheckedChanged(p0, p1);
      }
    });
    target.mPostSubmitButtonLayout = Utils.findRequiredViewAsType(source, R.id.postSubmitButtonLayout, "field 'mPostSubmitButtonLayout'", LinearLayout.class);
    target.mPostSubmitButtonTextView = Utils.findRequiredViewAsType(source, R.id.postSubmitButtonTextView, "field 'mPostSubmitButtonTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Subclass bindings must call this method. A second call throws, because target is already
    // null by then.
    BaseActionPostFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleSelectButton = null;
    target.mPostCommentEditText = null;
    target.mPostTagsRelativeLayout = null;
    target.mPostSharedSwitch = null;
    target.mPostSubmitButtonLayout = null;
    target.mPostSubmitButtonTextView = null;

    // The anonymous listeners capture target, so they are detached from the held views here.
    // Otherwise the views would keep the fragment reachable.
    titleSelectView.setOnClickListener(null);
    titleSelectView = null;
    ((CompoundButton) sharedSwitchView).setOnCheckedChangeListener(null);
    sharedSwitchView = null;
  }
}
