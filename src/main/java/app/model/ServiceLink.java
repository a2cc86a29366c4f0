/*
 * Pairs a service name with a URI, read from the "service" and "uri" keys of a JSON object or set
 * by hand. parseList turns a JSON array of them into a list, returning null when the array is null
 * or empty.
 */
package app.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceLink extends JsonModel implements Model {
    public static ArrayList<ServiceLink> parseList(JSONArray array) {
        ArrayList<ServiceLink> list = null;
        if (array != null && array.length() > 0) {
            list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                ServiceLink s = new ServiceLink();
                s.parseJson(array.optJSONObject(i));
                list.add(s);
            }
        }
        return list;
    }

    /**
     * A null json leaves both fields null, because readString returns null for it.
     */
    public void parseJson(JSONObject json) {
        this.service = readString(json, "service");
        this.uri = readString(json, "uri");
    }

    public String getService() {
        return service;
    }

    public String getUri() {
        return uri;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    private String service;
    private String uri;
}
