/*
 * Reads one ranking entry from JSON: ids, a rank, a point total together with the top point total,
 * a date, and nested title and user objects that Place and UserProfile parse. parseList turns a
 * JSON array into entries. The id, rank and point total are primitives that keep their previous
 * value, zero on a new object, when their key is missing.
 */
package app.model;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/*
  ランキング
 */
public class Ranking extends JsonModel implements Model {
    /**
     * Returns null for a null or empty array; otherwise returns one Ranking per element, in order.
     */
    public static ArrayList<Ranking> parseList(JSONArray array) {
        ArrayList<Ranking> list = null;
        if (array != null && array.length() > 0) {
            list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                Ranking s = new Ranking();
                s.parseJson(array.optJSONObject(i));
                list.add(s);
            }
        }
        return list;
    }

    public void parseJson(JSONObject json) {
        Integer idValue = readInt(json, "id");
        // Assigned only when present, since the int field cannot hold null; rank and meguri_point
        // follow the same pattern.
        if (idValue != null) this.id = idValue;
        this.tagId = readInt(json, "Tag_id");
        this.userId = readInt(json, "User_id");
        Integer rankValue = readInt(json, "rank");
        if (rankValue != null) this.rank = rankValue;
        Long meguriPointValue = readLong(json, "meguri_point");
        if (meguriPointValue != null) this.meguriPoint = meguriPointValue;
        this.date = readString(json,"date");
        this.createdAt = readLong(json,"created_at");
        this.topMeguriPoint = readLong(json, "top_meguri_point");

        // A title that is missing, JSON null or not an object leaves title as it was.
        if (json.optJSONObject("title") != null) {
            title = new Place();
            title.parseJson(json.optJSONObject("title"));
        }

        if (json.has("user")) {
            user = new UserProfile();
            user.readJson(json.optJSONObject("user"));
        }

        // Runs after the "user" block and writes the same field, so when both keys are present the
        // object read from "top" is the one kept.
        if (json.has("top")) {
            user = new UserProfile();
            user.readJson(json.optJSONObject("top"));
        }
    }
    public String getDate() {
        return date;
    }
    public Long getMeguriPoint() {
        return meguriPoint;
    }
    public Integer getRank() {
        return rank;
    }
    @Nullable
    public Integer getTagId() {
        return tagId;
    }
    @Nullable
    public Place getTitle() {
        return title;
    }
    @Nullable
    public Long getTopMeguriPoint() {
        return topMeguriPoint;
    }
    @Nullable
    public UserProfile getUser() {
        return user;
    }
    @Nullable
    public Integer getUserId() {
        return userId;
    }

    /**
     * Primitives, so getMeguriPoint and getRank box them and never return null.
     */
    private int id;
    private long meguriPoint;
    private int rank;
    @Nullable
    private Integer tagId;
    @Nullable
    private Integer userId;
    private String date;
    private Long createdAt;
    @Nullable
    private Place title;
    @Nullable
    private UserProfile user;
    @Nullable
    private Long topMeguriPoint;
}
