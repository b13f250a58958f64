/*
 * Declares a subclass that adds no members, so all its behavior comes from AdsAppBaseActivity.
 */
package com.ss.android.application.app.schema;

public class AdsAppActivity extends AdsAppBaseActivity {
}
