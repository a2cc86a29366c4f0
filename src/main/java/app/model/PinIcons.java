/*
 * Holds four pin image URIs, checkin and normal, each in full and small size. parseJson fills them
 * from JSON keys of the same names, and they are read through getters only. Spot builds one from
 * its nested "pin" object.
 */
package app.model;

import org.json.JSONObject;

public class PinIcons extends JsonModel implements Model{
    private String checkinUri;
    private String normalUri;
    private String checkinSmallUri;
    private String normalSmallUri;

    public void parseJson(final JSONObject json){
        this.checkinUri         = this.readString(json, "checkin_uri");
        this.normalUri          = this.readString(json, "normal_uri");
        this.checkinSmallUri    = this.readString(json, "checkin_small_uri");
        this.normalSmallUri     = this.readString(json, "normal_small_uri");
    }

    public String getCheckinSmallUri() {
        return checkinSmallUri;
    }

    public String getCheckinUri() {
        return checkinUri;
    }

    public String getNormalSmallUri() {
        return normalSmallUri;
    }

    public String getNormalUri() {
        return normalUri;
    }
}
