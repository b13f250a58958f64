// Stand-in for the Twitter Kit SDK (not served on Maven Central): a posted tweet.
package com.twitter.sdk.android.core.models;

public class Tweet {
    public long id;
    public String text;
}
