package com.ss.android.article.ugc.notification;

/**
 * Shows the upload service's notifications; the host app names its class with
 * UgcUploadService.setNotificationProviderClass, and the service builds it with the no-argument
 * constructor.
 */
public interface NotificationProvider {
}
