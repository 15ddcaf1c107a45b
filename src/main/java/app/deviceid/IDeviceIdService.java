/*
 * Defines a binder contract with three calls that each return a string, one taking no argument and
 * two taking a single string. The nested stub is the receiving side: onTransact reads the
 * interface token and argument from the incoming parcel, calls the matching abstract method, then
 * writes a no-exception header followed by the result. The nested proxy is the calling side and
 * writes the same token and argument in the same order. The transaction codes and the parcel
 * layout must therefore stay identical on both ends. asInterface chooses which side a caller gets.
 */
package app.deviceid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the Samsung device ID service.
 */
public interface IDeviceIdService extends IInterface {

  public static abstract class DeviceIdServiceStub extends Binder implements IDeviceIdService {
    /**
     * The proxy writes this as the interface token and the stub checks it with enforceInterface,
     * so a mismatch makes the stub reject the call.
     */
    public static final String DESCRIPTOR = "com.samsung.android.deviceidservice.IDeviceIdService";
    /**
     * Codes are offsets from FIRST_CALL_TRANSACTION, so renumbering one breaks any peer built with
     * the old numbering.
     */
    public static final int TRANSACTION_getDeviceId = (IBinder.FIRST_CALL_TRANSACTION + 0);
    public static final int TRANSACTION_getDeviceIdForKey = (IBinder.FIRST_CALL_TRANSACTION + 1);
    public static final int TRANSACTION_getDeviceIdForPackage = (IBinder.FIRST_CALL_TRANSACTION + 2);

    public DeviceIdServiceStub() {
      // Registering the descriptor lets queryLocalInterface on this binder return the object
      // itself.
      attachInterface(this, DESCRIPTOR);
    }

    public static IDeviceIdService asInterface(IBinder binder) {
      if (binder == null) {
        return null;
      }
      // When the binder lives in the same process the local object is returned and calls skip
      // parceling; otherwise a proxy wraps the remote binder.
      IInterface localIInterface = binder.queryLocalInterface(DESCRIPTOR);
      if (localIInterface != null && localIInterface instanceof IDeviceIdService) {
        return (IDeviceIdService) localIInterface;
      }
      return new DeviceIdServiceProxy(binder);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      switch (code) {
        // Answers the framework's descriptor query without checking a token.
        case INTERFACE_TRANSACTION: {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_getDeviceId: {
          data.enforceInterface(DESCRIPTOR);
          String id = getDeviceId();
          reply.writeNoException();
          reply.writeString(id);
          return true;
        }
        case TRANSACTION_getDeviceIdForKey: {
          data.enforceInterface(DESCRIPTOR);
          String key = data.readString();
          String id = getDeviceIdForKey(key);
          reply.writeNoException();
          reply.writeString(id);
          return true;
        }
        case TRANSACTION_getDeviceIdForPackage: {
          data.enforceInterface(DESCRIPTOR);
          String packageName = data.readString();
          String id = getDeviceIdForPackage(packageName);
          reply.writeNoException();
          reply.writeString(id);
          return true;
        }
      }
      // Codes other than the three handled here fall back to the default Binder handling.
      return super.onTransact(code, data, reply, flags);
    }

    public static class DeviceIdServiceProxy implements IDeviceIdService {
      public IBinder remote;

      public DeviceIdServiceProxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public String getDeviceId() throws RemoteException {
        // Parcels come from a shared pool and go back in the finally block, even when transact or
        // readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          // Flags 0 make a blocking call that waits for the reply.
          this.remote.transact(TRANSACTION_getDeviceId, data, reply, 0);
          // Rethrows any exception the stub reported before the result string is read, matching
          // the writeNoException-then-writeString order in onTransact.
          reply.readException();
          String deviceId = reply.readString();
          return deviceId;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public String getDeviceIdForKey(String key) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          // The key follows the token, which is the order in which the stub reads it.
          data.writeString(key);
          this.remote.transact(TRANSACTION_getDeviceIdForKey, data, reply, 0);
          reply.readException();
          final String deviceId = reply.readString();
          return deviceId;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public String getDeviceIdForPackage(String packageName) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(packageName);
          this.remote.transact(TRANSACTION_getDeviceIdForPackage, data, reply, 0);
          reply.readException();
          final String deviceId = reply.readString();
          return deviceId;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public IBinder asBinder() {
        // Returns the wrapped remote binder rather than the proxy, so asBinder yields a real
        // binder on both sides.
        return this.remote;
      }

      public String getInterfaceDescriptor() {
        return DESCRIPTOR;
      }
    }
  }

  String getDeviceId() throws RemoteException;

  String getDeviceIdForKey(String key) throws RemoteException;

  String getDeviceIdForPackage(String packageName) throws RemoteException;
}
