/*
 * Declares a Binder-style remote interface, since it extends IInterface, for reading typed flag
 * values by name; each getter takes a fallback default and an int source, and every call may throw
 * RemoteException.
 */
package flags;

import android.os.IInterface;
import android.os.RemoteException;

import fragment.ObjectWrapper;

public interface FlagProvider extends IInterface {
    void init(ObjectWrapper v) throws RemoteException;

    boolean getBooleanFlagValue(String name, boolean defaultValue, int source) throws RemoteException;

    int getIntFlagValue(String name, int defaultValue, int source) throws RemoteException;

    long getLongFlagValue(String name, long defaultValue, int source) throws RemoteException;

    String getStringFlagValue(String name, String defaultValue, int source) throws RemoteException;
}
