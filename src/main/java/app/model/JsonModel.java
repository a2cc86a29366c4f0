/*
 * Serves as the base for the JSON-backed models. Its protected read helpers turn one key of a
 * JSONObject into a boxed Java value. They return null when the json, the key or the value is
 * missing or JSON null, and rethrow JSONException unchecked when the value cannot be converted.
 * Subclasses call these helpers field by field from their parseJson methods, and toJson and
 * readJson are empty defaults for them to override.
 */
package app.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonModel extends JSONObject {

    // True when the key is absent or holds a JSON null.
    private boolean isMissing(JSONObject json, String key) {
        try {
            // A string value "null" also counts as missing, because it prints the same as
            // JSONObject.NULL. get cannot fail here, because the has check runs first and the ||
            // short-circuits.
            return json == null || key == null || !json.has(key) || "null".equals(json.get(key).toString());
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Nullable
    protected Byte readByte(JSONObject json, String key) {
        try {
            if (isMissing(json, key)) {
                return null;
            }
            // The int is narrowed to 8 bits: 300 becomes 44 and 200 becomes -56.
            return (byte)json.getInt(key);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Nullable
    protected Double readDouble(JSONObject json, String key) {
        try {
            if (isMissing(json, key)) {
                return null;
            }
            return json.getDouble(key);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Nullable
    protected Float readFloat(JSONObject json, String key) {
        try {
            if (isMissing(json, key)) {
                return null;
            }
            // The double is narrowed to float, losing precision beyond about seven significant
            // digits.
            return (float)json.getDouble(key);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Returns null when the key is missing, JSON null or not an array; otherwise returns one entry
     * per element, keeping the length. optLong falls back to -1 for an element it cannot read as a
     * number, and that -1, like a real -1 in the data, is stored as null.
     */
    @Nullable
    protected List<Long> readLongList(@Nullable JSONObject object, @NonNull String key){
        JSONArray array = readArray(object,key);
        if (array == null) return null;
        ArrayList<Long> list = new ArrayList<>();
        for(int i=0; i<array.length(); ++i){
            long item = array.optLong(i,-1);
            if (item == -1){
                list.add(null);
            }else {
                list.add(item);
            }
        }
        return list;
    }

    @Nullable
    protected Integer readInt(JSONObject json, String key) {
        try {
            if (isMissing(json, key)) {
                return null;
            }
            return json.getInt(key);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Nullable
    protected JSONArray readArray(JSONObject json, String key) {
        if (isMissing(json, key)) {
            return null;
        }
        // optJSONArray returns null when the value is not an array, so a wrong type gives null
        // here instead of throwing.
        return json.optJSONArray(key);
    }

    @Nullable
    protected JSONObject readObject(JSONObject json, String key) {
        if (isMissing(json, key)) {
            return null;
        }
        // Like readArray, a value that is not an object gives null rather than an exception.
        return json.optJSONObject(key);
    }

    @Nullable
    protected Long readLong(JSONObject json, String key) {
        try {
            if (isMissing(json, key)) {
                return null;
            }
            return json.getLong(key);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Nullable
    protected String readString(JSONObject json, String key) {
        try {
            if (isMissing(json, key)) {
                return null;
            }
            return json.getString(key);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Reads the model's fields from json; models with fields override it.
    public void readJson(JSONObject json) {
    }

    // Writes the model's fields; models with fields override it.
    public JSONObject toJson() {
        // Returns an empty object rather than null, so a model without an override still
        // serialises.
        return new JSONObject();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Callers use "throw sneakyThrow(e)"; the method throws before it returns anything.
        throw (T) thrown;
    }
}
