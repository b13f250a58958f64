/*
 * Describes one locale: its code, default flag, display name and aliases.
 */
package com.ss.android.utils.app.locale;

public interface LocaleProvider {

    String getCode();

    boolean isDefault();

    String getDisplayName();

    String[] getAliases();
}
