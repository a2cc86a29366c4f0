package result;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.android.gms.common.api.Status;

import java.util.List;

/**
 * Result holding a list of string ids plus an optional message.
 */
public final class StringListResult extends i2.a_2 implements h2.d_2 {
    public static final Parcelable.Creator<StringListResult> CREATOR = new StringListResultCreator();

    private final List<String> ids;

    @Nullable
    private final String message;

    public StringListResult(List<String> ids, @Nullable String message) {
        this.ids = ids;

        this.message = message;
    }

    @Override
    public final Status getStatus() {
        // A non-null message maps to Status.g and a null one to Status.k, whatever the list holds.
        return (this.message != null ? Status.g : Status.k);
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int position = i2.b.a(out);

        // Field ids 1 and 2 must match those read in StringListResultCreator.
        i2.b.t(out, 1, this.ids, false);
        i2.b.s(out, 2, this.message, false);

        i2.b.b(out, position);
    }
}
