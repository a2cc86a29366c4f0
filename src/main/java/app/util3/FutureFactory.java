package app.util3;

import androidx.annotation.NonNull;

import org.json.JSONObject;

import java.util.List;

import app.model.Badge;

/**
 * Reads the items of a serial-code answer whose files are to be downloaded (its "data.items").
 */
public class FutureFactory {

    /**
     * The badges of "items"; an answer without them gives an empty list.
     */
    @NonNull
    public static List<Badge> createFutures(@NonNull JSONObject data) {
        return Badge.listFromJson(data.optJSONArray("items"));
    }
}
