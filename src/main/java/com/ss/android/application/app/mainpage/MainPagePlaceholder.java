/*
 * Empty class with no fields or methods and no behavior.
 */
package com.ss.android.application.app.mainpage;

public class MainPagePlaceholder {
}
