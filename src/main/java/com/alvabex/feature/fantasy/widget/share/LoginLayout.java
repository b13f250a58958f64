package com.alvabex.feature.fantasy.widget.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of sign-in buttons, one for each login type; a tap tells the listener the type.
 */
public class LoginLayout extends LinearLayout {

    /**
     * Each type is both the button's text and the value handed to the listener, so these strings
     * are what listeners see.
     */
    static final String[] LOGIN_TYPES = {"facebook", "google", "twitter"};

    private LoginListener listener;

    public LoginLayout(Context context) {
        this(context, null);
    }

    public LoginLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        for (final String type : LOGIN_TYPES) {
            TextView item = new TextView(context);
            item.setGravity(Gravity.CENTER);
            item.setText(type);
            item.setTag(type);
            // The listener is read at tap time, so one set after the buttons are built still gets
            // taps; with none set a tap is dropped. The map is always null here.
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onLoginClick(type, null);
                    }
                }
            });
            // Width 0 with weight 1 splits the row equally, one part per type.
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setOnLoginClickListener(LoginListener listener) {
        this.listener = listener;
    }
}
