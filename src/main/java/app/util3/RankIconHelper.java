/*
 * Maps a rank number to a drawable resource id, using one of two icon sets.
 */
package app.util3;

import androidx.annotation.DrawableRes;

import jp.quameto.anitrip.R;

public class RankIconHelper {

    @DrawableRes
    public static int getRankIcon(int rank) {
        // Ranks 1 to 10 each have their own icon; any other value returns defaultRankIcon.
        switch (rank) {
            case 1:
                return R.drawable.ico_rank_01;
            case 2:
                return R.drawable.ico_rank_02;
            case 3:
                return R.drawable.ico_rank_03;
            case 4:
                return R.drawable.ico_rank_04;
            case 5:
                return R.drawable.ico_rank_05;
            case 6:
                return R.drawable.ico_rank_06;
            case 7:
                return R.drawable.ico_rank_07;
            case 8:
                return R.drawable.ico_rank_08;
            case 9:
                return R.drawable.ico_rank_09;
            case 10:
                return R.drawable.ico_rank_10;
            default:
                return defaultRankIcon;
        }
    }

    /**
     * A mutable static that stays 0 until code elsewhere assigns it, and 0 is what out-of-range
     * ranks get until then.
     */
    public static int defaultRankIcon;

    @DrawableRes
    public static int getRankingIcon(int ranking) {
        // Ranks 1 to 9 have their own icons; every other value, including 0, negatives and
        // anything above 10, falls through to the tenth icon.
        switch (ranking) {
            case 1:
                return R.drawable.ico_ranking_01;
            case 2:
                return R.drawable.ico_ranking_02;
            case 3:
                return R.drawable.ico_ranking_03;
            case 4:
                return R.drawable.ico_ranking_04;
            case 5:
                return R.drawable.ico_ranking_05;
            case 6:
                return R.drawable.ico_ranking_06;
            case 7:
                return R.drawable.ico_ranking_07;
            case 8:
                return R.drawable.ico_ranking_08;
            case 9:
                return R.drawable.ico_ranking_09;
        }
        return R.drawable.ico_ranking_10;
    }
}
