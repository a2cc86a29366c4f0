/*
 * Shows the first-run choice between signing up and signing in, gated by a license-agreement
 * toggle. A tap on either button while the toggle is checked records that button in
 * pendingButtonId, shows a non-cancelable progress dialog and requests the eula. apiListener then
 * saves the eula id, and openNextScreen clears cookies, the current user and the analytics user id
 * before starting the screen that matches pendingButtonId. onCreateView must run before any click,
 * since it creates progressDialog and attaches apiListener. The license label inside the agreement
 * text becomes a link that opens the license URL in WebViewActivity.
 */
package jp.quameto.anitrip.fragment.firstboot;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import factory.LoaderFactory;
import app.alert.AlertDialog2;
import app.dialog2.ProgressDialogFragment;
import app.loader.LoaderHelper;
import app.loader.NetworkLoader;
import app.model.NewsItem;
import app.user.AnalyticsEvents;
import app.user.CookieSessionManager;
import app.util.LanguageGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.quameto.anitrip.ButaimeguriApplication;
import jp.quameto.anitrip.R;
import jp.quameto.anitrip.activity.WebViewActivity;
import jp.quameto.anitrip.activity.firstboot.RegisterUserInfoActivity;
import jp.quameto.anitrip.activity.firstboot.SignInActivity;
import jp.quameto.anitrip.fragment.BaseFragment;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  初回起動時にSignUpとSignInを選択する画面
 */
public class WelcomeFragment extends BaseFragment {
    /** ButterKnifeのバインド用オブジェクト*/
    private Unbinder unbinder;
    /** 利用規約読み込み用TextView*/
    @BindView(R.id.signUpAcceptLicenseText) TextView mLicenseTextView;
    /** 新規ユーザーボタン*/
    @BindView(R.id.signUpButton) Button mSignUpButton;
    /** サインインボタン*/
    @BindView(R.id.signInButton) Button mSignInButton;
    /** 利用規約同意チェックボタン*/
    @BindView(R.id.signUpAcceptLicenseToggleButton) ToggleButton mAcceptToggleButton;
    /** 利用規約同意チェックボタンレイアウト*/
    @BindView(R.id.signUpAcceptLicenceToggleButtonLinearLayout) LinearLayout mAcceptToggleButtonLinearLayout;

    /** 利用規約の読み込み処理が終わるまで表示するダイアログ*/
    private ProgressDialogFragment progressDialog;

    /** 押されたボタンのIDを保持する変数*/
    private int pendingButtonId = 0;

    /** 利用規約に同意しているかどうか*/
    private boolean licenseAccepted;

    /** APIアクセスに応答を返すLoader*/
    private final LoaderHelper apiClient = LoaderFactory.getFactory().getDefaultLoaderHelper();

    /** 応答Listener*/
    private final LoaderHelper.LoaderCallback apiListener = new LoaderHelper.LoaderCallback() {
        // With SneakyThrows, a reply that has no data array throws out of onSuccess before
        // openNextScreen and the dismiss below run.
        @SneakyThrows
        @Override
        public void onSuccess(@NonNull NetworkLoader loader, @Nullable Request<JSONObject> request, @NonNull JSONObject response) {
            // 利用規約情報を解析
            JSONArray message = response.getJSONArray("data");

            // Only the first item counts. An empty list records eula id 0 and still moves on to
            // the next screen.
            if (message.length() > 0) {
                NewsItem item = new NewsItem();
                item.parseJson(message.getJSONObject(0));

                ButaimeguriApplication.saveEulaId(item.getId());
            } else {
                ButaimeguriApplication.saveEulaId(0);
            }

            // The next screen starts before the dialog closes; dismissAllowingStateLoss avoids an
            // exception if the fragment's state has already been saved by then.
            openNextScreen();
            // 通信中ダイアログを閉じる
            progressDialog.dismissAllowingStateLoss();
        }

        @Override
        public void onError(@NonNull NetworkLoader loader, @Nullable Request<JSONObject> request, @NonNull Exception exception) {
            // On failure only the dialog closes. pendingButtonId keeps its value, no screen opens,
            // and another tap repeats the request.
            progressDialog.dismissAllowingStateLoss();
        }
    };

