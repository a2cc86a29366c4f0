package result;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.android.gms.common.api.Status;

/**
 * Result that pairs a status code with an optional Intent and travels across process boundaries as
 * a Parcelable.
 */
public final class StatusIntentResult extends i2.a_2 implements h2.d_2 {
    public static final Parcelable.Creator<StatusIntentResult> CREATOR = new IntentResultCreator();

    final int code;
    private int statusCode;

    @Nullable
    private Intent intent;

    /**
     * The no-arg form sets code to 2, but a parcel that lacks field 1 rebuilds with code 0.
     */
    public StatusIntentResult() { this(2, 0, null); }

    StatusIntentResult(int code, int statusCode, @Nullable Intent intent) {
        this.code = code;
        this.statusCode = statusCode;
        this.intent = intent;
    }

    @Override
    public final Status getStatus() {
        // Only statusCode 0 maps to Status.g; every other value maps to Status.k.
        return (this.statusCode == 0 ? Status.g : Status.k);
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int position = i2.b.a(out);
        // Field ids 1–3 must stay in step with those read in IntentResultCreator.
        i2.b.m(out, 1, this.code);
        i2.b.m(out, 2, this.statusCode);
        i2.b.r(out, 3, this.intent, flags, false);
        i2.b.b(out, position);
    }
}
