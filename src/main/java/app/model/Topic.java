/*
 * Models a topic parsed from JSON, with text, banner and topic URIs, an update time and a list of
 * Tag objects from its "tags" array. parseList maps a JSON array to topics through parseJson,
 * which builds each nested Tag with Tag.parseJson.
 */
package app.model;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Topic extends JsonModel implements Model {
    private Integer id;
    private Integer type;
    private String title;
    private String description;
    private String bannerUri;
    private String topBannerUri;
    private String topicUri;
    private Long updatedAt;
    private List<Tag> tags;

    public void parseJson(JSONObject json){
        this.id             = this.readInt(json, "id");
        this.type           = this.readInt(json, "type");
        this.title          = this.readString(json, "title");
        this.description    = this.readString(json, "description");
        this.bannerUri      = this.readString(json, "banner_uri");
        this.topBannerUri   = this.readString(json, "top_banner_uri");
        this.topicUri       = this.readString(json, "topic_uri");
        this.updatedAt      = this.readLong(json, "updated_at");

        // tags is created only when the array has at least one slot and otherwise stays null.
        // Non-object slots still produce a Tag, parsed from null.
        JSONArray jsonTags  = this.readArray(json, "tags");
        JSONObject jsonTag;
        Tag tag;
        if(jsonTags != null && jsonTags.length() > 0){
            this.tags = new ArrayList<>();

            for(int i = 0; i < jsonTags.length(); i++){
                jsonTag = jsonTags.optJSONObject(i);
                tag = new Tag();
                tag.parseJson(jsonTag);
                this.tags.add(tag);
            }
        }
    }

    public String getBannerUri() {
        return bannerUri;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public String getTopBannerUri() {
        return topBannerUri;
    }

    public String getTopicUri() {
        return topicUri;
    }

    /**
     * Returns null, not an empty list, for a null or empty array, which the Nullable annotation
     * signals to callers.
     */
    @Nullable
    public static ArrayList<Topic> parseList(final JSONArray jsonArray) {
        ArrayList<Topic> models = null;

        if(jsonArray != null && jsonArray.length() > 0){
            models = new ArrayList<Topic>();

            JSONObject item;
            Topic model;
            for (int i = 0; i < jsonArray.length(); i++) {
                item = jsonArray.optJSONObject(i);
                model = new Topic();
                model.parseJson(item);
                models.add(model);
            }
        }

        return models;
    }
}
