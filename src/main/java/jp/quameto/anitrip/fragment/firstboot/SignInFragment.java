/*
 * Lets an existing user sign in, either by typing an auth ID on a separate screen or through an
 * SNS sign-in whose result comes back to onActivityResult under request code 911. A good SNS
 * result sends a user/ request on apiClient. apiListener then parses the first record, stores it
 * as the application's current user and opens either the notification or the immigration
 * confirmation screen. onCreateView must run first, since it attaches apiListener to apiClient and
 * binds the buttons.
 */
package jp.quameto.anitrip.fragment.firstboot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import factory.LoaderFactory;
import app.alert.AlertDialog2;
import app.loader.ActivityLoaderHelper;
import app.loader.LoaderHelper;
import app.loader.NetworkLoader;
import app.model.UserProfile;
import app.util.Logger;
import app.util3.SnsAuthHelper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.Request;

import jp.quameto.anitrip.AppConstants;
import jp.quameto.anitrip.ButaimeguriApplication;
import jp.quameto.anitrip.R;
import jp.quameto.anitrip.activity.firstboot.ConfirmImmigrationActivity;
import jp.quameto.anitrip.activity.firstboot.ConfirmNotificationActivity;
import jp.quameto.anitrip.activity.firstboot.SignInWithAuthIdActivity;
import jp.quameto.anitrip.fragment.BaseFragment;

import lombok.SneakyThrows;

import org.json.JSONObject;

/**
 * 既存ユーザーログイン画面
 */
