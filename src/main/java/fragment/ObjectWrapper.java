/*
 * Binder interface identified by the descriptor string in Stub. asInterface returns null for a
 * null binder and the local object when the binder's local interface is an ObjectWrapper.
 * Otherwise it returns a Proxy wrapping the remote binder. The interface declares no methods of
 * its own.
 */
package fragment;

import android.os.IBinder;
import android.os.IInterface;

import binder.BaseProxy;
import binder.BaseStub;

public interface ObjectWrapper extends IInterface {
    public static class Stub extends BaseStub implements ObjectWrapper
    {
        public Stub()
        {
            super("com.google.android.gms.dynamic.IObjectWrapper");
        }

        public static ObjectWrapper asInterface(IBinder iBinder)
        {
            if (iBinder == null)
                return null;

            IInterface iInterface = iBinder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            if (iInterface instanceof ObjectWrapper)
                return (ObjectWrapper)iInterface;

            return new Proxy(iBinder);
        }

        public static final class Proxy extends BaseProxy implements ObjectWrapper
        {
            Proxy(IBinder iBinder)
            {
                super(iBinder, "com.google.android.gms.dynamic.IObjectWrapper");
            }
        }
    }
}
