/*
 * Reads the single "information" string from a JSON object and returns it through the getter.
 */
package app.model;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public class InfoDetail extends JsonModel implements Model {
    public void parseJson(JSONObject json) { this.information = readString(json, "information"); }

    @NonNull
    public String getInformation() { return information; }

    private String information;
}
