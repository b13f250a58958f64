package com.ss.android.uilib.base.page.slideback;

/**
 * 被此接口修饰的Activity不会被记录，因而不会出现在滑动返回的上一个Activity中
 */
public interface SlideExempt {
}
