// Stand-in for the outside shrunk logger com.bytedance.common.utility.f: Logger2 under the name some callers import.
package com.bytedance.common.utility;

public class f_2 extends Logger2 {

    public static void a(Throwable t) {
        logThrowable(t);
    }
}
