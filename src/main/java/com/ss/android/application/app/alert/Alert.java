/*
 * Decides whether a configured alert may be shown and then builds it as a plain button dialog or
 * as an image dialog with one call-to-action button. show runs a chain of gates: a non-null
 * context, the valid flag, parallel non-empty button arrays of equal length, an available network
 * and, when networkCheckMode is 0, a carrier check on non-WiFi connections. Every button and
 * cancel path goes through onButtonClicked, which maps an index to buttonUrls and opens that URL
 * together with linkUrl. Negative indices, used for cancel and for the initial show, open nothing.
 */
package com.ss.android.application.app.alert;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bytedance.common.utility.Logger;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.framework.IntentHelper;
import com.ss.android.framework.page.PageUtils;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

public class Alert {
    /**
     * Checked by both show and onButtonClicked, so an invalid alert neither appears nor opens
     * URLs.
     */
    private boolean valid = false; // 无效的Alert不可显示
    private int id; // ID
    private String title; // 标题
    /**
     * Parallel to buttonUrls: the text at index i belongs to the URL at index i, and show refuses
     * arrays of different lengths.
     */
    private String[] buttonTexts; // 按钮的文字
    private String[] buttonUrls; // 按钮的跳转地址
    /**
     * Passed with the chosen button URL to IntentHelper.open on every click that has a non-empty
     * URL.
     */
    private String linkUrl;
    private long startTime; // 开始显示时间
    /**
     * Only the value 0 turns on the carrier check in show; any other value skips it.
     */
    private int networkCheckMode; // 网络检测方式
    /**
     * Must be below buttonTexts.length, otherwise createImageDialog returns null and show returns
     * null.
     */
    private int selectedIndex; // 图片弹窗中CTA按钮对应的下标
    private String imageUrl; // 图片地址
    private boolean cancelable;

    public int getId() {
        return id;
    }

    public boolean isValid() {
        return valid;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getImageUrl() { return imageUrl; }

    public boolean isCancelable() {
        return cancelable;
    }

    /**
     * 显示弹窗
     */
    public Dialog show(final Context context, LayoutInflater inflater) {
        if (context == null) {
            return null;
        }

        if (!valid) {
            Logger.d("Alert", "try to show invalid alert");
            return null;
        }

        // For example, two texts with one URL, or empty arrays, stop the alert here.
        if (buttonTexts == null || buttonUrls == null ||
                buttonTexts.length <= 0 || buttonUrls.length <= 0 ||
                buttonTexts.length != buttonUrls.length) {
            return null;
        }

        if (!NetworkUtils.isNetworkAvailable(context)) {
            return null;
        }

        // In mode 0 the alert is suppressed only on a non-WiFi GSM connection whose operator code
        // equals one of the three listed strings. Any exception from the telephony lookup is
        // swallowed and the alert goes on.
        if (networkCheckMode == 0) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String simOperator = telephonyManager.getNetworkOperator();
                if (!NetworkUtils.isWifi(context)) { // 非WiFi网络
                    if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM
                            && ("46000".equals(simOperator) || "46002".equals(simOperator) || "46007".equals(simOperator))) { // 移动
                        return null;
                    }
                }
            } catch (Exception ignored) {
            }
        }

        Dialog resultDialog;
        final Dialog alert;
        // An empty image URL picks the button dialog; otherwise the image dialog, which may be
        // null when selectedIndex is out of range.
        if(StringUtils.isEmpty(imageUrl)) {
            alert = createButtonDialog(context).create();
            resultDialog = alert;
        } else {
            resultDialog = alert = createImageDialog(context, inflater);
        }
        if (alert == null) {
            return null;
        }
        // Index -2 fails the range check in onButtonClicked, so no URL is opened here.
        onButtonClicked(context, -2);

        alert.show();
        // Set after show: a tap outside does not close the dialog, but back still cancels it and
        // so reaches onButtonClicked with -1.
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(true);
        return resultDialog;
    }

    /**
     * Plain Dialog themed with alert_image_style; its content view is supplied by
     * createImageDialog.
     */
    private static class ImageAlertDialog extends Dialog {

        public ImageAlertDialog(Context context) {
            super(context, R.style.alert_image_style);
        }
    }


    /**
     * 创建图片弹窗
     */
    private Dialog createImageDialog(final Context context, LayoutInflater inflater) {
        // Guards the buttonTexts[selectedIndex] read below.
        if (selectedIndex >= buttonTexts.length) {
            return null;
        }
        final ImageAlertDialog dialog = new ImageAlertDialog(context);
        View dialogContentView = inflater.inflate(R.layout.alert_image_dlg, null, false);

        SSImageView imageView = dialogContentView.findViewById(R.id.alert_image);
        View closeView = dialogContentView.findViewById(R.id.cancel_btn);
        TextView ctaBtn = dialogContentView.findViewById(R.id.confirm_btn);
        ctaBtn.setText(buttonTexts[selectedIndex]);
        ctaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the hosting page is no longer alive the click is ignored and the dialog
                // stays open.
                if (!PageUtils.isPageAlive(context)) {return;}
                dialog.dismiss();

                onButtonClicked(context, selectedIndex);
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel rather than dismiss, so the cancel listener below runs and reports index
                // -1.
                dialog.cancel();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onButtonClicked(context, -1);
            }
        });

        GlideImageLoader2.load(context, imageUrl, imageView);

        // The view was inflated without a parent, so it is attached only here.
        dialog.setContentView(dialogContentView);
        return dialog;
    }

    /**
     * 创建带button的弹窗
     */
    private androidx.appcompat.app.AlertDialog.Builder createButtonDialog(final Context context) {
        // The title is shown as the dialog message; the button dialog shows no image.
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = ViewUtils.createAlertDialogBuilder(context);
        alertDialogBuilder.setMessage(title);

        // Texts map to buttons by count: one gives positive (0); two give positive (0) and
        // negative (1); three or more give positive (0), neutral (1) and negative (2). Texts past
        // index 2 are never shown, so with four texts index 3 is unreachable.
        int buttonTextLen = buttonTexts.length;
        alertDialogBuilder.setPositiveButton(buttonTexts[0], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onButtonClicked(context, 0);
            }
        });

        if (buttonTextLen > 2) {
            alertDialogBuilder.setNeutralButton(buttonTexts[1], new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onButtonClicked(context, 1);
                }
            });
            alertDialogBuilder.setNegativeButton(buttonTexts[2], new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onButtonClicked(context, 2);
                }
            });
        } else if (buttonTextLen > 1) {
            alertDialogBuilder.setNegativeButton(buttonTexts[1], new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onButtonClicked(context, 1);
                }
            });
        }

        // Back or other cancel reports -1, which opens nothing.
        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onButtonClicked(context, -1);
            }
        });
        return alertDialogBuilder;
    }

    /**
     * 点击事件的回调
     */
    private void onButtonClicked(final Context context, int index) {
        if (!valid || context == null) {
            return;
        }

        // Stops the negative indices from cancel (-1) and show (-2), and any index past the URL
        // array.
        if (index < 0 || index >= buttonUrls.length) {
            return;
        }
        String buttonUrl = buttonUrls[index];
        // An empty URL makes the button only close the dialog.
        if (!StringUtils.isEmpty(buttonUrl)) {
            IntentHelper.open(context, linkUrl, buttonUrl);
        }
    }

}
