/*
 * Maps a provider name to its account client. It returns the shared instance for facebook, google,
 * twitter, line and phone. It falls back to a locally built do-nothing client for email, for any
 * unrecognised name, or when a lookup yields null.
 */
package com.ss.android.application.social.account.client;

import android.content.Context;

import com.ss.android.application.social.account.core.AccountService;
import com.ss.android.application.social.account.client.base.BaseAccountClient;
import com.ss.android.application.social.account.client.facebook.FacebookClient;
import com.ss.android.application.social.account.client.google.GoogleClient;
import com.ss.android.application.social.account.client.line.LineClient;
import com.ss.android.application.social.account.client.placeholder.PlaceholderClientImpl;
import com.ss.android.application.social.account.client.twitter.TwitterAccountClient;

public class AccountClientFactory {

  /**
   * Matching is exact and case-sensitive, so "Facebook" gets the fallback client; a null name
   * throws NullPointerException from the string switch.
   */
  public static BaseAccountClient forProvider(String name) {
    BaseAccountClient client = null;

    switch (name) {
      case "facebook": {
        client = FacebookClient.getInstance();
        break;
      }

      case "google": {
        client = GoogleClient.getInstance();
        break;
      }

      case "twitter": {
        client = TwitterAccountClient.getInstance();
        break;
      }

      case "line": {
        client = LineClient.getInstance();
        break;
      }

      case "email": {
        // email has no client, so the no-op client is used
        break;
      }

      case "phone": {
        client = PlaceholderClientImpl.getInstance();
        break;
      }
    }

    // This also covers a getInstance call that returned null, so the caller never receives null.
    if (client == null) {
      client = createNoOpClient();
    }

    return client;
  }

  /**
   * Builds a new instance on every call, so two fallback clients are never the same object.
   */
  private static BaseAccountClient createNoOpClient() {
    return new BaseAccountClient() {
      // fallback client: an empty service and lifecycle methods that do nothing

      @Override public AccountService createService() {
        return new AccountService() {};
      }

      @Override public AccountService findService() {
        return null;
      }

      @Override public void logout() {}
      @Override public void initialize(Context context) {}
    };
  }
}
