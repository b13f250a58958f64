// Stand-in for the outside com.bytedance.common.utility.library.LibraryLoader: loads a native library by name.
package com.bytedance.common.utility.library;

import android.content.Context;

public class LibraryLoader {

    /** Loads lib&lt;name&gt;.so; throws UnsatisfiedLinkError when it is not there. */
    public static void loadLibrary(Context context, String name) {
        System.loadLibrary(name);
    }
}
