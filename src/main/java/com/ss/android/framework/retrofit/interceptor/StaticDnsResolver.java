/*
 * Resolves host names by trying the static table in BaseApiClient.dnsResolver first and falling
 * back to the system resolver. If system DNS also fails, the API host gets one more try, but only
 * when DnsFallbackPolicy allows it. That try repeats the static lookup and then the system lookup.
 * Any other host gets the system's UnknownHostException back.
 */
package com.ss.android.framework.retrofit.interceptor;

import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.BuzzApiUrls;
import com.ss.android.framework.dns.DnsFallbackPolicy;
import com.ss.android.framework.retrofit.BaseApiClient;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

/**
 * DNS resolver which tries the static DNS table first and falls back to the system DNS.
 */
public class StaticDnsResolver implements Dns {

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        try {
            return resolveStatic(hostname);
        } catch (BaseApiClient.StaticDnsNotFound sdnf) {
            try {
                // Use system DNS as fallback.
                return Dns.SYSTEM.lookup(hostname);
            } catch (UnknownHostException urhe) {

                // Retry the API host if the fallback policy allows it.
                DnsFallbackPolicy fallbackPolicy =
                        DnsFallbackPolicy.getInstance(BaseApplication.getInstance());
                // Both conditions must hold. Even for the API host, a denied fallback rethrows the
                // system error.
                if (fallbackPolicy.allowsFallback(hostname) && hostname.equals(BuzzApiUrls.API_HOST)) {
                    try {
                        // Here hostname equals API_HOST. If the static lookup fails again, system
                        // DNS is tried a second time, and its UnknownHostException propagates
                        // unhandled.
                        return resolveStatic(BuzzApiUrls.API_HOST);
                    } catch (BaseApiClient.StaticDnsNotFound sdnf1) {
                        return Dns.SYSTEM.lookup(BuzzApiUrls.API_HOST);
                    }
                } else {
                    throw urhe;
                }
            }
        }
    }

    private List<InetAddress> resolveStatic(final String hostname) throws BaseApiClient.StaticDnsNotFound {
        // A missing table and an empty answer both raise StaticDnsNotFound, so lookup treats them
        // the same way.
        if (BaseApiClient.dnsResolver == null) {
            throw new BaseApiClient.StaticDnsNotFound("Static DNS not found for " + hostname);
        }

        final List<InetAddress> addressList = BaseApiClient.dnsResolver.lookup(hostname);
        if (addressList == null || addressList.size() == 0) {
            throw new BaseApiClient.StaticDnsNotFound("Static DNS not found for " + hostname);
        }
        return addressList;
    }
}
