/*
 * Lets a JSON reply travel with the Volley request that produced it. Being a JSONObject, it can be
 * handed to any JSONObject listener, and each method declared here forwards to the wrapped object.
 * The superclass's own state is an empty object from the implicit super constructor, so only the
 * methods overridden here reach the wrapped data. put and the other mutators return the wrapped
 * object, not this wrapper, so chained calls continue on the wrapped object.
 */
package app.loader;

import androidx.annotation.NonNull;

import com.android.volley.Request;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponse extends JSONObject {

    /**
     * Not copied: reads and writes through this wrapper act on the same object the caller passed
     * in.
     */
    private final JSONObject json;
    private final Request<JSONObject> request;

    public JsonResponse(@NonNull Request<JSONObject> request, @NonNull JSONObject json) {
        this.request = request;
        this.json = json;
    }

    /**
     * The request whose reply this is.
     */
    @NonNull
    public Request<JSONObject> getRequest() {
        return request;
    }

    public JSONObject accumulate(String name, Object value) throws JSONException {
        return json.accumulate(name, value);
    }

    public Object get(String name) throws JSONException {
        return json.get(name);
    }

    public boolean getBoolean(String name) throws JSONException {
        return json.getBoolean(name);
    }

    public double getDouble(String name) throws JSONException {
        return json.getDouble(name);
    }

    public int getInt(String name) throws JSONException {
        return json.getInt(name);
    }

    public JSONArray getJSONArray(String name) throws JSONException {
        return json.getJSONArray(name);
    }

    public JSONObject getJSONObject(String name) throws JSONException {
        return json.getJSONObject(name);
    }

    public long getLong(String name) throws JSONException {
        return json.getLong(name);
    }

    public String getString(String name) throws JSONException {
        return json.getString(name);
    }

    public boolean has(String name) {
        return json.has(name);
    }

    /**
     * Hashes the wrapped object, so two wrappers around the same object hash alike.
     */
    @Override
    public int hashCode() {
        return json.hashCode();
    }

    public boolean isNull(String name) {
        return json.isNull(name);
    }

    public Iterator<String> keys() {
        return json.keys();
    }

    public int length() {
        return json.length();
    }

    public JSONArray names() {
        return json.names();
    }

    public Object opt(String name) {
        return json.opt(name);
    }

    public boolean optBoolean(String name, boolean fallback) {
        return json.optBoolean(name, fallback);
    }

    public double optDouble(String name, double fallback) {
        return json.optDouble(name, fallback);
    }

    public int optInt(String name, int fallback) {
        return json.optInt(name, fallback);
    }

    public JSONArray optJSONArray(String name) {
        return json.optJSONArray(name);
    }

    public JSONObject optJSONObject(String name) {
        return json.optJSONObject(name);
    }

    public long optLong(String name, long fallback) {
        return json.optLong(name, fallback);
    }

    public String optString(String name, String fallback) {
        return json.optString(name, fallback);
    }

    public JSONObject put(String name, boolean value) throws JSONException {
        return json.put(name, value);
    }

    public JSONObject putOpt(String name, Object value) throws JSONException {
        return json.putOpt(name, value);
    }

    /**
     * Removes from the wrapped object, which any other reference to it also sees.
     */
    public Object remove(String name) {
        return json.remove(name);
    }

    public JSONArray toJSONArray(JSONArray names) throws JSONException {
        return json.toJSONArray(names);
    }

    /**
     * Serializes the wrapped content, so the output is the reply's JSON rather than the empty
     * superclass object.
     */
    @Override
    public String toString() {
        return json.toString();
    }

    public JSONObject put(String name, double value) throws JSONException {
        return json.put(name, value);
    }

    /**
     * Indented form of the wrapped content, for the same reason as toString.
     */
    public String toString(int indentFactor) throws JSONException {
        return json.toString(indentFactor);
    }

    public JSONObject put(String name, int value) throws JSONException {
        return json.put(name, value);
    }

    public JSONObject put(String name, long value) throws JSONException {
        return json.put(name, value);
    }

    public JSONObject put(String name, Object value) throws JSONException {
        return json.put(name, value);
    }
}
