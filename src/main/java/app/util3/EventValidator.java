package app.util3;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.download.model.DownloadTaskEntity;
import app.model.Badge;

/**
 * イベント関連の有効性判定を行うユーティリティ。
 *
 * <p>ダウンロードタスクの完了判定、残り時間チェック、開催スケジュール判定など
 * イベント関連の業務ロジックをまとめたクラス。
 */
public class EventValidator {

    /**
     * ダウンロードタスクがすべての必要成果物（ファイル・Tempファイル・サムネイル）を完了したか判定する。
     *
     * @param task ダウンロードタスク
     * @return すべて完了したら true
     */
    public static boolean isComplete(@NonNull DownloadTaskEntity task) {
        // Each output is required only when its source field is set: a URL needs a file path, a
        // square logo URI needs a temp path, and a landscape logo URI needs a thumbnail path. A
        // task with none of the three set counts as complete.
        return  (null == task.getUrl()
                || null != task.getFilePath())
                &&
                (null == task.getLogoSquareUri()
                || null != task.getTempPath())
                &&
                (null == task.getLogoLandscapeUri()
                || null != task.getThumbnailPath());
    }

    /**
     * 指定された値が範囲内かチェックする。
     *
     * @param remainingTime 残り時間（null の場合は常に true）
     * @param endPeriod     終了期限（null の場合は常に false）
     * @param baseTime      基準時刻（ミリ秒）
     * @return 範囲内なら true
     */
    public static boolean isWithinLimit(@Nullable Long remainingTime, @Nullable Long endPeriod, long baseTime) {
        // This check comes first, so a missing remaining time counts as within the limit even when
        // endPeriod is also null.
        if (remainingTime == null)  // 残り時間情報が無い場合
            return true;
        if (endPeriod == null)      // 終了時間が無い場合、戻り値としては開催外
            return false;
        // Both conditions must hold. A baseTime equal to endPeriod already counts as outside.
        return remainingTime > 0L && baseTime < endPeriod;
    }

    /**
     * バッジが開催スケジュール内かチェックする。
     *
     * @param badge  バッジ
     * @param offset 基準時刻
     * @return 開催中なら true
     */
    public static boolean isWithinSchedule(@NonNull Badge badge, long offset) {
        // offset is used directly as the base time compared against the end period.
        return isWithinLimit(
                badge.getRemainingTime(),
                badge.getEndPeriod(),
                offset);
    }
}
