/*
 * Supplies parallel value and label arrays for the age and gender pickers, and persists a small
 * user profile (id, token, convert flag) in the private "user_data" preferences file. For each
 * picker, index i of the values array pairs with index i of the labels array, and a null value at
 * index 0 means "none". loadUser and saveUser are synchronized on the class, so a load cannot
 * interleave with the clear-and-rewrite sequence of a save.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.UserProfile;

import jp.quameto.anitrip.R;

public class UserDataStore
{
    @NonNull
    public static Byte[] getAgeValues()
    {
        // Nine entries aligned with getAgeLabels: value 1 pairs with the 0–9 label, and so on up
        // to 8, which pairs with the 70-and-over label.
        final Byte[] items = {
                null,
                (byte)1,
                (byte)2,
                (byte)3,
                (byte)4,
                (byte)5,
                (byte)6,
                (byte)7,
                (byte)8
        };

        return items;
    }

    @NonNull
    public static String[] getAgeLabels(@NonNull final Context context)
    {
        final String none = context.getString(R.string.textview_firstboot_signup_none);

        final String[] items = {
                none,
                context.getString(R.string.textview_firstboot_signup_format_age, "0", "9"),
                context.getString(R.string.textview_firstboot_signup_format_age, "10", "19"),
                context.getString(R.string.textview_firstboot_signup_format_age, "20", "29"),
                context.getString(R.string.textview_firstboot_signup_format_age, "30", "39"),
                context.getString(R.string.textview_firstboot_signup_format_age, "40", "49"),
                context.getString(R.string.textview_firstboot_signup_format_age, "50", "59"),
                context.getString(R.string.textview_firstboot_signup_format_age, "60", "69"),
                context.getString(R.string.textview_firstboot_signup_format_age_last, "70")
        };

        return items;
    }

    @NonNull
    public static Byte[] getGenderValues()
    {
        // Aligned with getGenderLabels: 1 pairs with the male label and 2 with the female label.
        final Byte[] items = {
                null,
                (byte)1,
                (byte)2
        };

        return items;
    }

    @NonNull
    public static String[] getGenderLabels(@NonNull final Context context)
    {
        final String[] items = {
                context.getString(R.string.textview_firstboot_signup_none),
                context.getString(R.string.textview_firstboot_signup_gender_male),
                context.getString(R.string.textview_firstboot_signup_gender_female)
        };

        return items;
    }

    @Nullable
    static synchronized public UserProfile loadUser(@NonNull final Context context)
    {
        final SharedPreferences pref = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);

        final UserProfile profile = new UserProfile();

        // Integer.MIN_VALUE marks a missing key, so a stored id equal to MIN_VALUE is also treated
        // as absent.
        final int intDefault = Integer.MIN_VALUE;

        final int id = pref.getInt("id", intDefault);
        final String usertoken = pref.getString("usertoken", null);
        final int isConvert = pref.getInt("is_convert", intDefault);

        if (id > intDefault) {
            profile.setId(id);
            profile.setUserToken(usertoken);
        } else {
            // No stored id means no user, and the whole profile is discarded even if other keys
            // exist.
            return null;
        }

        if (isConvert > intDefault) {
            // Masking keeps the low 8 bits, so a flag saved from a negative byte (-1 stored as -1)
            // reads back as 255 and casts back to -1.
            profile.setConvertFlag((byte)(0xFF & isConvert));
        }

        return profile;
    }

    private static void putNullableByte(
            @NonNull final SharedPreferences.Editor editor,
            @NonNull final String name,
            final Byte value
    ) {
        // Removing the key, rather than storing a value, lets loadUser see the MIN_VALUE default
        // and leave the field unset.
        if (value == null) {
            editor.remove(name);
        } else {
            editor.putInt(name, value);
        }
    }

    private static void putNullableInt(
            @NonNull final SharedPreferences.Editor editor,
            @NonNull final String name,
            final Integer value
    ) {
        if (value == null) {
            editor.remove(name);
        } else {
            editor.putInt(name, value);
        }
    }

    static synchronized public void saveUser(@Nullable UserProfile profile, @NonNull final Context context)
    {
        final SharedPreferences pref = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        // Clearing first drops any key not rewritten below; a null profile erases everything, so
        // loadUser then returns null.
        editor.clear();

        if (profile != null) {
            putNullableInt(editor, "id", profile.getId());
            editor.putString("usertoken", profile.getUserToken());

            putNullableByte(editor, "is_convert", profile.getConvertFlag());
        }

        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }
}
