/*
 * An image view that gives touch feedback by tinting itself while pressed: a press applies a
 * translucent white color filter, and a release removes the filter again.
 */
package com.ss.android.media.base.common.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AlphaImageView extends ImageView {
        
        private float alpha = 0.5f;
        
        public AlphaImageView(Context context, AttributeSet attrs, int defStyle) {
                super(context, attrs, defStyle);
        }

        public AlphaImageView(Context context, AttributeSet attrs) {
                super(context, attrs);
        }

        public AlphaImageView(Context context) {
                super(context);
        }
        
        public void setPressed(boolean pressed) {
                super.setPressed(pressed);
                if(pressed) {
                        // alpha 0.5 times 255 truncates to 127, so the filter is white at alpha
                        // 127.
                        this.setColorFilter(Color.argb((int)(alpha*255), 255, 255, 255));
                } else {
                        // This clears any color filter on the view, including one set by other
                        // code before the press.
                        this.clearColorFilter();
                }
        }

}
