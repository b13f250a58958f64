/*
 * Empty marker interface passed to Ad.bindViewWithMarker; declares no methods.
 */
package com.ss.android.ad.listener;

public interface AdMarker {

}
