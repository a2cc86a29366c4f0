/*
 * Base for screens that compose and submit an action post: it gathers a title, selected tags, a
 * comment and a public/private switch, and copies them into a Diary through fillPostData. The host
 * activity must implement IActionPostCompletionListener, which onAttach checks, and receives the
 * new action id after a successful post. onCreateView wires the post and user loaders, then hands
 * the arguments to initFromArguments; it returns no view itself. onResume reloads the user profile
 * each time, and the title and tag pickers fetch their lists on demand and report back through
 * onDialogResult.
 */
package jp.quameto.anitrip.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.dialog.ActivityResultReceiver;
import app.dialog.TagListDialogFragment;
import app.dialog.TitleListDialogFragment;

import app.loader.ActivityLoaderHelper;
import app.loader.LoaderHelper;
import app.loader.NetworkLoader;

import app.model.Diary;
import app.model.Place;
import app.model.Tag;
import app.model.UserProfile;

import app.user.UserInfoManager;

import app.util.DateUtils;
import app.util.LanguageGroup;
import app.util.Logger;
import app.util.ToastUtils;

import app.util3.ActionTagHelper;
import app.util3.SnsAuthHelper;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.android.volley.Request;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.kyleduo.switchbutton.SwitchButton;

import factory.LoaderFactory;

import java.util.ArrayList;
import java.util.Calendar;

import jp.quameto.anitrip.AppConstants;
import jp.quameto.anitrip.ButaimeguriApplication;
import jp.quameto.anitrip.R;

import lombok.SneakyThrows;

import org.json.JSONObject;

/**
 * デフォルトでアクション投稿に必要なコンポーネントを初期化します
 */
public abstract class BaseActionPostFragment extends BaseFragment implements ActivityResultReceiver, OnMapReadyCallback {
    @BindView(R.id.titleSelectButton)
    Button mTitleSelectButton;

    @BindView(R.id.postCommentEditText)
    EditText mPostCommentEditText;

    @BindView(R.id.postTagsRelativeLayout)
    RelativeLayout mPostTagsRelativeLayout;

    @BindView(R.id.postSharedSwitch)
    SwitchButton mPostSharedSwitch;

    @BindView(R.id.postSubmitButtonLayout)
    LinearLayout mPostSubmitButtonLayout;

    @BindView(R.id.postSubmitButtonTextView)
    TextView mPostSubmitButtonTextView;


    /**
     * Submit button label chosen by the subclass from whether the post will be public; called on
     * every switch change.
     */
    abstract String getSubmitLabel(boolean shared);

    public interface IActionPostCompletionListener {
        void onPostCompleted(int actionId);
    }

    /**
     * Set in onAttach; postCallback calls it with no null check, so a post reply relies on the
     * fragment having been attached.
     */
    private IActionPostCompletionListener completionListener;

    /**
     * Subclasses send the post through this loader; its listener and progress callback are set in
     * onCreateView, so requests must come after that.
     */
    protected final LoaderHelper postRequest = LoaderFactory.getFactory().getDefaultLoaderHelper();
    private final LoaderHelper userRequest = LoaderFactory.getFactory().getDefaultLoaderHelper();

    /**
     * Profile of the signed-in user from the latest user reply; passed to the SNS sign-in setup in
     * onActivityResult.
     */
    protected UserProfile currentPost = null;
    /**
     * Tags shown as buttons; sharedCheckedListener reads a button's view tag as an index into this
     * list. Null until a tag is picked or a subclass fills it.
     */
    protected ArrayList<Tag> tags;

    /**
     * Desired switch state that refreshSharedSwitch applies; fillPostData reads the switch itself,
     * not this field.
     */
    private boolean shared = false;
    protected Integer titleId;
    /**
     * True when the loaded profile has a non-empty Twitter account.
     */
    protected boolean hasComment = false;

    protected LayoutInflater inflater;

    /**
     * Method reference so tag buttons rebuilt in onDialogResult can open the picker again.
     */
    protected final View.OnClickListener tagClickListener = this::openTagPicker;

