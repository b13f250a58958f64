/*
 * Builds Retrofit instances for a base URL with a fixed interceptor layout and keeps one per host
 * for reuse when creating services. getRetrofit looks in the bounded per-host cache and otherwise
 * calls createRetrofit with all defaults; createService goes through getRetrofit and then asks
 * that Retrofit for the interface implementation. The public Retrofit and service methods are
 * synchronized on the class, so the cache lookup and insertion happen under one lock.
 * parseContentType is a separate helper that splits a Content-Type header into its mime type and
 * charset.
 */
package com.bytedance.ttnet.util;

import android.util.Pair;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.baselib.network.http.parser.MimeType;
import com.bytedance.frameworks.baselib.network.http.retrofit.HttpCallExecutor;
import com.bytedance.frameworks.baselib.network.http.retrofit.ProbeInterceptor;
import com.bytedance.frameworks.baselib.network.http.retrofit.converter.defaults.DefaultConverterFactory;
import com.bytedance.retrofit2.Retrofit;
import com.bytedance.retrofit2.client.Client;
import com.bytedance.retrofit2.intercept.Interceptor;
import com.bytedance.ttnet.client.OkHttpRequestInterceptor;
import com.bytedance.ttnet.interceptor.TtnetInterceptor;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;

public class RetrofitCreator {
    /**
     * Interceptors shared by every Retrofit built here; they are appended after the caller's
     * interceptors and before the trailing ProbeInterceptor.
     */
    private static List<Interceptor> interceptors = new LinkedList<>();
    /**
     * Created with a bound of 10 entries keyed by host; getRetrofit fills it.
     */
    private static BoundedCache<String, Retrofit> serviceCache = new BoundedCache<>(10);
    private static BoundedCache<String, Retrofit> secondaryServiceCache = new BoundedCache<>(10);

    /**
     * Returns null only for a null header. A header that fails to parse still yields a Pair,
     * holding whatever was read before the failure and null for the rest, and the exception is
     * only printed.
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
     * A null or empty host returns null without building anything. The first call for a host
     * builds a Retrofit with the default executor, client and interceptors and stores it, and
     * later calls return that stored instance, so custom options must go through createRetrofit
     * directly.
     */
    public static synchronized Retrofit getRetrofit(String host) {
        if (StringUtils.isEmpty(host)) {
            return null;
        }
        Retrofit retrofit = serviceCache.get(host);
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
    public static synchronized Retrofit createRetrofit(String host, List<Interceptor> interceptorList,
                                                         Executor callFactoryOverride, Executor callbackExecutor) {
        // Supplies a provider that builds a new OkHttpRequestInterceptor client on each get call;
        // the five-argument overload makes the same substitution when given a null provider.
        return createRetrofit(host, interceptorList, callFactoryOverride, callbackExecutor, new Client.Provider() {
            @Override
            public Client get() {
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
    public static synchronized Retrofit createRetrofit(String host, List<Interceptor> interceptorList,
                                                         Executor callFactoryOverride, Executor callbackExecutor,
                                                         Client.Provider clientFactory) {

        // A null executor is replaced by a new HttpCallExecutor for this Retrofit alone, not by
        // one shared instance.
        if (callFactoryOverride == null) {
            callFactoryOverride = new HttpCallExecutor();//默认的请求工厂
        }
        if (clientFactory == null) {
            clientFactory = new Client.Provider() {
                @Override
                public Client get() {
                    //默认的请求方式
                    return new OkHttpRequestInterceptor();
                }
            };
        }

        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(host)
                .clientProvider(clientFactory)
                .addConverterFactory(DefaultConverterFactory.create())//默认的converter
                .httpExecutor(callFactoryOverride);//默认的访问工厂
        // Set only when a callback executor is given, so otherwise the builder keeps its own
        // default.
        if (callbackExecutor != null) builder.callbackExecutor(callbackExecutor);

        // Resulting order: the first TtnetInterceptor (or a new one at index 0), the caller's
        // other interceptors in order, the static interceptors, then exactly one ProbeInterceptor last.
        final List<Interceptor> finalInterceptors = new LinkedList<>();
        boolean hasTtnetInterceptor = false;
        // A null or empty caller list skips the loop and ends with just the added
        // TtnetInterceptor, the shared interceptors and the probe.
        if (interceptorList != null && interceptorList.size() > 0) {
            for (Interceptor interceptor : interceptorList) {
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
                } else if (interceptor instanceof ProbeInterceptor) {
                    //该拦截器会在最后统一添加
                    continue;
                }
                finalInterceptors.add(interceptor);
            }
        }
        if (!hasTtnetInterceptor) {
            // Added at the front only when the caller gave no TtnetInterceptor; a caller-supplied
            // one keeps its place among the caller's interceptors rather than moving to index 0.
            finalInterceptors.add(0, new TtnetInterceptor());
        }
        if (interceptors != null && interceptors.size() > 0) {
            finalInterceptors.addAll(interceptors);
        }
        //始终放在最后
        finalInterceptors.add(new ProbeInterceptor());
        // Interceptors reach the builder in list order, so this loop fixes their order in the
        // chain.
        for (Interceptor interceptor : finalInterceptors) {
            builder.addInterceptor(interceptor);
        }
        return builder.build();
    }

    /**
     * 创建Service
     */
    public static synchronized <S> S createService(String baseUrl, Class<S> service) {
        // Goes through the per-host cache, so repeated calls for the same baseUrl share one
        // Retrofit, and an empty baseUrl yields null by way of getRetrofit.
        return createService(getRetrofit(baseUrl), service);
    }

    /**
     * 创建Service
     */
    public static synchronized <S> S createService(Retrofit retrofit, Class<S> service) {
        // A null Retrofit gives null instead of throwing.
        return retrofit != null ? retrofit.create(service) : null;
    }
}
