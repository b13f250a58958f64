/*
 * An icon-font image view that adds only the FbAdMarker marker interface, so ad code checking for
 * that type can pick it out; both constructors just pass through.
 */
package com.ss.android.application.article.ad.view.basic;

import android.content.Context;
import android.util.AttributeSet;

import com.ss.android.ad.fb.FbAdMarker;
import com.ss.android.iconfont.IconFontImageView;

public class FbIconFontImageView extends IconFontImageView implements FbAdMarker {
    public FbIconFontImageView(Context context) {
        super(context);
    }

    public FbIconFontImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
