/*
 * Builds a rating-style dialog from optional parts: up to three text buttons, a title, HTML body
 * text, an icon picked by type, and a list of selectable options parsed from JSON. Builder only
 * stores settings. create copies them into a new dialog and parses the options string, and
 * onCreate inflates the layout and wires every view in setupViews. Settings must therefore be
 * given before create, and they take effect when the dialog is first shown. A part whose text is
 * empty is hidden. Button clicks set a shared actionTaken flag, which the dismiss handler reads to
 * decide whether the cancel-dismiss listener runs.
 */
package com.ss.android.application.app.alert;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.LegalTextUtils;
import com.ss.android.application.article.dislike.ui.DislikeAdapter;
import com.ss.android.application.article.dislike.ui.DislikeAdapter.ItemActionListener;
import com.ss.android.framework.statistic.event.ConfigState;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertDialog extends Dialog {

    /**
     * Maps an icon type to a drawable resource. A type missing from the map makes getIconForType
     * return -1. Type 10 is present but maps to 0, so hasIconForType(10) is true while setupViews
     * still hides the icon, because it only shows resources greater than zero.
     */
    private static SparseIntArray iconResIds = new SparseIntArray(8);

    static {
        iconResIds.put(1, R.drawable.ic_enjoy_reading);
        iconResIds.put(2, R.drawable.ic_go_rate);
        iconResIds.put(3, R.drawable.ic_go_feedback);
        iconResIds.put(5, R.drawable.ic_go_setting);
        iconResIds.put(2006, R.drawable.ic_enjoy_reading);
        iconResIds.put(6, R.drawable.ic_update);
        iconResIds.put(7, R.drawable.ic_tpoint);
        iconResIds.put(10, 0);
    }

    /**
     * Set when a button that has a listener is clicked. The dismiss handler reads it so that
     * cancelDismissListener runs only when the dialog closes without such a click, for example by
     * back press or outside touch.
     */
    private boolean actionTaken;
    private String okText;
    private String cancelText;
    private String singleLineText;
    private String title;
    private DialogInterface.OnDismissListener dismissListener;
    private DialogInterface.OnDismissListener cancelDismissListener;
    private DialogInterface.OnClickListener okListener;
    private DialogInterface.OnClickListener cancelListener;
    private DialogInterface.OnClickListener singleLineListener;
    /**
     * Key into iconResIds, used only when iconOverride is not positive. Type 4 also clears the
     * root background.
     */
    private int iconType;
    private int iconOverride;
    /**
     * Options parsed from the builder's JSON. It is null when no JSON was given or parsing failed,
     * and then the option list is not set up.
     */
    private AlertContent content;
    private View contentContainer;
    private boolean canceledOnTouchOutside;
    private boolean cancelable;
    private View textContainer;
    private ImageView imageView;
    private TextView titleView;
    private TextView textView;
    private TextView singleLineButton;
    private TextView cancelButton;
    private TextView okButton;
    private View rootView;
    private RecyclerView optionsList;
    private DislikeAdapter optionsAdapter;
    private ItemActionListener optionSelectListener;
    private String htmlText;

    private AlertDialog(Context context) {
        super(context, R.style.rate_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupViews, which looks up every view by id. The fields it
        // reads were already filled by Builder.create.
        setContentView(R.layout.rate_dialog);
        setupViews();
    }

    /**
     * True for any type present in the map, including a type whose resource is 0.
     */
    public static boolean hasIconForType(int type) {
        return iconResIds.indexOfKey(type) >= 0;
    }

    /**
     * Returns -1 for an unknown type; setupViews treats that like 0 and hides the icon.
     */
    public int getIconForType(int type) {
        return iconResIds.get(type, -1);
    }

    private void setupViews() {
        rootView = findViewById(R.id.root_view);
        okButton = findViewById(R.id.btn_ok);
        cancelButton = findViewById(R.id.btn_cancel);
        singleLineButton = findViewById(R.id.btn_single_line_action);
        titleView = findViewById(butterknife.R.id.title);
        textView = findViewById(butterknife.R.id.text);
        imageView = findViewById(R.id.image_view);
        contentContainer = findViewById(R.id.content_container);
        textContainer = findViewById(R.id.text_container);
        optionsList = findViewById(R.id.alert_options);
        // With options, the list is shown with 24dp of extra top padding above the content, and
        // the cancel button loses its background and wraps its height. Parsed JSON with no content
        // array still gives a non-null empty list, so this branch runs and sets up an empty list.
        if (getOptions() != null) {
            optionsList.setVisibility(View.VISIBLE);
            optionsAdapter =
                    new DislikeAdapter.Builder<ConfigState>(getContext())
                            .addItems(getOptions())
                            .setLayoutType(1)
                            .build();
            contentContainer.setPadding(0, (int) ViewUtils.dpToPx(getContext(), 24.0F), 0, 0);
            // setBackground exists from API 16; older versions clear the background through
            // resource id 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                cancelButton.setBackground(null);
            } else {
                cancelButton.setBackgroundResource(0);
            }
            LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams) cancelButton.getLayoutParams();
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            cancelButton.setLayoutParams(layoutParams);
            // The select listener is the one passed to Builder.setOptions and may be null.
            optionsAdapter.setListener(optionSelectListener);
            optionsList.setAdapter(optionsAdapter);
            optionsList.setLayoutManager(new LinearLayoutManager(getContext()));
        }

        // A button is hidden when its text is null or empty. Clicking does nothing without a
        // listener, and the click never dismisses the dialog by itself, so the listener has to
        // call dismiss.
        if (!StringUtils.isEmpty(okText)) {
            okButton.setText(okText);
            okButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (okListener != null) {
                                actionTaken = true;
                                okListener.onClick(AlertDialog.this, DialogInterface.BUTTON_POSITIVE);
                            }
                        }
                    });
        } else {
            ViewUtils.setVisibilitySafely(okButton, View.GONE);
        }

        if (!StringUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
            cancelButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (cancelListener != null) {
                                actionTaken = true;
                                cancelListener.onClick(
                                        AlertDialog.this, DialogInterface.BUTTON_NEGATIVE);
                            }
                        }
                    });
        } else {
            ViewUtils.setVisibilitySafely(cancelButton, View.GONE);
        }

        // This button also reports BUTTON_NEGATIVE, so a listener shared with the cancel button
        // cannot tell the two apart by its which argument.
        if (!StringUtils.isEmpty(singleLineText)) {
            singleLineButton.setText(singleLineText);
            singleLineButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (singleLineListener != null) {
                                actionTaken = true;
                                singleLineListener.onClick(
                                        AlertDialog.this, DialogInterface.BUTTON_NEGATIVE);
                            }
                        }
                    });
        } else {
            ViewUtils.setVisibilitySafely(singleLineButton, View.GONE);
        }

        // Example: iconOverride 0 with iconType 3 gives ic_go_feedback. iconType 4 is not in the
        // map, gives -1, and the icon is hidden.
        int iconRes = iconOverride > 0 ? iconOverride : getIconForType(iconType);
        if (iconRes > 0) {
            imageView.setImageResource(iconRes);
            adjustIconPadding(iconRes);

            // Tapping the icon acts as the positive button but does not set actionTaken, so
            // cancelDismissListener can still run when the dialog later closes.
            if (okListener != null) {
                imageView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                okListener.onClick(AlertDialog.this, DialogInterface.BUTTON_POSITIVE);
                            }
                        });
            }
        } else {
            imageView.setVisibility(View.GONE);
        }

        if (iconType == 4) {
            rootView.setBackgroundResource(0);
        }

        // On Android N and later the flag form of fromHtml is used, since the one-argument form is
        // deprecated there. URLs in the parsed text are then made clickable. If parsing or linking
        // throws, the raw markup is shown as plain text.
        if (!TextUtils.isEmpty(htmlText)) {
            try {
                Spanned spanned;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    spanned = Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY);
                } else {
                    spanned = Html.fromHtml(htmlText);
                }
                textView.setText(spanned, TextView.BufferType.SPANNABLE);
                LegalTextUtils.linkifyUrls(getContext(), textView);
            } catch (Exception e) {
                textView.setText(htmlText);
            }
        } else {
            ViewUtils.setVisibilitySafely(textView, View.GONE);
        }

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            ViewUtils.setVisibilitySafely(titleView, View.GONE);
        }

        // Installed here, so any dismiss listener set directly on this dialog before it is created
        // is replaced. The builder's listener runs on every dismiss; the cancel-dismiss listener
        // runs after it only when no button action was taken.
        setOnDismissListener(
                new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (dismissListener != null) {
                            dismissListener.onDismiss(dialog);
                        }
                        if (!actionTaken && cancelDismissListener != null) {
                            cancelDismissListener.onDismiss(dialog);
                        }
                    }
                });

        // Both flags default to true in the builder and are applied once, when the dialog is
        // created.
        setCanceledOnTouchOutside(canceledOnTouchOutside);
        setCancelable(cancelable);
    }

    /**
     * Pushes the content container down by half the icon's intrinsic height as a top margin, and
     * gives it that value minus 10dp as top padding. Example: a 200px tall icon at density 2 gives
     * a 100px margin and 100 - 20 = 80px of padding. Nothing changes when the container's layout
     * params carry no margins.
     */
    private void adjustIconPadding(int iconRes) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), iconRes);
        int paddingTop = drawable.getIntrinsicHeight() / 2;
        // the container starts at half the icon height, its text sits slightly above the icon bottom
        int recommendedTopPadding = paddingTop - (int) ViewUtils.dpToPx(getContext(), 10);
        //noinspection SuspiciousNameCombination
        if (contentContainer.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp =
                    (ViewGroup.MarginLayoutParams) contentContainer.getLayoutParams();
            ViewUtils.setMargins(
                    contentContainer, lp.leftMargin, paddingTop, lp.rightMargin, lp.bottomMargin);
            contentContainer.setPadding(
                    contentContainer.getPaddingLeft(),
                    recommendedTopPadding,
                    contentContainer.getPaddingRight(),
                    contentContainer.getPaddingBottom());
        }
    }

    /**
     * Null when the builder had no options or they failed to parse.
     */
    private List<ConfigState> getOptions() {
        return content != null ? content.items : null;
    }

    /**
     * Result of Builder.parseOptions; its items feed the option adapter.
     */
    static class AlertContent {
        public List<ConfigState> items = new ArrayList<>();
        public int type;
    }

    /**
     * Collects settings for AlertDialog. Both cancel flags default to true. The button setters
     * call toString on their text, so passing null text throws a NullPointerException.
     */
    public static class Builder {

        private String okText;
        private String cancelText;
        private String singleLineText;
        private String title;
        private String htmlText;
        private DialogInterface.OnDismissListener dismissListener;
        private DialogInterface.OnDismissListener cancelDismissListener;
        private DialogInterface.OnClickListener okListener;
        private DialogInterface.OnClickListener cancelListener;
        private DialogInterface.OnClickListener singleLineListener;
        private int iconType;
        private int iconOverride;
        private boolean canceledOnTouchOutside = true;
        private boolean cancelable = true;
        private Context context;

        private String optionsJson;

        private ItemActionListener optionSelectListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPositiveButton(
                CharSequence text, DialogInterface.OnClickListener listener) {
            this.okText = text.toString();
            this.okListener = listener;
            return this;
        }

        public Builder setNegativeButton(
                CharSequence text, DialogInterface.OnClickListener listener) {
            this.cancelText = text.toString();
            this.cancelListener = listener;
            return this;
        }

        public Builder setSingleLineButton(
                CharSequence text, DialogInterface.OnClickListener listener) {
            this.singleLineText = text.toString();
            this.singleLineListener = listener;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setHtmlText(String htmlText) {
            this.htmlText = htmlText;
            return this;
        }

        /**
         * The JSON string is stored as is and parsed only in create.
         */
        public Builder setOptions(String options, ItemActionListener selectListener) {
            this.optionsJson = options;
            this.optionSelectListener = selectListener;
            return this;
        }

        public Builder setIconType(int type) {
            this.iconType = type;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public Builder setCancelFlags(boolean canceledOnTouchOutside, boolean cancelable) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Each call builds a new dialog and parses the options JSON again, so the builder can be
         * reused.
         */
        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(context);
            dialog.htmlText = htmlText;
            dialog.okText = okText;
            dialog.cancelText = cancelText;
            dialog.singleLineText = singleLineText;
            dialog.dismissListener = dismissListener;
            dialog.cancelDismissListener = cancelDismissListener;
            dialog.okListener = okListener;
            dialog.cancelListener = cancelListener;
            dialog.singleLineListener = singleLineListener;
            dialog.optionSelectListener = optionSelectListener;
            dialog.iconType = iconType;
            dialog.iconOverride = iconOverride;
            dialog.canceledOnTouchOutside = canceledOnTouchOutside;
            dialog.cancelable = cancelable;
            dialog.title = title;
            dialog.content = parseOptions(optionsJson);

            return dialog;
        }

        /**
         * Expects an object with an int "type" and a "content" array of objects holding
         * "selected", "value", "action", "id", "event" and "image_url". Missing keys take the opt
         * defaults: false, an empty string or 0. A missing content array yields an empty item
         * list, while null input or malformed JSON yields null.
         */
        private AlertContent parseOptions(String options) {
            if (options == null) {
                return null;
            }
            AlertContent alertContent = new AlertContent();
            try {
                JSONObject jsonObject = new JSONObject(options);
                alertContent.type = jsonObject.optInt("type");
                JSONArray jsonArray = jsonObject.optJSONArray("content");
                // The null check in the loop condition ends the loop at once when there is no
                // content array.
                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                    AlertItem item = new AlertItem();
                    JSONObject object = jsonArray.optJSONObject(i);
                    item.setFlag(object.optBoolean("selected"));
                    item.value = object.optString("value");
                    item.url = object.optString("action");
                    item.setLevel(6);
                    item.index = object.optInt("id");
                    item.label = object.optString("event");
                    item.extra = object.optString("image_url");
                    alertContent.items.add(item);
                }
                return alertContent;
            } catch (JSONException e) {
                // A parse failure is only printed, and null is returned, so the dialog sets up no
                // option list.
                e.printStackTrace();
            }
            return null;
        }
    }
}
