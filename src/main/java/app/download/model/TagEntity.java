/*
 * Parcelable copy of a TagInfo. One constructor snapshots any TagInfo through its getters, and the
 * other rebuilds an instance from a Parcel written by writeToParcel. No method in this class
 * changes a field after construction.
 */
package app.download.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

public class TagEntity implements TagInfo, Parcelable {

    private int tagId;

    private String tagValue;

    private String tagName;

    private Long updatedAt;

    /**
     * data must be non-null; a null argument fails with NullPointerException on the first getter.
     */
    public TagEntity(TagInfo data){
        this.tagId = data.getTagId();
        this.tagValue = data.getTagValue();
        this.tagName = data.getTagName();
        this.updatedAt = data.getUpdatedAt();
    }

    @Override
    public int getTagId() {
        return tagId;
    }

    @Override
    public @Nullable Long getUpdatedAt() {
        return updatedAt;
    }

    @Override
    public @Nullable String getTagName() {
        return tagName;
    }

    @Override
    public @Nullable String getTagValue() {
        return tagValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.tagId);
        dest.writeString(this.tagValue);
        dest.writeString(this.tagName);
        dest.writeValue(this.updatedAt);
    }

    protected TagEntity(Parcel in) {
        this.tagId = in.readInt();
        this.tagValue = in.readString();
        this.tagName = in.readString();
        this.updatedAt = (Long) in.readValue(TagEntity.class.getClassLoader());
    }

    public static final Creator<TagEntity> CREATOR = new Creator<TagEntity>() {
        @Override
        public TagEntity createFromParcel(Parcel source) {
            return new TagEntity(source);
        }

        @Override
        public TagEntity[] newArray(int size) {
            return new TagEntity[size];
        }
    };
}