    /**
     * Fetches the tag list for the current language group with a fresh loader, then opens the tag
     * dialog with request code 0x000F0482; the pick comes back through onDialogResult.
     */
    private void openTagPicker(View v) {

        final NetworkLoader tagRequestHelper = LoaderFactory.getFactory().getDefaultLoaderHelper();
        tagRequestHelper.setListener(new LoaderHelper.LoaderCallback() {
            @Override
            @SneakyThrows
            public void onSuccess(@NonNull NetworkLoader helper, @Nullable Request<JSONObject> request, @NonNull JSONObject response) {

                // getJSONArray throws when data is absent, and @SneakyThrows lets that checked
                // exception leave onSuccess; only a null parse result reaches the error toast.
                final ArrayList<Tag> tagList = Tag.parseList(response.getJSONArray("data"));
                if (tagList != null) {
                    // タグダイアログを表示
                    final Bundle args = new Bundle();
                    args.putSerializable("tag_array", tagList);

                    showDialogForResult(TagListDialogFragment.class, args, 0x000F0482, "");
                } else {
                    ToastUtils.showShortToast(getActivity(), R.string.toast_common_error);
                }
            }

            @Override
            public void onError(@NonNull NetworkLoader helper, @Nullable Request<JSONObject> request, @NonNull Exception e) {

            }
        });

        tagRequestHelper.setCallback(new ActivityLoaderHelper(getActivity(), "BaseActionPostFragment"));
        tagRequestHelper.get("tag", "lng_type=" + (int) LanguageGroup.getLocaleGroup());
    }

    /**
     * Handles the reply to a submitted post: reads the new action id from the first element of
     * data, shows a success toast matching the switch, and a points toast when the summed points
     * are above 0. It then notifies the host activity, records the first-post flag and calls
     * identifyUser.
     */
    private final LoaderHelper.LoaderCallback postCallback = new LoaderHelper.LoaderCallback() {
        @Override
        @SneakyThrows
        public void onSuccess(@NonNull NetworkLoader helper, @Nullable Request<JSONObject> request, @NonNull JSONObject response) {
            if (getActivity() != null && getActivity().getResources() != null)
                ToastUtils.showShortToast(getActivity(), getActivity().getResources().getString(mPostSharedSwitch.isChecked() ? R.string.toast_post_action_success_public : R.string.toast_post_action_success_private));

            // A missing data array or an empty one throws here, before the host activity is
            // notified.
            final int actionId = response.getJSONArray("data").getJSONObject(0).getInt("id");

            // 獲得したポイントを取得
            int points = ActionTagHelper.sumMeguriPoints(response.getJSONArray("data").getJSONObject(0).optJSONArray("points"));
            if (points > 0 && getActivity() != null) {
                final String msg = getString(R.string.toast_get_meguri_point, points);
                Handler handler = new Handler(Looper.getMainLooper());
                ActionTagHelper.showMeguriToast(msg, getActivity(), handler);
            }

            completionListener.onPostCompleted(actionId);

            // 初回投稿フラグを設定
            ButaimeguriApplication.saveSettingBoolean("already_flag_action_post", true);

            UserInfoManager.getInstance().identifyUser();

        }

        @Override
        public void onError(@NonNull NetworkLoader helper, @Nullable Request<JSONObject> request, @NonNull Exception e) {

        }
    };

    /**
     * Builds a profile from the first element of data, stores it as currentPost, sets hasComment
     * from its Twitter account and re-applies the shared state to the switch.
     */
    private final LoaderHelper.LoaderCallback userCallback = new LoaderHelper.LoaderCallback() {
        @Override
        @SneakyThrows
        public void onSuccess(@NonNull NetworkLoader helper, @Nullable Request<JSONObject> request, @NonNull JSONObject response) {
            // ユーザ情報を取得
            final UserProfile result = new UserProfile();
            result.readJson(response.getJSONArray("data").getJSONObject(0));
            currentPost = result;
            String twitterId = result.getTwitterAccount();
            hasComment = (twitterId != null && twitterId.isEmpty() == false);

            refreshSharedSwitch();

        }

        @Override
        public void onError(@NonNull NetworkLoader helper, @Nullable Request<JSONObject> request, @NonNull Exception e) {

        }
    };

    /**
     * Asks for the signed-in user by id; the reply goes to userCallback. Called from onResume and
     * after the SNS login handling in onDialogResult.
     */
    private void loadUserInfo() {
        String queryString = "id=" + ButaimeguriApplication.getCurrentUser().getId();
        userRequest.get("user", queryString);
    }

