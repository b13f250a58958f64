/*
 * Manages a single payment account link, shown in the layout as a PayPal button with a status
 * label. Each time the screen resumes, refreshPaymentStatus asks TPointsApi for the account state
 * and updates the label's text, color and compound drawables, setting the shared linked flag when
 * the account is linked. A tap on the button reads that flag: when linked it asks for confirmation
 * and calls the unlink API, otherwise it opens the authorization page in BrowserActivity.
 * originalDrawables is captured once during setup so the label's drawables can be cleared and
 * later restored. Analytics events are reported for the page show, each click and each unlink
 * outcome.
 */
package com.ss.android.application.app.mine.tpoints.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import androidx.appcompat.app.AlertDialog;
import android.view.View;

import com.ss.android.ad.R;
import com.ss.android.application.app.browser.BrowserActivity;
import com.ss.android.application.app.core.AppApiUrls;
import com.ss.android.application.app.mine.tpoints.TPointsApi;
import com.ss.android.application.app.mine.tpoints.statistic.event.PaymentClickEvent;
import com.ss.android.application.app.mine.tpoints.statistic.event.PaymentPageShowEvent;
import com.ss.android.application.app.mine.tpoints.statistic.event.PaymentUnlinkClickEvent;
import com.ss.android.application.app.mine.tpoints.statistic.event.PaymentUnlinkResultEvent;
import com.ss.android.framework.applog.AppLogManager;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.framework.retrofit.BaseApiClient;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.iconfont.IconFontTextView;
import com.ss.android.uilib.ThrottledClickListener;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.uilib.util.ViewUtils;

import rx.Subscriber;

/**
 * Activity for payment method management
 */
public class PaymentAccountActivity extends AbsSlideBackActivity {

    /**
     * Status label beside the button; its text, color and drawables show the last link state
     * received.
     */
    private IconFontTextView paypalStatusView;
    /**
     * Compound drawables as declared in the layout, read before any status update so
     * applyStatusDrawables can put them back after clearing them.
     */
    private Drawable[] originalDrawables;
    /**
     * Chooses the click action. Only a status response with linked set turns it true, and only a
     * successful unlink turns it false; a response reporting not linked leaves it unchanged.
     */
    private boolean linked = false;

    @Override
    protected void initViews() {
        super.initViews();
        setupViews();

    }

