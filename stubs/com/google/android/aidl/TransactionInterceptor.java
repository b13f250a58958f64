// Stand-in for the transaction interceptor type of the Play libraries' binder base (shrunk name com.google.android.a.d; not served on Maven Central): b_2 only declares a field of it.
package com.google.android.aidl;

public interface TransactionInterceptor {
}
