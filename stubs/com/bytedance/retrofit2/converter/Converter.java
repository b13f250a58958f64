// Stand-in for the outside com.bytedance.retrofit2 HTTP client library: turns a value into a body or a body into a value.
package com.bytedance.retrofit2.converter;

public interface Converter<F, T> {

    T convert(F value) throws Exception;
}
