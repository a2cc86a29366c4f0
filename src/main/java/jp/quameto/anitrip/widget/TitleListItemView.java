/*
 * A list item for the title list that shows a checkbox and reports its checked state through
 * Checkable. Every Checkable method delegates to the inflated checkbox, so the item and the box
 * always agree.
 */
package jp.quameto.anitrip.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.FrameLayout;

import jp.quameto.anitrip.R;

public class TitleListItemView extends FrameLayout implements Checkable {
    private CheckBox checkBox = null;

    public TitleListItemView(Context context) {
        super(context);

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating without a parent drops the layout's own root params; addView then applies
        // FrameLayout's defaults, which match the parent in both directions.
        View view = inflater.inflate(R.layout.listitem_firstboot_title_list, null, false);
        // The checkbox reference is taken before addView, and every Checkable call below goes
        // through it.
        checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        addView(view);
    }

    public TitleListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    /**
     * toggle reads and then writes through the checkbox, so its result follows whatever setChecked
     * does.
     */
    public void toggle() {
        setChecked(!isChecked());
    }
}
