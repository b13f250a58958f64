// Stand-in for the Kakao link SDK: the answer to a sent link (the template it sent).
package com.kakao.kakaolink.v2;

import com.kakao.message.template.FeedTemplate;

public class KakaoLinkResponse {
    private final FeedTemplate template;

    public KakaoLinkResponse(FeedTemplate template) {
        this.template = template;
    }

    public FeedTemplate getTemplate() {
        return template;
    }
}
