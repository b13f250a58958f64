/*
 * Drives Google sign-in through a GoogleApiClient tied to a FragmentActivity. The constructor
 * records the Play services status once; initWithAutoManage must then run to build the client
 * before disconnect, signIn or signOut use it. signIn launches the sign-in intent from the weakly
 * held fragment or activity. The host must pass its result to onActivityResult, which sorts the
 * status into a cancellation or a delivered result. Every public method other than the constructor
 * throws GooglePlayServicesNotAvailableException when services were found unavailable.
 */
package com.ss.android.application.social.account.client.google;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bytedance.common.utility.Logger;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.ss.android.application.social.account.client.google.util.GooglePlayServicesChecker;

import java.lang.ref.WeakReference;

public class GoogleSignInManager {

  /**
   * Static, so it increases across all instances and each built client gets a distinct auto-manage
   * id: the first build uses 1, the next uses 2.
   */
  public static int requestCodeCounter = 0;

  public static final String TAG = "a";
  public interface GoogleSignInCallback {

    void onResult(GoogleSignInResult googleSignInResult);

    void onCancelled();
  }

  /**
   * Raw result of the availability check, kept to report in the thrown exception; it may differ
   * from SUCCESS while available is true.
   */
  public int playServicesStatus;
  public boolean available;
  private WeakReference<FragmentActivity> activityRef;
  private WeakReference<Fragment> fragmentRef;
  private GoogleApiClient apiClient;
  /**
   * Request code for the sign-in intent; onActivityResult ignores results that carry any other
   * code.
   */
  private int requestCode = 0xfacf;
  private String accountHint;

  public GoogleSignInManager(Context context) {
    checkPlayServices(context);
  }

  private void checkPlayServices(Context context) {
    playServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    available = GooglePlayServicesChecker.isPlayServicesAvailable(context);
  }

  public void initWithAutoManage(FragmentActivity activity,
      GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener, String accountHint)
      throws GooglePlayServicesNotAvailableException {
    ensurePlayServices();

    // Stored before buildApiClient runs, since that call may pass the hint to
    // GoogleClient.configure.
    this.accountHint = accountHint;
    activityRef = new WeakReference<>(activity);
    apiClient = buildApiClient(activity, onConnectionFailedListener);
    Logger.debug(TAG, "initWithAutoManage: " + activity);
  }

  private void ensurePlayServices() throws GooglePlayServicesNotAvailableException {
    if (!available) {
      throw new GooglePlayServicesNotAvailableException(playServicesStatus);
    }
  }

  /**
   * Checks whether the Play services package, not this app, holds READ_CONTACTS.
   */
  private boolean hasContactsPermission(Context context) {
    int result = context.getPackageManager().checkPermission(
        Manifest.permission.READ_CONTACTS, "com.google.android.gms");
    return result == PackageManager.PERMISSION_GRANTED;
  }

  private GoogleSignInOptions buildSignInOptions(Context context) {
    Logger.info(TAG, "Login token: " + GoogleClient.getInstance().getToken());
    // The GoogleClient token serves as the server client id for both the ID token request and the
    // server auth code request.
    GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(
        GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestEmail()
        .requestProfile()
        .requestIdToken(GoogleClient.getInstance().getToken())
        .requestServerAuthCode(GoogleClient.getInstance().getToken());

    return builder.build();
  }

  private GoogleApiClient buildApiClient(FragmentActivity activity,
      GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener)
      throws GooglePlayServicesNotAvailableException {
    ensurePlayServices();

    // Without that permission, GoogleClient is configured with the activity and the account hint
    // before the options are built.
    if (!hasContactsPermission(activity)) {
      GoogleClient.getInstance().configure(activity, accountHint);
    }

    requestCodeCounter++;

    return new GoogleApiClient.Builder(activity)
        .enableAutoManage(activity, requestCodeCounter, onConnectionFailedListener)
        .addApi(Auth.GOOGLE_SIGN_IN_API, buildSignInOptions(activity))
        .build();
  }

  public void disconnect(FragmentActivity activity)
      throws GooglePlayServicesNotAvailableException {
    ensurePlayServices();

    Logger.debug(TAG, "stopAutoManage: " + activity);
    // apiClient is set only by initWithAutoManage, so calling this first throws
    // NullPointerException.
    apiClient.stopAutoManage(activity);
  }

  public void setFragment(Fragment fragment)
      throws GooglePlayServicesNotAvailableException {
    ensurePlayServices();

    fragmentRef = new WeakReference<>(fragment);
  }

  public void signIn() throws GooglePlayServicesNotAvailableException {
    ensurePlayServices();

    Intent intent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
    // The fragment is preferred so that the result reaches its onActivityResult; if neither
    // reference is still alive, nothing starts and no callback follows.
    if (fragmentRef != null && fragmentRef.get() != null) {
      fragmentRef.get().startActivityForResult(intent, requestCode);
    } else if (activityRef != null && activityRef.get() != null) {
      activityRef.get().startActivityForResult(intent, requestCode);
    }
  }

  public void signOut(ResultCallback callback) throws GooglePlayServicesNotAvailableException {
    ensurePlayServices();

    Auth.GoogleSignInApi.signOut(apiClient).setResultCallback(callback);
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data,
      GoogleSignInCallback callback) throws GooglePlayServicesNotAvailableException {
    ensurePlayServices();

    // Results with another request code, or arriving with no client or no callback, are dropped
    // silently, as are a null result or a null status.
    if (requestCode == this.requestCode && apiClient != null && callback != null) {
      GoogleSignInResult googleSignInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
      if (googleSignInResult != null){
        Status status = googleSignInResult.getStatus();
        if (status != null){
          int errorCode = status.getStatusCode();
          // these status codes are reported as a cancelled sign-in
          if (errorCode == 12501
              || errorCode == 12502
              || errorCode == 7
              || errorCode == -1
              || errorCode == 13
              || errorCode == 16){
            callback.onCancelled();
          } else {
            callback.onResult(googleSignInResult);
          }
        }
      }
    }
  }
}
