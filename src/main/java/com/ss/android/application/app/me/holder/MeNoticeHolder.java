/*
 * Holds a notice row of the Me list and exposes its arrow icon and notice text for callers to set.
 */
package com.ss.android.application.app.me.holder;

import android.view.View;

import com.alvabex.buzzvideo.R;
import com.ss.android.iconfont.IconFontImageView;
import com.ss.android.uilib.base.SSTextView;

public class MeNoticeHolder extends MeViewHolder {
    public IconFontImageView arrowIcon;
    public SSTextView noticeText;

    public MeNoticeHolder(View v) {
        super(v);
        arrowIcon = v.findViewById(R.id.bottom_icon_arrow);
        noticeText = v.findViewById(R.id.bottom_me_notice);
    }

    @Override
    public void bind() {

    }
}
