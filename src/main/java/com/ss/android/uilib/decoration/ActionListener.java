/*
 * Callback with one no-argument method that reports an action happened.
 */
package com.ss.android.uilib.decoration;

/**
 * 通用监听器接口
 */

public interface ActionListener {

	void onAction();

}
