/*
 * Reads three counters (checkinNum, seichinowNum, diaryNum) from a JSON object; each getter
 * returns null when its key was absent or held JSON null.
 */
package app.model;

import org.json.JSONObject;

public class Counts extends JsonModel implements Model {
    public void parseJson(JSONObject json) {
        this.checkinNum = readInt(json, "checkinNum");
        this.seichinowNum = readInt(json, "seichinowNum");
        this.diaryNum = readInt(json, "diaryNum");
    }

    public Integer getCheckinNum() { return checkinNum; }

    public Integer getDiaryNum() { return diaryNum; }

    public Integer getSeichinowNum() { return seichinowNum; }

    private Integer checkinNum;
    private Integer seichinowNum;
    private Integer diaryNum;
}
