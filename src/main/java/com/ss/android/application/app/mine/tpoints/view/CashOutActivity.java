/*
 * Lets the user enter a cash-out amount, checks it against limits fetched through TPointsApi, and
 * submits it. initViews binds the views and then starts the info fetch. Until a CashOutInfo
 * arrives, placeholders are shown and the text watcher reacts only to empty input, so submit stays
 * disabled. Once cashOutInfo is set, each edit is checked against the available, minimum and
 * maximum amounts and the digit count, and submit is enabled only for valid input. Submitting
 * shows a blocking progress dialog and calls cashOut; any reply closes the page, while an error
 * keeps it open.
 */
package com.ss.android.application.app.mine.tpoints.view;

import android.app.ProgressDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ss.android.ad.R;
import com.ss.android.application.app.mine.tpoints.TPointsApi;
import com.ss.android.application.app.mine.tpoints.data.CashOutInfo;
import com.ss.android.application.app.mine.tpoints.event.TPointsEvents.CashOutPageEvent;
import com.ss.android.application.app.mine.tpoints.event.TPointsEvents.CashOutResultEvent;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.uilib.ThrottledClickListener;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.utils.app.DialogUtils;
import com.ss.android.utils.kit.string.StringUtils;

import rx.Subscriber;

public class CashOutActivity extends AbsSlideBackActivity {
    /**
     * Caps the input length in two places: onTextChanged rejects longer text, and afterTextChanged
     * trims it back.
     */
    private final int maxDigits = 7;
    private EditText amountInput;
    private Button submitButton;
    private TextView noticeView;
    private ProgressDialog progressDialog;
    /**
     * Stays null until the fetch delivers a non-null result; both showCashInfo and the validation
     * branch check for null first.
     */
    private CashOutInfo cashOutInfo;
    private TextView tipsView;
    private TextView dollarView;

    @Override
    protected void initViews() {
        super.initViews();
        bindViews();
        loadCashOutInfo();
    }

