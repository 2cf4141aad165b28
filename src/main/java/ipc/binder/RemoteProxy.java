/*
 * Client-side counterpart of NativeStub that sends Parcel transactions through a held IBinder. A
 * caller gets a Parcel from newParcel, writes its arguments, then passes it to sendOneway or
 * transactAndRead, and either method recycles that Parcel. The descriptor written into each Parcel
 * must match the one the remote stub checks.
 */
package ipc.binder;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Abstract proxy that handles Parcel binder transactions.
 */
public abstract class RemoteProxy implements IInterface {
  private final IBinder binder;
  private final String descriptor;

  protected RemoteProxy(IBinder binder, String descriptor) {
    this.binder = binder;
    this.descriptor = descriptor;
  }

  /**
   * Fire-and-forget: with FLAG_ONEWAY no reply Parcel is used, and any Throwable, including
   * RemoteException, is rethrown unchecked.
   */
  protected final void sendOneway(int code, Parcel data) {
    try {
      binder.transact(code, data, null, IBinder.FLAG_ONEWAY);
    } catch (Throwable th) {
      throw sneakyThrow(th);
    } finally {
      // The caller's Parcel is recycled even on failure, so it must not be touched after this
      // call.
      data.recycle();
    }
  }

  protected final void transactAndRead(int code, Parcel data) throws RemoteException {
    Parcel reply = Parcel.obtain();
    try {
      binder.transact(code, data, reply, 0);
      // Rethrows an exception the remote side wrote into the reply; the reply's other contents are
      // discarded when it is recycled.
      reply.readException();
    } finally {
      data.recycle();
      reply.recycle();
    }
  }

  protected final Parcel newParcel() {
    Parcel parcel = Parcel.obtain();
    // The interface token written here is what the remote side checks with enforceInterface before
    // it dispatches the call.
    parcel.writeInterfaceToken(descriptor);
    return parcel;
  }

  @Override
  public final IBinder asBinder() {
    return binder;
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // Because of erasure the cast checks nothing, so the original Throwable is thrown unchanged;
    // the RuntimeException return type only lets callers write "throw sneakyThrow(th)".
    throw (T) thrown;
  }
}
