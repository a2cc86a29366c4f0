/*
 * Reads a point total for a user and tag from JSON, plus an optional nested Place built from the
 * "title" object. parseList turns a JSON array into a list of these, and the point value and place
 * can also be replaced directly after parsing.
 */
package app.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeguriPoint extends JsonModel implements Model{
    private int userId;

    private long meguriPoint;

    private Integer tagId;

    private Place place;

    public static ArrayList<MeguriPoint> parseList(final JSONArray jsonArray) {
        ArrayList<MeguriPoint> models = null;

        // Returns null, not an empty list, when the array is null or empty. Otherwise there is one
        // entry per array slot, and non-object slots are passed to parseJson as null.
        if (jsonArray != null && jsonArray.length() > 0) {
            models = new ArrayList<MeguriPoint>();

            JSONObject item;
            MeguriPoint model;
            for (int i = 0; i < jsonArray.length(); i++) {
                item = jsonArray.optJSONObject(i);
                model = new MeguriPoint();
                model.parseJson(item);
                models.add(model);
            }
        }

        return models;
    }

    public void parseJson(final JSONObject json) {
        // userId and meguriPoint are primitives, so the read result is null-checked before
        // unboxing. A null result keeps the previous value, which is 0 on a new object.
        Integer userIdValue = this.readInt(json, "User_id");
        if (userIdValue != null) this.userId = userIdValue;
        Long meguriPointValue = this.readLong(json, "meguri_point");
        if (meguriPointValue != null) this.meguriPoint = meguriPointValue;
        this.tagId          = this.readInt(json, "Tag_id");

        // Place is created only when "title" holds a JSON object. json must be
        // non-null for optJSONObject to be called.
        if(json.optJSONObject("title") != null){
            this.place = new Place();
            this.place.parseJson(json.optJSONObject("title"));
        }
    }

    public long getMeguriPoint() {
        return meguriPoint;
    }

    public Place getPlace() {
        return place;
    }

    public void setMeguriPoint(long meguriPoint) {
        this.meguriPoint = meguriPoint;
    }

    public void setPlace(Place place) {
        this.place = place;
    }
}
