/*
 * Builds a spot record from one JSON object: scalar fields, an optional Tag, coordinates from
 * "latlng", a PinIcons object and several child lists (events, AR items, actions, guide voices,
 * notification voices and links), each filled by the child type's own parser. parseList maps a
 * JSON array to spots, and getEventText derives one display string from the parsed events. The
 * selected flag is never read from JSON; it is local state kept through setSelected and
 * isSelected, and setCheckin can overwrite the parsed checkin value.
 */
package app.model;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Spot extends JsonModel implements Model {
    private Integer id;
    private Tag tag;
    private Byte flag;
    private Integer placeId;
    private Integer type;
    private Integer withGps;
    private String name;
    private String description;
    private String area;
    private String imageUri;
    private String imageSmallUri;
    private String spotUri;
    private Integer priority;
    private Integer hot;
    private Double latitude;
    private Double longitude;
    private Integer gfRadius;
    private Integer notificationRadius;
    private Long updatedAt;
    private Integer userId;
    private Integer checkin;
    private Byte autoCheckin;
    /**
     * Every list field is null unless its JSON array exists and has at least one element, so an
     * empty array also leaves it null.
     */
    private List<Event> events;
    private List<Badge> arItems;
    /**
     * parseJson never reads or writes selected, so it survives re-parsing and defaults to false.
     */
    private boolean selected;
    private List<Diary> actions;
    private Long elapsedTime;
    private PinIcons pin;
    private Byte notCheckable;
    private List<Badge> guideVoices;
    private List<NotificationSpot> notificationVoices;
    private List<SpotLink> links;
    private Integer takePictureOnly;
    private Integer checkinOnly;
    private Integer catalog;

    /**
     * Returns null rather than an empty list for a null or empty array. Otherwise there is one
     * Spot per array slot, and non-object slots reach parseJson as null.
     */
    @Nullable
    public static ArrayList<Spot> parseList(final JSONArray jsonArray) {
        ArrayList<Spot> models = null;

        if (jsonArray != null && jsonArray.length() > 0) {
            models = new ArrayList<Spot>();

            JSONObject item;
            Spot model;
            for (int i = 0; i < jsonArray.length(); i++) {
                item = jsonArray.optJSONObject(i);
                model = new Spot();
                model.parseJson(item);
                models.add(model);
            }
        }

        return models;
    }

    @Nullable
    public List<Diary> getActions() {
        return actions;
    }

    @Nullable
    public List<Badge> getArItems() {
        return arItems;
    }

    public String getArea() {
        return area;
    }

    public Byte getAutoCheckin() {
        return autoCheckin;
    }

    @Nullable
    public Integer getCheckinOnly() {
        return checkinOnly;
    }

    public Integer getCheckin() {
        return checkin;
    }

    public Double getLatitude() {
        return latitude;
    }

    public String getDescription() {
        return description;
    }

    @Nullable
    public List<Event> getEvents() {
        return events;
    }

    public Integer getGfRadius() {
        return gfRadius;
    }

    public Integer getId() {
        return id;
    }

    public String getImageSmallUri() {
        return imageSmallUri;
    }

    public String getImageUri() {
        return imageUri;
    }

    public Double getLongitude() {
        return longitude;
    }

    @Nullable
    public List<SpotLink> getLinks() {
        return links;
    }

    public String getName() {
        return name;
    }

    public Byte getNotCheckable() {
        return notCheckable;
    }

    @Nullable
    public List<NotificationSpot> getNotificationVoices() {
        return notificationVoices;
    }

    @Nullable
    public PinIcons getPin() {
        return pin;
    }

    /**
     * Joins the non-null, non-empty event descriptions with newlines, skipping blank ones without
     * adding separators. It returns null when there are no events or none has text. For
     * descriptions "Open", "", null and "Closed" the result is "Open\nClosed".
     */
    @Nullable
    public String getEventText(){
        // events is null both for a missing and for an empty "events" array, so both cases return
        // here.
        if(this.getEvents() == null){
            return null;
        }

        String event = null;

        List<Event> eventList = this.getEvents();
        StringBuilder builder = new StringBuilder();
        String desc;

        for(Event e : eventList){
            desc = e.getDescription();
            if(desc == null || desc.isEmpty()){
                continue;
            }

            // A separator is added only after some text exists, so the result never has a leading
            // or trailing newline.
            if(builder.length() > 0){
                builder.append("\n");
            }

            builder.append(desc);
        }

        event = builder.toString();

        // An all-blank event list leaves the builder empty, and that result becomes null so
        // callers need only one check.
        if(event.isEmpty()){
            event = null;
        }

        return event;
    }

    public String getSpotUri() {
        return spotUri;
    }

    public Tag getTag() {
        return tag;
    }

    @Nullable
    public Integer getTakePictureOnly() {
        return takePictureOnly;
    }

    public Integer getType() {
        return type;
    }

    @Nullable
    public Integer getWithGps() {
        return withGps;
    }

    public void setCheckin(Integer checkin) {
        this.checkin = checkin;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Scalar fields and links are reassigned on every call. The tag, coordinates, pin and the
     * other lists are rebuilt only when their JSON is present, so re-parsing into an existing Spot
     * keeps the old values for keys that are missing.
     */
    public void parseJson(final JSONObject json) {
        this.id = this.readInt(json, "id");

        JSONObject obj = this.readObject(json, "tag");
        if (obj != null) {
            this.tag = new Tag();
            this.tag.parseJson(obj);
        }

        this.flag = this.readByte(json, "flag");
        this.placeId = this.readInt(json, "Place_id");
        this.type = this.readInt(json, "type");
        this.withGps = this.readInt(json, "with_gps");
        this.name = this.readString(json, "name");
        this.description = this.readString(json, "description");
        this.area = this.readString(json, "area");
        this.imageUri = this.readString(json, "image_uri");
        this.imageSmallUri = this.readString(json, "image_small_uri");
        this.spotUri = this.readString(json, "spot_uri");
        this.priority = this.readInt(json, "priority");
        this.hot = this.readInt(json, "hot");

        obj = this.readObject(json, "latlng");
        if (obj != null) {
            // x maps to latitude and y to longitude, the same layout Place reads.
            this.latitude = this.readDouble(obj, "x");
            this.longitude = this.readDouble(obj, "y");
        }

        this.gfRadius = this.readInt(json, "gf_radius");
        this.notificationRadius = this.readInt(json, "notification_radius");
        this.updatedAt = this.readLong(json, "updated_at");
        this.userId = this.readInt(json, "User_id");
        this.checkin = this.readInt(json, "checkin");
        this.autoCheckin = this.readByte(json, "autocheckin");

        JSONArray array = this.readArray(json, "events");
        if (array != null && array.length() > 0) {
            this.events = new ArrayList<Event>();

            Event event;
            for (int i = 0; i < array.length(); i++) {
                event = new Event();
                event.parseJson(array.optJSONObject(i));
                this.events.add(event);
            }
        }

        array = this.readArray(json, "arItems");
        if (array != null && array.length() > 0) {
            this.arItems = new ArrayList<Badge>();

            Badge item;
            for (int i = 0; i < array.length(); i++) {
                // AR items, and guide voices below, are parsed as plain Badge objects through
                // Badge's readJson rather than a parseJson method.
                item = new Badge();
                item.readJson(array.optJSONObject(i));
                this.arItems.add(item);
            }
        }

        // This goes through readArray like the lists above, so json may be null here.
        array = this.readArray(json, "actions");
        if (array != null && array.length() > 0) {
            this.actions = new ArrayList<Diary>();

            Diary item;
            for (int i = 0; i < array.length(); i++) {
                item = new Diary();
                item.parseJson(array.optJSONObject(i));
                this.actions.add(item);
            }
        }

        this.elapsedTime = this.readLong(json, "elapsedTime");

        obj = this.readObject(json, "pin");
        if (obj != null) {
            this.pin = new PinIcons();
            this.pin.parseJson(obj);
        }

        this.notCheckable = this.readByte(json, "notcheckable");

        array = this.readArray(json, "guide_voices");
        if (array != null && array.length() > 0) {
            this.guideVoices = new ArrayList<Badge>();

            Badge item;
            for (int i = 0; i < array.length(); i++) {
                item = new Badge();
                item.readJson(array.optJSONObject(i));
                this.guideVoices.add(item);
            }
        }

        array = this.readArray(json, "notification_voices");
        if (array != null && array.length() > 0) {
            this.notificationVoices = new ArrayList<NotificationSpot>();

            NotificationSpot item;
            for (int i = 0; i < array.length(); i++) {
                // NotificationSpot.readJson reads the Badge fields first, then its radius and view
                // type.
                item = new NotificationSpot();
                item.readJson(array.optJSONObject(i));
                this.notificationVoices.add(item);
            }
        }

        array = this.readArray(json, "link");
        // SpotLink.parseList returns null for a missing or empty array, so links follows the same
        // null rule as the other lists.
        this.links = SpotLink.parseList(array);

        this.takePictureOnly = this.readInt(json, "take_picture_only");
        this.checkinOnly = this.readInt(json, "checkin_only");

        this.catalog = this.readInt(json, "iscatalog");
    }

    public boolean isSelected() {
        return this.selected;
    }

    public Integer getCatalog() {
        return this.catalog;
    }

    /**
     * A name and resource URI pair for one entry of the spot's "link" array.
     */
    public static class SpotLink extends JsonModel implements Model {

        private String name;
        private String resourceUri;

        /**
         * Returns null for null or empty input. Non-object slots reach parseJson as null, which
         * its Nullable parameter allows.
         */
        public static ArrayList<SpotLink> parseList(final JSONArray jsonArray) {
            ArrayList<SpotLink> models = null;

            if (jsonArray != null && jsonArray.length() > 0) {
                models = new ArrayList<SpotLink>();

                JSONObject item;
                SpotLink model;
                for (int i = 0; i < jsonArray.length(); i++) {
                    item = jsonArray.optJSONObject(i);
                    model = new SpotLink();
                    model.parseJson(item);
                    models.add(model);
                }
            }

            return models;
        }

        @Nullable
        public String getName() {
            return name;
        }

        @Nullable
        public String getResourceUri() {
            return resourceUri;
        }

        public void parseJson(@Nullable final JSONObject json) {
            this.name = this.readString(json, "name");
            this.resourceUri = this.readString(json, "resource_uri");
        }
    }
}
