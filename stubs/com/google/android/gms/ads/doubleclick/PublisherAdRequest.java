// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, not served on Maven Central): no ad network is reached, every load answers no fill.
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One ad request: targeting keywords, gender, custom targeting and network extras (held by its builder). */
public class PublisherAdRequest {
    private final Builder builder;

    PublisherAdRequest(Builder builder) {
        this.builder = builder;
    }

    public static class Builder {
        final List<String> keywords = new ArrayList<>();
        final Map<Class<?>, Bundle> networkExtras = new HashMap<>();
        final Map<String, String> customTargeting = new HashMap<>();
        int gender;

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public Builder setGender(int gender) {
            this.gender = gender;
            return this;
        }

        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.put(key, value);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
