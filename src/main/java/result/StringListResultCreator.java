/*
 * Reads a StringListResult back from a safe-parcel. After validating the object header, it walks
 * the field headers up to the object's end, taking id 1 as the string list and id 2 as the
 * message. It then checks that reading stopped exactly at that end.
 */
package result;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class StringListResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);

        String message = null;

        ArrayList<String> ids = null;

        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);

            int fieldId = SafeParcelReader.getFieldId(header);

            if (fieldId != 1) {
                if (fieldId != 2) {
                    // Any id other than 1 or 2 is skipped rather than failing the read.
                    SafeParcelReader.skipUnknownField(parcel, header);
                } else {
                    message = SafeParcelReader.createString(parcel, header);
                }
            } else {
                ids = SafeParcelReader.createStringList(parcel, header);
            }
        }

        SafeParcelReader.ensureAtEnd(parcel, end);

        // A field absent from the parcel stays null, so a parcel without id 2 yields a result
        // whose status is canceled.
        return new StringListResult(ids, message);
    }

    @Override
    public final Object[] newArray(int size) { return new StringListResult[size]; }
}