    private void bindViews() {
        titleView.setText(R.string.cash_title);
        tipsView = (TextView) findViewById(com.ss.android.article.pagenewark.R.id.tips);
        dollarView = (TextView) findViewById(com.ss.android.article.pagenewark.R.id.dollar);
        amountInput = (EditText) findViewById(com.ss.android.article.pagenewark.R.id.cashOutAmount);
        submitButton = (Button) findViewById(com.ss.android.fantasy.R.id.submit);
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty input restores the normal notice text and disables submit, whether or not
                // the limits are known.
                if (s.length() == 0) {
                    showCashInfo();
                    submitButton.setEnabled(false);
                } else if (cashOutInfo != null) {
                    int pointAvailable = cashOutInfo.getAvailableAmount();
                    int maxAmount = cashOutInfo.getMaxAmount();
                    int minAmount = cashOutInfo.getMinAmount();
                    // Integer.MIN_VALUE is a sentinel for text that parseInt rejects, such as "-".
                    // It is below any real minimum, so such text fails the value < minAmount
                    // check.
                    int value = Integer.MIN_VALUE;
                    try {
                        value = Integer.parseInt(s.toString());
                    } catch (NumberFormatException e) {

                    }
                    // Example: with available 500, min 100 and max 1000, "50" fails the minimum,
                    // "600" exceeds the available amount, and "300" passes and enables submit.
                    if (value > pointAvailable || s.length() > maxDigits || value > maxAmount
                            || value < minAmount) {
                        noticeView.setText(R.string.exceed_amount);
                        noticeView.setTextColor(getResources().getColor(com.ss.android.article.pagenewark.R.color.c8));
                        submitButton.setEnabled(false);
                    } else {
                        showCashInfo();
                        submitButton.setEnabled(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // drop the character just typed once the input is longer than maxDigits
                if (amountInput.getText().length() > maxDigits) {
                    // Deleting from the Editable fires the watcher callbacks again, so
                    // onTextChanged re-validates the shortened text.
                    s.delete(amountInput.getSelectionStart() - 1,
                            amountInput.getSelectionEnd());
                }

            }
        });
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSafeClick(View view) {
                submitCashOut();
            }
        });
        // Must be looked up before showEmptyInfo below, which writes to it. No text change can
        // fire before this point, so the watcher never sees a null noticeView.
        noticeView = (TextView) findViewById(com.ss.android.article.pagenewark.R.id.notice);
        showEmptyInfo();
        // Reports a page-view event each time the views are bound.
        CashOutPageEvent event = new CashOutPageEvent();
        EventReporter.reportEvent(event);
    }

    /**
     * Errors are ignored, which leaves the placeholders shown and submit disabled.
     */
    public void loadCashOutInfo() {
        TPointsApi
                .fetchCashOutInfo(getApplication(), false, true).subscribe(new Subscriber<CashOutInfo>() {
            @Override
            public void onNext(CashOutInfo cashOutInfo) {
                handleResult(cashOutInfo);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            public void handleResult(CashOutInfo result) {
                // A null result leaves the earlier state untouched.
                if (result != null) {
                    cashOutInfo = result;
                    showCashInfo();
                }
            }

        });
    }

    @Override
    protected int getLayoutId() {
        return com.ss.android.article.pagenewark.R.layout.tpoint_cash_out;
    }

    private void showCashInfo() {
        // Resets the colour that the watcher switches to c8 for invalid input.
        noticeView.setTextColor(getResources().getColor(com.ss.android.article.pagenewark.R.color.c3));
        if (cashOutInfo != null) {
            noticeView.setText(getString(R.string.cash_available, cashOutInfo.getAvailableText()));
            tipsView.setText(getString(R.string.cash_amount_tips,
                    cashOutInfo.getMinCashText(),
                    cashOutInfo.getMaxCashText()));
            dollarView.setText(cashOutInfo.getCurrencySymbol());
        }
    }

    ;

    /**
     * Fills both texts with "-" until the limits are loaded; the currency symbol is left
     * unchanged.
     */
    private void showEmptyInfo() {
        noticeView.setText(getString(R.string.cash_available,
                "-"));
        tipsView.setText(getString(R.string.cash_amount_tips,
                "-", "-"));
    }

    private void showProgress() {
        // Creates a new non-cancelable dialog on each submit, so the user cannot dismiss it while
        // waiting for the reply.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.ss_loading));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    ;

    /**
     * Also called from onStop, so the dialog is not left showing once the activity stops.
     */
    private void dismissProgress() {
        DialogUtils.dismissSafely(progressDialog);
    }

    ;

    @Override
    protected void onStop() {
        super.onStop();
        dismissProgress();
    }

    private void submitCashOut() {
        Editable amount = amountInput.getText();
        String amountText = amount.toString();
        // Empty input does nothing; the button is disabled for empty text anyway.
        if (!StringUtils.isEmpty(amountText)) {
            int value;
            try {
                showProgress();
                value = Integer.parseInt(amountText);
                TPointsApi.cashOut(getBaseContext(), value).subscribe(new Subscriber<TPointsApi.CashOutResult>() {
                    @Override
                    public void onNext(TPointsApi.CashOutResult result) {
                        handleResult(result);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the page stays open so the user can retry, and the result is
                        // reported as "failed".
                        dismissProgress();
                        ToastUtil.show(R.string.failed, 0);
                        CashOutResultEvent event = new CashOutResultEvent();
                        event.result = "failed";
                        EventReporter.reportEvent(event);

                    }

                    // Any reply, successful or not, toasts the server message, reports "success"
                    // or "fail" and closes the page.
                    public void handleResult(TPointsApi.CashOutResult result) {
                        dismissProgress();
                        ToastUtil.showText(result.message, 0);
                        CashOutResultEvent event = new CashOutResultEvent();
                        if (result.success) {
                            event.result = "success";
                        } else {
                            event.result = "fail";
                        }
                        EventReporter.reportEvent(event);
                        finish();
                    }

                });
            } catch (NumberFormatException e) {

            }
        }
    }


}
