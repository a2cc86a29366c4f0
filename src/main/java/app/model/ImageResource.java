/*
 * Holds one image entry read from a JSON object. parseJson copies seven keyed values into fields,
 * and only the name and resource URI are exposed. Place builds these for its banners, logo,
 * thumbnail and link list.
 */
package app.model;

import org.json.JSONObject;

public class ImageResource extends JsonModel implements Model {

    private Integer id;
    private Integer type;
    private Integer device;
    private String  name;
    private String  iconUri;
    private String  resourceUri;
    private Long    updatedAt;

    /**
     * Each field is overwritten with whatever the read helper returns for its key, so a second
     * call replaces all seven values.
     */
    public void parseJson(final JSONObject json){
        this.id             = this.readInt(json, "id");
        this.type           = this.readInt(json, "type");
        this.device         = this.readInt(json, "device");
        this.name           = this.readString(json, "name");
        this.iconUri        = this.readString(json, "icon_uri");
        this.resourceUri    = this.readString(json, "resource_uri");
        this.updatedAt      = this.readLong(json, "updated_at");
    }

    public String getName() {
        return name;
    }

    public String getResourceUri() {
        return resourceUri;
    }
}
