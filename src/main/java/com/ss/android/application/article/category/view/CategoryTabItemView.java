package com.ss.android.application.article.category.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvabex.buzzvideo.R;

/**
 * One tab of the category strip: the category's name (R.id.category_text) and, at its top end, the
 * red dot of a new category (R.id.category_dot, hidden until the strip shows it).
 */
public class CategoryTabItemView extends FrameLayout {

    public CategoryTabItemView(Context context) {
        super(context);
        int pad = dp(12);
        setPadding(pad, 0, pad, 0);

        TextView text = new TextView(context);
        text.setId(R.id.category_text);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        ImageView dot = new ImageView(context);
        dot.setId(R.id.category_dot);
        GradientDrawable red = new GradientDrawable();
        red.setShape(GradientDrawable.OVAL);
        red.setColor(0xFFE53935);
        dot.setImageDrawable(red);
        dot.setVisibility(View.GONE);
        // A 6 dp dot pinned to the top end, which sits inside the 12 dp side padding.
        addView(dot, new LayoutParams(dp(6), dp(6), Gravity.TOP | Gravity.END));
    }

    private int dp(int value) {
        // Rounds to the nearest pixel. At density 2.75, 12 dp is 33 + 0.5, giving 33 px, and 6 dp
        // is 16.5 + 0.5 = 17 px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
