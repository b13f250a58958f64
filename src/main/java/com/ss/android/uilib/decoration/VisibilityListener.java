/*
 * Callback pair that reports something was opened or closed.
 */
package com.ss.android.uilib.decoration;

/**
 * 展示隐藏监听器接口
 */

public interface VisibilityListener {

	void onOpen();

	void onClose();

}
