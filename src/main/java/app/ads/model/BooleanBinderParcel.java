/*
 * A Parcelable value that holds a flag and an optional binder. writeToParcel writes them as fields
 * 1 and 2, between a header opened by beginHeader and closed by finishHeader using the start
 * position that beginHeader returned.
 */
package app.ads.model;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.ads.jw;
import com.google.android.gms.internal.ads.kw;

import parcel.ParcelWriter;
import parcel.ParcelableBase;

public final class BooleanBinderParcel extends ParcelableBase {

    public static final Parcelable.Creator<BooleanBinderParcel> CREATOR = new BooleanBinderParcelCreator();

    private final boolean enabled;

    private final IBinder binder;

    BooleanBinderParcel(boolean enabled, IBinder iBinder) {
        this.enabled = enabled;
        this.binder = iBinder;
    }

    public boolean getEnabled() {
        return enabled;
    }

    /**
     * Returns null when no binder was supplied; otherwise wraps the stored binder with jw.y5.
     */
    public final kw getCallback() {
        IBinder iBinder = this.binder;
        if (iBinder == null) {
            return null;
        }
        return jw.y5(iBinder);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int headerStart = ParcelWriter.beginHeader(dest);
        ParcelWriter.writeBoolean(dest, 1, getEnabled());
        // Field numbers 1 and 2 set the layout written to the parcel, so changing them changes
        // what a reader of the parcel gets.
        ParcelWriter.writeBinder(dest, 2, this.binder, false);
        ParcelWriter.finishHeader(dest, headerStart);
    }
}
