/*
 * States the follow list status layout can show. showStatus ignores SEVER_ERROR.
 */
package com.ss.android.application.article.notification;

public enum NotificationStatus {
    HAS_DATA,
    NOT_FOUND,
    NO_DATA,
    NO_NETWORK,
    SEVER_ERROR
}
