/*
 * Builds Flurry analytics events and sends them. Each static factory wraps one EventName in an
 * EventBuilder and fills in its parameters, and the caller finishes with send(). send() passes the
 * event name and a string-to-string map to FlurryAgent. Parameter keys come from EventParam, and
 * enumerated values come from EventSource and ShareTarget, each turned into its fixed text.
 * Booleans become "1" or "0", and numbers become their decimal text. initAnalytics sets the Flurry
 * user id from the current user and then starts the agent, with a key chosen by package-name
 * suffix.
 */
package app.user;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.model.UserProfile;
import app.util.Logger;

import java.util.HashMap;
import java.util.Map;

import jp.quameto.anitrip.ButaimeguriApplication;

/**
 * Holds no instance state; everything is static except the EventBuilder objects that the factories
 * return.
 */
public class AnalyticsEvents {

    /**
     * Event names are private to this class, so callers can only get an EventBuilder through the
     * static factories below. The string given to each constant is the name that Flurry records.
     */
    private enum EventName {
        // アカウント
        StartUserRegistration("start_user_registration"),
        FinishUserRegistration("finish_user_registration"),

        // アイテム注文
        IapTopStart("iap_top_start"),

        // カメラ
        CameraTakePicture("camera_take_picture"),
        CameraSendPicture("camera_send_picture"),
        CameraCancelSendingPicture("camera_cancel_sending_picture"),
        SpotCameraTakePicture("spot_camera_take_picture"),
        SpotCameraSendPicture("spot_camera_send_picture"),
        SpotCameraCancelSendingPicture("spot_camera_cancel_sending_picture"),

        // イベント
        EventPageStart("event_page_start"),

        // 日記・聖地ノウ閲覧画面
        DiaryViewerShare("diary_viewer_share"),
        SeichinowViewerShare("seichinow_viewer_share"),

        TapSeichinow("tap_seichinow"),
        TapSeichinowImage("tap_seichinow_image"),
        TapDiary("tap_diary"),
        TapNews("tap_news"),
        TapFeature("tap_feature"),
        TapMore("tap_more"),
        TapTitleFavorite("tap_title_favorite"),
        FetchNext("fetch_next"),
        TapSearchNearSpot("tap_search_near_spot"),
        TapUserIcon("tap_user_icon"),

        // 作品閲覧ページ
        TapTitleTop("tap_titletop"),

        // ランキング詳細ページ
        TapTitleRankingBanner("tap_title_ranking_banner"),
        TapRankingTitle("tap_ranking_title"),

        // ユーザーランキング詳細ページ
        TapTitleUserRankingBanner("tap_title_user_ranking_banner"),
        TapTitleRankingUser("tap_title_ranking_user"),
        TapTotalRankingUser("tap_total_ranking_user"),
        TapTotalUserRanking("tap_total_user_ranking"),

        TapUserPointDetail("tap_user_point_detail"),

        TapCanCheckInSpotNoticeViewOnCamera("tap_can_check_in_spot_notice_view_on_camera");

        @NonNull
        private final String value;

        EventName(@NonNull String value) {
            this.value = value;
        }

        @NonNull
        public String getValue() {
            return this.value;
        }
    }

    /**
     * One key can carry different meanings in different events: tapTitleFavorite stores a title id
     * under tag_id, and the ranking events store their time argument under date.
     */
    public enum EventParam {
        ArId("ar_id"),
        ArTagId("ar_tag_id"),
        EventId("event_id"),
        TagId("tag_id"),
        UserId("user_id"),
        CalledFrom("called_from"),
        To("to"),
        RemoveGps("remove_gps"),
        NoGps("no_gps"),
        IsPublic("is_public"),
        SpotId("spot_id"),
        IsPickup("is_pickup"),
        IsRecent("is_recent"),
        IsNowUi("is_now_ui"),
        Title("title"),
        Time("time"),
        IsTopBanner("is_top_banner"),
        IsFavorite("is_favorite"),
        Date("date"),
        Rank("rank"),
        IsMe("is_me");

        @NonNull
        private final String value;

        EventParam(@NonNull String value) {
            this.value = value;
        }

        @NonNull
        public String getValue() {
            return this.value;
        }
    }

