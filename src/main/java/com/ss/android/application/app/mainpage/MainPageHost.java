/*
 * Merges the container, feed-page, comment-item and source-param contracts; SubscribeTabFragment
 * casts its activity to this type to read source params.
 */
package com.ss.android.application.app.mainpage;

import com.ss.android.application.article.comment.CommentItemListener;
import com.ss.android.application.article.detail.SourceParamProvider;

public interface MainPageHost extends ContainerProvider, FeedPageCallback, CommentItemListener, SourceParamProvider {
}
