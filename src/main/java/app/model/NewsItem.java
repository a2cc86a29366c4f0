/*
 * Models a news entry parsed from JSON: an id, Byte codes, display strings, URIs and an update
 * time. parseList maps each slot of a JSON array to one NewsItem through parseJson. Only the
 * already-read and checked values have setters, so those two can be changed locally after parsing
 * while the others stay as read.
 */
package app.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsItem extends JsonModel implements Model {

    private Integer     id;
    /**
     * The Byte fields are kept exactly as readByte returns them and are never interpreted in this
     * class.
     */
    private Byte        type;
    private Byte        checkFlag;
    private String      linkText;
    private String      imageUri;
    private String      title;
    private String      description;
    private String      newsUri;
    private Byte        alreadyRead;
    private Byte        checked;
    private Long        updatedAt;

    public static ArrayList<NewsItem> parseList(final JSONArray jsonArray) {
        ArrayList<NewsItem> models = null;

        // Returns null rather than an empty list for a null or empty array. Otherwise the list
        // length always equals the array length, because non-object slots reach parseJson as null
        // instead of being skipped.
        if(jsonArray != null && jsonArray.length() > 0){
            models = new ArrayList<NewsItem>();

            JSONObject item;
            NewsItem model;
            for (int i = 0; i < jsonArray.length(); i++) {
                item = jsonArray.optJSONObject(i);
                model = new NewsItem();
                model.parseJson(item);
                models.add(model);
            }
        }

        return models;
    }

    public void parseJson(final JSONObject json){
        // Every field is assigned on each call, so parsing a second object replaces all values,
        // including any set through setAlreadyRead or setChecked.
        this.id             = this.readInt(json, "id");
        this.type           = this.readByte(json, "type");
        this.checkFlag      = this.readByte(json, "check_flag");
        this.linkText       = this.readString(json, "link_text");
        this.imageUri       = this.readString(json, "image_uri");
        this.title          = this.readString(json, "title");
        this.description    = this.readString(json, "description");
        this.newsUri        = this.readString(json, "news_uri");
        this.alreadyRead    = this.readByte(json, "already_read");
        this.checked        = this.readByte(json, "checked");
        this.updatedAt      = this.readLong(json, "updated_at");
    }

    public Byte getAlreadyRead() {
        return alreadyRead;
    }

    public Byte getCheckFlag() {
        return checkFlag;
    }

    public Byte getChecked() {
        return checked;
    }

    public String getDescription() {
        return description;
    }

    public Integer getId() {
        return id;
    }

    public String getImageUri() {
        return imageUri;
    }

    public String getLinkText() {
        return linkText;
    }

    public String getNewsUri() {
        return newsUri;
    }

    public String getTitle() {
        return title;
    }

    public Byte getType() {
        return type;
    }

    public Long getUpdatedAt() {
        return updatedAt;
    }

    public void setAlreadyRead(Byte alreadyRead) {
        this.alreadyRead = alreadyRead;
    }

    public void setChecked(Byte checked) {
        this.checked = checked;
    }
}
