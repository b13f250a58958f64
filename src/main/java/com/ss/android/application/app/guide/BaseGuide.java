/*
 * Base for guides that can be shown, dismissed and cancelled. show, dismiss and cancel are fixed
 * entry points that call the subclass hooks and pass the outcome to a GuideCallback. Each guide is
 * identified by a tag that defaults to the concrete class's simple name.
 */
package com.ss.android.application.app.guide;

import android.content.Context;
import android.graphics.Rect;

import com.ss.android.utils.kit.string.StringUtils;

public abstract class BaseGuide {
    protected GuideCallback listener;
    protected Context context;
    protected boolean shown;


    // 唯一对应一个 tag 的 guide
    protected String tag;

    public BaseGuide(Context context) {
        // Holds the application context rather than the one passed in.
        this.context = context.getApplicationContext();
        setTag(getClass().getSimpleName());
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public final void show() {
        // The callback hears onShow only when canShow reports that the guide was really displayed,
        // and only if a callback has been set.
        if (canShow() && listener != null) {
            listener.onShow();
        }
    }

    public final void dismiss() {
        // onDismiss is sent after hide even when hide had nothing to do.
        hide();
        if (listener != null) {
            listener.onDismiss();
        }
    }

    final void cancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // Guides with equal tags are equal, so by default any two instances of the same subclass
        // compare equal unless setTag gives one of them a different tag.
        if (obj instanceof BaseGuide && StringUtils.equal(tag, ((BaseGuide) obj).getTag())) {
            return true;
        }

        return super.equals(obj);
    }


    abstract protected Rect getAnchorRect();

    // 返回 true 表示真正显示出来
    abstract protected boolean canShow();

    abstract protected void hide();

    protected GuidePosition getPosition(){
        return null;
    }

    public boolean isCancelable() {
        return true;
    }

    public boolean isShown() {
        return shown;
    }

    public interface GuideCallback {
        void onShow();

        void onDismiss();

        void onCancel();
    }

    public enum GuidePosition {
        PullToRefeshGuide("PullToRefreshGuide"),
        BottomTabTip("BottomTabTip"),
        BuzzHomePage("BuzzHomePage");
        String position;

        GuidePosition(String position) {
            this.position = position;
        }
    }


}
