package com.ss.android.application.article.detail.holder;

/**
 * Whether the detail page still shows the comment guide. It is null until the detail page reads the
 * setting, and false once the guide has been shown.
 */
public class DetailHolderFlags {
    public static Boolean showCommentGuide;
}