    /**
     * ButterKnife routes only this switch here, so the id test is a guard; each change restyles
     * the submit button.
     */
    @OnCheckedChanged(R.id.postSharedSwitch)
    void onSharedCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.postSharedSwitch) {
            updateSubmitButton(isChecked);
        }
    }

    private void updateSubmitButton(boolean isChecked) {
        // Background drawable level 0 marks a public post and level 1 a private one.
        mPostSubmitButtonLayout.getBackground().setLevel(isChecked ? 0 : 1);
        mPostSubmitButtonTextView.setText(getSubmitLabel(isChecked));
    }

    private void setShared(boolean shared) {
        BaseActionPostFragment.this.shared = shared;
        refreshSharedSwitch();
    }

    /**
     * The button's view tag must be an Integer index into tags, or the cast fails; toggling marks
     * that tag selected or not, which fillPostData reads.
     */
    protected final CompoundButton.OnCheckedChangeListener sharedCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            final int tagIndex = (Integer) buttonView.getTag();
            tags.get(tagIndex).setSelected(isChecked);
        }
    };

    /**
     * Opens SNS authorisation in cooperate mode for the given service.
     */
    private void postToSns(AppConstants.SnsService service) {
        // 連携設定へ遷移
        SnsAuthHelper.startSnsAuth(this, service, AppConstants.AuthAction.Cooperate);
    }

    private void refreshSharedSwitch() {
        // Can run before the views are bound or after they are cleared, for example from a user
        // reply; the wanted state then stays in shared until the next refresh.
        if (mPostSharedSwitch == null) return;

        mPostSharedSwitch.setChecked(shared);
    }

    /**
     * Seeds shared from the default_shared setting and shows it on the switch.
     */
    protected void applyDefaultShared(View view) {
        // 公開のデフォルト値を読み込む
        boolean defaultShared = ButaimeguriApplication.isSettingEnabled("default_shared");
        setShared(defaultShared);
    }

    /**
     * Called from onCreateView with non-null arguments, after the loaders are wired.
     */
    protected abstract void initFromArguments(@NonNull Bundle args);

    protected void onSetup() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Checked here so a host that cannot take the post result fails on attach rather than when
        // a post completes.
        if (!(activity instanceof IActionPostCompletionListener)) {
            throw new ClassCastException("Unimplemented 'IActionPostCompletionListener' in Activity");
        }

        completionListener = (IActionPostCompletionListener) activity;

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.inflater = inflater;

        final Bundle args = getArguments();
        // Without arguments the host activity is finished and no view is created.
        if (args == null) {
            Logger.error("BaseActionPostFragment", "action array is null");

            getActivity().finish();
            return null;
        }

        // Listeners and progress callbacks are attached before initFromArguments runs, so a
        // subclass may start requests from there.
        postRequest.setListener(postCallback);
        postRequest.setCallback(new ActivityLoaderHelper(getActivity(), "BaseActionPostFragment"));

        userRequest.setListener(userCallback);
        userRequest.setCallback(new ActivityLoaderHelper(getActivity(), "BaseActionPostFragment"));

        initFromArguments(args);

        return null;
    }

    @Override
    public void onResume() {
        // Runs on every resume, so returning from the SNS screens refreshes currentPost and
        // hasComment.
        super.onResume();

        // ユーザ情報をロード
        loadUserInfo();

    }

    /**
     * Fetches titles with isresource=1 for the current language group and opens the title dialog
     * with request code 0x000F0888, preselecting the current titleId. An unparsable list shows an
     * error toast instead.
     */
    @OnClick(R.id.titleSelectButton)
    void onSelectTitle() {

        final NetworkLoader titleRequestHelper = LoaderFactory.getFactory().getDefaultLoaderHelper();
        titleRequestHelper.setListener(new LoaderHelper.LoaderCallback() {
            @Override
            @SneakyThrows
            public void onSuccess(@NonNull NetworkLoader helper, @Nullable Request<JSONObject> request, @NonNull JSONObject response) {

                final ArrayList<Place> placeList = Place.parseList(response.getJSONArray("data"));
                if (placeList != null) {
                    // タイトルダイアログを表示
                    final Bundle args = TitleListDialogFragment.createArguments(placeList, titleId);

                    showDialogForResult(TitleListDialogFragment.class, args, 0x000F0888, "");
                } else {
                    ToastUtils.showShortToast(getActivity(), R.string.toast_common_error);
                }
            }

            @Override
            public void onError(@NonNull NetworkLoader helper, @Nullable Request<JSONObject> request, @NonNull Exception e) {

            }
        });

        titleRequestHelper.setCallback(new ActivityLoaderHelper(getActivity(), "BaseActionPostFragment"));
        titleRequestHelper.get("title", "isresource=1&lng_type=" + (int) LanguageGroup.getLocaleGroup());
    }

    /**
     * Shared comes from the switch as 1 or 0, time is the current epoch in seconds and local time
     * a yyyy/MM/dd HH:mm:ss string. Only selected tags are sent, each as a new Tag carrying just
     * its id: from A (selected) and B (not), the list holds one Tag with A's id. Social is always
     * 0, and the title is null when none was chosen.
     */
    protected void fillPostData(Diary diaryItem) {

        final int shared = mPostSharedSwitch.isChecked() ? 1 : 0;
        final byte languageType = LanguageGroup.getLocaleGroup();
        final Integer userId = ButaimeguriApplication.getCurrentUser().getId();
        final String localTime = DateUtils.formatDate(Calendar.getInstance(), "yyyy/MM/dd HH:mm:ss");
        final Integer title = titleId;

        ArrayList<Tag> selectedTags = new ArrayList<>();

        if (tags != null) {
            for (Tag tag : tags) {
                if (tag.isSelected()) {
                    final Tag shallowTag = new Tag();
                    shallowTag.setId(tag.getId());
                    selectedTags.add(shallowTag);
                }
            }
        }

        // アクションに全属性を設定
        diaryItem.setShared((byte) shared);
        diaryItem.setSocial(0);
        diaryItem.setLngType(languageType);
        diaryItem.setComment(mPostCommentEditText.getText().toString());
        diaryItem.setTime(System.currentTimeMillis() / 1000L);
        diaryItem.setLocalTime(localTime);
        diaryItem.setTitleTagId(title);
        diaryItem.setUserId(userId);
        diaryItem.setTags(selectedTags);
    }

    protected void setTitle(Integer tagId, String name) {
        applyTitle(tagId, name, false);
    }

    /**
     * Stores the id and shows the name, or the placeholder text when the name is null; disabled
     * locks the button. setTitle passes false, so it leaves the button enabled.
     */
    protected void applyTitle(Integer tagId, String name, boolean disabled) {

        titleId = tagId;

        if (name == null) {
            Logger.verbose("BaseActionPostFragment", "Title is null");
            mTitleSelectButton.setText(R.string.textview_post_dialog_please_select);
        } else {
            Logger.verbose("BaseActionPostFragment", "Title name:" + name);
            mTitleSelectButton.setText(name);
        }

        mTitleSelectButton.setEnabled(!disabled);
    }

    @Override
    public void onDialogResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Cancelled dialogs are ignored, so titleId and tags keep their values.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case 0x000F0888:
                // タイトルダイアログが閉じた
                final Bundle titleBundle = data.getExtras();
                final Place place = (Place) titleBundle.getSerializable("title_result");
                if (place != null) {
                    titleId = place.getTagId();
                    setTitle(titleId, place.getName());
                } else {
                    // Closing without a choice clears titleId to null and resets the button
                    // label to the placeholder.
                    setTitle(null, null);
                }
                break;
            case 0x000F0482:
                // タグダイアログが閉じた
                final Bundle tagBundle = data.getExtras();
                final Tag tag = (Tag) tagBundle.getSerializable("tag_result");
                if (tag == null) return;
                Logger.verbose("BaseActionPostFragment", "Tag:" + tag.getName());

                // Picking a tag moves it to the front as selected: with tags [3, 5] and a pick of
                // 5, the old entry with id 5 is dropped and the list becomes [5 selected, 3]. All
                // tag buttons are then rebuilt so their index tags match the new order.
                if (tags == null) {
                    tags = new ArrayList<>();
                }

                // 同一のタグを検索
                Tag tp = null;
                for (Tag t : tags) {
                    if (t.getId().equals(tag.getId())) {
                        tp = t;
                        break;
                    }
                }
                // 同一のタグを削除
                if (tp != null) {
                    tags.remove(tp);
                }
                // 選択にする
                tag.setSelected(true);

                // タグに追加
                tags.add(0, tag);

                // タグコンポーネントを再構築
                ActionTagHelper.populateTagButtons(mPostTagsRelativeLayout, tags, inflater, getResources(), sharedCheckedListener, tagClickListener);

                break;
            // Starts Twitter authorisation in cooperate mode.
            case 49426:
                postToSns(AppConstants.SnsService.Twitter);
                break;
            // Builds a loader whose success reloads the user profile and hands it, with the
            // request code, to copyServiceToLogin.
            case 1:
                final LoaderHelper request = LoaderFactory.getFactory().getDefaultLoaderHelper();
                request.setListener(new LoaderHelper.LoaderCallback() {
                    @Override
                    public void onSuccess(@NonNull NetworkLoader helper, @Nullable Request<JSONObject> request, @NonNull JSONObject response) {
                        // ユーザ情報をロード
                        loadUserInfo();
                    }

                    @Override
                    public void onError(@NonNull NetworkLoader helper, @Nullable Request<JSONObject> request, @NonNull Exception e) {

                    }
                });

                request.setCallback(new ActivityLoaderHelper(getActivity(), "BaseActionPostFragment"));

                SnsAuthHelper.copyServiceToLogin(requestCode, request);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) return;
        // Only request code 12578 is handled: it continues SNS sign-in setup with the last loaded
        // profile, which is still null if no user reply has arrived.
        switch (requestCode) {
            case 12578:
                SnsAuthHelper.showSignInSnsSetup(requestCode, currentPost, this);

                break;
        }
    }
}
