/*
 * Holds an id and an area name read from a JSON object, with setters for building one by hand.
 * parseList turns a JSON array of such objects into a list.
 */
package app.model;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Area extends JsonModel implements Model {
    public static final Integer DEFAULT_ID = 0;

    /**
     * Returns null rather than an empty list when the array is null or has no elements. For an
     * element that is not an object, optJSONObject gives null, and readInt and readString return
     * null for a null json, so that Area keeps both fields null.
     */
    @Nullable
    public static ArrayList<Area> parseList(JSONArray array) {
        ArrayList<Area> list = null;
        if (array != null && array.length() > 0) {
            list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                Area a = new Area();
                a.parseJson(array.optJSONObject(i));
                list.add(a);
            }
        }
        return list;
    }

    public void parseJson(JSONObject json) {
        this.id = readInt(json, "id");
        this.area = readString(json, "area");
    }

    public String getArea() {
        return area;
    }

    public Integer getId() {
        return id;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    private String area;
    private Integer id;
}
