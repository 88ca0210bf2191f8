package binder;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Base of a proxy over a remote binder: keeps the binder and the interface descriptor.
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
}
