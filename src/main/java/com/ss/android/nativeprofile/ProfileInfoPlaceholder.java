/*
 * Empty class with no fields or methods.
 */
package com.ss.android.nativeprofile;

public class ProfileInfoPlaceholder {
}
