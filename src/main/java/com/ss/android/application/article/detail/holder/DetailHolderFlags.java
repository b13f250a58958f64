package com.ss.android.application.article.detail.holder;

/**
 * A holder for one shared static flag. It is null until some code sets it.
 */
public class DetailHolderFlags {
    public static Boolean defaultFlag;
}
