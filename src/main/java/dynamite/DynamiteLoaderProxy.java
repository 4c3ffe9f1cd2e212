/*
 * Client-side binder stub for IDynamiteLoader. Each method writes its arguments into a parcel in a
 * fixed order, sends it with a numbered transaction through RemoteProxy.transact and wraps the
 * strong binder from the reply as an ObjectWrapper. Each method's write order and transaction code
 * have to match what the remote side reads. The reply parcel is recycled once its binder has been
 * taken out.
 */
package dynamite;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import parcel.ParcelUtils;
import remote.RemoteProxy;
import wrapper.ObjectWrapper;

public final class DynamiteLoaderProxy extends RemoteProxy {

    public DynamiteLoaderProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.dynamite.IDynamiteLoader", 1);
    }

    public final ObjectWrapper createModuleContext(
            ObjectWrapper wrapper, String name, int value) throws RemoteException {
        Parcel data = obtainParcel();
        ParcelUtils.writeBinder(data, wrapper);
        data.writeString(name);
        data.writeInt(value);
        Parcel reply = transact(2, data);
        ObjectWrapper result = ObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    /**
     * Uses the same argument layout as createModuleContext; only transaction code 4 tells the
     * remote side which operation is meant.
     */
    public final ObjectWrapper getModuleVersion(
            ObjectWrapper wrapper, String name, int value) throws RemoteException {
        Parcel data = obtainParcel();
        ParcelUtils.writeBinder(data, wrapper);
        data.writeString(name);
        data.writeInt(value);
        Parcel reply = transact(4, data);
        ObjectWrapper result = ObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    /**
     * Transaction 8 appends a second wrapper binder after the int, so the remote side reads two
     * binders.
     */
    public final ObjectWrapper loadModuleWithContext(
            ObjectWrapper wrapper, String name, int value, ObjectWrapper extra) throws RemoteException {
        Parcel data = obtainParcel();
        ParcelUtils.writeBinder(data, wrapper);
        data.writeString(name);
        data.writeInt(value);
        ParcelUtils.writeBinder(data, extra);
        Parcel reply = transact(8, data);
        ObjectWrapper result = ObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    /**
     * The boolean is sent as an int, 1 for true and 0 for false, and is followed by the long,
     * matching the order the receiver reads them.
     */
    public final ObjectWrapper loadModuleWithFlag(
            ObjectWrapper wrapper, String name, boolean flag, long value) throws RemoteException {
        Parcel data = obtainParcel();
        ParcelUtils.writeBinder(data, wrapper);
        data.writeString(name);
        data.writeInt(flag ? 1 : 0);
        data.writeLong(value);
        Parcel reply = transact(7, data);
        ObjectWrapper result = ObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }
}
