// Stand-in for Play app indexing's Thing (not served on Maven Central): a named item with a url.
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Thing {
    public final String name;
    public final Uri url;

    private Thing(Builder builder) {
        name = builder.name;
        url = builder.url;
    }

    public static class Builder {
        private String name;
        private Uri url;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setUrl(Uri url) {
            this.url = url;
            return this;
        }

        public Thing build() {
            return new Thing(this);
        }
    }
}
