/*
 * Asks during first boot whether notifications are allowed. Either button stores the choice with
 * setNotificationEnabled and opens ConfirmCompletionActivity. The step icon is hidden when the
 * arguments set "suppress_indicator" to true.
 */
package jp.quameto.anitrip.fragment.firstboot;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import jp.quameto.anitrip.ButaimeguriApplication;
import jp.quameto.anitrip.R;
import jp.quameto.anitrip.activity.firstboot.ConfirmCompletionActivity;
import jp.quameto.anitrip.fragment.BaseFragment;

public class ConfirmNotificationFragment extends BaseFragment
{
    /**
     * Bound in onCreateView, which shows or hides it according to the arguments.
     */
    @BindView(R.id.step3Icon) ImageView mStepIcon;

    private Unbinder unbinder;

    @OnClick({R.id.allowNotifyButton, R.id.prohibitNotifyButton})
    void onClick(final Button button) {
        switch (button.getId()) {
            case R.id.allowNotifyButton:
                Intent next1 = new Intent();
                next1.setClassName(
                    getActivity().getPackageName(),
                    ConfirmCompletionActivity.class.getName());
                startActivity(next1);
                ButaimeguriApplication.setNotificationEnabled(true);
                break;
            case R.id.prohibitNotifyButton:
                Intent next2 = new Intent();
                next2.setClassName(
                    getActivity().getPackageName(),
                    ConfirmCompletionActivity.class.getName());
                ButaimeguriApplication.setNotificationEnabled(false);
                startActivity(next2);
                break;
            // Any other id does nothing, since only these two buttons are bound to this method.
            default:
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_firstboot_confirm_notification, container, false);
        unbinder = ButterKnife.bind(this, root);

        // StepIndicator表示フラグをArgumentから取得
        boolean isVisible = true;
        if (getArguments() != null) {
            // With no arguments, or no "suppress_indicator" entry, the icon stays visible. Only an
            // explicit true hides it, and GONE also frees its layout space.
            isVisible = !getArguments().getBoolean("suppress_indicator", false);
        }

        // StepIndicatorを表示・非表示にする
        mStepIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);

        return root;
    }

    @Override
    public void onDestroyView()
    {
        unbinder.unbind();
        super.onDestroyView();
    }
}
