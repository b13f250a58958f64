/*
 * Builds Retrofit instances and creates service proxies from them, caching one instance per host
 * in each of two maps. The primary and secondary paths differ only in their default interceptor
 * list: the primary path uses interceptors and the secondary path uses networkInterceptors, both
 * set through setInterceptors. Both cached paths go through newRetrofitWithProbe, which adds one
 * new ProbeInterceptor at the end. createServiceDefault goes through newRetrofit instead, with no
 * cache, no default interceptors and no probe. A Retrofit keeps the interceptors it was built
 * with, so setInterceptors must run before the first lookup of a host.
 */
package com.bytedance.ttnet_wrapper.apiclient;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.baselib.network.http.retrofit.HttpCallExecutor;
import com.bytedance.frameworks.baselib.network.http.retrofit.ProbeInterceptor;
import com.bytedance.frameworks.baselib.network.http.retrofit.converter.defaults.DefaultConverterFactory;
import com.bytedance.retrofit2.Retrofit;
import com.bytedance.retrofit2.client.Client;
import com.bytedance.retrofit2.converter.ConverterFactory;
import com.bytedance.retrofit2.intercept.Interceptor;
import com.bytedance.ttnet.client.OkHttpRequestInterceptor;
import com.bytedance.ttnet.util.RetrofitCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ApiClientImpl implements ServiceFactory {

    /**
     * Filled lazily by getRetrofit and never cleared, so each host keeps its first Retrofit for
     * the life of this object.
     */
    private Map<String, Retrofit> services = new HashMap<>();
    /**
     * A separate map lets the same host have both a primary and a secondary Retrofit, each with
     * its own default interceptors.
     */
    private Map<String, Retrofit> secondaryServices = new HashMap<>();
    /**
     * The list reference is stored as given and read only when a Retrofit is built, so a later
     * change to it does not reach hosts that are already cached.
     */
    private List<Interceptor> interceptors;
    private List<Interceptor> networkInterceptors;

    @Override
    public void setInterceptors(List<Interceptor> interceptors, List<Interceptor> netInterceptors) {
        this.interceptors = interceptors;
        this.networkInterceptors = netInterceptors;
    }

    /**
     * Synchronized on this, so the lookup-and-create in getRetrofit cannot race with another
     * caller for the same host.
     */
    @Override
    public synchronized <S> S createService(String host, Class<S> cls) {
        return RetrofitCreator.createService(getRetrofit(host), cls);
    }

    @Override
    public synchronized <S> S createSecondaryService(String baseUrl, Class<S> serviceClass) {
        return RetrofitCreator.createService(getSecondaryRetrofit(baseUrl), serviceClass);
    }

    public synchronized Retrofit getRetrofit(String host) {
        if (StringUtils.isEmpty(host)){
            return null;
        }

        Retrofit retrofit = services.get(host);
        if (retrofit != null) {
            return retrofit;
        }

        // Passing null interceptors and a null factory makes newRetrofitWithProbe fall back to
        // this.interceptors and DefaultConverterFactory.
        retrofit = buildRetrofit(host, null, null);
        services.put(host, retrofit);
        return retrofit;
    }

    public synchronized Retrofit getSecondaryRetrofit(String host) {
        if (StringUtils.isEmpty(host)){
            return null;
        }

        Retrofit retrofit = secondaryServices.get(host);
        if (retrofit != null) {
            return retrofit;
        }

        // The null arguments make the builder fall back to networkInterceptors, which is the only
        // difference from the primary path.
        retrofit = buildSecondaryRetrofit(host, null, null);
        secondaryServices.put(host, retrofit);
        return retrofit;
    }

    /**
     * Not cached: each call returns a new Retrofit, and its client provider creates a new
     * OkHttpRequestInterceptor on every get().
     */
    public synchronized Retrofit buildRetrofit(String host, List<Interceptor> interceptors, ConverterFactory factory) {
        return newRetrofitWithProbe(host, interceptors, factory, new Client.Provider() {
            @Override
            public Client get() {
                return new OkHttpRequestInterceptor();
            }
        }, this.interceptors);
    }

    /**
     * This is the same as buildRetrofit, except that when no interceptors are passed,
     * networkInterceptors is used as the default list.
     */
    public synchronized Retrofit buildSecondaryRetrofit(String host, List<Interceptor> interceptors, ConverterFactory factory) {
        return newRetrofitWithProbe(host, interceptors, factory, new Client.Provider() {
            @Override
            public Client get() {
                return new OkHttpRequestInterceptor();
            }
        }, this.networkInterceptors);
    }

    /**
     * Nothing is cached and the instance's interceptor lists are ignored, so each call builds a
     * new Retrofit with only the default converter and client. The static synchronized helper
     * locks on the class, not on this object.
     */
    @Override
    public <S> S createServiceDefault(String baseUrl, Class<S> serviceClass) {
        return newRetrofit(baseUrl, null, null, null, null).create(serviceClass);
    }

    /**
     * Fills any null factory, client provider or interceptor list with a default, falls back to
     * defaultInterceptors when the list is empty, and then drops every ProbeInterceptor before
     * building.
     */
    private static synchronized Retrofit newRetrofit(String host,
                                                     List<Interceptor> interceptors,
                                                     ConverterFactory factory,
                                                     Client.Provider clientFactory,
                                                     List<Interceptor> defaultInterceptors) {
        if (factory == null) {
            factory = DefaultConverterFactory.create();
        }
        if (clientFactory == null) {
            clientFactory = new Client.Provider() {
                @Override
                public Client get() {
                    return new OkHttpRequestInterceptor();
                }
            };
        }
        if (interceptors == null) {
            interceptors = new ArrayList<Interceptor>();
        }
        // When the caller passes a non-null empty list, the defaults are added into that same
        // list, so the caller's list is changed.
        if (interceptors.isEmpty() && defaultInterceptors != null) {
            interceptors.addAll(defaultInterceptors);
        }
        Retrofit.Builder builder =
                new Retrofit.Builder()
                        .baseUrl(host)
                        .clientProvider(clientFactory)
                        .httpExecutor(new HttpCallExecutor())
                        .addConverterFactory(factory);

        // Probes are filtered out while keeping the order of the rest, so [A, Probe, B] becomes
        // [A, B].
        List<Interceptor> temp = new LinkedList<>();
        if (interceptors != null && interceptors.size() > 0) {
            for (Interceptor t : interceptors) {
                if (t instanceof ProbeInterceptor) {
                    continue;
                }
               temp.add(t);
            }
        }
        for (Interceptor t : temp) {
            builder.addInterceptor(t);
        }
        return builder.build();
    }

    /**
     * Static and synchronized, so it shares the class lock with newRetrofit, and no two builds run
     * at once across all instances.
     */
    private static synchronized Retrofit newRetrofitWithProbe(String host,
                                                              List<Interceptor> interceptors,
                                                              ConverterFactory factory,
                                                              Client.Provider clientFactory,
                                                              List<Interceptor> defaultInterceptors) {
        if (factory == null) {
            factory = DefaultConverterFactory.create();
        }
        if (clientFactory == null) {
            clientFactory = new Client.Provider() {
                @Override
                public Client get() {
                    return new OkHttpRequestInterceptor();
                }
            };
        }
        if (interceptors == null) {
            interceptors = new ArrayList<Interceptor>();
        }
        if (interceptors.isEmpty() && defaultInterceptors != null) {
            interceptors.addAll(defaultInterceptors);
        }
        Retrofit.Builder builder =
                new Retrofit.Builder()
                        .baseUrl(host)
                        .clientProvider(clientFactory)
                        .httpExecutor(new HttpCallExecutor())
                        .addConverterFactory(factory);

        // Any probe that was passed in is removed before the new one is added, so [Probe, A] ends
        // up as [A, new Probe].
        List<Interceptor> temp = new LinkedList<>();
        if (interceptors != null && interceptors.size() > 0) {
            for (Interceptor t : interceptors) {
                if (t instanceof ProbeInterceptor) {
                    continue;
                }
                temp.add(t);
            }
        }
        // a single fresh probe interceptor always goes last
        temp.add(new ProbeInterceptor());
        for (Interceptor t : temp) {
            builder.addInterceptor(t);
        }
        return builder.build();
    }

}
