/*
 * Shows the first-boot welcome view. Next opens InputProfileActivity by explicit class name within
 * this app's package, and Back hands over to the activity's own back handling.
 */
package jp.quameto.anitrip.fragment.firstboot;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import jp.quameto.anitrip.R;
import jp.quameto.anitrip.activity.firstboot.InputProfileActivity;
import jp.quameto.anitrip.fragment.BaseFragment;

/**
 * Welcome Page in First Boot
 */
public class ConfirmImmigrationFragment extends BaseFragment
{
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_firstboot_confirm_immigration, container, false);
        // The Unbinder is kept so onDestroyView can release the click bindings together with the
        // view.
        unbinder = ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        super.onDestroyView();
    }

    @OnClick(R.id.nextButton)
    void onNextClick() {
        Intent intent = new Intent();
        intent.setClassName(getActivity().getPackageName(), InputProfileActivity.class.getName());
        // The next activity starts without finishing this one, so Back from there returns here.
        startActivity(intent);
    }

    @OnClick(R.id.backButton)
    void onBackClick() {
        getActivity().onBackPressed();
    }
}
