package com.alvabex.fantasy.common.wschannel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.alvabex.fantasy.common.wschannel.model.ChannelConfig;

/**
 * Binder interface of FantasyChannelService: a client registers its channel config, unregisters,
 * and reports its state. Works in the service's own process and across processes.
 */
public interface IChannelService extends IInterface {

    void register(ChannelConfig config) throws RemoteException;

    void unregister() throws RemoteException;

    void updateState(int state) throws RemoteException;

    abstract class ChannelServiceStub extends Binder implements IChannelService {
        private static final String DESCRIPTOR = "com.alvabex.fantasy.common.wschannel.IChannelService";
        /**
         * Both sides must use the same order of codes; adding a call means adding it last.
         */
        static final int TRANSACTION_REGISTER = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_UNREGISTER = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_UPDATE_STATE = IBinder.FIRST_CALL_TRANSACTION + 2;

        public ChannelServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IChannelService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // In the service's own process the stub itself is returned and calls skip parceling.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IChannelService) {
                return (IChannelService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_REGISTER:
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int says whether a config follows: 0 means null, matching the
                    // proxy's writeInt.
                    register(data.readInt() != 0 ? ChannelConfig.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_UNREGISTER:
                    data.enforceInterface(DESCRIPTOR);
                    unregister();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_UPDATE_STATE:
                    data.enforceInterface(DESCRIPTOR);
                    updateState(data.readInt());
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    // INTERFACE_TRANSACTION answers the descriptor without enforceInterface.
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IChannelService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void register(ChannelConfig config) throws RemoteException {
                Parcel data = Parcel.obtain();
                if (config != null) {
                    data.writeInt(1);
                    config.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                call(TRANSACTION_REGISTER, data);
            }

            @Override
            public void unregister() throws RemoteException {
                call(TRANSACTION_UNREGISTER, Parcel.obtain());
            }

            @Override
            public void updateState(int state) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInt(state);
                call(TRANSACTION_UPDATE_STATE, data);
            }

            private void call(int code, Parcel args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The arguments follow the interface token, which enforceInterface reads first
                    // on the other side.
                    data.appendFrom(args, 0, args.dataSize());
                    // Flags 0 make a blocking call. readException rethrows an exception that the
                    // service reported.
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    // args is recycled here, so callers must not use it after call.
                    args.recycle();
                    data.recycle();
                    reply.recycle();
                }
            }
        }
    }
}
