// Stand-in for the Kakao link SDK: with no Kakao link server, a feed template goes to the KakaoTalk
// app as plain text (title, description, link); without that app the callback is told it failed.
package com.kakao.kakaolink.v2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.kakao.message.template.FeedTemplate;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

public class KakaoLinkService {
    public static final String TALK_PACKAGE = "com.kakao.talk";
    /** The error a send gets when KakaoTalk is not installed. */
    public static final int ERROR_TALK_NOT_INSTALLED = -777;

    private static final KakaoLinkService INSTANCE = new KakaoLinkService();

    public static KakaoLinkService getInstance() {
        return INSTANCE;
    }

    public void sendDefault(Context context, FeedTemplate template, ResponseCallback<KakaoLinkResponse> callback) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(TALK_PACKAGE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, template.toText());
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        PackageManager pm = context.getPackageManager();
        if (pm.resolveActivity(intent, 0) == null) {
            callback.onFailure(new ErrorResult(ERROR_TALK_NOT_INSTALLED, "KakaoTalk is not installed"));
            return;
        }
        context.startActivity(intent);
        callback.onSuccess(new KakaoLinkResponse(template));
    }
}
