/*
 * Holds one "information" string read from JSON; it is null when the key is missing.
 */
package app.model;

import org.json.JSONObject;

public class InfoSummary extends JsonModel implements Model {
    public void parseJson(JSONObject json) {
        this.information = readString(json, "information");
    }

    public String getInformation() { return information; }

    private String information;
}
