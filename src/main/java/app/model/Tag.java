/*
 * Models a tag parsed from JSON, with a local selected flag that parsing never touches. parseList
 * maps a JSON array to tags, and toJson writes the non-null parsed fields back under the same keys
 * parseJson reads. TagScoreComparator orders tags by score. Spot and Topic build their tags
 * through parseJson.
 */
package app.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tag extends JsonModel implements Model {
    private Integer id;
    private String name;
    private String hashtag;
    private String path;
    private Byte type;
    private Long updatedAt;
    private Integer tagId;
    private Integer userId;
    private Byte representative;
    private Integer score;
    /**
     * Neither read by parseJson nor written by toJson, so it exists only in memory and defaults to
     * false.
     */
    private boolean selected;

    /**
     * Returns null rather than an empty list for a null or empty array. Otherwise there is one Tag
     * per array slot, in array order.
     */
    @Nullable
    public static ArrayList<Tag> parseList(final JSONArray jsonArray) {
        ArrayList<Tag> models = null;

        if(jsonArray != null && jsonArray.length() > 0){
            models = new ArrayList<Tag>();

            JSONObject item;
            Tag model;
            for (int i = 0; i < jsonArray.length(); i++) {
                item = jsonArray.optJSONObject(i);
                model = new Tag();
                model.parseJson(item);
                models.add(model);
            }
        }

        return models;
    }

    public void parseJson(JSONObject json){
        this.id             = this.readInt(json, "id");
        this.name           = this.readString(json, "name");
        this.hashtag        = this.readString(json, "hashtag");
        this.path           = this.readString(json, "path");
        this.type           = this.readByte(json, "type");
        this.updatedAt      = this.readLong(json, "updated_at");
        this.tagId          = this.readInt(json, "Tag_id");
        this.userId         = this.readInt(json, "User_id");
        this.representative = this.readByte(json, "representative");
        this.score          = this.readInt(json, "score");
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getScore() {
        return score;
    }

    public Integer getTagId() {
        return tagId;
    }

    public Byte getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Writes only non-null fields, using the keys parseJson reads, so a tag with only id 7 set
     * becomes {"id":7}; selected is left out. Checked exceptions from put are rethrown unchanged
     * by sneakyThrow.
     */
    @NonNull
    public JSONObject toJson(){
        JSONObject json = new JSONObject();
    
        try {
            if(this.id != null){
                json.put("id", this.id);
            }
    
            if(this.name != null){
                json.put("name", this.name);
            }
    
            if(this.hashtag != null){
                json.put("hashtag", this.hashtag);
            }
    
            if(this.path != null){
                json.put("path", this.path);
            }
    
            if(this.type != null){
                json.put("type", this.type);
            }
    
            if(this.updatedAt != null){
                json.put("updated_at", this.updatedAt);
            }
    
            if(this.tagId != null){
                json.put("Tag_id", this.tagId);
            }
    
            if(this.userId != null){
                json.put("User_id", this.userId);
            }
    
            if(this.representative != null){
                json.put("representative", this.representative);
            }
    
            if(this.score != null){
                json.put("score", this.score);
            }
        }catch(Throwable e){
            throw lombok.Lombok.sneakyThrow(e);
        }
    
        return json;
    }

    /**
     * Sorts tags by ascending score. A null tag or a null score counts as Integer.MIN_VALUE, so
     * such tags come first and compare equal to each other. Scores 5, null and 3 sort as null, 3,
     * 5.
     */
    public static class TagScoreComparator implements Comparator<Tag>, Serializable{
        @Override
        public int compare(Tag prev, Tag next) {
            int prevScore = Integer.MIN_VALUE;
            int nextScore = Integer.MIN_VALUE;

            if(prev != null && prev.getScore() != null){
                prevScore = prev.getScore();
            }

            if(next != null && next.getScore() != null){
                nextScore = next.getScore();
            }

            // Explicit comparisons avoid the overflow that subtraction would cause: MIN_VALUE
            // minus a positive score wraps to a positive number and would reverse the order.
            if(prevScore < nextScore){
                return -1;
            }else if (prevScore == nextScore){
                return 0;
            }

            return 1;
        }
    }
}
