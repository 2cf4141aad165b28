/*
 * Binder base class that checks incoming transactions and hands each one to a subclass. The
 * constructor registers this object under the given descriptor, so getInterfaceDescriptor and
 * local interface queries use that name.
 */
package ipc.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class NativeStub extends Binder implements IInterface {
protected NativeStub(String descriptor) {
    attachInterface(this, descriptor);
  }

  @Override
  public final IBinder asBinder() {
    return this;
  }

  protected abstract boolean dispatchTransaction(int i, Parcel parcel, Parcel reply, int i2);

  @Override
  public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    // Codes above 0xFFFFFF are Binder's reserved system codes, so they go to Binder.onTransact
    // first; if it declines, they still reach dispatchTransaction.
    if (code > 0xFFFFFF) {
      if (super.onTransact(code, data, reply, flags)) {
        return true;
      }
    } else {
      // Throws SecurityException when the caller's interface token differs from this stub's
      // descriptor.
      data.enforceInterface(getInterfaceDescriptor());
    }
    return dispatchTransaction(code, data, reply, flags);
  }
}
