/*
 * Shows a five-star rating dialog whose title and two buttons are set per star count by JSON query
 * parameters of a "rate" URI. newInstance stores the URI in the arguments, and onCreate parses it
 * into six ButtonConfig entries: index 0 is for the unrated state and 1–5 are for each star count.
 * onCreate dismisses the dialog if any entry is missing or malformed. Tapping a star calls
 * setRating, which relabels the dialog from that entry and lights the stars, while tapping a
 * button runs its URL action and dismisses. Whatever closed the dialog is kept in
 * alertEvent.alertButtonId and reported with the final rating from onDismiss.
 */
package com.ss.android.application.app.alert.rate;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.crashlytics.android.Crashlytics;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.batchaction.ItemActionManager;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.utils.kit.string.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class StarRateDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Query parameter names in index order: index 0 is the config shown before any star is picked
     * and index n is the config for n stars, so this array also sizes buttonConfigs.
     */
    private static final String[] STAR_KEYS = {"notice", "1star", "2star", "3star", "4star", "5star"};
    /**
     * State set passed to setImageState to draw a star as selected; passing null instead restores
     * the unselected drawable.
     */
    private static final int[] CHECKED_STATE = new int[] {android.R.attr.state_checked};
    /**
     * Lets dismiss re-run calls made off the main thread on the main looper.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private TextView titleView;
    private Button confirmButton;
    private Button cancelButton;
    private View spaceView;
    private ImageView[] starViews;

    /**
     * Selected star count, from 0 to 5. It is also the index into buttonConfigs and is reported as
     * starsCount when the dialog closes.
     */
    private int rating;

    private ButtonConfig[] buttonConfigs = new ButtonConfig[STAR_KEYS.length];
    /**
     * Filled in across onCreate and onClick, then sent from onDismiss.
     */
    private final AppEvents.RateAlertClick alertEvent = new AppEvents.RateAlertClick();

    public static StarRateDialog newInstance(Uri uri) {
        StarRateDialog fragment = new StarRateDialog();
        Bundle args = new Bundle();
        // Turning each '+' into %20 makes it read back from the query as an encoded space rather
        // than a literal plus.
        args.putString("ex_uri", uri.toString().replace("+", "%20"));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, getTheme());

        Bundle bundle = getArguments();
        if (bundle == null) {
            dismiss();
            return;
        }

        String uriRawStr = bundle.getString("ex_uri", null);
        if (uriRawStr == null) {
            dismiss();
            return;
        }

        Uri uri = Uri.parse(uriRawStr);
        if (!uri.getHost().equals("rate")) {
            dismiss();
            return;
        }

        // All six parameters must parse. A missing or invalid one, or an entry with no title and
        // no button texts, throws here, and any such exception dismisses the dialog instead of
        // showing a partial one.
        try {
            for (int i = 0; i < STAR_KEYS.length; i++) {
                buttonConfigs[i] = new ButtonConfig(uri.getQueryParameter(STAR_KEYS[i]));
            }
        } catch (Exception e) {
            dismiss();
            return;
        }

        // Default id, kept when the dialog closes without the confirm, cancel or close buttons
        // setting another.
        alertEvent.alertButtonId = "_DISMISS";
        alertEvent.alertId = uri.getQueryParameter("id");
        // Merges the log_extra parameter into the event's extra data.
        alertEvent.combineJsonObject(StringUtils.getParameterString(uri, "log_extra"));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        return inflater.inflate(R.layout.dialog_star_rate, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        titleView = view.findViewById(R.id.ts_title);
        confirmButton = view.findViewById(R.id.btn_confirm);
        cancelButton = view.findViewById(R.id.btn_cancel);
        spaceView = view.findViewById(R.id.space2);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        view.findViewById(R.id.btn_close).setOnClickListener(this);

        starViews = new ImageView[5];
        starViews[0] = view.findViewById(R.id.img_star_1);
        starViews[1] = view.findViewById(R.id.img_star_2);
        starViews[2] = view.findViewById(R.id.img_star_3);
        starViews[3] = view.findViewById(R.id.img_star_4);
        starViews[4] = view.findViewById(R.id.img_star_5);
        starViews[0].setOnClickListener(this);
        starViews[1].setOnClickListener(this);
        starViews[2].setOnClickListener(this);
        starViews[3].setOnClickListener(this);
        starViews[4].setOnClickListener(this);

        // Starting at 0 shows the index-0 config with no star lit.
        setRating(0);
    }

    /**
     * Stores the rating, relabels the title and buttons from buttonConfigs[rating], then lights
     * stars. For example, 0 hides or sets texts from the "notice" JSON, and 4 uses "4star". An
     * empty text hides its view.
     */
    public void setRating(int rating) {
        this.rating = rating;

        // Texts change only when a config exists at this index; the star drawables below update
        // either way.
        if (buttonConfigs != null && buttonConfigs.length >= this.rating && buttonConfigs[this.rating] != null) {
            ButtonConfig cfg = buttonConfigs[this.rating];

            if (TextUtils.isEmpty(cfg.title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(cfg.title);
            }

            boolean onlyOneButton = true;
            if (TextUtils.isEmpty(cfg.cancelTitle)) {
                cancelButton.setVisibility(View.GONE);
            } else {
                onlyOneButton = false;
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setText(cfg.cancelTitle);
            }

            if (TextUtils.isEmpty(cfg.button0Title)) {
                confirmButton.setVisibility(View.GONE);
            } else {
                onlyOneButton = false;
                confirmButton.setVisibility(View.VISIBLE);
                confirmButton.setText(cfg.button0Title);
            }

            // The spacer shows only when both buttons are hidden.
            spaceView.setVisibility(onlyOneButton ? View.VISIBLE : View.GONE);
        }

        // Stars with index below rating are lit: with rating 3, stars 0–2 are checked and 3–4 are
        // cleared.
        for (int i = 0; i < starViews.length; i++) {
            if (i < this.rating) {
                starViews[i].setImageState(CHECKED_STATE, true);
            } else {
                starViews[i].setImageState(null, true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // The button id is recorded only after its action runs; the event goes out later
                // from onDismiss.
                if (buttonConfigs.length > rating && buttonConfigs[rating].button0Action != null) {
                    buttonConfigs[rating].button0Action.run();
                    alertEvent.alertButtonId = buttonConfigs[rating].button0Id;
                }
                break;
            case R.id.btn_cancel:
                if (buttonConfigs.length > rating && buttonConfigs[rating].cancelAction != null) {
                    buttonConfigs[rating].cancelAction.run();
                    alertEvent.alertButtonId = buttonConfigs[rating].cancelId;
                }
                break;
            case R.id.btn_close:
                alertEvent.alertButtonId = "_CLOSE";
                break;
            // Star taps return early so the dialog stays open for a different choice.
            case R.id.img_star_1:
                setRating(1);
                return;
            case R.id.img_star_2:
                setRating(2);
                return;
            case R.id.img_star_3:
                setRating(3);
                return;
            case R.id.img_star_4:
                setRating(4);
                return;
            case R.id.img_star_5:
                setRating(5);
                return;
            default:
        }

        // Confirm, cancel, close and any unlisted id all reach this dismissal.
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A BadTokenException from the base class is swallowed so the event below is still
        // reported.
        try {
            super.onDismiss(dialog);
        } catch (WindowManager.BadTokenException ignore) {
        }

        // Reports the rating at the moment of closing, 0 if no star was tapped.
        alertEvent.starsCount = String.valueOf(rating);
        EventReporter.reportEvent(alertEvent);

        // Also forwards the alert id and chosen button id through ItemActionManager.
        new ItemActionManager(BaseApplication.getInstance(), AppData.getInstance())
            .sendAlertAction(19, alertEvent.alertId, alertEvent.alertButtonId, null);
    }

    @Override
    public void dismiss() {
        // On the main thread the base dismissal runs directly. Otherwise it is posted to the main
        // looper. The exception is made on the calling thread so that, if the posted dismissal
        // throws, Crashlytics logs that caller's stack.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.dismiss();
        } else {
            // Re-post to the main thread; the exception keeps the original caller's stack
            final Exception exception = new RuntimeException("Dialog dismiss exception");
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        StarRateDialog.this.dismiss();
                    } catch (Throwable tr) {
                        Crashlytics.logException(exception);
                    }
                }
            });
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        // Swallows BadTokenException from the base call, as onDismiss, onStart and onDestroyView
        // also do.
        try {
            super.dismissAllowingStateLoss();
        } catch (WindowManager.BadTokenException ignore) {
        }
    }

    @Override
    public void onStart() {
        try {
            super.onStart();
        } catch (WindowManager.BadTokenException ignore) {
        }
    }

    @Override
    public void onDestroyView() {
        try {
            super.onDestroyView();
        } catch (WindowManager.BadTokenException ignore) {
        }
    }

    /**
     * One per-rating entry parsed from a JSON query parameter. It holds the title and the texts,
     * ids and URL actions of both buttons; optString yields "" for absent keys.
     */
    private static class ButtonConfig {

        final String title;
        final String cancelId;
        final String cancelTitle;
        final Runnable cancelAction;
        final String button0Id;
        final String button0Title;
        final Runnable button0Action;

        ButtonConfig(String cfg) throws JSONException {
            JSONObject object = new JSONObject(cfg);
            this.title = object.optString("title");
            this.cancelId = object.optString("cancel_id");
            this.cancelTitle = object.optString("cancel_title");
            final String cancelActionName = object.optString("cancel_action");
            this.button0Id = object.optString("button0_id");
            this.button0Title = object.optString("button0_title");
            final String button0ActionName = object.optString("button0_action");

            // An entry with nothing to display is rejected; onCreate catches this and dismisses
            // the dialog.
            if (TextUtils.isEmpty(this.title)
                && TextUtils.isEmpty(this.cancelTitle)
                && TextUtils.isEmpty(this.button0Title)) {
                throw new RuntimeException("not valid data: " + cfg);
            }

            // Each action opens its URL through the alert manager only if one was given. Otherwise
            // the tap just records the button id and dismisses.
            cancelAction = new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(cancelActionName)) {
                        AppData.getInstance().getAlertManager().openUrl(cancelActionName);
                    }
                }
            };

            button0Action = new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(button0ActionName)) {
                        AppData.getInstance().getAlertManager().openUrl(button0ActionName);
                    }
                }
            };
        }
    }

}
