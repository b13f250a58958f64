package com.bytedance.common.antifraud.functionlality.detection;

import android.os.IBinder;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Array;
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
 * Reaches the hidden android.os.ServiceManager by reflection and calls a named no-argument method
 * on a system service's proxy. Each call runs on a worker thread with a one-second limit.
 */
public class ServiceMethodCaller {
    private static ServiceMethodCaller instance = null;
    private static Class serviceManager = null;

    private ServiceMethodCaller() {
        try {
            // If this lookup fails, serviceManager stays null. Every later lookup then throws
            // inside a catch-all and returns null.
            serviceManager = Class.forName("android.os.ServiceManager");
        } catch (Exception e) {
        }
    }

    public static ServiceMethodCaller getInstance() {
        if (instance == null) {
            synchronized (ServiceMethodCaller.class) {
                if (instance == null) {
                    instance = new ServiceMethodCaller();
                }
            }
        }
        return instance;
    }

    /**
     * Runs one reflective call and turns its result into bytes, so callers get one uniform byte[]
     * form.
     */
    class MethodResultTask implements Callable<byte[]> {
        private Object target;
        private Method method;

        @Override
        public byte[] call() throws Exception {
            return invokeAndCollect();
        }

        public MethodResultTask(Object target, Method method) {
            this.target = target;
            this.method = method;
        }

        public byte[] invokeAndCollect() throws Exception {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                Object ret = this.method.invoke(this.target);
                // A null result becomes an empty array rather than null, so callers can tell "ran,
                // returned nothing" apart from the outer null that marks a failure.
                if (ret == null) {
                    baos.write("".getBytes());
                } else if (ret.getClass() == byte[].class) {
                    baos.write((byte[]) ret);
                } else if (ret.getClass().isArray()) {
                    int len = Array.getLength(ret);
                    for (int i = 0; i < len; i++) {
                        baos.write(Array.get(ret, i).toString().getBytes());
                        baos.write("\n|\n".getBytes());
                    }
                } else {
                    baos.write(ret.toString().getBytes());
                }
            } catch (InvocationTargetException e) {
                if (e.getCause() == null) {
                    baos.write("".getBytes());
                } else if (e.getCause().getMessage() == null) {
                    baos.write("".getBytes());
                } else {
                    baos.write(e.getCause().getMessage().getBytes());
                }
            } catch (Throwable e) {
                if (e.getCause() == null) {
                    baos.write("".getBytes());
                } else if (e.getCause().getMessage() == null) {
                    baos.write("".getBytes());
                } else {
                    baos.write(e.getCause().getMessage().getBytes());
                }
            }
            return baos.toByteArray();
        }
    }

    /**
     * Binder INTERFACE_TRANSACTION answers with the service's interface descriptor string. The
     * caller uses it to build the Stub class names. Returns null if the service or the transaction
     * is unavailable.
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
            // Parcels come from a pool and go back on every path, including failures.
            data.recycle();
            reply.recycle();
        }
        return ret;
    }

    /**
     * Returns null on any failure or when the call exceeds one second. A method without parameters
     * is required, because the lookup passes no parameter types.
     */
    public byte[] callServiceMethod(String serviceName, String methodName) {
        ExecutorService executor = Executors.newFixedThreadPool(1);
        Method getService;
        String interfaceName = queryInterfaceDescriptor(serviceName);
        try {
            getService = serviceManager.getDeclaredMethod("getService", String.class);
            IBinder binder = (IBinder) getService.invoke(null, serviceName);
            // AIDL-generated classes are nested as Interface$Stub and Interface$Stub$Proxy. The
            // method is looked up on the proxy, which is the class asInterface returns for a
            // remote binder.
            Class stubClass = Class.forName(interfaceName + "$Stub");
            Class proxyClass = Class.forName(interfaceName + "$Stub$Proxy");
            Method asInterface = stubClass.getDeclaredMethod("asInterface", IBinder.class);
            Object target = asInterface.invoke(null, binder);
            Method invokedMethod = proxyClass.getDeclaredMethod(methodName);
            Future<byte[]> future = executor.submit(new MethodResultTask(target, invokedMethod));
            // The one-second limit keeps a hung remote service from blocking the caller.
            return future.get(1L, TimeUnit.SECONDS);
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) { // no such method
        } catch (IllegalAccessException e) {
        } catch (IllegalArgumentException e) {
        } catch (InvocationTargetException e) { // wrapped Throwable
        } catch (TimeoutException e) { // time exceeds the limit
        } catch (InterruptedException e) { // interrupted while waiting
        } catch (ExecutionException e) { // the task threw an exception
        } catch (Throwable e) { // any other failure
        } finally {
            executor.shutdownNow();
        }
        return null;
    }
}
