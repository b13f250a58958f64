// Stand-in for the transaction interceptor type of the Play libraries' binder base (shrunk name; not served on Maven Central): b_2 only declares a field of it.
package com.google.android.a;

public interface d {
}
