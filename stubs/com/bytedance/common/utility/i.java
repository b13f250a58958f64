// Stand-in for the outside shrunk com.bytedance.common.utility.i: StringUtils.isEmpty under its shrunk name.
package com.bytedance.common.utility;

public class i {

    public static boolean a(String s) {
        return StringUtils2.isEmpty(s);
    }
}
