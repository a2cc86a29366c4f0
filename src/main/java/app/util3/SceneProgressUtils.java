/*
 * Derives scene progress numbers from Event objects and turns them into display text. Missing
 * events or counts become -1, which getProgressPercent maps to 0 and formatCountWithText to the
 * "-/-" placeholder. Callers can therefore pass a null event straight through. The list helpers
 * filter events by a type bit and find an event's position by id.
 */
package app.util3;

import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import app.model.Event;
import jp.quameto.anitrip.R;

/**
 * シーン進捗の計算・フォーマットを行うユーティリティクラス。
 *
 * <p>チェックイン済み件数・総件数・達成率などの算出と、
 * 進捗のフォーマットメソッドを提供する。
 */
public class SceneProgressUtils {

    /**
     * 種別フラグ（ビット 2）が立っているイベントのみを抽出する。
     */
    @Nullable
    public static List<Event> filterCheckedInScenes(final @Nullable List<Event> events) {
        if (events == null) {
            return null;
        }

        final List<Event> filtered = new ArrayList<>();
        for (final Event event : events) {
            // Keeps an event when its type has the value-2 bit set. Type 3 (3 & 2 = 2) is kept,
            // while type 1 and a null type are dropped. A non-null input always yields a new list,
            // which is empty if nothing matches.
            if (event.getType() != null && (event.getType() & 2) > 0) {
                filtered.add(event);
            }
        }
        return filtered;
    }

    /**
     * チェックイン済み件数を取得する。
     */
    public static int getCheckedInCount(final @Nullable Event event) {
        return event != null && event.getCheckinSpotNum() != null ? event.getCheckinSpotNum() : -1;
    }

    /**
     * 総件数とチェックイン済み件数からパーセント値を取得する。
     */
    public static int calculatePercent(final int totalEventSpot, final int checkedInSpot) {
        // A zero total gives 0 instead of dividing by zero. Any nonzero rate below 1 is rounded
        // up, so some progress never shows as 0, and other rates are truncated. 1 of 300 gives
        // 0.33 and then 1; 2 of 3 gives 66.67 and then 66.
        double rate = 0 == totalEventSpot ? 0d : checkedInSpot * 100f / totalEventSpot;
        if (0 < rate && rate < 1) {
            rate = Math.ceil(rate);
        }
        return (int)rate;
    }

    /**
     * 達成率（0〜100）をパーセント値として取得する。
     */
    public static int getProgressPercent(final @Nullable Event event) {
        final int totalEventSpot = getTotalCount(event);
        final int checkedInSpot = getCheckedInCount(event);
        // A -1 from either getter means missing data, and progress then reads 0 instead of a
        // computed value.
        return checkedInSpot != -1 && totalEventSpot != -1
            ? calculatePercent(totalEventSpot, checkedInSpot)
            : 0;
    }

    /**
     * チェックイン件数の文字列を生成する。
     */
    public static String formatCount(final Resources resources, final int totalEventSpot, final int checkedInSpot) {
        return formatCountWithText(resources, totalEventSpot, checkedInSpot,  R.string.textview_meguri_banner_checkin_withouttext);
    }

    /**
     * チェックイン済み件数と総件数を文字列に展開する。
     *
     * @param resources      リソース
     * @param totalEventSpot 総件数
     * @param checkedInSpot  チェックイン済み件数
     * @param formatResId    フォーマットリソースID
     * @return フォーマットした文字列。件数が無効な場合は "-/-"
     */
    public static String formatCountWithText(final Resources resources, final int totalEventSpot, final int checkedInSpot, final int formatResId) {
        // A total of 0 also shows the placeholder. The format resource receives the checked-in
        // count first and the total second.
        return -1 == checkedInSpot || -1 == totalEventSpot || 0 == totalEventSpot
            ? "-/-"
            : resources.getString(formatResId, checkedInSpot, totalEventSpot);
    }

    /**
     * イベントの進捗を文字列に展開する。
     */
    public static String formatScenes(@NonNull final Resources resources, Event event) {
        return formatSceneProgress(resources, event, R.string.textview_meguri_banner_checkin_withouttext);
    }

    public static String formatSceneProgress(final Resources resources, Event event, final int formatResId) {
        final int totalEventSpot = getTotalCount(event);
        final int checkedInSpot = getCheckedInCount(event);

        return formatCountWithText(resources, totalEventSpot, checkedInSpot, formatResId);
    }

    /**
     * 総シーン件数を取得する。
     */
    public static int getTotalCount(final @Nullable Event event) {
        return event != null && null != event.getEventSpotNum() ? event.getEventSpotNum() : -1;
    }

    /**
     * ID を検索して最後に一致したインデックスを返す（見つからない場合は 0）。
     */
    public static int indexOfScene(final @Nullable List<Event> eventProgressList, final int eventId) {
        if (eventProgressList == null) {
            return 0;
        }

        // The index starts at 0 and is overwritten on every match, so the result is the last
        // matching index. A null list, no match and a match only at index 0 all return 0.
        int index = 0;

        for (int i = 0; i < eventProgressList.size(); ++i) {
            if (eventProgressList.get(i).getId() != null && eventProgressList.get(i).getId().equals(eventId)) {
                index = i;
            }
        }
        return index;
    }

}
