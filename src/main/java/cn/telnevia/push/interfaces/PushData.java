/*
 * Carries a PushProto payload across Android parcels by writing its serialized bytes, with CREATOR
 * from PushDataCreator.
 */
package cn.telnevia.push.interfaces;

import android.os.Parcel;
import android.os.Parcelable;

public class PushData implements Parcelable {

    PushProto.Payload payload;

    public PushData(PushProto.Payload payload) {
        this.payload = payload;
    }


    public PushProto.Payload getPayload() {
        return payload;
    }

    public static final Parcelable.Creator CREATOR = new PushDataCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The byte length is written first, then the bytes themselves.
        byte[] cmdBytes = payload.toByteArray();
        dest.writeInt(cmdBytes.length);
        dest.writeByteArray(cmdBytes);
    }
}