    /**
     * アラートダイアログを閉じる
     * @param dialog アラートダイアログ
     * @param which 指定情報
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * 利用規約読み取り処理
     */
    private void requestEula() {
        // デバイス種別と利用している言語グループを指定
        String arg = "device=" + 16 + "&lng_type=" + (int) LanguageGroup.getLocaleGroup() + "&" + LanguageGroup.buildQueryString();

        // The reply reaches apiListener, which is attached in onCreateView.
        apiClient.get("eula", arg);
    }
    /**
     * 次の画面へ遷移する
     */
    private void openNextScreen(){

        // getInstance may return null, hence the check. Clearing cookies, the stored user and the
        // analytics user id means the chosen flow starts signed out.
        CookieSessionManager cookieSessionManager =
                CookieSessionManager.getInstance(getActivity());

        if (cookieSessionManager != null) {
            cookieSessionManager.clearCookies();
        }

        // ログインユーザー無効化
        ButaimeguriApplication.setUser(null);
        // 分析ツールに未ログイン通知
        AnalyticsEvents.setUserId(null);

        // Only signInButton and signUpButton open a screen; the initial 0 or any other id matches
        // no case and nothing starts.
        switch(pendingButtonId)
        {
            case R.id.signInButton:
            {
                Intent intent = new Intent();
                intent.setClassName(
                        getActivity().getPackageName(),
                        SignInActivity.class.getName());

                startActivity(intent);
            }
            break;
            case R.id.signUpButton:
            {
                Intent intent = new Intent();
                intent.setClassName(
                        getActivity().getPackageName(),
                        RegisterUserInfoActivity.class.getName());
                startActivity(intent);
            }
            break;

        }
    }
    /**
     * 利用規約テキストをクリックできるようにリンク登録する
     * @param textView 利用規約テキスト
     */
    private void linkifyLicense(TextView textView) {

        // Nothing happens when the fragment has no activity, or when the TextView or its text is
        // null.
        Context context = getActivity();

        if (textView != null
                && textView.getText() != null
                && context != null) {

            // toString drops spans from an earlier call, so running this again, as onCreateView
            // and then onViewStateRestored do, rebuilds one link rather than stacking them.
            String licenseText = textView.getText().toString();
            Map<String, String> providerKey = new HashMap<>();

            // Maps the license label to its URL. The first "_domain_" in the URL is replaced by
            // the API url; replaceFirst reads its arguments as a regex and a replacement pattern,
            // so a '$' or '\' in that url is treated specially.
            providerKey.put(context.getString(R.string.textview_firstboot_welcome_license_license),
                    context.getString(R.string.textview_firstboot_welcome_license_url)
                            .replaceFirst("_domain_", ButaimeguriApplication.getApiUrl()));

            textView.setText(createLinkedText(licenseText, providerKey));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * 利用規約に入れる文字列を作成する。
     * @param plainText 普通の文字列
     * @param data リンクにするテキストとURLの組
     * @return リンク登録した利用規約文字列
     */
    private SpannableString createLinkedText(String plainText, Map<String, String> data) {
        SpannableString spannableString = new SpannableString(plainText);

        for (Map.Entry<String, String> entry : data.entrySet()) {

            int startIndex = 0;
            int endIndex = 0;

            //正規表現で一致するテキストのstartIndexとendIndexを取得
            Pattern pattern = Pattern.compile(entry.getKey());
            Matcher matcher = pattern.matcher(plainText);

            boolean isFound = matcher.find();

            // With no match, both indexes stay 0 and the span covers the empty range 0 to 0.
            if (isFound) {
                startIndex = matcher.start();
                endIndex = matcher.end();
            }

            //リンク部分をタッチするClickableSpanの作成
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Each span reads its own entry when tapped, so it opens the URL paired with
                    // its own key.
                    String url = entry.getValue();

                    // Web閲覧Activityを起動する。
                    WebViewActivity.start(getActivity(), url);
                }
            };

            //一致した範囲にリンクを設定する
            spannableString.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        return spannableString;
    }
    /**
     * 利用規約同意チェックボタンのクリック処理
     */
    @OnClick({R.id.signUpAcceptLicenseToggleButton, R.id.signUpAcceptLicenceToggleButtonLinearLayout, R.id.signUpAcceptLicenseText})
    void onCheckedChange() {
        // licenseAccepted is the source of truth. A tap on the ToggleButton flips its checked
        // state first, and setChecked below then overwrites that with the field, so all three
        // bound views toggle the same way.
        licenseAccepted = !licenseAccepted;

        // チェック表示を同意状態に合わせる
        mAcceptToggleButton.setChecked(licenseAccepted);

        // 同意状態に応じてボタンの背景を切り替える
        int res = licenseAccepted
                ? R.drawable.button_firstboot_common
                : R.drawable.button_firstboot_common_disable;

        // Only the background changes. The buttons stay clickable, and onClick enforces the
        // agreement by checking the toggle.
        mSignInButton.setBackgroundResource(res);
        mSignUpButton.setBackgroundResource(res);
    }

    /**
     * サインイン・新規登録ボタンのクリック処理
     */
    @OnClick({R.id.signInButton, R.id.signUpButton})
    void onClick(Button b) {
        // 同意している時だけ処理
        if (mAcceptToggleButton.isChecked()) {
            // Stored so that openNextScreen, called later from apiListener, knows which screen to
            // open.
            pendingButtonId = b.getId();
            //通信中ダイアログを表示する
            progressDialog.show(getActivity().getSupportFragmentManager(), "");

            //利用規約情報を取得する
            requestEula();
        }
        else {
            // 同意を促すダイアログを表示する
            new AlertDialog2.AlertDialogBuilder(getActivity())
                    .setMessage(R.string.dialog_firstboot_firstboot_license)
                    .setPositiveButton(android.R.string.ok, WelcomeFragment::dismissDialog)
                    .create().show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_firstboot_welcome, container, false);
        // コンポーネントと関連付ける
        unbinder = ButterKnife.bind(this, view);

        //利用規約の文中のリンク部分をクリックできるようにする
        linkifyLicense(mLicenseTextView);

        // APIアクセスLoaderのコールバックを設定
        apiClient.setListener(apiListener);

        // Created here for use by onClick and apiListener. setCancelable(false) leaves dismissal
        // to the two apiListener callbacks.
        progressDialog = ProgressDialogFragment.newInstance(getString(R.string.textview_common_process_communication));
        progressDialog.setCancelable(false);

        //利用規約の同意ボタンの状態を管理
        licenseAccepted = ButaimeguriApplication.isDebugMode();
        mAcceptToggleButton.setChecked(licenseAccepted);//デバッグモードの時だけ最初からチェックを入れる

        int res = licenseAccepted
                ? R.drawable.button_firstboot_common// 同意していればベタ塗りの背景に
                : R.drawable.button_firstboot_common_disable; // 同意していなければ色のない背景
        mSignInButton.setBackgroundResource(res);
        mSignUpButton.setBackgroundResource(res);

        // This event is sent each time the view is created, including after recreation.
        AnalyticsEvents.startUserRegistration().send();

        return view;
    }

    @Override
    public void onDestroyView() {
        // コンポーネントとの関連を解除
        unbinder.unbind();

        super.onDestroyView();
    }

    /**
     * Links the license text again after the restored view state is applied; linkifyLicense
     * explains why repeated calls do not stack links.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        linkifyLicense(mLicenseTextView);
    }
}
