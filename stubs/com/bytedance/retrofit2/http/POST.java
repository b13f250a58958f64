// Stand-in for the outside com.bytedance.retrofit2 HTTP client library: an HTTP POST service method.
package com.bytedance.retrofit2.http;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface POST {
    /** The path relative to the base URL; empty when a @Url parameter gives it. */
    String a() default "";
}
