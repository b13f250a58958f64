/*
 * Fetches a user's profile and hands it out through an RxJava Observable. Nothing is requested
 * until something subscribes. The request, the JSON parsing and the toasts run on the background
 * scheduler, and the results reach the subscriber on the Android main thread.
 * loadAndPublishProfile subscribes with no fallback id and passes each profile to
 * SocialAccountManager and the EventBus.
 */
package com.ss.android.application.app.nativeprofile.view;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.api.ApiResponse;
import com.ss.android.application.app.core.AppApiUrls;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.social.ProfileChangeEvent;
import com.ss.android.framework.retrofit.NetApiClient;
import com.ss.android.framework.threadpool.ThreadPools;
import com.ss.android.nativeprofile.ProfileInfoModel;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.utils.GsonHolder;
import com.ss.android.utils.app.UrlBuilder;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class ProfileInfoFetcher {
    /**
     * Requests the profile on a background scheduler and delivers it on the main thread.
     */
    public static Observable<ProfileInfoModel> fetchProfile(final Context context, final long userId, final long fallbackUserId) {
        // Each subscription runs this OnSubscribe again, so every subscriber triggers its own
        // network request.
        return Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object subscriber) {
                subscribeProfile((Subscriber) subscriber);
            }

            // Builds the URL, does a blocking GET, and parses the body into an ApiResponse
            // wrapper. It then emits the data or an error.
            public void subscribeProfile(Subscriber<? super ProfileInfoModel> subscriber) {
                try {
                    // Example: userId 5 while the signed-in id is 5, with fallbackUserId 7, gives
                    // user_id=7. With fallbackUserId 0, the request goes out with no user_id.
                    UrlBuilder urlBuilder = new UrlBuilder();
                    urlBuilder.setBaseUrl(AppApiUrls.profileHomepageUrl);
                    // user_id is userId, unless it is not positive or is the signed-in user's own
                    // id. Then fallbackUserId is used if positive, or else no user_id is sent.
                    if (userId > 0 && userId != SocialAccountManager.getInstance().getUserId()) {
                        urlBuilder.addLongParam("user_id", userId);
                    } else if (fallbackUserId > 0) {
                        urlBuilder.addLongParam("user_id", fallbackUserId);
                    }

                    // Any exception from this call or from parsing is caught below and passed on
                    // as onError(e).
                    String json =
                            NetApiClient.getInstance().getPlain(urlBuilder.build());
                    // The anonymous TypeToken subclass keeps the full generic type, so Gson can
                    // build the ProfileInfoModel inside the wrapper.
                    ApiResponse<ProfileInfoModel> response =
                            GsonHolder.getGson().fromJson(json, new TypeToken<ApiResponse<ProfileInfoModel>>() {
                            }.getType());
                    // This branch returns early, so a null response never reaches onCompleted
                    // below.
                    if (response == null) {
                        ToastUtil.show(context.getResources().
                                getString(R.string.ss_error_unknown), Toast.LENGTH_SHORT);
                        subscriber.onError(null);
                        return;
                    }

                    if (response.isSuccess()) {
                        // A success with null data emits nothing, and the subscriber sees only
                        // completion.
                        if (response.getData() != null) {
                            subscriber.onNext(response.getData());
                        }
                    } else {
                        ToastUtil.show(context.getResources().
                                getString(R.string.ss_error_api_error), Toast.LENGTH_SHORT);
                        subscriber.onError(null);
                    }
                } catch (Exception e) {
                    subscriber.onError(e);
                }
                // Reached after a success, after an API error and after a caught exception.
                subscriber.onCompleted();
            }
        }).subscribeOn(ThreadPools.backgroundScheduler()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Errors and completion are ignored. Each delivered profile stores its verify value as the
     * binding token and posts ProfileChangeEvent. Passing 0 for fallbackUserId means there is no fallback
     * id.
     */
    public static void loadAndPublishProfile(Context context, long userId) {
        // The raw Subscriber type makes onNext receive Object, so it casts to ProfileInfoModel
        // before publishing.
        fetchProfile(context, userId, 0L).subscribe(new Subscriber() {
            public void publishProfile(ProfileInfoModel profile) {
                SocialAccountManager.getInstance().setBindingToken(profile.getVerify());
                EventBus.getDefault().post(new ProfileChangeEvent());
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object profile) {
                publishProfile((ProfileInfoModel) profile);
            }
        });
    }
}
