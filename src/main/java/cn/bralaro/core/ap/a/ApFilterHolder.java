/*
 * Checks hosts against a static filter; with no filter set, every host is allowed.
 */
package cn.bralaro.core.ap.a;

import cn.bralaro.core.ap.ApFilter;

public class ApFilterHolder {

    private static ApFilter filter;

    public static boolean isAllowed(String host){
        if(filter!=null){
            return filter.isAllowed(host);
        }

        return true;
    }
}
