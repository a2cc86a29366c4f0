/*
 * Drives SNS account linking through a WebView flow and follow-up server calls. startSnsAuth opens
 * the service's auth page for a result, under a request code from getRequestCode. The parse
 * methods pull result, User_id and usertoken from a returned URL. The low 16 bits of a code pick
 * the next step: a Twitter sign-up (5007) with no Twitter account shows a dialog under code 18,
 * and a Twitter link (12578) with no login account shows one under code 1. copyLoginToService and
 * copyServiceToLogin act on 18 and 1, posting copy requests for the current user.
 */
package app.util3;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.dialog.DialogLauncher;
import app.dialog2.SelectDialogFragment;
import app.loader.LoaderHelper;
import app.model.UserProfile;
import app.util.Logger;

import jp.quameto.anitrip.ButaimeguriApplication;
import jp.quameto.anitrip.R;
import jp.quameto.anitrip.AppConstants.AuthAction;
import jp.quameto.anitrip.AppConstants.SnsService;
import jp.quameto.anitrip.activity.WebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SNS認証用のユーティリティクラス
 */
public class SnsAuthHelper {

    /**
     * SNS認証系のURLを開くIntentを生成する
     *
     * @param context コンテキスト
     * @param service SNSサービス
     * @param action  認証アクション
     * @return SNS認証系URLを開くWebViewのIntent
     */
    @NonNull
    private static Intent buildWebViewIntent(@NonNull Context context,
                                             @NonNull SnsService service,
                                             @NonNull AuthAction action) {
        // The auth URL is the API URL with its "/1.2/" segment swapped for "/anitrip/", followed
        // by the service path and then the action path. The same URL plus "/result?" is passed as
        // the callback.
        String url = ButaimeguriApplication.getApiUrl().replace("/1.2/", "/anitrip/")
                + service.getUrlPath() + action.getUrlPath();

        return WebViewActivity.createIntentWithCallback(context, url, url + "/result?");
    }

    /**
     * アクション結果を親Activityに返す際のrequestCodeを生成する。
     *
     * @param service SNSサービス
     * @param action  認証アクション
     * @return requestCode
     */
    private static int getRequestCode(@Nullable SnsService service, @Nullable AuthAction action) {
        // SignIn maps to 911 for any service. For Twitter, SignUp maps to 5007 and any other
        // action maps to 12578; every other pair falls through to 0. 5007 and 12578 are the values
        // showSignUpSnsSetup and showSignInSnsSetup match.
        if (action == AuthAction.SignIn) {
            return 911;
        } else if (action == AuthAction.SignUp) {
            switch (service) {
                case Twitter:
                    return 5007;
            }
        } else {
            switch (service) {
                case Twitter:
                    return 12578;
            }
        }
        return 0;
    }

    /**
     * すでに一度サービスの認可を受けたアカウントを登録する
     *
     * @param service   SNSサービス
     * @param userId    ユーザID
     * @param timestamp タイムスタンプ
     * @param loader    データローダ
     */
    public static void reportServiceAccount(@Nullable SnsService service,
                                            int userId,
                                            long timestamp,
                                            @NonNull LoaderHelper loader) {
        // Twitter is sent as service id 2; any other service, or null, is sent as 0.
        int serviceId = 0;

        if (service != null) switch (service) {
            case Twitter:
                serviceId = 2;
                break;
            default:
                serviceId = 0;
                break;
        }

        loader.get("serviceaccount",
                "service_id=" + serviceId + "&User_id=" + userId + "&updated_at=" + timestamp);
    }

    /**
     * ログイン可能にするアカウントを登録する
     *
     * @param userId       ユーザID
     * @param timestamp    タイムスタンプ
     * @param loader       データローダ
     */
    public static void reportLoginAccount(int userId, long timestamp, @NonNull LoaderHelper loader) {
        String query = "User_id=" + userId + "&updated_at=" + timestamp;
        loader.get("loginaccount", query);
    }

    /**
     * 認可結果URLの結果パラメータを取り出す
     *
     * @param url 認可結果URL
     * @return 結果コード
     */
    @Nullable
    public static Integer parseResultParam(@Nullable String url) {
        Integer result = null;

        // Returns null for a null or empty URL or a missing result parameter. The long parse
        // screens out values above Integer.MAX_VALUE so they give null instead of failing in
        // parseInt. A value that is not a decimal number throws NumberFormatException. Example:
        // result=3 gives 3, and result=3000000000 gives null.
        if (url != null && !url.isEmpty()) {
            Uri uri = Uri.parse(url);
            String resultParam = uri.getQueryParameter("result");
            if (resultParam != null && Long.parseLong(resultParam) <= Integer.MAX_VALUE) {
                result = Integer.parseInt(resultParam);
            }
        }

        return result;
    }

    @Nullable
    public static Integer parseUserIdParam(@Nullable String url) {
        Integer User_id = null;

        // Same rules as parseResultParam, applied to the User_id parameter.
        if (url != null && !url.isEmpty()) {
            Uri uri = Uri.parse(url);
            String userIdParam = uri.getQueryParameter("User_id");
            if (userIdParam != null && Long.parseLong(userIdParam) <= Integer.MAX_VALUE) {
                User_id = Integer.parseInt(userIdParam);
            }
        }

        return User_id;
    }

    @Nullable
    public static String parseUserToken(@Nullable String url) {
        String usertoken = null;

        // Returns the usertoken parameter as it stands. A null or empty URL or a missing parameter
        // gives null, while an empty value gives an empty string.
        if (url != null && !url.isEmpty()) {
            Uri uri = Uri.parse(url);
            usertoken = uri.getQueryParameter("usertoken");
            if (usertoken != null) {
                return usertoken;
            }
        }

        return null;
    }