    private void setupViews() {

        titleView.setText(R.string.payment_account_management);


        // ThrottledClickListener routes taps to onSafeClick; the click event is reported on every
        // tap, and the unlink-click event is reported as well when linked is true.
        findViewById(com.ss.android.article.pagenewark.R.id.paypal_btn).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSafeClick(View view) {
                PaymentClickEvent paymentClickEvent = new PaymentClickEvent();
                EventReporter.reportEvent(paymentClickEvent);

                if (linked) {
                    PaymentUnlinkClickEvent paymentUnlinkClickEvent = new PaymentUnlinkClickEvent();
                    EventReporter.reportEvent(paymentUnlinkClickEvent);
                    showUnlinkDialog();
                } else {
                    openPaymentPage();
                }
            }
        });

        paypalStatusView = (IconFontTextView) findViewById(com.ss.android.article.pagenewark.R.id.paypal_status);
        // Must run before any status update, because applyStatusDrawables(false) clears the
        // drawables and this array is the only copy used to restore them.
        originalDrawables = paypalStatusView.getCompoundDrawables();

        PaymentPageShowEvent paymentPageShowEvent = new PaymentPageShowEvent();
        EventReporter.reportEvent(paymentPageShowEvent);
    }

    /**
     * Passing true restores the four saved drawables (left, top, right, bottom) when a full set
     * was captured; passing false, or lacking a full set, clears all four. Callers pass true for
     * the not-linked authorize state and false for the linked state.
     */
    private void applyStatusDrawables(boolean linked) {
        if (linked && originalDrawables != null && originalDrawables.length == 4) {
            paypalStatusView.setCompoundDrawables(originalDrawables[0], originalDrawables[1], originalDrawables[2], originalDrawables[3]);
        } else {
            paypalStatusView.setCompoundDrawables(null, null, null, null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Builds the authorization URL with the common request parameters appended and opens it in
     * BrowserActivity with its more button hidden; coming back from the browser resumes this
     * screen, which reads the link status again.
     */
    public void openPaymentPage() {
        String url = BaseApiClient.appendCommonParams(AppApiUrls.PAYMENT_AUTH_URL);
        Intent i = new Intent(this, BrowserActivity.class);
        i.putExtra("hide_more_button", true);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * The positive button calls the unlink API and its Boolean result goes to handleUnlinkResult;
     * a stream error only shows a failure toast and reports no result event. The negative button
     * reports a cancel result and dismisses the dialog.
     */
    public void showUnlinkDialog() {
        AlertDialog.Builder builder = ViewUtils.createAlertDialogBuilder(this);

        builder.setTitle(R.string.unlink_confirm);
        builder.setPositiveButton(R.string.unlink_dialog, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int i) {

                TPointsApi.unlinkPaymentAccount(PaymentAccountActivity.this).subscribe(new Subscriber<Boolean>() {
                    @Override public void onCompleted() {

                    }

                    @Override public void onError(Throwable throwable) {
                        ToastUtil.show(R.string.failed, 0);
                    }

                    @Override public void onNext(Boolean s) {
                        handleUnlinkResult(s);
                    }

                    public void handleUnlinkResult(Boolean status) {
                        PaymentUnlinkResultEvent paymentUnlinkResultEvent = new PaymentUnlinkResultEvent();
                        // Flushes the app log queue before the outcome is recorded; the result
                        // event itself is reported at the end of this method.
                        AppLogManager.flush();
                        if (status) {
                            // On success the screen takes the not-linked look: status is true
                            // here, so the label reads authorize in color c7 and gets its saved
                            // drawables back, matching what handleAccountStatus shows for an
                            // unlinked account.
                            linked = false;

                            paypalStatusView.setText(status ? R.string.authorize : R.string.unlink);
                            paypalStatusView.setTextColor(getResources().getColor(com.ss.android.article.pagenewark.R.color.c7));
                            applyStatusDrawables(true);
                            ToastUtil.show(R.string.success, 0);

                            paymentUnlinkResultEvent.result = "success";
                        } else {
                            paymentUnlinkResultEvent.result = "fail";
                            ToastUtil.show(R.string.failed, 0);
                        }
                        EventReporter.reportEvent(paymentUnlinkResultEvent);
                    }
                });
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //cancelClick
                PaymentUnlinkResultEvent paymentUnlinkResultEvent = new PaymentUnlinkResultEvent();
                paymentUnlinkResultEvent.result = "cancel";
                EventReporter.reportEvent(paymentUnlinkResultEvent);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    protected int getLayoutId() {
        return com.ss.android.article.pagenewark.R.layout.account_management_layout;
    }

    /**
     * Fetches the account status; an error shows a failure toast and leaves the label and flag
     * untouched.
     */
    public void refreshPaymentStatus() {
        TPointsApi.getPaymentAccountStatus(PaymentAccountActivity.this).subscribe(new Subscriber<TPointsApi.AccountStatus>() {
            @Override public void onCompleted() {

            }

            @Override public void onError(Throwable throwable) {
                ToastUtil.show(R.string.failed, 0);
            }

            @Override public void onNext(TPointsApi.AccountStatus s) {
                handleAccountStatus(s);
            }

            public void handleAccountStatus(TPointsApi.AccountStatus accountStatus) {
                // A response without the valid flag is ignored, so neither linked nor the label
                // changes.
                if (!accountStatus.valid) return;

                if (accountStatus.linked) {
                    linked = true;
                }

                // Linked shows unlink in color c3 with no drawables; not linked shows authorize in
                // color c7 with the saved drawables.
                if (accountStatus.linked) {
                    paypalStatusView.setTextColor(getResources().getColor(com.ss.android.article.pagenewark.R.color.c3));
                    paypalStatusView.setText(R.string.unlink);
                    applyStatusDrawables(false);
                } else {
                    paypalStatusView.setTextColor(getResources().getColor(com.ss.android.article.pagenewark.R.color.c7));
                    paypalStatusView.setText(R.string.authorize);
                    applyStatusDrawables(true);
                }
            }
        });
    }

    /**
     * Runs on every return to the screen, including after the authorization browser closes, so the
     * label follows the server state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshPaymentStatus();
    }


}
