package jp.quameto.anitrip.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.IdRes;

/**
 * 選択済のラジオボタンを選択してもクリックリスナを起動させるよに改造
 */
public class ReClickableRadioGroup extends RadioGroup {
    /**
     * -1 means no button is checked, the same id RadioGroup uses for no selection.
     */
    private int lastCheckedId = -1;
    private OnReClickListener reClickListener;
    /**
     * A RadioButton is already checked when its click listener runs, so the group's checked id
     * can't tell a repeat click apart. lastCheckedId keeps the id from before the click.
     */
    private final OnClickListener checkedClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            final boolean isSame = lastCheckedId == v.getId();
            if (reClickListener != null && isSame) {
                reClickListener.onReClick(v.getId());
            }
            lastCheckedId = v.getId();
        }
    };

    public ReClickableRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Only direct RadioButton children are hooked, and this replaces any click listener set on
        // them beforehand.
        if (child instanceof RadioButton) {
            child.setOnClickListener(checkedClickListener);
            if(((RadioButton)child).isChecked()) {
                lastCheckedId = child.getId();
            }
        }
        super.addView(child, index, params);
    }

    /**
     * <p>Sets the selection to the radio button whose identifier is passed in
     * parameter. Using -1 as the selection identifier clears the selection;
     * such an operation is equivalent to invoking {@link #clearCheck()}.</p>
     *
     * @param id the unique id of the radio button to select in this group
     * @see #getCheckedRadioButtonId()
     * @see #clearCheck()
     */
    @Override
    public void check(@IdRes int id) {
        // A programmatic check counts as the last selection, so a following click on the same
        // button reports a re-click. Passing -1 resets it.
        lastCheckedId = id;
        super.check(id);
    }

    public void setOnReClickListener(OnReClickListener reClickListener) {
        this.reClickListener = reClickListener;
    }

    public interface OnReClickListener {
        void onReClick(@IdRes int id);
    }
}
