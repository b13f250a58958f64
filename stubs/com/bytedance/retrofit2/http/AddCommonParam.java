// Stand-in for the outside com.bytedance.retrofit2 HTTP client library: the boolean argument says whether the app adds its common parameters; the client itself sends the request as it is.
package com.bytedance.retrofit2.http;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface AddCommonParam {}
