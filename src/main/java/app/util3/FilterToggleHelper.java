/*
 * Sets the look of the filter toggle buttons: animateFilterToggle picks a background drawable
 * level and replays a slide on translationX, and restoreFilterState reapplies a level after the
 * view is rebuilt. View tags carry state between calls: TAG_FILTER_ANIMATION holds the running
 * AnimatorSet so the next toggle can stop it, and TAG_FILTER_STATE holds the level that the state
 * checks read.
 */
package app.util3;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import jp.quameto.anitrip.R;

public class FilterToggleHelper {

    public static void animateFilterToggle(@NonNull ToggleButton button) {
        final float preTranslationX = button.getTranslationX();
        final List<Animator> animatorList = new ArrayList<>();

        // 実行中のアニメーションがあれば中断(&listener削除)する
        final AnimatorSet runningAnimation = (AnimatorSet) button.getTag(R.id.TAG_FILTER_ANIMATION);
        // Stops the previous set before a new one drives the same translationX, then detaches its
        // listeners from the stale set.
        if (runningAnimation != null) {
            runningAnimation.cancel();
            runningAnimation.removeAllListeners();
        }
        final AnimatorSet animatorSet = new AnimatorSet();
        final int translationX = button.getResources()
                .getDimensionPixelOffset(R.dimen.meguri_toggle_button_filter_translationX);

        // Three 300 ms steps play in sequence: back to 0 from the current offset, a hold at 0,
        // then out to the dimension offset, 900 ms in all.
        final ObjectAnimator preAnimator = ObjectAnimator.ofFloat(
                button,
                "translationX",
                preTranslationX,
                0f);
        preAnimator.setDuration(300);
        animatorList.add(preAnimator);

        final ObjectAnimator waitAnimator = ObjectAnimator.ofFloat(
                button,
                "translationX",
                0f,
                0f);
        waitAnimator.setDuration(300);
        animatorList.add(waitAnimator);

        final ObjectAnimator animator = ObjectAnimator.ofFloat(
                button,
                "translationX",
                0f,
                translationX);
        animator.setDuration(300);
        animatorList.add(animator);

        int state;
        // The level changes at once, not after the slide. Checked gives 1, an unchecked pin button
        // already at level 1 goes to 2, and anything else gives 0.
        if(button.isChecked()) {
            state = 1;
        }else if(FilterToggleHelper.isPinButton(button) && button.getBackground().getLevel() == 1){
            state = 2;
        } else {
            state = 0;
        }
        button.getBackground().setLevel(state);

        button.setTag(R.id.TAG_FILTER_ANIMATION, animatorSet);
        animatorSet.playSequentially(animatorList);
        animatorSet.start();
    }

    public static boolean isFilterStateTwo(@NonNull ToggleButton button) {
        return (int)button.getTag(R.id.TAG_FILTER_STATE) == 2;
    }

    public static boolean isPinButton(@NonNull ToggleButton button){
        return button.getId() == R.id.toggleButtonScenePin || button.getId() == R.id.toggleButtonQRPin;
    }

    public static boolean isFilterStateOn(@NonNull ToggleButton button) {
        return (int)button.getTag(R.id.TAG_FILTER_STATE) == 1;
    }

    public static void restoreFilterState(@NonNull ToggleButton button){
        // Pin buttons default to level 1 when they have no tag, and they store the level in the
        // tag for later state checks. Other buttons follow only the checked state.
        if(isPinButton(button)){
            int state = 1;
            if (button.getTag(R.id.TAG_FILTER_STATE) != null) {
                state = (int)button.getTag(R.id.TAG_FILTER_STATE);
            }
            button.getBackground().setLevel(state);
            button.setTag(R.id.TAG_FILTER_STATE, state);
        } else {
            button.getBackground().setLevel(button.isChecked() ? 1 : 0);
        }
    }
}
