/*
 * Extends a diary with a list of leaf diaries stored under "leaves". parseJson and toJson run the
 * Diary version first and then handle the leaves array, and parseGroupList builds groups from a
 * JSON array. Leaves are plain Diary objects, so any "leaves" array inside a leaf is not read or
 * written.
 */
package app.model;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiaryGroup extends Diary {
    /**
     * Kept separate from the inherited Diary.parseList, which would build plain Diary objects and
     * skip leaves. Returns null for a null or empty array.
     */
    public static ArrayList<DiaryGroup> parseGroupList(JSONArray array) {
        ArrayList<DiaryGroup> list = null;
        if (array != null && array.length() > 0) {
            list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                DiaryGroup m = new DiaryGroup();
                m.parseJson(array.optJSONObject(i));
                list.add(m);
            }
        }
        return list;
    }

    @Override
    public JSONObject toJson() {
        try {
            // Diary.toJson returns a new object, so leaves are added only to this call's result.
            JSONObject json = super.toJson();
            if (this.leaves != null && this.leaves.size() > 0) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < this.leaves.size(); i++) {
                    array.put(this.leaves.get(i).toJson());
                }
                json.put("leaves", array);
            }
            return json;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        JSONArray array = readArray(json, "leaves");
        // A missing or empty array leaves the field unchanged, which is null on a new group;
        // toJson likewise omits an empty leaves list.
        if (array != null && array.length() > 0) {
            this.leaves = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                Diary leaf = new Diary();
                leaf.parseJson(array.optJSONObject(i));
                leaves.add(leaf);
            }
        }
    }

    @Nullable
    public List<Diary> getLeaves() { return leaves; }

    public void setLeaves(List<Diary> leaves) { this.leaves = leaves; }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Diary's copy is private, so this class keeps its own.
        throw (T) thrown;
    }

    private List<Diary> leaves;

    public DiaryGroup() {}
}