    /**
     * Values written under the called_from or to keys. TopBanner's text is just "top", which does
     * not follow the constant name.
     */
    public enum EventSource {
        TopGlobalMenu("top_global_menu"),
        TitleTopGlobalMenu("titletop_global_menu"),
        MeguriGlobalMenu("meguri_global_menu"),
        SideMenu("side_menu"),
        WebView("webview"),
        TopRecommend("top_recommend"),
        TopBanner("top"),
        Title("title"),
        Diary("diary"),
        MeguriMap("meguri_map"),
        MeguriList("meguri_list"),
        SeichinowList("seichinow_list"),
        DiaryList("diary_list"),
        EventList("event_list"),
        TopicList("topic_list"),
        TitleList("title_list"),
        UserTop("user_top"),
        UserActionList("user_action_list"),
        UserPage("user_page"),
        SearchNearSpot("search_near_spot"),
        TitleRanking("title_ranking"),
        UserRanking("user_ranking"),
        Viewer("viewer"),
        // アイテム購入画面セクション名
        SerialCode("serial_code"),
        MyItems("my_items"),
        MyTickets("my_tickets"),
        Present("present");

        private final String value;

        EventSource(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Destinations for the two share events, always sent under the to key.
     */
    public enum ShareTarget {
        Twitter("twitter"),
        Facebook("facebook"),
        Clipboard("clipboard");

        @NonNull
        private final String value;

        ShareTarget(@NonNull String value) {
            this.value = value;
        }

        @NonNull
        public String getValue() {
            return this.value;
        }
    }

    /**
     * Collects one event's name and parameters. Its constructor and put methods are
     * package-private, so it is filled by the factories here and only send is public to other
     * callers.
     */
    public static class EventBuilder {
        @NonNull
        private String eventName;
        /**
         * Created on the first put call, so an event that never receives a parameter never
         * allocates a map. Keys are EventParam strings, and stored values are never null.
         */
        @Nullable
        private Map<String, String> params;

        /**
         * Stores the resolved string at once, so the rest of the builder deals only with text.
         */
        EventBuilder(@NonNull EventName eventName) {
            this.eventName = eventName.getValue();
        }

        EventBuilder putShareTarget(@NonNull EventParam paramName, @Nullable ShareTarget target) {
            return putParam(paramName, (target == null) ? null : target.getValue());
        }

        EventBuilder putSource(@NonNull EventParam paramName, @Nullable EventSource target) {
            return putParam(paramName, (target == null) ? null : target.getValue());
        }

        /**
         * Encodes true as "1" and false as "0"; for example, putBoolean(IsPublic, true) stores
         * is_public=1.
         */
        EventBuilder putBoolean(@NonNull EventParam paramName, @Nullable Boolean value) {
            return putParam(paramName, (value == null) ? null : (value ? "1" : "0"));
        }

        EventBuilder putInt(@NonNull EventParam paramName, @Nullable Integer value) {
            return putParam(paramName, (value == null) ? null : value.toString());
        }

        EventBuilder putLong(@NonNull EventParam paramName, @Nullable Long value) {
            return putParam(paramName, (value == null) ? null : value.toString());
        }

        /**
         * Passed through unchanged: an empty string is stored, and only null is treated as absent.
         */
        EventBuilder putString(@NonNull EventParam paramName, @Nullable String value) {
            return putParam(paramName, value);
        }

        /**
         * Shared sink for every typed put. A null value removes the key instead of storing null,
         * so a later null clears an earlier value, and the same key given twice keeps the last
         * value. Returns this so calls can be chained.
         */
        private EventBuilder putParam(@NonNull EventParam paramName, @Nullable String value) {
            if (params == null) {
                params = new HashMap<>();
            }
            if (value == null) {
                params.remove(paramName.getValue());
            } else {
                params.put(paramName.getValue(), value);
            }
            return this;
        }

        /**
         * Logs to Flurry and echoes the event to the verbose log. The builder keeps its parameters
         * after sending, so calling send again logs an identical second event.
         */
        public void send() {
            // A map that was never allocated and a map emptied by null puts both lead to the
            // name-only Flurry call.
            if (params == null || params.size() == 0) {
                FlurryAgent.logEvent(eventName);
                Logger.verbose("Analytics", eventName);
            } else {
                FlurryAgent.logEvent(eventName, params);
                Logger.verbose("Analytics", eventName + ": " + params.toString());
            }
        }
    }

    // Initialization
    public static void initAnalytics(@NonNull Context context) {
        // The user id is set before the agent is built. It comes from the logged-in user, or
        // becomes "0" through setUserId when there is no current user.
        UserProfile me = ButaimeguriApplication.getCurrentUser();
        setUserId((me == null) ? null : me.getId());

        String flurryApiKey;
        // Package names ending in either of these two suffixes use the development key; every
        // other package uses the release key.
        if (context.getPackageName().endsWith("debug")
            || context.getPackageName().endsWith("deploygate")) {
            flurryApiKey = "YOUR_FLURRY_API_KEY_DEVELOP";
        } else {
            flurryApiKey = "YOUR_FLURRY_API_KEY_RELEASE";
        }
        // Flurry's own logging is enabled for both keys.
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .build(context, flurryApiKey);
        // Only obtains the Firebase Analytics instance and discards it; every event built in this
        // class goes to Flurry alone.
        FirebaseAnalytics.getInstance(context);
    }

    // Common
    public static void setUserId(@Nullable Integer userId) {
        // Flurry receives the id as text. A missing id is recorded as "0" rather than left unset,
        // so every session without a user shares that one id.
        if (userId == null) {
            FlurryAgent.setUserId("0");
        } else {
            FlurryAgent.setUserId(userId.toString());
        }
    }

    // ユーザー登録
    @NonNull
    public static EventBuilder startUserRegistration() {
        return new EventBuilder(EventName.StartUserRegistration);
    }

    @NonNull
    public static EventBuilder finishUserRegistration() {
        return new EventBuilder(EventName.FinishUserRegistration);
    }

    // アイテム注文
    @NonNull
    public static EventBuilder iapTopStart(@NonNull EventSource calledFrom, @Nullable Integer tagId) {
        // A null tagId is dropped by putParam, so the event then carries only called_from.
        return new EventBuilder(EventName.IapTopStart)
                .putSource(EventParam.CalledFrom, calledFrom)
                .putInt(EventParam.TagId, tagId);
    }

    // カメラ
    @NonNull
    public static EventBuilder cameraTakePicture(@Nullable Integer arId, @Nullable Integer arTagId) {
        // Either id may be null, and each null one is simply left out of the parameters.
        return new EventBuilder(EventName.CameraTakePicture)
                .putInt(EventParam.ArId, arId)
                .putInt(EventParam.ArTagId, arTagId);
    }

    @NonNull
    public static EventBuilder cameraSendPicture(@Nullable Integer arId, @Nullable Integer arTagId,
                                                 boolean removeGps, boolean noGps, boolean isPublic) {
        // Example: cameraSendPicture(5, null, true, false, true) sends camera_send_picture with
        // ar_id=5, remove_gps=1, no_gps=0 and is_public=1, and no ar_tag_id.
        return new EventBuilder(EventName.CameraSendPicture)
                .putInt(EventParam.ArId, arId)
                .putInt(EventParam.ArTagId, arTagId)
                .putBoolean(EventParam.RemoveGps, removeGps)
                .putBoolean(EventParam.NoGps, noGps)
                .putBoolean(EventParam.IsPublic, isPublic);
    }

    @NonNull
    public static EventBuilder cameraCancelSendingPicture(@Nullable Long arId,
                                                          @Nullable Long arTagId) {
        // Takes Long ids where the other camera events take Integer, but writes the same ar_id and
        // ar_tag_id keys, so equal ids reach Flurry as the same decimal text.
        return new EventBuilder(EventName.CameraCancelSendingPicture)
                .putLong(EventParam.ArId, arId)
                .putLong(EventParam.ArTagId, arTagId);
    }

    @NonNull
    public static EventBuilder spotCameraTakePicture(@Nullable Integer arId,
                                                     @Nullable Integer arTagId,
                                                     @NonNull Long spotId) {
        // spotId is a Long here and an Integer in the next two spot events; equal ids give the
        // same spot_id text either way.
        return new EventBuilder(EventName.SpotCameraTakePicture)
                .putInt(EventParam.ArId, arId)
                .putInt(EventParam.ArTagId, arTagId)
                .putLong(EventParam.SpotId, spotId);
    }

    @NonNull
    public static EventBuilder spotCameraSendPicture(@Nullable Integer arId,
                                                     @Nullable Integer arTagId,
                                                     @NonNull Integer spotId,
                                                     boolean removeGps, boolean noGps,
                                                     boolean isPublic) {
        // Carries the same parameters as cameraSendPicture plus spot_id.
        return new EventBuilder(EventName.SpotCameraSendPicture)
                .putInt(EventParam.ArId, arId)
                .putInt(EventParam.ArTagId, arTagId)
                .putInt(EventParam.SpotId, spotId)
                .putBoolean(EventParam.RemoveGps, removeGps)
                .putBoolean(EventParam.NoGps, noGps)
                .putBoolean(EventParam.IsPublic, isPublic);
    }

    @NonNull
    public static EventBuilder spotCameraCancelSendingPicture(@Nullable Long arId,
                                                              @Nullable Long arTagId,
                                                              @NonNull Integer spotId) {
        return new EventBuilder(EventName.SpotCameraCancelSendingPicture)
                .putLong(EventParam.ArId, arId)
                .putLong(EventParam.ArTagId, arTagId)
                .putInt(EventParam.SpotId, spotId);
    }

    // イベント
    @NonNull
    public static EventBuilder eventPageStart(@NonNull Integer eventId,
                                              @NonNull EventSource calledFrom, boolean isTopBanner) {
        // isTopBanner is primitive, so is_top_banner is always present, as "1" or "0".
        return new EventBuilder(EventName.EventPageStart)
                .putInt(EventParam.EventId, eventId)
                .putSource(EventParam.CalledFrom, calledFrom)
                .putBoolean(EventParam.IsTopBanner, isTopBanner);
    }

    // 日記・聖地ノウ閲覧画面
    @NonNull
    public static EventBuilder diaryViewerShare(@NonNull ShareTarget target) {
        // The share target goes under the to key, the same key that tapMore uses for a destination
        // source.
        return new EventBuilder(EventName.DiaryViewerShare)
                .putShareTarget(EventParam.To, target);
    }

    @NonNull
    public static EventBuilder seichinowViewerShare(@NonNull ShareTarget target) {
        return new EventBuilder(EventName.SeichinowViewerShare)
                .putShareTarget(EventParam.To, target);
    }

    @NonNull
    public static EventBuilder tapSeichinow(@NonNull EventSource calledFrom, boolean isPickup,
                                            boolean isRecent, boolean isNowUi) {
        // All three flags are primitive, so every tap_seichinow event carries is_pickup, is_recent
        // and is_now_ui.
        return new EventBuilder(EventName.TapSeichinow)
                .putSource(EventParam.CalledFrom, calledFrom)
                .putBoolean(EventParam.IsPickup, isPickup)
                .putBoolean(EventParam.IsRecent, isRecent)
                .putBoolean(EventParam.IsNowUi, isNowUi);
    }

    @NonNull
    public static EventBuilder tapSeichinowImage() {
        return new EventBuilder(EventName.TapSeichinowImage);
    }

    @NonNull
    public static EventBuilder tapDiary(@NonNull EventSource calledFrom, boolean isPickup,
                                        boolean isRecent) {
        return new EventBuilder(EventName.TapDiary)
                .putSource(EventParam.CalledFrom, calledFrom)
                .putBoolean(EventParam.IsPickup, isPickup)
                .putBoolean(EventParam.IsRecent, isRecent);
    }

    @NonNull
    public static EventBuilder tapNews(@NonNull String title) {
        // The title text is sent exactly as given, with no length or content changes.
        return new EventBuilder(EventName.TapNews)
                .putString(EventParam.Title, title);
    }

    @NonNull
    public static EventBuilder tapFeature(@NonNull String title) {
        return new EventBuilder(EventName.TapFeature)
                .putString(EventParam.Title, title);
    }

    @NonNull
    public static EventBuilder tapMore(@NonNull EventSource calledFrom, @NonNull EventSource to) {
        // Both arguments are EventSource values, written under called_from and to respectively.
        return new EventBuilder(EventName.TapMore)
                .putSource(EventParam.CalledFrom, calledFrom)
                .putSource(EventParam.To, to);
    }

    @NonNull
    public static EventBuilder tapTitleFavorite(int titleId, boolean isExecution) {
        // The title id goes under tag_id and isExecution under is_favorite, so passing true yields
        // is_favorite=1.
        return new EventBuilder(EventName.TapTitleFavorite)
                .putInt(EventParam.TagId, titleId)
                .putBoolean(EventParam.IsFavorite, isExecution);
    }

    @NonNull
    public static EventBuilder fetchNext(@NonNull EventSource calledFrom, boolean isPickup,
                                         boolean isRecent) {
        // Same parameter set as tapDiary, under a different event name.
        return new EventBuilder(EventName.FetchNext)
                .putSource(EventParam.CalledFrom, calledFrom)
                .putBoolean(EventParam.IsPickup, isPickup)
                .putBoolean(EventParam.IsRecent, isRecent);
    }

    @NonNull
    public static EventBuilder tapSearchNearSpot() {
        return new EventBuilder(EventName.TapSearchNearSpot);
    }

    @NonNull
    public static EventBuilder tapUserIcon(@NonNull EventSource calledFrom,
                                           @Nullable Integer tagId) {
        // Same shape as tapTitleTop: a required source plus an optional tag_id.
        return new EventBuilder(EventName.TapUserIcon)
                .putSource(EventParam.CalledFrom, calledFrom)
                .putInt(EventParam.TagId, tagId);
    }

    @NonNull
    public static EventBuilder tapTitleTop(@NonNull EventSource calledFrom,
                                           @Nullable Integer tagId) {
        return new EventBuilder(EventName.TapTitleTop)
                .putSource(EventParam.CalledFrom, calledFrom)
                .putInt(EventParam.TagId, tagId);
    }

    @NonNull
    public static EventBuilder tapTitleRankingBanner() {
        return new EventBuilder(EventName.TapTitleRankingBanner);
    }

    @NonNull
    public static EventBuilder tapRankingTitle(@NonNull String time, int rank,
                                               int titleId, EventSource calledFrom) {
        // time is stored under the date key. calledFrom carries no null annotation, and a null
        // value is left out like any other null.
        return new EventBuilder(EventName.TapRankingTitle)
                .putString(EventParam.Date, time)
                .putInt(EventParam.Rank, rank)
                .putInt(EventParam.TagId, titleId)
                .putSource(EventParam.CalledFrom, calledFrom);
    }

    @NonNull
    public static EventBuilder tapTitleUserRankingBanner(@NonNull String time, int titleId) {
        return new EventBuilder(EventName.TapTitleUserRankingBanner)
                .putString(EventParam.Date, time)
                .putInt(EventParam.TagId, titleId);
    }

    @NonNull
    public static EventBuilder tapTitleRankingUser(@NonNull String time, int rank,
                                                   int titleId, int userId) {
        // Example: with time T, rank 3, title 10 and user 42, this sends date=T, rank=3, tag_id=10
        // and user_id=42.
        return new EventBuilder(EventName.TapTitleRankingUser)
                .putString(EventParam.Date, time)
                .putInt(EventParam.Rank, rank)
                .putInt(EventParam.TagId, titleId)
                .putInt(EventParam.UserId, userId);
    }

    @NonNull
    public static EventBuilder tapTotalRankingUser(@NonNull String time, int rank, int userId) {
        // Same as tapTitleRankingUser but with no title, so tag_id is absent.
        return new EventBuilder(EventName.TapTotalRankingUser)
                .putString(EventParam.Date, time)
                .putInt(EventParam.Rank, rank)
                .putInt(EventParam.UserId, userId);
    }

    @NonNull
    public static EventBuilder tapTotalUserRanking(@NonNull String time) {
        return new EventBuilder(EventName.TapTotalUserRanking)
                .putString(EventParam.Date, time);
    }

    @NonNull
    public static EventBuilder tapUserPointDetail(int userId, boolean isMe) {
        // userId is always sent, and isMe becomes is_me=1 or is_me=0.
        return new EventBuilder(EventName.TapUserPointDetail)
                .putInt(EventParam.UserId, userId)
                .putBoolean(EventParam.IsMe, isMe);
    }

    @NonNull
    public static EventBuilder tapCanCheckInSpotNoticeViewOnCamera() {
        return new EventBuilder(EventName.TapCanCheckInSpotNoticeViewOnCamera);
    }
}
