/*
 * Rebuilds a StatusIntentResult from a safe-parcel. The object header gives the end position, then
 * the field headers are walked up to it, taking id 1 as code, id 2 as status code and id 3 as an
 * Intent. Fields that never appear keep 0 or null, and ensureAtEnd checks that reading stopped
 * exactly at the object's end.
 */
package result;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class IntentResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int statusCode = 0;

        Intent intent = null;

        int code = 0;

        // Field order in the parcel does not matter, and a repeated id overwrites the earlier
        // value.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);

            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        // Ids other than 1–3 are skipped, so parcels carrying extra fields are still
                        // accepted.
                        SafeParcelReader.skipUnknownField(parcel, header);
                    } else {
                        intent = SafeParcelReader.createParcelable(parcel, header, Intent.CREATOR);
                    }
                } else {
                    statusCode = SafeParcelReader.readInt(parcel, header);
                }
            } else {
                code = SafeParcelReader.readInt(parcel, header);
            }
        }

        SafeParcelReader.ensureAtEnd(parcel, end);

        return new StatusIntentResult(code, statusCode, intent);
    }

    @Override
    public final Object[] newArray(int size) { return new StatusIntentResult[size]; }
}
