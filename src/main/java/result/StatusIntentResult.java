/*
 * Carries an integer code, a status code and an optional Intent as a Play services Result, with
 * success judged from the status code alone. writeToParcel lays these out as safe-parcel ids 1, 2
 * and 3. These are the ids IntentResultCreator reads back through CREATOR, so both sides must
 * change together.
 */
package result;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class StatusIntentResult extends AbstractSafeParcelable implements Result {
    public static final Parcelable.Creator<StatusIntentResult> CREATOR = new IntentResultCreator();

    final int code;
    private int statusCode;

    @Nullable
    private Intent intent;

    /**
     * The no-argument form sets code 2, status 0 and no intent, so it reports success.
     */
    public StatusIntentResult() { this(2, 0, null); }

    StatusIntentResult(int code, int statusCode, @Nullable Intent intent) {
        this.code = code;
        this.statusCode = statusCode;
        this.intent = intent;
    }

    @Override
    public final Status getStatus() {
        // Only statusCode 0 maps to Status.RESULT_SUCCESS; every other value maps to
        // Status.RESULT_CANCELED.
        return (this.statusCode == 0 ? Status.RESULT_SUCCESS : Status.RESULT_CANCELED);
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int position = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeInt(out, 1, this.code);
        SafeParcelWriter.writeInt(out, 2, this.statusCode);
        // With writeNull false, a null intent writes no field at all, and the creator then leaves
        // intent null.
        SafeParcelWriter.writeParcelable(out, 3, this.intent, flags, false);
        SafeParcelWriter.finishObjectHeader(out, position);
    }
}
