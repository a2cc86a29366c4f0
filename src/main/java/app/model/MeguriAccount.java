/*
 * Carries an account record with an id, a meguri id, a meguri password string and an iv string.
 * parseJson reads these from JSON and toJson writes them back under the same four keys. The
 * setters let callers change the three string fields before serialising; the id can only come from
 * parsing.
 */
package app.model;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public class MeguriAccount extends JsonModel implements Model {
    private Long id;

    private String meguriId;

    private String meguriPw;

    private String iv;

    public void parseJson(JSONObject json){
        this.id         = this.readLong(json, "id");
        this.meguriId   = this.readString(json, "meguri_id");
        this.meguriPw   = this.readString(json, "meguri_pw");
        this.iv         = this.readString(json, "iv");
    }

    public String getIv() {
        return iv;
    }

    public String getMeguriPw() {
        return meguriPw;
    }

    public String getMeguriId() {
        return meguriId;
    }

    public void setIv(String iv) {
        this.iv = iv;
    }

    public void setMeguriPw(String meguriPw) {
        this.meguriPw = meguriPw;
    }

    public void setMeguriId(String meguriId) {
        this.meguriId = meguriId;
    }

    /**
     * Only non-null fields are written, so an unparsed account gives an empty object.
     * JSONObject.put declares a checked JSONException, and sneakyThrow rethrows it unchanged
     * without a throws clause.
     */
    @NonNull
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            if(this.id != null){
                json.put("id", this.id);
            }

            if(this.meguriId != null){
                json.put("meguri_id", this.meguriId);
            }

            if(this.meguriPw != null){
                json.put("meguri_pw", this.meguriPw);
            }

            if(this.iv != null){
                json.put("iv", this.iv);
            }
        }catch (Throwable e){
            throw lombok.Lombok.sneakyThrow(e);
        }

        return json;
    }
}
