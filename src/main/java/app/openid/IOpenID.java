/*
 * Gets an ID string from another process over Binder. asInterface hands back the local object when
 * the binder already implements this interface in the same process; otherwise it wraps the binder
 * in Proxy, whose getOpenId packs its arguments into a Parcel, sends them, and reads a string
 * back.
 */
package app.openid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOpenID extends IInterface {

    abstract class Stub extends Binder implements IOpenID {

        public static IOpenID asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null result here means the binder object lives in this process under this
            // descriptor, so calls can go to it directly without parceling.
            IInterface iin = obj.queryLocalInterface("com.heytap.openid.IOpenID");
            if (iin != null && iin instanceof IOpenID) {
                return (IOpenID) iin;
            }
            // The binder is remote or of another type, so every call must be marshalled through
            // Proxy.
            return new Proxy(obj);
        }

        public static class Proxy implements IOpenID {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getOpenId(String packageName, String key, String uid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    // The token and the three strings are written in a fixed order, and the
                    // receiving side must read them in that same order; 1 is the transaction code
                    // it dispatches on.
                    _data.writeInterfaceToken("com.heytap.openid.IOpenID");
                    _data.writeString(packageName);
                    _data.writeString(key);
                    _data.writeString(uid);
                    remote.transact(1, _data, _reply, 0);
                    // This rethrows any exception the remote side wrote into the reply, so it must
                    // come before the result is read.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    // Both parcels are returned to the pool even when transact or readException
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
