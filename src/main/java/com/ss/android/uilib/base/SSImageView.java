package com.ss.android.uilib.base;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The app's image view.
 */
public class SSImageView extends AppCompatImageView {

    /**
     * All three constructors pass straight to AppCompatImageView, so XML inflation and styles
     * behave as they do for it.
     */
    public SSImageView(Context context) {
        super(context);
    }

    public SSImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SSImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
