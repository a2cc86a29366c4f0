/*
 * Maps the server's negative API result codes to string resource ids for user-facing error
 * messages. A static table is filled once when the class loads, and toMessageResId looks a code up
 * in it. A code with no entry raises UnsupportedResultCodeException, which callers must catch
 * because the method declares it.
 */
package jp.quameto.anitrip.util;

import android.util.SparseIntArray;

import androidx.annotation.StringRes;

import jp.quameto.anitrip.R;

public class ApiResultCodeConverter {
    /**
     * Throws {@link UnsupportedResultCodeException} when the code has no message.
     */
    @StringRes
    public static int toMessageResId(int resultCode) throws UnsupportedResultCodeException {
        // The lookup defaults to 0 for a missing key, and 0 is never a valid Android resource id,
        // so 0 means "no message". For example, -3 returns the timeout string, while -5 has no
        // entry and throws.
        if (resultStrings.get(resultCode, 0) == 0) {
            // sneakyThrow throws by itself and never returns, so this outer throw is never
            // reached. It only tells the compiler that the branch ends.
            throw sneakyThrow(new UnsupportedResultCodeException("result code: " + resultCode));
        }
        return resultStrings.get(resultCode);
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so nothing is checked at runtime and the
        // exception object passes through as it is.
        throw (T) thrown;
    }

    public static class UnsupportedResultCodeException extends Exception {
        public UnsupportedResultCodeException(String message) {
            super(message);
        }
    }

    /**
     * Keys are result codes and values are string resource ids. The codes are grouped in ranges:
     * generic errors (-1 to -4), database (-21, -22), account (-41), tw (-51, -52), auth (-71,
     * -72) and serial code (-201 to -203).
     */
    private static final SparseIntArray resultStrings;
    static {
        resultStrings = new SparseIntArray();

        resultStrings.put(-1, R.string.alert_error_api_response_fail);
        resultStrings.put(-2, R.string.alert_error_api_response_session_error);
        resultStrings.put(-3, R.string.alert_error_api_response_timeout);
        resultStrings.put(-4, R.string.alert_error_api_response_invalid_parameter);

        resultStrings.put(-21, R.string.alert_error_api_response_db_connection_error);
        resultStrings.put(-22, R.string.alert_error_api_response_sql_error);

        resultStrings.put(-41, R.string.alert_error_api_response_already_account_used);

        resultStrings.put(-51, R.string.alert_error_api_response_tw_error);
        resultStrings.put(-52, R.string.alert_error_api_response_tw_token);

        resultStrings.put(-71, R.string.alert_error_api_response_auth_error);
        resultStrings.put(-72, R.string.alert_error_api_response_auth_suspended);

        resultStrings.put(-201, R.string.alert_error_api_response_serialcode_error_invalid);
        resultStrings.put(-202, R.string.alert_error_api_response_serialcode_error_used);
        resultStrings.put(-203, R.string.alert_error_api_response_serialcode_error_outofdate);
    }

}
