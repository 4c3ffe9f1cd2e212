/*
 * Client-side binder stub for IDynamiteLoaderV2 with two calls that share one layout: a wrapper
 * binder, the name, an int value, then a second wrapper binder, sent as transaction 2 or 3. The
 * strong binder in the reply comes back as an ObjectWrapper, and the reply parcel is recycled.
 */
package dynamite;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import parcel.ParcelUtils;
import remote.RemoteProxy;
import wrapper.ObjectWrapper;

public final class DynamiteLoaderV2Proxy extends RemoteProxy {

    public DynamiteLoaderV2Proxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.dynamite.IDynamiteLoaderV2", 1);
    }

    public final ObjectWrapper createModuleContextV2(
            ObjectWrapper wrapper, String name, int value, ObjectWrapper extra) throws RemoteException {
        Parcel data = obtainParcel();
        ParcelUtils.writeBinder(data, wrapper);
        data.writeString(name);
        data.writeInt(value);
        ParcelUtils.writeBinder(data, extra);
        Parcel reply = transact(2, data);
        ObjectWrapper result = ObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    /**
     * Differs from createModuleContextV2 only in transaction code 3, which selects the remote
     * operation.
     */
    public final ObjectWrapper loadModuleV2(ObjectWrapper wrapper, String name, int value,
                                             ObjectWrapper extra) throws RemoteException {
        Parcel data = obtainParcel();
        ParcelUtils.writeBinder(data, wrapper);
        data.writeString(name);
        data.writeInt(value);
        ParcelUtils.writeBinder(data, extra);
        Parcel reply = transact(3, data);
        ObjectWrapper result = ObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }
}
