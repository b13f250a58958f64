/*
 * Receiver of an ad's show, action, close, click and dismiss callbacks.
 */
package com.ss.android.ad.listener;

/**
 * 广告动作监听器
 */
public interface AdActionListener {

    void onShow();

    void onAction(ActionEvent actionEvent);

    void onClose();

    void onClick();

    void onDismiss();

}
