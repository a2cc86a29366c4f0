/*
 * Maps the device's default locale to a language group code and builds matching query parameters.
 * getLocaleGroup picks the code, getGroups looks up that code's list in a table filled by the
 * static block, and buildQueryString turns the list into indexed lng_group parameters. The table
 * has an entry for every code getLocaleGroup can return, so the lookup always finds a list.
 */
package app.util;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Locale;

public class LanguageGroup {
    @NonNull
    private static final HashMap<Byte, int[]> groupsByLocale = new HashMap<>();
    @NonNull
    private static final int[] groupJapan = new int[]{1};
    /**
     * Both Chinese groups use the same list: 1, 4, 3.
     */
    @NonNull
    private static final int[] groupSimplified = new int[]{1, 4, 3};
    @NonNull
    private static final int[] groupTraditional = new int[]{1, 4, 3};
    @NonNull
    private static final int[] groupOther = new int[]{1, 2};

    static {
        groupsByLocale.put((byte) 1, groupJapan);
        groupsByLocale.put((byte) 2, groupOther);
        groupsByLocale.put((byte) 4, groupSimplified);
        groupsByLocale.put((byte) 3, groupTraditional);
    }

    private static int[] getGroups() {
        return groupsByLocale.get(getLocaleGroup());
    }

    @NonNull
    public static String buildQueryString() {
        int[] groups = getGroups();
        StringBuilder sb = new StringBuilder();
        // Indices follow array order, and "&" goes only between pairs, so group 2 gives
        // "lng_group[0]=1&lng_group[1]=2".
        for (int i = 0; i < groups.length; i++) {
            if (i != 0) {
                sb.append("&");
            }
            sb.append("lng_group[")
                    .append(i)
                    .append("]=")
                    .append(groups[i])
            ;
        }
        return sb.toString();
    }

    public static byte getLocaleGroup() {
        Locale locale = Locale.getDefault();
        byte lng_group;
        if (Locale.JAPAN.equals(locale) || Locale.JAPANESE.equals(locale)) {
            lng_group = 1; // 日本語
        } else {
            // Matching compares the whole locale, so Japanese with an unlisted region, or Chinese
            // with an unlisted region, falls into group 2.
            if (Locale.SIMPLIFIED_CHINESE.equals(locale) || Locale.PRC.equals(locale) || Locale.CHINA.equals(locale) || Locale.CHINESE.equals(locale)) {
                lng_group = 4; // 中国語 (簡体字)
            } else if (Locale.TRADITIONAL_CHINESE.equals(locale) || Locale.TAIWAN.equals(locale) || "zh_HK".equals(locale.toString()) || "zh_MO".equals(locale.toString())) {
                lng_group = 3; // 繁體字
            } else {
                lng_group = 2; // other
            }
        }

        return lng_group;
    }
}
