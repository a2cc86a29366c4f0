/*
 * Builds a place record from one JSON object: scalar fields, a coordinate pair from a nested
 * "latlng" object, and image resources from a nested "resource" object, each parsed by
 * ImageResource. parseList maps a JSON array to a list of places, and MeguriPoint builds one from
 * its "title" object. Setters let callers override the tag id, name, map-disable value and
 * favorite value after parsing; every other field is set only by parseJson.
 */
package app.model;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Place extends JsonModel implements Model{
    private Integer tagId;
    private String  name;
    private String  description;
    private String  area;
    private String  mapUri;
    /**
     * latitude comes from the "x" member of "latlng" and longitude from "y"; both stay null on a
     * new Place when that object is absent.
     */
    private Double  latitude;
    private Double  longitude;
    private Float   scale;
    private Integer priority;
    private Integer sharedCourseNum;
    private Integer sharedPostNum;
    private Integer totalCheckinNum;
    private Integer totalSpotNum;
    private Byte    disableMap;
    private Long    updatedAt;
    private Integer userId;
    /**
     * The five ImageResource fields and links are left null when the JSON has no "resource"
     * object.
     */
    private ImageResource topBanner;
    private ImageResource titleListBanner;
    private ImageResource titleTopBanner;
    private ImageResource logo;
    private ImageResource arThumbnail;
    private List<ImageResource> links;
    /**
     * favorite is read from the "isfavorite" key and areaCode from "AreaCode_id", so here the
     * field names and JSON keys differ.
     */
    private Integer     favorite;
    private String      kana;
    private String      kanaGroup;
    private Long        areaCode;
    private String areaGroup;

    /**
     * Returns null rather than an empty list for a null or empty array, which is why it is marked
     * Nullable. Otherwise the list has exactly one Place per array slot, in array order.
     */
    @Nullable
    public static ArrayList<Place> parseList(final JSONArray jsonArray) {
        ArrayList<Place> models = null;

        if (jsonArray != null && jsonArray.length() > 0) {
            models = new ArrayList<Place>();

            JSONObject item;
            Place model;
            for (int i = 0; i < jsonArray.length(); i++) {
                item = jsonArray.optJSONObject(i);
                model = new Place();
                model.parseJson(item);
                models.add(model);
            }
        }

        return models;
    }

    public Integer getPriority() {
        return priority;
    }

    public Float getScale() {
        return scale;
    }

    public Integer getTagId() {
        return tagId;
    }

    public ImageResource getTitleListBanner() {
        return titleListBanner;
    }

    public ImageResource getTitleTopBanner() {
        return titleTopBanner;
    }

    public ImageResource getTopBanner() {
        return topBanner;
    }

    public Integer getTotalCheckinNum() {
        return totalCheckinNum;
    }

    public Integer getTotalSpotNum() {
        return totalSpotNum;
    }

    public Long getUpdatedAt() {
        return updatedAt;
    }

    public void setDisableMap(Byte disableMap) {
        this.disableMap = disableMap;
    }

    public void setFavorite(Integer favorite) {
        this.favorite = favorite;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTagId(Integer tagId) {
        this.tagId = tagId;
    }

    /**
     * json must not be null, since has is called on it directly. Scalar fields are reassigned on
     * every call. Coordinates and resource fields keep their previous values when "latlng" or
     * "resource" is absent, so re-parsing into an existing Place can mix old and new data.
     */
    public void parseJson(final JSONObject json){
        this.tagId              = this.readInt(json, "Tag_id");
        this.name               = this.readString(json, "name");
        this.description        = this.readString(json, "description");
        this.area               = this.readString(json, "area");
        this.mapUri             = this.readString(json, "map_uri");
        if(json.has("latlng")){
            // readObject's result is still null-checked, so the coordinates are set only when it
            // yields an object.
            JSONObject jsonLatLng = this.readObject(json, "latlng");
            if(jsonLatLng != null){
                this.latitude   = this.readDouble(jsonLatLng, "x");
                this.longitude  = this.readDouble(jsonLatLng, "y");
            }
        }
        this.scale              = this.readFloat(json, "scale");
        this.priority           = this.readInt(json, "priority");
        this.sharedCourseNum    = this.readInt(json, "shared_course_num");
        this.sharedPostNum      = this.readInt(json, "shared_post_num");
        this.totalCheckinNum    = this.readInt(json, "total_checkin_num");
        this.totalSpotNum       = this.readInt(json, "total_spot_num");
        this.disableMap         = this.readByte(json, "disable_map");
        this.updatedAt          = this.readLong(json, "updated_at");
        this.userId             = this.readInt(json, "User_id");

        JSONObject jsonResource = this.readObject(json, "resource");
        if(jsonResource != null){
            // Each banner gets a new ImageResource whenever "resource" exists, even if its own key
            // is missing. The readObject result is passed to ImageResource.parseJson without a
            // check.
            JSONObject jsonResourceItem = this.readObject(jsonResource, "titlelist_banner");
            this.titleListBanner = new ImageResource();
            this.titleListBanner.parseJson(jsonResourceItem);

            jsonResourceItem = this.readObject(jsonResource, "logo");
            this.logo = new ImageResource();
            this.logo.parseJson(jsonResourceItem);

            jsonResourceItem = this.readObject(jsonResource, "titletop_banner");
            this.titleTopBanner = new ImageResource();
            this.titleTopBanner.parseJson(jsonResourceItem);

            jsonResourceItem = this.readObject(jsonResource, "top_banner");
            this.topBanner = new ImageResource();
            this.topBanner.parseJson(jsonResourceItem);

            jsonResourceItem = this.readObject(jsonResource, "ar_thumbnail");
            this.arThumbnail = new ImageResource();
            this.arThumbnail.parseJson(jsonResourceItem);

            JSONArray jsonLinksArray = this.readArray(jsonResource, "link");
            // links becomes a non-null list whenever "resource" exists. It is empty when "link" is
            // absent, and otherwise holds one entry per array slot.
            this.links = new ArrayList<ImageResource>();
            if(jsonLinksArray != null){
                ImageResource link;
                for(int i = 0; i < jsonLinksArray.length(); i++){
                    link = new ImageResource();
                    link.parseJson(jsonLinksArray.optJSONObject(i));
                    this.links.add(link);
                }
            }
        }

        this.favorite   = this.readInt(json, "isfavorite");
        this.kana       = this.readString(json, "kana");
        this.kanaGroup  = this.readString(json, "kana_group");
        this.areaCode   = this.readLong(json, "AreaCode_id");
        this.areaGroup  = this.readString(json, "area_group");
    }

    public ImageResource getArThumbnail() {
        return arThumbnail;
    }

    public String getArea() {
        return area;
    }

    public Long getAreaCode() {
        return areaCode;
    }

    public String getAreaGroup() {
        return areaGroup;
    }

    public String getDescription() {
        return description;
    }

    public Byte getDisableMap() {
        return disableMap;
    }

    @Nullable
    public Integer getFavorite() {
        return favorite;
    }

    public String getKana() {
        return kana;
    }

    public String getKanaGroup() {
        return kanaGroup;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    /**
     * Null when the JSON had no "resource" object; an empty list when it had one without "link".
     */
    @Nullable
    public List<ImageResource> getLinks() {
        return links;
    }

    public String getMapUri() {
        return mapUri;
    }

    public String getName() {
        return name;
    }
}
