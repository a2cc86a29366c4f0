/*
 * Maps one diary record between JSON and Java fields in both directions. parseJson fills the
 * fields from a JSON object through the JsonModel read helpers, and toJson writes each non-null
 * field back under the same key it was read from, so a diary read and written again keeps its key
 * spelling. Coordinates travel as a nested latlng object, tags as an array of Tag objects, and
 * item ids and image names as arrays. parseList builds diaries from a JSON array, and DiaryGroup
 * builds on this class to add nested leaves.
 */
package app.model;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Diary extends JsonModel implements Model {
    private String address;

    private String comment;

    private String endTime;

    private Float distance;

    private Integer id;

    /**
     * Filled only from a non-empty "imageNames" array; toJson leaves the key out when this list is
     * null or empty.
     */
    private List<String> imageNames;

    private String imageOriginalUri;

    /**
     * setItemIds stores a read-only view, but parseJson stores the mutable list from readLongList,
     * so whether this list can be changed depends on how it was filled; elements may be null.
     */
    private List<Long> itemIds;

    private String localDate;

    private String localTime;

    private String mapUri;

    private String mapSquareUri;

    private String resourceLogoUri;

    private String spotDescription;

    private String spotImageSmallUri;

    private String spotImageUri;

    private String spotName;

    private String startTime;

    /**
     * Null on a new Diary and stays null when the parsed "tags" array is missing or empty.
     */
    private List<Tag> tags;

    private String templateName;

    private String thumbnailBannerUri;

    private String thumbnailBigUri;

    private String thumbnailSmallUri;

    private String thumbnailSquareUri;

    private String thumbnailUri;

    private String title;
    private String titleName;
    private Integer titleTagId;

    private Integer type;

    private String uuid;

    private Integer social;

    /**
     * Returns null for a null or empty array, otherwise one Diary per element in array order; the
     * elements are handed straight to parseJson.
     */
    public static ArrayList<Diary> parseList(JSONArray array) {
        ArrayList<Diary> list = null;
        if (array != null && array.length() > 0) {
            list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                Diary o = new Diary();
                o.parseJson(array.optJSONObject(i));
                list.add(o);
            }
        }
        return list;
    }

    public String getSpotImageSmallUri() {
        return spotImageSmallUri;
    }

    public String getSpotImageUri() {
        return spotImageUri;
    }

    public String getSpotName() {
        return spotName;
    }

    public String getStartTime() {
        return startTime;
    }

    /**
     * Null unless set or parsed from a non-empty "tags" array, so callers must check before
     * iterating.
     */
    @Nullable
    public List<Tag> getTags() {
        return tags;
    }

    public String getThumbnailBannerUri() {
        return thumbnailBannerUri;
    }

    public String getThumbnailSmallUri() {
        return thumbnailSmallUri;
    }

    public String getThumbnailSquareUri() {
        return thumbnailSquareUri;
    }

    public String getThumbnailUri() {
        return thumbnailUri;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleName() {
        return titleName;
    }

    public Integer getTitleTagId() {
        return titleTagId;
    }

    public Integer getType() {
        return type;
    }

    public Long getUpdatedAt() {
        return updatedAt;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Wraps the caller's list in a read-only view rather than copying it: holders of this Diary
     * cannot change it, but later changes the caller makes to its own list still show through.
     * Null is stored as is, and toJson then omits Item_id.
     */
    public void setItemIds(List<Long> itemIds) {
        if (itemIds != null) {
            itemIds = Collections.unmodifiableList(itemIds);
        }
        this.itemIds = itemIds;
    }

    /**
     * toJson writes latlng only when both lat and lng are set, so setting one of them alone leaves
     * the coordinates out of the output.
     */
    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public void setLngType(Byte lngType) {
        this.lngType = lngType;
    }

    public void setLocalTime(String localTime) {
        this.localTime = localTime;
    }

    public void setShared(Byte shared) {
        this.shared = shared;
    }

    public void setSocial(Integer social) {
        this.social = social;
    }

    public void setSpotId(Integer spotId) {
        this.spotId = spotId;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleTagId(Integer titleTagId) {
        this.titleTagId = titleTagId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    /**
     * Builds a new JSONObject on each call and adds only keys whose fields are non-null, so an
     * unset field is absent rather than JSON null; parseJson reads such absent keys back as null.
     * Every key here must match parseJson exactly, including the capitalised Spot_id, Action_id,
     * Title_Tag_id, User_id and Item_id and the camelCase templateName and imageNames.
     */
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            if (this.id != null) {
                json.put("id", this.id);
            }
            if (this.uuid != null) {
                json.put("uuid", this.uuid);
            }
            if (this.state != null) {
                json.put("state", this.state);
            }
            if (this.shared != null) {
                json.put("shared", this.shared);
            }
            if (this.diaryCheck != null) {
                json.put("diary_check", this.diaryCheck);
            }
            if (this.type != null) {
                json.put("type", this.type);
            }
            if (this.social != null) {
                json.put("social", this.social);
            }
            if (this.hot != null) {
                json.put("hot", this.hot);
            }
            if (this.lngType != null) {
                json.put("lng_type", this.lngType);
            }
            if (this.address != null) {
                json.put("address", this.address);
            }
            if (this.comment != null) {
                json.put("comment", this.comment);
            }
            if (this.thumbnailUri != null) {
                json.put("thumbnail_uri", this.thumbnailUri);
            }
            if (this.thumbnailBigUri != null) {
                json.put("thumbnail_big_uri", this.thumbnailBigUri);
            }
            if (this.thumbnailSmallUri != null) {
                json.put("thumbnail_small_uri", this.thumbnailSmallUri);
            }
            if (this.thumbnailBannerUri != null) {
                json.put("thumbnail_banner_uri", this.thumbnailBannerUri);
            }
            if (this.thumbnailSquareUri != null) {
                json.put("thumbnail_square_uri", this.thumbnailSquareUri);
            }
            if (this.imageOriginalUri != null) {
                json.put("image_original_uri", this.imageOriginalUri);
            }
            if (this.time != null) {
                json.put("time", this.time);
            }
            if (this.localDate != null) {
                json.put("local_date", this.localDate);
            }
            if (this.localTime != null) {
                json.put("local_time", this.localTime);
            }
            // Both halves are required. lat goes under x and lng under y, the same mapping
            // parseJson reads back.
            if (this.lat != null && this.lng != null) {
                JSONObject latlng = new JSONObject();
                latlng.put("x", this.lat);
                latlng.put("y", this.lng);
                json.put("latlng", latlng);
            }
            if (this.createdAt != null) {
                json.put("created_at", this.createdAt);
            }
            if (this.updatedAt != null) {
                json.put("updated_at", this.updatedAt);
            }
            if (this.spotId != null) {
                json.put("Spot_id", this.spotId);
            }
            if (this.actionId != null) {
                json.put("Action_id", this.actionId);
            }
            if (this.titleTagId != null) {
                json.put("Title_Tag_id", this.titleTagId);
            }
            if (this.userId != null) {
                json.put("User_id", this.userId);
            }
            // Unlike tags and imageNames, an empty itemIds list is still written, as an empty
            // array, and readLongList reads it back as an empty list.
            if (this.itemIds != null) {
                JSONArray array = new JSONArray(this.itemIds);
                json.put("Item_id", array);
            }
            // Each Tag writes its own JSON. An empty list is skipped, so the key is absent, which
            // parseJson treats the same as having no tags.
            if (this.tags != null && this.tags.size() > 0) {
                JSONArray tags = new JSONArray();
                for (int i = 0; i < this.tags.size(); i++) {
                    tags.put(this.tags.get(i).toJson());
                }
                json.put("tags", tags);
            }
            if (this.titleName != null) {
                json.put("title_name", this.titleName);
            }
            if (this.resourceLogoUri != null) {
                json.put("resource_logo_uri", this.resourceLogoUri);
            }
            if (this.userName != null) {
                json.put("user_name", this.userName);
            }
            if (this.userImageUri != null) {
                json.put("user_image_uri", this.userImageUri);
            }
            if (this.userImageSmallUri != null) {
                json.put("user_image_small_uri", this.userImageSmallUri);
            }
            if (this.title != null) {
                json.put("title", this.title);
            }
            if (this.distance != null) {
                json.put("distance", this.distance);
            }
            if (this.startTime != null) {
                json.put("start_time", this.startTime);
            }
            if (this.endTime != null) {
                json.put("end_time", this.endTime);
            }
            if (this.spotName != null) {
                json.put("spot_name", this.spotName);
            }
            if (this.spotDescription != null) {
                json.put("spot_description", this.spotDescription);
            }
            if (this.spotImageUri != null) {
                json.put("spot_image_uri", this.spotImageUri);
            }
            if (this.spotImageSmallUri != null) {
                json.put("spot_image_small_uri", this.spotImageSmallUri);
            }
            if (this.mapUri != null) {
                json.put("map_uri", this.mapUri);
            }
            if (this.mapSquareUri != null) {
                json.put("map_square_uri", this.mapSquareUri);
            }
            if (this.elapsedTime != null) {
                json.put("elapsed_time", this.elapsedTime);
            }
            if(this.templateName != null) {
                json.put("templateName", this.templateName);
            }
            // Copied element by element into a new array; an empty list is skipped just like tags.
            if(this.imageNames != null && this.imageNames.size() > 0) {
                JSONArray ary = new JSONArray();
                for(int i = 0; i < this.imageNames.size(); i++) {
                    ary.put(this.imageNames.get(i));
                }
                json.put("imageNames", ary);
            }
            return json;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * json must be non-null because has is called on it directly. Most fields are overwritten,
     * becoming null when their key is absent or JSON null, and a value of the wrong type makes the
     * read helper throw an unchecked JSONException. lat, lng, tags and imageNames are assigned
     * only when their JSON is present (non-empty for the two arrays), so parsing into a used
     * object keeps their old values when the new JSON lacks them.
     */
    public void parseJson(JSONObject json) {
        this.id = readInt(json, "id");
        this.uuid = readString(json,"uuid");
        // readByte keeps only the low 8 bits of the integer, so the flags read here and from
        // shared, diary_check and lng_type must fit in a byte.
        this.state = readByte(json,"state");
        this.shared = readByte(json,"shared");
        this.diaryCheck = readByte(json,"diary_check");
        this.type = readInt(json,"type");
        this.social = readInt(json,"social");
        this.hot = readInt(json,"hot");
        this.lngType = readByte(json,"lng_type");
        this.address = readString(json,"address");
        this.comment = readString(json,"comment");
        this.thumbnailUri = readString(json,"thumbnail_uri");
        this.thumbnailBigUri = readString(json,"thumbnail_big_uri");
        this.thumbnailSmallUri = readString(json,"thumbnail_small_uri");
        this.thumbnailBannerUri = readString(json,"thumbnail_banner_uri");
        this.thumbnailSquareUri = readString(json,"thumbnail_square_uri");
        this.imageOriginalUri = readString(json,"image_original_uri");
        this.time = readLong(json,"time");
        this.localDate = readString(json,"local_date");
        this.localTime = readString(json,"local_time");
        // A latlng that is missing, JSON null or not an object gives no JSONObject here, and lat
        // and lng keep their previous values.
        if (json.has("latlng")) {
            JSONObject latlng = readObject(json,"latlng");
            if (latlng != null) {
                this.lat = readDouble(latlng,"x");
                this.lng = readDouble(latlng,"y");
            }
        }
        this.createdAt = readLong(json,"created_at");
        this.updatedAt = readLong(json,"updated_at");
        this.spotId = readInt(json,"Spot_id");
        this.actionId = readInt(json,"Action_id");
        this.titleTagId = readInt(json,"Title_Tag_id");
        this.userId = readInt(json,"User_id");
        // readLongList stores null for any element that is not a number or equals -1, so the list
        // keeps the array's length.
        this.itemIds = readLongList(json,"Item_id");
        this.titleName = readString(json,"title_name");
        this.resourceLogoUri = readString(json,"resource_logo_uri");
        this.userName = readString(json,"user_name");
        this.userImageUri = readString(json,"user_image_uri");
        this.userImageSmallUri = readString(json,"user_image_small_uri");

        // A missing or empty array leaves this.tags as it was, which is null on a freshly built
        // Diary.
        JSONArray tags = readArray(json,"tags");
        if (tags != null && tags.length() > 0) {
            this.tags = new ArrayList<>();
            for (int i = 0; i < tags.length(); i++) {
                Tag tag = new Tag();
                tag.parseJson(tags.optJSONObject(i));
                this.tags.add(tag);
            }
        }

        this.title = readString(json,"title");
        // readFloat narrows the double to float, so a distance such as 0.1 is kept as the nearest
        // float, and toJson writes that float value back.
        this.distance = readFloat(json,"distance");
        this.startTime = readString(json,"start_time");
        this.endTime = readString(json,"end_time");
        this.spotName = readString(json,"spot_name");
        this.spotDescription = readString(json,"spot_description");
        this.spotImageUri = readString(json,"spot_image_uri");
        this.spotImageSmallUri = readString(json,"spot_image_small_uri");
        this.mapUri = readString(json,"map_uri");
        this.mapSquareUri = readString(json,"map_square_uri");
        this.elapsedTime = readLong(json,"elapsed_time");
        // Unlike most keys this one is camelCase; toJson uses the same spelling.
        this.templateName = readString(json, "templateName");

        JSONArray imageNames = readArray(json,"imageNames");
        if(imageNames != null && imageNames.length() > 0) {
            this.imageNames = new ArrayList<>();
            try {
                // getString turns each element into a string; any JSONException it raises is
                // rethrown unchecked like the other read failures.
                for (int i = 0; i < imageNames.length(); i++) {
                    this.imageNames.add(imageNames.getString(i));
                }
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }
        }
    }

    public String getAddress() { return address; }

    public String getComment() { return comment; }

    public Float getDistance() { return distance; }

    @Nullable
    public Long getElapsedTime() { return elapsedTime; }

    public String getEndTime() { return endTime; }

    public Integer getId() { return id; }

    public Double getLat() { return lat; }

    public Double getLng() { return lng; }

    public String getLocalDate() { return localDate; }

    public String getLocalTime() { return localTime; }

    public String getMapUri() { return mapUri; }

    public String getResourceLogoUri() { return resourceLogoUri; }

    public Byte getShared() { return shared; }

    public String getSpotDescription() { return spotDescription; }

    public String getUserImageSmallUri() {
        return this.userImageSmallUri;
    }

    public String getUserImageUri() {
        return this.userImageUri;
    }

    public String getUserName() {
        return this.userName;
    }

    public String getUuid() {
        return this.uuid;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and is not enforced when the code runs, so the original
        // exception leaves unchanged. The RuntimeException return type exists only so that callers
        // can write "throw sneakyThrow(e)" and the compiler treats that branch as ending.
        throw (T) thrown;
    }

    /**
     * actionId, diaryCheck, hot, state and createdAt have no accessor here; they are set only by
     * parseJson and leave only through toJson.
     */
    private Integer actionId;

    private Byte diaryCheck;

    private Integer hot;

    private Long elapsedTime;

    /**
     * Stored under latlng.x, and lng under latlng.y, both when read and when written.
     */
    private Double lat;

    private Double lng;

    private Byte lngType;

    private Long time;

    private Byte shared;

    private Byte state;

    private Integer spotId;

    private Long createdAt;
    private Long updatedAt;

    private Integer userId;

    private String userImageUri;

    private String userImageSmallUri;

    private String userName;
}
