package com.ss.android.uilib.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs of equal width, each a title (and an icon when it has one) on its colour; the
 * selected tab is underlined. A tap, or setModelIndex, selects a tab and tells the listener.
 */
public class NavigationTabBar extends View {

    /** One tab: its icon, colour, title and the kind the page gives it. */
    public static class Model {
        private final Drawable icon;
        private final int color;
        private final String title;
        private final int type;

        private Model(Builder builder) {
            icon = builder.icon;
            color = builder.color;
            title = builder.title;
            type = builder.type;
        }

        public static class Builder {
            private final Drawable icon;
            private final int color;
            private String title;
            private int type;

            public Builder(Drawable icon, int color) {
                this.icon = icon;
                this.color = color;
            }

            public Builder title(String title) {
                this.title = title;
                return this;
            }

            public Builder type(int type) {
                this.type = type;
                return this;
            }

            public Model build() {
                return new Model(this);
            }
        }
    }

    /** Told when a tab is being selected and once it is. */
    public interface OnTabBarSelectedIndexListener {
        void onStartTabSelected(Model model, int index);

        void onEndTabSelected(Model model, int index);
    }

    private final List<Model> models = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint();
    private int modelIndex = -1;
    private OnTabBarSelectedIndexListener listener;

    public NavigationTabBar(Context context) {
        this(context, null);
    }

    public NavigationTabBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationTabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
    }

    public void setModels(List<Model> models) {
        this.models.clear();
        if (models != null) {
            this.models.addAll(models);
        }
        if (modelIndex >= this.models.size()) {
            modelIndex = -1;
        }
        invalidate();
    }

    public void setOnTabBarSelectedIndexListener(OnTabBarSelectedIndexListener listener) {
        this.listener = listener;
    }

    /** Selects the tab at {@code index}; an index outside the tabs is ignored. */
    public void setModelIndex(int index) {
        if (index < 0 || index >= models.size()) {
            return;
        }
        Model model = models.get(index);
        if (listener != null) {
            listener.onStartTabSelected(model, index);
        }
        modelIndex = index;
        invalidate();
        if (listener != null) {
            listener.onEndTabSelected(model, index);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (models.isEmpty()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int index = (int) (event.getX() / ((float) getWidth() / models.size()));
            index = Math.max(0, Math.min(models.size() - 1, index));
            if (index != modelIndex) {
                setModelIndex(index);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = models.size();
        if (count == 0) {
            return;
        }
        float cellWidth = (float) getWidth() / count;
        float height = getHeight();
        for (int i = 0; i < count; i++) {
            Model model = models.get(i);
            float left = i * cellWidth;
            fillPaint.setColor(model.color);
            canvas.drawRect(left, 0, left + cellWidth, height, fillPaint);
            float textLeft = left;
            if (model.icon != null) {
                int size = (int) (height / 2);
                int top = (int) (height - size) / 2;
                model.icon.setBounds((int) left + size / 2, top, (int) left + size / 2 + size, top + size);
                model.icon.draw(canvas);
                textLeft += size;
            }
            boolean selected = i == modelIndex;
            int textColor = isDark(model.color) ? Color.WHITE : Color.BLACK;
            textPaint.setColor(selected ? textColor : (textColor & 0x00ffffff) | 0x99000000);
            textPaint.setFakeBoldText(selected);
            if (model.title != null) {
                float baseline = height / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
                canvas.drawText(model.title, (textLeft + left + cellWidth) / 2, baseline, textPaint);
            }
            if (selected) {
                fillPaint.setColor(textColor);
                float line = Math.max(2, height / 16);
                canvas.drawRect(left, height - line, left + cellWidth, height, fillPaint);
            }
        }
    }

    private static boolean isDark(int color) {
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return luminance < 128;
    }
}
