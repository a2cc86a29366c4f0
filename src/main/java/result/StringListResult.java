/*
 * Holds a list of string ids and an optional message as a Play services Result. It is written as
 * safe-parcel id 1 for the list and id 2 for the message, matching what StringListResultCreator
 * reads through CREATOR.
 */
package result;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.List;

public final class StringListResult extends AbstractSafeParcelable implements Result {
    public static final Parcelable.Creator<StringListResult> CREATOR = new StringListResultCreator();

    private final List<String> ids;

    @Nullable
    private final String message;

    public StringListResult(List<String> ids, @Nullable String message) {
        // The list reference is stored as given, so later changes made by the caller show through.
        this.ids = ids;

        this.message = message;
    }

    @Override
    public final Status getStatus() {
        // A non-null message maps to Status.RESULT_SUCCESS and a null one to Status.RESULT_CANCELED,
        // whatever the list holds.
        return (this.message != null ? Status.RESULT_SUCCESS : Status.RESULT_CANCELED);
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int position = SafeParcelWriter.beginObjectHeader(out);

        // With writeNull false, a null list or message writes no field, and the creator then
        // leaves that value null.
        SafeParcelWriter.writeStringList(out, 1, this.ids, false);
        SafeParcelWriter.writeString(out, 2, this.message, false);

        SafeParcelWriter.finishObjectHeader(out, position);
    }
}
