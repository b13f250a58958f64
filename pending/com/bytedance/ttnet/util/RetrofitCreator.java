package com.bytedance.ttnet.util;

import android.util.Pair;

import com.bytedance.common.utility.i;
import com.bytedance.frameworks.baselib.network.http.parser.MimeType;
import com.bytedance.retrofit2.c_2;
import com.bytedance.retrofit2.o;
import com.bytedance.ttnet.http.OkHttpRequestInterceptor;
import com.bytedance.ttnet.http.TtnetInterceptor;

import java.util.LinkedList;
import java.util.List;

/**
 * Builds and caches Retrofit-style instances per host, assembling a fixed interceptor chain around
 * caller-supplied interceptors.
 */
public class RetrofitCreator {
    private static List<com.bytedance.retrofit2.c.a_2> interceptors = new LinkedList<>();
    /**
     * Instances from getRetrofit are cached by host, with BoundedCache constructed with 10;
     * createRetrofit itself never caches.
     */
    private static BoundedCache<String, o> serviceCache = new BoundedCache<>(10);
    private static BoundedCache<String, o> secondaryServiceCache = new BoundedCache<>(10);

    /**
     * Returns null only for a null input; if parsing throws, the pair still comes back with
     * whichever parts were read, possibly both null.
     */
    public static Pair<String, String> parseContentType(String contentType) {
        if (contentType == null) return null;

        String mimeType = null;
        String charset = null;
        try {
            MimeType contentTypeObj = new MimeType(contentType);
            mimeType = contentTypeObj.getBaseType();//获取contenttype中的mimetype
            charset = contentTypeObj.getParameter("charset");//获取contenttype中的charset相关信息
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return new Pair<>(mimeType, charset);
    }

    /**
     * Synchronized so two callers for the same host do not both build and cache an instance; an
     * empty or null host, as judged by i.a, yields null.
     */
    public static synchronized o getRetrofit(String host) {
        if (i.a(host)) {
            return null;
        }
        o retrofit = serviceCache.get(host);
        if (retrofit != null) {
            return retrofit;
        }
        retrofit = createRetrofit(host, null, null, null);
        serviceCache.put(host, retrofit);
        return retrofit;
    }

    /**
     * 对外的接口,普通服务
     *
     * @param interceptorList 重复的ttnetinterceptor只保留第一个,没有时会自动添加
     */
    public static synchronized o createRetrofit(String host, List<com.bytedance.retrofit2.c.a_2> interceptorList,
                                                         com.bytedance.retrofit2.f.a_2 callFactoryOverride, c_2.a_2 callbackExecutor) {
        // Supplies an OkHttpRequestInterceptor factory, the same default the five-argument
        // overload uses when clientFactory is null.
        return createRetrofit(host, interceptorList, callFactoryOverride, callbackExecutor, new com.bytedance.retrofit2.a.a_2.a_3() {
            @Override
            public com.bytedance.retrofit2.a.a_2 a() {
                //默认的请求方式
                return new OkHttpRequestInterceptor();
            }
        });
    }

    /**
     * 对外的接口,普通服务
     *
     * @param interceptorList 重复的ttnetinterceptor只保留第一个,没有时会自动添加
     * @param clientFactory   为空时使用默认的请求方式
     */
    public static synchronized o createRetrofit(String host, List<com.bytedance.retrofit2.c.a_2> interceptorList,
                                                         com.bytedance.retrofit2.f.a_2 callFactoryOverride, c_2.a_2 callbackExecutor,
                                                         com.bytedance.retrofit2.a.a_2.a_3 clientFactory) {

        if (callFactoryOverride == null) {
            callFactoryOverride = com.bytedance.frameworks.baselib.network.http.b.a.a.a_2.a();//默认的请求工厂
        }
        if (clientFactory == null) {
            clientFactory = new com.bytedance.retrofit2.a.a_2.a_3() {
                @Override
                public com.bytedance.retrofit2.a.a_2 a() {
                    //默认的请求方式
                    return new OkHttpRequestInterceptor();
                }
            };
        }

        o.a_2 builder = new o.a_2()
                .a(host)
                .a(clientFactory)
                .a(new com.bytedance.frameworks.baselib.network.http.b.c())//默认的converter
                .a(callFactoryOverride);//默认的访问工厂
        if (callbackExecutor != null) builder.a(callbackExecutor);

        // Resulting order: the first TtnetInterceptor (or a new one at index 0), the caller's
        // other interceptors in order, the static interceptors, then exactly one b_2 last.
        final List<com.bytedance.retrofit2.c.a_2> finalInterceptors = new LinkedList<>();
        boolean hasTtnetInterceptor = false;
        if (interceptorList != null && interceptorList.size() > 0) {
            for (com.bytedance.retrofit2.c.a_2 interceptor : interceptorList) {
                //剔除多余的拦截器
                if (interceptor instanceof TtnetInterceptor) {
                    //移除重复的ttnetinterceptor
                    if (hasTtnetInterceptor) {
                        continue;
                    } else {
                        finalInterceptors.add(interceptor);//添加第一个ttnetinterceptor
                        hasTtnetInterceptor = true;
                        continue;
                    }
                } else if (interceptor instanceof com.bytedance.frameworks.baselib.network.http.b.b_2) {
                    //该拦截器会在最后统一添加
                    continue;
                }
                finalInterceptors.add(interceptor);
            }
        }
        if (!hasTtnetInterceptor) {
            // Inserted at the front only when the caller gave none; a caller-supplied one keeps
            // its position in the caller's order.
            finalInterceptors.add(0, new TtnetInterceptor());
        }
        if (interceptors != null && interceptors.size() > 0) {
            finalInterceptors.addAll(interceptors);
        }
        //始终放在最后
        finalInterceptors.add(new com.bytedance.frameworks.baselib.network.http.b.b_2());
        for (com.bytedance.retrofit2.c.a_2 interceptor : finalInterceptors) {
            builder.a(interceptor);
        }
        return builder.a();
    }

    /**
     * 创建Service
     */
    public static synchronized <S> S createService(String baseUrl, Class<S> service) {
        // Returns null when baseUrl is empty, because getRetrofit returns null and the overload
        // below passes null through.
        return createService(getRetrofit(baseUrl), service);
    }

    /**
     * 创建Service
     */
    public static synchronized <S> S createService(o retrofit, Class<S> service) {
        return retrofit != null ? retrofit.a(service) : null;
    }
}
