/*
 * Marker for views that take account business callbacks; it declares no methods of its own.
 */
package com.ss.android.application.social.account.business.view;

import com.ss.android.application.social.account.business.api.AccountBusinessListener;

public interface AuthView extends AccountBusinessListener {
}
