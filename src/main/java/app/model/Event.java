/*
 * Reads an event record from JSON: ids, type, title and description text, image URIs for banners,
 * icons and pins, spot counts, present flags and a list of tags. There is no toJson, so data flows
 * only from JSON into the object. A few setters let callers change check-in state, pins, presents
 * and type after parsing. parseList turns a JSON array into a list of events.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Event extends JsonModel implements Model {
    /**
     * Returns null rather than an empty list for a null or empty array; otherwise each element is
     * parsed into a new Event, in order.
     */
    public static ArrayList<Event> parseList(JSONArray array) {
        ArrayList<Event> list = null;
        if (array != null && array.length() > 0) {
            list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                Event o = new Event();
                o.parseJson(array.optJSONObject(i));
                list.add(o);
            }
        }
        return list;
    }

    public String getSpotPinUri() {
        return spotPinUri;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleDescription() {
        return titleDescription;
    }

    public String getTopBannerUri() {
        return topBannerUri;
    }

    public Integer getType() {
        return type;
    }

    public void setCheckin(Integer checkin) {
        this.checkin = checkin;
    }

    public void setCheckinPinSmallUri(String checkinPinSmallUri) {
        this.checkinPinSmallUri = checkinPinSmallUri;
    }

    public void setCheckinPinUri(String checkinPinUri) {
        this.checkinPinUri = checkinPinUri;
    }

    public void setCheckinSpotNum(Integer checkinSpotNum) {
        this.checkinSpotNum = checkinSpotNum;
    }

    public void setHasPresent(Integer hasPresent) {
        this.hasPresent = hasPresent;
    }

    public void setPresent(String present) {
        this.present = present;
    }

    public void setSpotPinSmallUri(String spotPinSmallUri) {
        this.spotPinSmallUri = spotPinSmallUri;
    }

    public void setSpotPinUri(String spotPinUri) {
        this.spotPinUri = spotPinUri;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * Keys mix snake_case (banner_uri, checkin_spot_num) with camelCase (hasPresent, isTitle,
     * titleDescription), and each must be spelled as written here. A null json leaves every field
     * null, because each read helper returns null for it. Scalar fields are overwritten with null
     * when their key is absent or JSON null.
     */
    public void parseJson(JSONObject json) {
        this.id = readInt(json, "id");
        this.type = readInt(json, "type");
        this.title = readString(json, "title");
        this.description = readString(json, "description");
        this.hasPresent = readInt(json, "hasPresent");
        this.present = readString(json, "present");
        this.bannerUri = readString(json, "banner_uri");
        this.eventUri = readString(json, "event_uri");
        this.updatedAt = readLong(json, "updated_at");
        this.iconUri = readString(json,"icon_uri");
        this.spotPinUri = readString(json, "spot_pin_uri");
        this.spotPinSmallUri = readString(json, "spot_pin_small_uri");
        this.checkinPinUri = readString(json, "checkin_pin_uri");
        this.checkinPinSmallUri = readString(json, "checkin_pin_small_uri");
        this.eventSpotNum = readInt(json, "event_spot_num");
        this.checkinSpotNum = readInt(json, "checkin_spot_num");
        this.isTitle = readInt(json, "isTitle");
        this.titleDescription = readString(json, "titleDescription");

        // tags is assigned only for a non-empty array, so parsing again into an Event keeps
        // earlier tags when the new JSON has none.
        JSONArray tags = readArray(json,"tags");
        if (tags != null && tags.length() > 0) {
            this.tags = new ArrayList<>();
            for (int i = 0; i < tags.length(); i++) {
                Tag tag = new Tag();
                tag.parseJson(tags.optJSONObject(i));
                this.tags.add(tag);
            }
        }

        this.checkin = readInt(json, "checkin");
        this.topBannerUri = readString(json, "top_banner_uri");
        this.title = readString(json, "title");
    }

    public String getBannerUri() {
        return bannerUri;
    }

    public Integer getCheckin() {
        return checkin;
    }

    public String getCheckinPinSmallUri() {
        return checkinPinSmallUri;
    }

    public String getCheckinPinUri() {
        return checkinPinUri;
    }

    public Integer getCheckinSpotNum() {
        return checkinSpotNum;
    }

    public String getDescription() {
        return description;
    }

    public Integer getEventSpotNum() {
        return eventSpotNum;
    }

    public String getEventUri() {
        return eventUri;
    }

    public Integer getHasPresent() {
        return hasPresent;
    }

    public String getIconUri() {
        return iconUri;
    }

    public Integer getId() {
        return id;
    }

    public Integer getIsTitle() {
        return isTitle;
    }

    public String getPresent() {
        return present;
    }

    public String getSpotPinSmallUri() {
        return spotPinSmallUri;
    }

    /**
     * checkin, hasPresent and isTitle are read with readInt, so a value that getInt cannot convert
     * to a number makes parseJson throw.
     */
    private Integer checkin;
    private String checkinPinSmallUri;
    private String checkinPinUri;
    private Integer checkinSpotNum;
    private String description;
    private Integer eventSpotNum;
    private String eventUri;
    private Integer hasPresent;
    private String iconUri;
    private Integer id;
    private Integer isTitle;
    private String present;
    private String spotPinSmallUri;
    private String spotPinUri;
    private String title;
    private String titleDescription;
    private String topBannerUri;
    private List<Tag> tags;
    private Integer type;
    private String bannerUri;
    private Long updatedAt;
}
