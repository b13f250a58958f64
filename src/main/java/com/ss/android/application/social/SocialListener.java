/*
 * Empty interface with no methods; SocialBaseDialog implements it.
 */
package com.ss.android.application.social;

public interface SocialListener {
}