public class SignInFragment extends BaseFragment {
    /**
     * ログを出すときのタグ
     */
    private static final String LOG_TAG = "SignInFragment";
    /**
     * ButterKnifeのアンバインド用インスタンス
     */
    private Unbinder unbinder;
    /**
     * デバッグ用ID入力シートボタン
     */
    @BindView(R.id.signinDebugIdButton) Button mDebugIdButton;
    /**
     * APIアクセスに応答を返すLoader
     */
    private final LoaderHelper apiClient = LoaderFactory.getFactory().getDefaultLoaderHelper();
    /** 応答Listener*/
    private final LoaderHelper.LoaderCallback apiListener = new LoaderHelper.LoaderCallback() {
        // SneakyThrows lets a JSONException escape without a throws clause, so a reply with no
        // "data" array, or an empty one, throws out of onSuccess before the user is stored or any
        // screen opens.
        @SneakyThrows
        @Override
        public void onSuccess(@NonNull NetworkLoader loader, @Nullable Request<JSONObject> request,
                             @NonNull JSONObject response) {

            // 応答してきたメッセージを解析
            JSONObject message = response.getJSONArray("data").getJSONObject(0);
            UserProfile profile = new UserProfile();
            profile.readJson(message);
            // 引継フラグを取り出してからリセットする
            Byte flag = profile.getConvertFlag();
            // The flag is copied out first because the profile handed to setUser on the next line
            // must already carry 0; reading it from the profile afterwards would always give 0.
            profile.setConvertFlag((byte)0);
            // The user is stored before the activity check, so it is replaced even when no screen
            // is left to open.
            ButaimeguriApplication.setUser(profile);

            // The answer can come after the screen has closed or been recreated.
            if (getActivity() == null) {
                return;
            }
            Intent intent = new Intent();
            // flag may be null, so it is tested first, and equals boxes (byte)2 into a Byte. For
            // example, a flag of 2 opens ConfirmNotificationActivity with suppress_indicator set,
            // while null, 0, 1 or any other value opens ConfirmImmigrationActivity.
            if (flag != null && flag.equals((byte)2)) {
                // フラグが2の場合はインジケータを抑制して通知設定画面へ遷移する
                intent.putExtra("suppress_indicator", true);
                intent.setClassName(
                        getActivity().getPackageName(),
                        ConfirmNotificationActivity.class.getName());
            }
            else {
                // 確認画面へ遷移する
                intent.setClassName(
                        getActivity().getPackageName(),
                        ConfirmImmigrationActivity.class.getName());
            }

            startActivity(intent);
        }

        // Nothing is done on failure: the current user is left as it was and no screen opens.
        @Override
        public void onError(@NonNull NetworkLoader loader, @Nullable Request<JSONObject> request,
                           @NonNull Exception exception) {

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info(LOG_TAG, "onActivityResult");

        // Every branch below reads data, so a result with no Intent is ignored even for request
        // code 911.
        if(data == null){
            return;
        }

        Logger.info(LOG_TAG,"RequestCode : " + requestCode );

        // Only the low 16 bits are compared, because FragmentActivity packs a fragment index into
        // the upper bits. For example, 0x1038F masked with 0xffff gives 0x38F, which is 911.
        switch(( requestCode & 0xffff)){
            // サインイン要求の結果
            case 911:{

                // A cancelled or failed sign-in returns quietly, without the no-account dialog.
                if(resultCode != Activity.RESULT_OK)
                    return;

                Logger.verbose(LOG_TAG, "onActivityResult:REQUEST_CODE_SIGNIN");
                String result = data.getStringExtra("RESULT_URL");
                String token = SnsAuthHelper.parseUserToken(result);
                Integer status = SnsAuthHelper.parseResultParam(result);
                Integer snsid = SnsAuthHelper.parseUserIdParam(result);

                // Only whether a token exists is logged, never the token itself.
                Logger.info(LOG_TAG, "RESULT_OK: Id:" + snsid + " Token:" + (token != null ? "****" : null));

                // The null test on status runs before status != 1, so that comparison never
                // unboxes null. Status 1 with a user id is the only case that queries the server;
                // anything else shows the no-account dialog.
                if (snsid == null || status == null || status != 1) {
                    // サインインできるアカウントが無いことを通知する
                    new AlertDialog2.AlertDialogBuilder(getActivity())
                            .setMessage(R.string.alert_firstboot_nosigninaccount)
                            .setPositiveButton(R.string.button_common_close, null)
                            .create().show();
                } else {
                    // The answer arrives in apiListener.onSuccess, which replaces the current
                    // user and opens the next screen.
                    apiClient.get("user/", "id=" + snsid);
                }
            }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // apiListener is attached here, before onActivityResult can send a user/ request, so the
        // reply to that request has a listener to reach.
        super.onCreateView(inflater, container, savedInstanceState);

        // APIアクセスLoaderのコールバックを設定
        apiClient.setListener(apiListener);
        apiClient.setCallback(new ActivityLoaderHelper(getActivity(), LOG_TAG));

        View view = inflater.inflate(R.layout.fragment_firstboot_signin, container, false);
        // コンポーネントと関連付ける
        unbinder = ButterKnife.bind(this, view);
        // デバッグモード設定
        mDebugIdButton.setVisibility(ButaimeguriApplication.isDebugMode() ? View.VISIBLE : View.GONE);

        return view;
    }
    /**
     * unbind runs before super and nulls mDebugIdButton. The binding throws if it is unbound
     * twice, so onCreateView and onDestroyView must stay paired.
     */
    @Override
    public void onDestroyView() {
        // コンポーネントとの関連を解除
        unbinder.unbind();

        super.onDestroyView();
    }

    /**
     * ログインボタンのクリック処理。
     */
    @OnClick({R.id.signinDebugIdButton, R.id.signinAuthIdButton, R.id.signinTwitterButton})
    void onSnsClick(Button b) {
        // Only the Twitter route returns to this fragment, through onActivityResult; the other two
        // routes open SignInWithAuthIdActivity with plain startActivity.
        switch (b.getId()) {
            case R.id.signinDebugIdButton: {
                Bundle bundle = new Bundle();
                // The debug route passes a preset account id and code as extras under
                // key_account_id and key_account_code, and otherwise opens the same screen as the
                // signinAuthIdButton case.
                bundle.putString("key_account_id", "YOUR_DEBUG_ACCOUNT_ID");
                bundle.putString("key_account_code", "YOUR_DEBUG_ACCOUNT_CODE");
                // 認証ID入力画面へ遷移する
                Intent intent = new Intent();
                intent.setClass(getActivity(), SignInWithAuthIdActivity.class);
                intent.putExtras(bundle);

                startActivity(intent);
            }
            break;
            case R.id.signinAuthIdButton:{
                // 認証ID入力画面へ遷移する
                Intent intent = new Intent();
                intent.setClass(getActivity(), SignInWithAuthIdActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.signinTwitterButton:
                // SNSアカウントでサインインする。結果は onActivityResult(911) に返る
                SnsAuthHelper.startSnsAuth(this, AppConstants.SnsService.Twitter, AppConstants.AuthAction.SignIn);
                break;
        }
    }
}
