/*
 * A Parcelable value that carries a flag, a controller interface and a callback binder. The
 * constructor turns the first binder into a ServiceController through the stub's asInterface and
 * keeps the second binder raw. writeToParcel reverses that step by writing the controller's
 * asBinder. Fields 1, 2 and 3 therefore hold the flag, the controller binder and the callback
 * binder, between beginHeader and finishHeader.
 */
package app.ads.model;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.ads.jw;
import com.google.android.gms.internal.ads.kw;

import parcel.ParcelWriter;
import parcel.ParcelableBase;

import remote.ServiceController;
import remote.ServiceControllerStub;

public final class ParcelableServiceState extends ParcelableBase {

    public static final Parcelable.Creator<ParcelableServiceState> CREATOR = new ParcelableServiceStateCreator();

    private final boolean enabled;

    private final ServiceController controller;

    private final IBinder callback;

    ParcelableServiceState(boolean enabled, IBinder iBinder, IBinder iBinder2) {
        this.enabled = enabled;
        // A null binder gives a null controller and is never passed to asInterface.
        this.controller = iBinder != null ? ServiceControllerStub.asInterface(iBinder) : null;
        this.callback = iBinder2;
    }

    public final ServiceController getController() {
        return this.controller;
    }

    /**
     * Null when no callback binder was given; otherwise the raw binder is wrapped with jw.y5 on
     * each call.
     */
    public final kw getCallback() {
        IBinder iBinder = this.callback;
        if (iBinder == null) {
            return null;
        }
        return jw.y5(iBinder);
    }

    public final boolean getEnabled() {
        return this.enabled;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int headerStart = ParcelWriter.beginHeader(parcel);
        ParcelWriter.writeBoolean(parcel, 1, this.enabled);
        IInterface iInterface = this.controller;
        // A null controller is written as a null binder, which mirrors the null check in the
        // constructor.
        ParcelWriter.writeBinder(parcel, 2, iInterface == null ? null : iInterface.asBinder(), false);
        ParcelWriter.writeBinder(parcel, 3, this.callback, false);
        ParcelWriter.finishHeader(parcel, headerStart);
    }
}
