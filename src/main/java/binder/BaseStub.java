package binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Base of a local binder interface: registers itself under its descriptor, so that
 * queryLocalInterface finds it in this process, and is its own binder.
 */
public class BaseStub extends Binder implements IInterface {
    protected BaseStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
