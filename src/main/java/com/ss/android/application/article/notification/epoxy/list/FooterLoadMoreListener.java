/*
 * Single-method callback that the footer model passes to its footer view.
 */
package com.ss.android.application.article.notification.epoxy.list;

public interface FooterLoadMoreListener {
    void onLoadMore();
}
