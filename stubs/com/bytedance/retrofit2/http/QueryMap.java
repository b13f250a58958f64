// Stand-in for the outside com.bytedance.retrofit2 HTTP client library: each entry of the map is a query parameter.
package com.bytedance.retrofit2.http;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface QueryMap {
    /** URL-encode the keys and values; false sends them as they are. */
    boolean a() default true;
}
