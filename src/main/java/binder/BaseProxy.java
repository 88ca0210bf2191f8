package binder;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base of a proxy over a remote binder: keeps the binder and the interface descriptor, and sends
 * request parcels that start with the interface token to the remote object with a transaction code.
 */
public class BaseProxy implements IInterface {
    private final IBinder remote;

    private final String descriptor;

    protected BaseProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    public String getInterfaceDescriptor() {
        return this.descriptor;
    }

    /** A new request parcel holding the interface token. */
    protected final Parcel obtainAndWriteInterfaceToken() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(this.descriptor);
        return data;
    }

    /** Sends the parcel with this code and waits for the reply; the remote's exception comes back as thrown. */
    protected final void transactAndReadExceptionReturnVoid(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.remote.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
