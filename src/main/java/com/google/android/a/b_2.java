package com.google.android.a;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.aidl.TransactionInterceptor;

public class b_2 extends Binder implements IInterface {

    private static TransactionInterceptor a;

    protected b_2(String descriptor) {
        // With the interface attached, same-process queryLocalInterface calls get this object
        // directly.
        this.attachInterface(this, descriptor);
    }

    /**
     * Handles a transaction whose interface token has already been checked.
     *
     * @param code Operation to place the process into.
     * @param data Supplied arguments to that operation.
     * @return {@code true} if the transaction was handled, {@code false} otherwise.
     * @see #onTransact
     */
    protected boolean a(int code, Parcel data) {
        return false;
    }

    /**
     * Return the Binder object associated with this IInterface.
     *
     * @return IBinder The Binder object.
     */
    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * Codes above the call range go to the base Binder; calls in range must carry this
     * interface's token and are passed to {@link #a(int, Parcel)}.
     *
     * @see Binder#onTransact(int, Parcel, Parcel, int)
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean isParsed;
        // 16777215 is 0x00FFFFFF. Codes above it are handled by Binder first. Any such code Binder
        // does not handle still reaches a() without a token check.
        if (code > 16777215 /*IBinder.LAST_CALL_TRANSACTION*/) {
            isParsed = super.onTransact(code, data, reply, flags);
        } else {
            // This throws SecurityException when the token does not match. It also moves data past
            // the token, so a() reads only the arguments.
            data.enforceInterface(this.getInterfaceDescriptor());
            isParsed = false;
        }
        if (isParsed)
            return true;

        return a(code, data);
    }
}
