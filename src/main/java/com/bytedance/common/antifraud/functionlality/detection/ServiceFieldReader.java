package com.bytedance.common.antifraud.functionlality.detection;

import android.os.IBinder;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Like ServiceMethodCaller, but sends a raw transaction whose code is read from a static int field
 * of the service's interface class. It returns the whole reply parcel.
 */
public class ServiceFieldReader {
    private static ServiceFieldReader instance = null;
    private static Class serviceManager = null;

    private ServiceFieldReader() {
        try {
            serviceManager = Class.forName("android.os.ServiceManager");
        } catch (Exception e) {
        }
    }

    public static ServiceFieldReader getInstance() {
        if (instance == null) {
            synchronized (ServiceFieldReader.class) {
                if (instance == null) {
                    instance = new ServiceFieldReader();
                }
            }
        }
        return instance;
    }

    /**
     * Sends one transaction carrying only the interface token and returns the reply's raw
     * marshalled bytes.
     */
    class TransactTask implements Callable<byte[]> {
        private Object binder;
        private String descriptor;
        private int code;

        @Override
        public byte[] call() throws Exception {
            return transact();
        }

        public TransactTask(Object binder, String descriptor, int code) {
            this.binder = binder;
            this.descriptor = descriptor;
            this.code = code;
        }

        public byte[] transact() throws Exception {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Services check the interface token before handling a code. Without it the call is
            // rejected.
            data.writeInterfaceToken(descriptor);
            try {
                ((IBinder) this.binder).transact(this.code, data, reply, 0);
                baos.write(reply.marshall());
            } catch (Exception e) {
                if (e.getCause() == null) {
                    baos.write("".getBytes());
                    return null;
                } else if (e.getCause().getMessage() == null) {
                    baos.write("".getBytes());
                    return null;
                } else {
                    baos.write(e.getCause().getMessage().getBytes());
                    return null;
                }
            } catch (Throwable e) {
                return null;
            } finally {
                data.recycle();
                reply.recycle();
            }
            return baos.toByteArray();
        }
    }

    /**
     * Binder INTERFACE_TRANSACTION answers with the service's interface descriptor string. Returns
     * null on any failure.
     */
    private String queryInterfaceDescriptor(String serviceName) {
        String ret = null;
        Method getService;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            getService = serviceManager.getDeclaredMethod("getService", String.class);
            IBinder binder = (IBinder) getService.invoke(null, serviceName);
            // ask the service binder for its interface descriptor
            binder.transact(IBinder.INTERFACE_TRANSACTION, data, reply, 0);
            ret = reply.readString();
        } catch (Throwable e) {
        } finally {
            data.recycle();
            reply.recycle();
        }
        return ret;
    }

    /**
     * Returns null on any failure or when the transaction takes longer than one second.
     */
    public byte[] readServiceField(String serviceName, String fieldName) throws Exception {
        ExecutorService executor = Executors.newFixedThreadPool(1);
        Method getService;
        String interfaceName = queryInterfaceDescriptor(serviceName);
        int code;
        try {
            getService = serviceManager.getDeclaredMethod("getService", String.class);
            IBinder binder = (IBinder) getService.invoke(null, serviceName);
            Class stubClass = Class.forName(interfaceName + "$stub");
            Method asInterface = stubClass.getDeclaredMethod("asInterface", IBinder.class);
            Object target = asInterface.invoke(null, binder);
            Class genericClass = target.getClass();
            // Transaction codes are AIDL constants named TRANSACTION_<method>. They are private,
            // hence setAccessible before getInt.
            Field field = genericClass.getDeclaredField(fieldName);
            field.setAccessible(true);
            code = field.getInt(target);
            Future<byte[]> future = executor.submit(new TransactTask(target, interfaceName, code));
            return future.get(1L, TimeUnit.SECONDS);
        } catch (ClassNotFoundException e) {
        } catch (IllegalAccessException e) {
        } catch (IllegalArgumentException e) {
        } catch (InvocationTargetException e) { // wrapped Throwable
        } catch (TimeoutException e) { // time exceeds the limit
        } catch (InterruptedException e) { // interrupted while waiting
        } catch (ExecutionException e) { // the task threw an exception
        } catch (Throwable e) {
        }
        return null;
    }
}
