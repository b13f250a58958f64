/*
 * Marker interface for locale observers; it declares no methods.
 */
package com.ss.android.utils.app.locale;

public interface LocaleObserver {

}
