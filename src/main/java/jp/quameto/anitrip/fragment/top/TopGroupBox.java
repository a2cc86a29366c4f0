/*
 * Wraps one inflated group section of the top screen. The constructor binds the shared header
 * views from the given root, and `setup` fills in the name, tab visibility and icon. It then
 * passes the adapter and item listener to subclasses, which choose the list or grid that shows the
 * items. The on and off radio buttons are not bound from the layout but handed in through setters,
 * so they stay null until the caller supplies them, and every radio method tolerates that null.
 */
package jp.quameto.anitrip.fragment.top;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.quameto.anitrip.R;

abstract public class TopGroupBox {
    final protected View rootView;

    @BindView(R.id.groupIconImageView)ImageView mGroupIcon;
    @BindView(R.id.groupNameTextView) TextView mGroupName;
    @BindView(R.id.groupTabLayout) LinearLayout mTabLayout;
    @BindView(R.id.radioGroup) RadioGroup mRadioGroup;
    @BindView(R.id.groupMoreButton) Button mExpandButton;


    RadioButton onRadio;
    RadioButton offRadio;

    public RadioGroup getRadioGroup() {
        return mRadioGroup;
    }

    /**
     * Binding happens here, so every bound field is usable once the constructor returns, and a
     * layout missing any bound id fails at this point.
     */
    public TopGroupBox(View view) {
        rootView = view;
        ButterKnife.bind(this, view);
    }

    /**
     * The last two calls reach the subclass's own bound list or grid view.
     */
    public void setup(String name, @DrawableRes int iconId,int tabLayoutVisibility , ListAdapter adapter, AdapterView.OnItemClickListener itemClickListener) {
        setGroupName(name);
        setTabVisibility(tabLayoutVisibility);
        setGroupIcon(iconId);
        setAdapter(adapter);
        setOnItemClickListener(itemClickListener);
    }

    public boolean isOnRadioChecked() {
        return onRadio != null && onRadio.isChecked();
    }

    public void setOnExpandClickListener(View.OnClickListener listener) {
        mExpandButton.setOnClickListener(listener);
    }

    public void setGroupIcon(int resourceId) {
        mGroupIcon.setImageResource(resourceId);
    }

    public void setGroupName(String groupName) {
        mGroupName.setText(groupName);
    }

    /**
     * Does nothing when the requested button is already checked or not set. For example,
     * `selectRadio(true)` with `onRadio` unchecked checks it, and a second identical call returns
     * early.
     */
    public void selectRadio(boolean enabled) {
        if(enabled ? isOnRadioChecked() : (offRadio != null && offRadio.isChecked())) {
            return;
        }
        if (enabled) {
            if (onRadio != null)
                onRadio.setChecked(true);
        } else {
            if (offRadio != null)
                offRadio.setChecked(true);
        }
    }

    public void setOnRadio(RadioButton button_on) {
        this.onRadio = button_on;
    }

    public void setOffRadio(RadioButton button_off) {
        offRadio = button_off;
    }

    public void setTabVisibility(int visibility) {
        mTabLayout.setVisibility(visibility);
    }

    abstract public void setAdapter(ListAdapter adapter);
    abstract public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener);



}
