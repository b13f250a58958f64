/*
 * Answers the image loader's error queries by delegating each one directly to the network helper:
 * whether a throwable is an HTTP response error, its HTTP status code, and two error codes, one
 * derived with a context and one with string arguments.
 */
package com.ss.android.framework.image;

import android.content.Context;

import com.ss.android.application.app.image.config.ErrorHandler;
import com.ss.android.network.utils.NetworkServiceHelper;

public class NetworkErrorHandler implements ErrorHandler {
  @Override
  public boolean isNetworkError(Throwable e) {
    return NetworkServiceHelper.isHttpResponseException(e);
  }

  @Override
  public int getErrorType(Throwable e) {
    return NetworkServiceHelper.getHttpStatusCode(e);
  }

  @Override
  public int getErrorMessageId(Context context, Throwable e) {
    return NetworkServiceHelper.mapExceptionToErrorType(context, e);
  }

  @Override
  public int getErrorMessageIdForArgs(Throwable e, String[] args) {
    return NetworkServiceHelper.getErrorCode(e, args);
  }
}
