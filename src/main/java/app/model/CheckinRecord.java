package app.model;

import androidx.annotation.Nullable;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

/**
 * Realm row of the check-in state of one spot item: status 1 or 2 hides the spot, 3 marks it
 * visited (see SpotFinder); data is free-form and may be null.
 */
@RealmClass
public class CheckinRecord implements RealmModel {
    @PrimaryKey
    private long spotItemId;
    private Integer status;
    private String data;

    public CheckinRecord() {
    }

    public long getSpotItemId() {
        return spotItemId;
    }

    public void setSpotItemId(long spotItemId) {
        this.spotItemId = spotItemId;
    }

    @Nullable
    public Integer getStatus() {
        return status;
    }

    public void setStatus(@Nullable Integer status) {
        this.status = status;
    }

    @Nullable
    public String getData() {
        return data;
    }

    public void setData(@Nullable String data) {
        this.data = data;
    }
}