    private static Boolean isAppInstalled(@NonNull Activity activity, @NonNull SnsService service) {
        try {
            // Presence is tested by asking the package manager for the package's application info;
            // NameNotFoundException means the app is not installed.
            activity.getPackageManager().getApplicationInfo(service.getPackageName(),
                    PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * アプリケーション共有アクティビティの起動
     *
     * @param service 共有SNS
     */
    public static void shareText(@NonNull Activity activity, @NonNull SnsService service, @NonNull String text) {

        // When the service's app is installed, the text goes straight to it through a plain-text
        // ACTION_SEND limited to that package. Otherwise the store page for the package is opened.
        if (isAppInstalled(activity, service)) {
            Intent shareIntent = new Intent();
            shareIntent.setPackage(service.getPackageName());
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            activity.startActivity(shareIntent);
        } else {
            //GooglePlayの該当アプリケーションインストール画面に遷移する
            Uri uri = Uri.parse("market://details?id=" + service.getPackageName());
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            try {
                activity.startActivity(i);
            } catch (ActivityNotFoundException e) {
                // No app can open the store link; nothing to open.
            }
        }
    }

    // リクエストコード1の結果でサービスアカウントをログイン用にコピーする
    public static void copyServiceToLogin(int resultCode, @NonNull LoaderHelper loader) {
        // Only the low 16 bits are compared. 1, the request code showSignInSnsSetup gives its
        // dialog, sends a copy request with service id 2 and the current user's id; any other
        // value does nothing. On a JSONException the stack trace is printed and nothing is sent.
        switch (resultCode & 0xFFFF) {
            case 1:

                JSONObject query = new JSONObject();
                try {
                    query.put("service_id", 2);
                    query.put("User_id", ButaimeguriApplication.getCurrentUser().getId());
                    loader.sendJson("copyservicetologin", query, true);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    // リクエストコード18の結果でログインアカウントをサービス用にコピーする
    public static void copyLoginToService(int resultCode, @NonNull LoaderHelper loader) {

        // Same pattern for 18, the request code showSignUpSnsSetup gives its dialog; the body
        // carries only the current user's id.
        switch (resultCode & 0xFFFF) {
            case 18:
                JSONObject query = new JSONObject();
                try {
                    query.put("User_id", ButaimeguriApplication.getCurrentUser().getId());
                    loader.sendJson("copylogintoservice", query, true);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }

    }

    // サインアップ時に連携SNS設定ダイアログを出す
    public static void showSignUpSnsSetup(int resultCode, @Nullable UserProfile user, @NonNull Fragment fragment) {
        // A null user is logged and ignored. A null fragment manager, as when the fragment is not
        // attached, also ends the call without a dialog.
        if (user == null) {
            Logger.error("SnsHelper", "User is empty in SnsHelper");
            return;
        }

        FragmentManager manager = fragment.getFragmentManager();

        if (manager == null) {
            return;
        }

        Bundle arguments;

        // Only 5007, a Twitter sign-up, acts. The dialog appears only when the user has no Twitter
        // account, and it is shown for result with this fragment as target and request code 18.
        switch (resultCode & 0xFFFF) {
            default:
                break;
            case 5007:
                if (user.getTwitterAccount() == null || user.getTwitterAccount().isEmpty()) {
                    arguments = SelectDialogFragment.createArguments(
                            fragment.getString(R.string.dialog_title_sns_account_setting),
                            fragment.getString(R.string.dialog_message_sns_setting_1));
                    DialogLauncher.getInstance().showForResult(manager, SelectDialogFragment.class, arguments, fragment, 18, "");
                }
                break;
        }
    }

    // サインイン・サインアップ以外の認証後に連携SNS設定ダイアログを出す
    public static void showSignInSnsSetup(int resultCode, @Nullable UserProfile user, @NonNull Fragment fragment) {
        if (user == null) {
            Logger.error("SnsHelper", "User is empty in SnsHelper");
            return;
        }

        FragmentManager manager = fragment.getFragmentManager();

        if (manager == null) {
            return;
        }

        Bundle arguments;

        // Only 12578, a Twitter link other than sign-in or sign-up, acts. The dialog appears only
        // when the user has no login account, and it is shown for result with request code 1.
        switch (resultCode & 0xFFFF) {
            default:
                break;
            case 12578:
                if (user.getLoginAccount() == null || user.getLoginAccount().isEmpty()) {
                    arguments = SelectDialogFragment.createArguments(
                            fragment.getString(R.string.dialog_title_sns_account_setting),
                            fragment.getString(R.string.dialog_message_sns_setting_2));
                    DialogLauncher.getInstance().showForResult(manager, SelectDialogFragment.class, arguments, fragment, 1, "");
                }
                break;
        }
    }

    /**
     * SNS認証手続きを開始する
     *
     * @param fragment 制御対象フラグメント
     * @param service  SNSサービス
     * @param action   認証アクション
     */
    public static void startSnsAuth(@NonNull Fragment fragment,
                                    @Nullable SnsService service,
                                    @Nullable AuthAction action) {

        // A null service or action starts nothing. Otherwise the WebView result returns to the
        // fragment under the code from getRequestCode.
        if (service != null && action != null) {
            fragment.startActivityForResult(
                    buildWebViewIntent(fragment.getActivity(), service, action),
                    getRequestCode(service, action));
        }
    }
}
