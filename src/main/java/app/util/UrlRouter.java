/*
 * Turns text and URIs into in-app navigation. extractUrls pulls web URLs out of free text, and
 * findButaiMeguriUrl picks the first of them whose text matches a fixed domain pattern.
 * createIntent dispatches on a URI's path to a builder, passing the query string flattened into a
 * JSONObject of string values by queryToJson. Most builders return an Intent for the caller to
 * start, but the browser and audio-player paths act at once (start an activity or show a dialog)
 * and return null. Some builders also send an analytics event before returning.
 */
package app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.dialog2.VoiceTextDialogFragment;
import app.user.AnalyticsEvents;
import app.user.AnalyticsEvents.EventSource;

import jp.quameto.anitrip.R;
import jp.quameto.anitrip.activity.MeguriActivity;
import jp.quameto.anitrip.activity.QrCodeReaderActivity;
import jp.quameto.anitrip.activity.TitleRankingActivity;
import jp.quameto.anitrip.activity.TitleTopActivity;
import jp.quameto.anitrip.activity.WebViewActivity;
import jp.quameto.anitrip.activity.shop.ItemShopActivity;
import jp.quameto.anitrip.activity.userpage.MyItemActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlRouter {
    /**
     * テキストに含まれるすべてのURLを抽出.
     */
    @NonNull
    public static List<String> extractUrls(@NonNull String text) {
        final String urlRegex = "(https?:\\/\\/[-_.!~*\\'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+)";
        // MULTILINE only changes ^ and $, which this pattern does not use; a match still ends at a
        // line break because the character class has no whitespace.
        final Matcher matcher = Pattern.compile(urlRegex, Pattern.MULTILINE).matcher(text);

        final List<String> list = new ArrayList<>();
        // Each find() resumes after the previous match, so URLs come back in order of appearance
        // and duplicates are kept; text with no URL gives an empty list.
        while (matcher.find()) {
            Logger.verbose("UrlUtils", "match URL is : " + matcher.group());
            list.add(matcher.group());
        }

        return list;
    }

    /**
     * URLのquery部分をJSONObjectのフォーマットに解析.
     */
    @Nullable
    public static JSONObject parseQueryString(@NonNull String url) throws JSONException
    {
        // Returns null rather than an empty object when the URL has no query parameters, and null
        // for an opaque URI.
        return queryToJson(Uri.parse(url));
    }

    @Nullable
    public static Intent createIntent(@NonNull Context context, @NonNull Uri uri, @Nullable EventSource source) {
        final String path = uri.getPath();

        if (path == null) {
            throw new RuntimeException("Unsupported hook uri: " + uri);
        }

        // Paths must match exactly, so "/view/map/" with a trailing slash falls through to the
        // default branch.
        switch (path) {
            case "/view/titletop":
            case "/view/tour":
                return buildTitleTopIntent(context, safeQueryJson(uri), source);

            case "/view/title-ranking":
                return buildTitleRankingIntent(context, source);

            case "/view/audio-player":
                return buildAudioPlayerIntent(context, safeQueryJson(uri));

            case "/view/map":
                return buildMapIntent(context, safeQueryJson(uri));

            case "/view/shop-top":
                return buildShopTopIntent(context);

            case "/view/shop-item":
                return buildShopItemIntent(context, safeQueryJson(uri));

            case "/view/shop-list-tag":
                return buildShopListIntent(context, safeQueryJson(uri));

            case "/view/barcode":
                return buildBarcodeIntent(context);

            // The browser is launched here from the "url" query value, so there is no intent to
            // hand back.
            case "/view/browser":
                openBrowser(context, safeQueryJson(uri));
                return null;

            case "/view/myitem-top":
                return buildMyItemIntent(context);

            // The update toast is shown and an intent is still returned.
            case "/dummy/camera":
                ToastUtils.showLongToast(context, R.string.dialog_message_app_update);
                return buildCameraIntent(context);

            case "/dummy/static_map":
                ToastUtils.showLongToast(context, R.string.dialog_message_app_update);
                return buildStaticMapIntent(context);

            // Unknown paths are logged, a toast is shown, and null is returned; they do not throw.
            default:
                Logger.error("UrlUtils", "uri: " + uri);
                ToastUtils.showLongToast(context, R.string.dialog_message_app_update);
                return null;
        }
    }

    /**
     * Returns the first URL in list order whose text contains the pattern anywhere (find, not a
     * full match), so the domain may also appear inside a path or query. Returns an empty string,
     * never null, when nothing matches.
     */
    public static @NonNull String findButaiMeguriUrl(@NonNull final List<String> list)
    {
        for(final String urlResult : list)
        {
            Pattern p = Pattern.compile("((.*\\.)?butaimeguri.com/japan)");
            Matcher m = p.matcher(urlResult);
            if(m.find())
            {
                Logger.verbose("UrlUtils", "Matching urlResult is  = "+urlResult);
                return urlResult;
            }
        }

        return "";
    }

    @Nullable
    static private JSONObject safeQueryJson(@NonNull Uri uri) {
        JSONObject json = null;
        try {
            json = queryToJson(uri);
        } catch (JSONException e) {
            Logger.error("UrlUtils", "Failed to getUrlQuery. (JSONException)", e);
        }

        return json;
    }

    @Nullable
    static private JSONObject queryToJson(@NonNull Uri uri) throws JSONException {
        Set<String> keys = null;
        try {
            keys = uri.getQueryParameterNames();
        } catch (UnsupportedOperationException e) {
            Logger.error("UrlUtils", "getQueryParameterNames error: " + uri.toString(), e);
            return null;
        }

        if(keys == null || keys.size() == 0)
        {
            return null;
        }

        final JSONObject json = new JSONObject();

        for (String k : keys.toArray(new String[keys.size()])) {
            // Parameters with an empty name, as in "?=x", are dropped.
            if (k == null || k.isEmpty()) {
                continue;
            }

            final String v = uri.getQueryParameter(k);
            if (v != null) {
                json.put(k, v);
            }
        }

        return json;
    }

    private static void openBrowser(@NonNull final Context context, final JSONObject json)
    {
        // Does nothing without a "url" key. JSON and missing-activity errors are printed and
        // swallowed, so the caller gets no signal of failure.
        if(json==null)
            return;
        if(json.has("url"))
        {
            try {
                final String value = json.getString("url");
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(value)));
            }catch (JSONException exception)
            {
                exception.printStackTrace();
            }
            catch (ActivityNotFoundException exception)
            {
                exception.printStackTrace();
            }
        }
    }

    /**
     * ツアーモードのデータセット.
     */
    private static void putTourExtras(@NonNull final Intent intent, final JSONObject json) {
        if (json == null) {
            return;
        }

        // optString returns "" for a missing key, so AREA_DATA is only set when the area is
        // non-empty.
        final String area = json.optString("area");
        if (area != null && !area.isEmpty()) {
            intent.putExtra("AREA_DATA", area);
        }
        // Missing numeric keys are still put: optInt gives 0 and optDouble gives NaN, so absent
        // coordinates arrive as NaN (scale stays NaN after the float cast).
        intent.putExtra("TOUR_DATE", json.optInt("tourdate"));  // ツアー開始日時
        intent.putExtra("TOUR_PLAN_ID", json.optInt("TourPlan_id"));  // ツアープランID
        intent.putExtra("TAG_ID_DATA", json.optInt("Tag_id"));  // ツアー開始時のタグ
        intent.putExtra("EVENT_DATA", json.optInt("Event_id")); // ツアー開始時のイベント
        intent.putExtra("LATITUDE_DATA", json.optDouble("latitude"));      // 緯度
        intent.putExtra("LONGITUDE_DATA", json.optDouble("longitude"));    // 経度
        intent.putExtra("SCALE_DATA", (float)json.optDouble("scale"));      // スケール
    }

    /**
     * タイトル詳細モードのデータセット.
     * @return 設定したタグID
     */
    @Nullable
    private static Integer putTitleExtras(@NonNull final Intent intent, final JSONObject json) {
        // Returns Tag_id boxed, which is 0 when the key is absent; null only when there is no
        // query at all. Unlike putTourExtras, the extra names here are the raw query names.
        if (json == null) {
            return null;
        }

        final String roomName = json.optString("Title_name");
        final Integer tagId = json.optInt("Tag_id");
        if (roomName != null && !roomName.isEmpty()) {
            intent.putExtra("TITLE_NAME", roomName);
        }
        intent.putExtra("tourdate", json.optInt("tourdate"));       // ツアー開始日時
        intent.putExtra("TourPlan_id", json.optInt("TourPlan_id"));  // ツアープランID
        intent.putExtra("Tag_id", tagId);
        intent.putExtra("noTransitionToMap", json.optBoolean("noTransitionToMap"));         // マップに遷移しないかのフラグ
        return tagId;
    }

    @Nullable
    private static Intent buildAudioPlayerIntent(@NonNull Context context, final JSONObject json) {
        // Never returns an intent. The checks run in order (no query, no Item_id, context not a
        // FragmentActivity), and each shows its own toast.
        if (json == null) {
            ToastUtils.showShortToast(context, R.string.voice_dialog_error);
            return null;
        }

        if (!json.has("Item_id")) {
            ToastUtils.showShortToast(context, R.string.voice_dialog_error);
            return null;
        }

        if (!(context instanceof FragmentActivity)) {
            ToastUtils.showShortToast(context, R.string.voice_dialog_cast_error);
            return null;
        }

        final FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();

        // optInt parses the string value; a non-numeric Item_id becomes 0.
        VoiceTextDialogFragment.showDialogByItemId(json.optInt("Item_id"), fragmentManager);

        return null;
    }

    @NonNull
    private static Intent buildMapIntent(@NonNull final Context context, final JSONObject json) {
        final Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), MeguriActivity.class.getName());

        putTourExtras(intent, json);

        return intent;
    }

    @NonNull
    private static Intent buildMyItemIntent(@NonNull final Context context) {
        final Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), MyItemActivity.class.getName());
        return intent;
    }

    @NonNull
    private static Intent buildBarcodeIntent(@NonNull Context context) {
        final Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), QrCodeReaderActivity.class.getName());
        return intent;
    }

    @NonNull
    private static Intent buildCameraIntent(@NonNull final Context context) {
        // TODO: 未実装

        // 一旦簡単なWebViewActivityで処理しておく。
        final Uri uri = Uri.parse("http://www.google.co.jp");
        return WebViewActivity.createIntent(context, uri.toString());
    }

    @NonNull
    private static Intent buildShopTopIntent(@NonNull final Context context) {
        // The event is always tagged with the WebView source, whatever source createIntent
        // received.
        final AnalyticsEvents.EventBuilder collector = AnalyticsEvents.iapTopStart(EventSource.WebView, null);
        collector.send();

        final Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), ItemShopActivity.class.getName());
        return intent;
    }

    @Nullable
    private static Intent buildShopItemIntent(@NonNull final Context context, final JSONObject json) {
        if (json == null) {
            return null;
        }

        final Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), ItemShopActivity.class.getName());

        // opt returns null only for an absent key; a present but non-numeric id becomes 0 and is
        // still put.
        final Integer itemId = json.opt("id") != null ? json.optInt("id") : null;
        if (itemId != null) {
            intent.putExtra("item_id", itemId);
        }

        return intent;
    }

    @Nullable
    private static Intent buildShopListIntent(@NonNull final Context context, final JSONObject json) {
        if (json == null) {
            return null;
        }

        final Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), ItemShopActivity.class.getName());

        // The query's Tag_id is passed on under the title_id extra name.
        final Integer titleId = json.opt("Tag_id") != null ? json.optInt("Tag_id") : null;
        if (titleId != null) {
            intent.putExtra("title_id", titleId);
        }

        final String titleName = json.opt("title") != null ? json.optString("title") : null;
        if (titleName != null) {
            intent.putExtra("title_name", titleName);
        }

        return intent;
    }

    @NonNull
    private static Intent buildStaticMapIntent(@NonNull final Context context) {
        final Uri uri = Uri.parse("http://www.google.co.jp");
        return WebViewActivity.createIntent(context, uri.toString());
    }

    @NonNull
    private static Intent buildTitleRankingIntent(@NonNull Context context, @Nullable EventSource eventSource) {
        // Only the TopBanner source records a banner tap; other sources send nothing.
        if (eventSource == EventSource.TopBanner) {
            AnalyticsEvents.tapTitleRankingBanner().send();
        }

        return TitleRankingActivity.createIntent(context);
    }

    @NonNull
    private static Intent buildTitleTopIntent(@NonNull Context context, final JSONObject json, @Nullable EventSource eventSource) {
        final Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), TitleTopActivity.class.getName());

        // fromId is null when there was no query and 0 when Tag_id was absent; either is passed to
        // tapTitleTop as is.
        final Integer fromId = putTitleExtras(intent, json);

        if (eventSource != null) {
            final AnalyticsEvents.EventBuilder collector = AnalyticsEvents.tapTitleTop(eventSource, fromId);
            collector.send();
        }

        return intent;
    }
}
