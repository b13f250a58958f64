/*
 * Uploads a new avatar and updates the profile name through the app's SSO HTTP client, exposing
 * each flow as an RxJava Observable whose work runs when subscribed. The avatar path chains three
 * steps: re-encode the picked image as a JPEG in a fixed cache file, upload that file to obtain
 * the image URI, then post the name and URI to the update-user-info endpoint. Network and server
 * failures in the avatar chain surface as toasts and an UploadResult with success false.
 * updateUserName reports its failures through onError instead.
 */
package com.ss.android.application.social.account.business.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.bv.android.sdk.social.account.R;
import com.ss.android.application.social.account.delegate.sso.SsoHandlerBusiness;
import com.ss.android.application.social.account.delegate.sso.SsoUrlConfig;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.toast.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * Handles uploading the avatar and updating the user name. Success will return the imageUri.
 *
 */
public class AvatarUploader {

    public static Observable<String> compressImageToCache(String source, final Activity activity) {
        // Decodes the source image and writes it at JPEG quality 70 to the shared cache file,
        // emitting the file's absolute path, or null when writing fails.
        return Observable.just(source).map(new Func1<String, String>() {
            @Override
            public String call(String source) {
                Bitmap bitmap = BitmapFactory.decodeFile(source);
                File uploadTmp = getUploadCacheFile(activity);

                boolean success;
                FileOutputStream outStream = null;
                try {
                    outStream = new FileOutputStream(uploadTmp);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outStream);
                    outStream.flush();
                    outStream.close();
                    // The stream is nulled after a normal close so the finally block closes it
                    // only when an exception interrupted the write.
                    outStream = null;
                    success = true;
                } catch (IOException ex) {
                    success = false;
                } finally {
                    if (outStream != null) {
                        try {
                            outStream.close();
                        } catch (IOException e) {
                            //No handle
                        }
                    }
                }

                return success ? uploadTmp.getAbsolutePath() : null;
            }
        });

    }

    public static Observable<UploadResult> uploadAvatar(boolean hasNetWork, String source, final String name, final Activity activity) {
        // Each map step receives the previous step's output: first the compressed path, then the
        // parsed upload result, then the same result with success set from the profile update.
        return compressImageToCache(source, activity).map(new Func1<String, UploadResult>() {
            @Override
            public UploadResult call(String compressedFilePath) {
                if (null == activity) {
                    return null;
                }
                // Without a network the step shows a toast and yields null, which the next step
                // turns into an unsuccessful result.
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    ToastUtil.show(activity.getResources().getString(R.string.ss_error_no_connections), Toast.LENGTH_SHORT);
                    return null;
                }
                String response = null;
                try {
                    response = SsoHandlerBusiness.getInstance().uploadFile(SsoUrlConfig.getInstance().getUploadImageUrl(),
                            "image", "image/*", new File(compressedFilePath));
                } catch (Exception e) {
                    // An upload failure leaves response null, so parseUploadResponse fails and
                    // returns null as well.
                    ToastUtil.show(activity.getResources().getString(R.string.ss_error_connect_timeout), Toast.LENGTH_SHORT);
                }

                return parseUploadResponse(response);
            }
        }).map(new Func1<UploadResult, UploadResult>() {
            @Override
            public UploadResult call(UploadResult uploadResult) {
                JSONObject obj = new JSONObject();
                // A null upload result becomes a fresh result with success false and no URIs, so
                // subscribers get a result object rather than null.
                if (null == uploadResult) {
                    UploadResult result = new UploadResult();
                    result.success = false;
                    return result;
                }
                JSONObject ret = null;

                try {
                    // The profile update sends the requested name together with the newly uploaded
                    // image URI in one JSON body.
                    obj.put("name", name);
                    obj.put("avatar_uri", uploadResult.imageUri);
                    String response = SsoHandlerBusiness.getInstance()
                            .executePost(SsoUrlConfig.getInstance().getUpdateUserInfoUrl(), obj.toString());
                    ret = new JSONObject(response);
                } catch (Exception ex) {
                    if (null != activity) {
                        ToastUtil.show(activity.getResources().getString(R.string.ss_error_connect_timeout), Toast.LENGTH_SHORT);
                    }
                }
                if (null != ret) {
                    // success is true only when the server message is exactly "success"; if the
                    // post failed it keeps the false default from parseUploadResponse.
                    uploadResult.success = ret.opt("message").equals("success");
                }

                return uploadResult;
            }
        });

    }

    /**
     * Every call returns the same images/upload.JPEG file under the activity's cache directory,
     * creating the directory if needed, so each compression overwrites the previous one.
     */
    private static File getUploadCacheFile(final Activity activity) {
        String imageCacheDirectoryPath = activity.getCacheDir() + "/images/";
        File imageCacheDirectory = new File(imageCacheDirectoryPath);
        imageCacheDirectory.mkdirs();

        return new File(imageCacheDirectory, "upload.JPEG");
    }

    /**
     * Expects a body shaped like {"data":{"uri":...,"thumb_url_list":[{"url":...}]}} and takes the
     * first thumbnail's url; any missing piece, bad JSON or a null response makes it return null.
     */
    private static UploadResult parseUploadResponse(final String response) {
        UploadResult result = new UploadResult();
        try {
            JSONObject ret = new JSONObject(response);
            JSONObject data = ret.optJSONObject("data");
            JSONArray list = data.getJSONArray("thumb_url_list");

            String thumbUrl = ((JSONObject) list.get(0)).optString("url");
            String imageUri = data.optString("uri");

            result.thumbUrl = thumbUrl;
            result.imageUri = imageUri;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return result;
    }

    public static Observable<UploadResult> updateUserName(boolean hasNetWork, String userName, String newUserName, final Activity activity) {
        final Context appContext = activity.getApplicationContext();
        // The work runs inside Observable.create, so the request runs on whatever thread
        // subscribes; a result is emitted once through onNext followed by onCompleted.
        return Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(final Object ob) {
                Subscriber<? super UploadResult> subscriber = (Subscriber<? super UploadResult>) ob;
                JSONObject obj = new JSONObject();

                JSONObject ret = null;
                if (null == appContext) {
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable(appContext)) {
                    // Missing connectivity is delivered as an error carrying the localized
                    // no-connection text.
                    subscriber.onError(new RuntimeException(appContext.getString(R.string.ss_error_no_connections)));
                    subscriber.onCompleted();
                    return;
                }

                try {
                    obj.put("name", userName);
                } catch (JSONException e) {
                    subscriber.onError(e);
                    subscriber.onCompleted();
                }
                try {
                    String response = SsoHandlerBusiness.getInstance()
                            .executePost(SsoUrlConfig.getInstance().getUpdateUserInfoUrl(), obj.toString());
                    ret = new JSONObject(response);
                } catch (Exception ex) {
                    // Any failure of the post or of parsing its reply becomes an error with the
                    // timeout text.
                    subscriber.onError(new RuntimeException(appContext.getResources().getString(R.string.ss_error_connect_timeout)));
                    subscriber.onCompleted();
                    return;
                }
                UploadResult result = new UploadResult();
                // A reply whose message is not exactly "success" still completes normally, with
                // success false.
                result.success = ret.optString("message").equals("success");
                subscriber.onNext(result);
                subscriber.onCompleted();

            }
        });
    }

    /**
     * Holds the uploaded image's URI and first thumbnail URL, plus whether the follow-up profile
     * update succeeded.
     */
    public static class UploadResult {
        public String imageUri;
        public String thumbUrl;
        public boolean success;


    }
}
