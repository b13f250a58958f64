/*
 * Singleton SsoHandler that routes URL building and HTTP calls to the handler registered in
 * AccountConfigProvider, looked up on every call through AccountServiceHolder.getService. With
 * none registered, it falls back to a cached do-nothing handler whose builders echo their input
 * and whose requests return an empty string. SsoUrlConfig builds its URLs through this class, and
 * UnbindThread sends its request through it.
 */
package com.ss.android.application.social.account.delegate.sso;

import com.ss.android.application.social.account.service.AccountConfigProvider;
import com.ss.android.application.social.account.core.AccountServiceHolder;
import com.ss.android.framework.Singleton;

import java.io.File;

public class SsoHandlerBusiness extends AccountServiceHolder<SsoHandler> implements SsoHandler {

  private static Singleton<SsoHandlerBusiness> instance = new Singleton<SsoHandlerBusiness>() {
    @Override
    protected SsoHandlerBusiness create() {
      return new SsoHandlerBusiness();
    }
  };

  private SsoHandlerBusiness() {
  }

  public static SsoHandlerBusiness getInstance() {
    return instance.get();
  }

  @Override
  public SsoHandler createService() {
    // Created at most once, on the first call that finds no registered handler.
    return createNoopSso();
  }

  @Override
  public SsoHandler findService() {
    return getSsoService();
  }

  /**
   * Creating Noop Service
   *
   * @return the default implementation, which returns paths unchanged and empty responses
   */
  public SsoHandler createNoopSso() {
    // The URL builders and appendCommonParams return their input unchanged, and the request
    // methods return an empty string.
    return new SsoHandler() {
      @Override
      public String buildMediaUrl(String pathOrUrl) {
        // Because the path is echoed, a URL built while no handler is registered stays a bare
        // path, e.g. "/passport/account/info/".
        return pathOrUrl;
      }

      @Override
      public String buildApiUrl(String pathOrUrl) {
        return pathOrUrl;
      }

      @Override
      public StringBuilder appendCommonParams(StringBuilder url) {
        return url;
      }

      @Override
      public String executePost(String url, String postData)
              throws Exception {
        return "";
      }

      @Override
      public String executeGet(String postData) throws Exception {
        return "";
      }

      @Override
      public String uploadFile(String url, String mediaName, String mediaType,
              File file)
              throws Exception {
        return "";
      }
    };
  }

  /**
   * Returns the handler registered in the account configuration
   *
   * @return the registered handler, or null if none is set
   */
  public SsoHandler getSsoService() {
    return AccountConfigProvider.getInstance().getSsoHandler();
  }

  @Override
  public String buildMediaUrl(String pathOrUrl) {
    return getService().buildMediaUrl(pathOrUrl);
  }

  @Override
  public String buildApiUrl(String pathOrUrl) {
    return getService().buildApiUrl(pathOrUrl);
  }

  @Override
  public StringBuilder appendCommonParams(StringBuilder url) {
    // Callers use the returned builder, as SsoUrlConfig.getLoginUrl does, since a registered
    // handler may return a different one than it was given.
    return getService().appendCommonParams(url);
  }

  @Override
  public String executePost(String url, String postData) throws Exception {
    // Exceptions from the registered handler reach the caller unchanged.
    return getService().executePost(url, postData);
  }

  @Override
  public String executeGet(String url) throws Exception {
    return getService().executeGet(url);
  }

  @Override
  public String uploadFile(String url, String mediaName, String mediaType, File file)
          throws Exception {
    return getService().uploadFile(url, mediaName, mediaType, file);
  }

}
