/*
 * Fills the scene image, the four post slots and their containers and time texts of
 * SceneWithPostImagesLayout, and clears them again on unbind. Every lookup is optional, so one
 * binding works with layouts that contain only some of these ids. unbind may run once; a second
 * call throws.
 */
package jp.quameto.anitrip.widget;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.quameto.anitrip.R;

/**
 * The class is final, unlike a binding that allows subclasses.
 */
public final class SceneWithPostImagesLayout_ViewBinding implements Unbinder {
  private SceneWithPostImagesLayout target;

  @UiThread
  public SceneWithPostImagesLayout_ViewBinding(SceneWithPostImagesLayout target, View source) {
    // target is kept only so that unbind can reach the fields later.
    this.target = target;

    // Optional lookups return null when the id is absent but still check the view's class when it
    // is present, so any of these fields may be null after binding.
    target.mSceneImageView = Utils.findOptionalViewAsType(source, R.id.sceneImageView, "field 'mSceneImageView'", ScaledImageView.class);
    // The four post slots, First to Forth, each have an image, a container and a time text, bound
    // in parallel groups below.
    target.mPostImageViewFirst = Utils.findOptionalViewAsType(source, R.id.postImageViewFirst, "field 'mPostImageViewFirst'", SquaredImageView.class);
    target.mPostImageViewSecond = Utils.findOptionalViewAsType(source, R.id.postImageViewSecond, "field 'mPostImageViewSecond'", SquaredImageView.class);
    target.mPostImageViewThird = Utils.findOptionalViewAsType(source, R.id.postImageViewThird, "field 'mPostImageViewThird'", SquaredImageView.class);
    target.mPostImageViewForth = Utils.findOptionalViewAsType(source, R.id.postImageViewForth, "field 'mPostImageViewForth'", SquaredImageView.class);
    // The container below the posts is bound alongside the per-slot layouts and is optional like
    // them.
    target.mPostBelowLayout = Utils.findOptionalViewAsType(source, R.id.postBelowLayout, "field 'mPostBelowLayout'", LinearLayout.class);
    target.mPostLayoutFirst = Utils.findOptionalViewAsType(source, R.id.postLayoutFirst, "field 'mPostLayoutFirst'", RelativeLayout.class);
    target.mPostLayoutSecond = Utils.findOptionalViewAsType(source, R.id.postLayoutSecond, "field 'mPostLayoutSecond'", RelativeLayout.class);
    target.mPostLayoutThird = Utils.findOptionalViewAsType(source, R.id.postLayoutThird, "field 'mPostLayoutThird'", RelativeLayout.class);
    target.mPostLayoutForth = Utils.findOptionalViewAsType(source, R.id.postLayoutForth, "field 'mPostLayoutForth'", RelativeLayout.class);
    // The time texts complete each slot's group of image, container and text.
    target.mPostTimeTextViewFirst = Utils.findOptionalViewAsType(source, R.id.postTimeTextViewFirst, "field 'mPostTimeTextViewFirst'", TextView.class);
    target.mPostTimeTextViewSecond = Utils.findOptionalViewAsType(source, R.id.postTimeTextViewSecond, "field 'mPostTimeTextViewSecond'", TextView.class);
    target.mPostTimeTextViewThird = Utils.findOptionalViewAsType(source, R.id.postTimeTextViewThird, "field 'mPostTimeTextViewThird'", TextView.class);
    target.mPostTimeTextViewForth = Utils.findOptionalViewAsType(source, R.id.postTimeTextViewForth, "field 'mPostTimeTextViewForth'", TextView.class);
  }

  @Override
  public void unbind() {
    SceneWithPostImagesLayout target = this.target;
    // Unbinding twice throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All fourteen fields are nulled, whether or not they were found at bind time.
    target.mSceneImageView = null;
    target.mPostImageViewFirst = null;
    target.mPostImageViewSecond = null;
    target.mPostImageViewThird = null;
    target.mPostImageViewForth = null;
    target.mPostBelowLayout = null;
    target.mPostLayoutFirst = null;
    target.mPostLayoutSecond = null;
    target.mPostLayoutThird = null;
    target.mPostLayoutForth = null;
    target.mPostTimeTextViewFirst = null;
    target.mPostTimeTextViewSecond = null;
    target.mPostTimeTextViewThird = null;
    target.mPostTimeTextViewForth = null;
  }
}
