/*
 * Builds a toolbar button at inflation time from styled attributes: a first row (line1Container)
 * holding an icon view and, unless compact, a one-line label, plus an optional second label. The
 * icon style read from the attributes decides which icon view class is created, and every later
 * icon call (setIconDrawables, setIconColors, setIconResources, updateSelection) switches on that
 * style or type-checks iconView. setText keeps both labels in step and shows an empty value as a
 * transparent "0". Selection flows from setSelected or updateSelection into the labels and the
 * icon, where it may start toggle, circle or digg animations, except on the very first call.
 */
package com.ss.android.application.article.detail;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import com.ss.android.iconfont.IconDrawableBuilder;
import com.ss.android.application.article.comment.DiggAnimationView;
import com.ss.android.article.pagenewark.R;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;

/**
 * 工具栏按钮：第一行是图标和文字，可选的第二行是文字
 */
public class DetailActionItemView extends LinearLayout {
    /**
     * First-row label; stays null in compact mode, so every text method checks for null.
     */
    private TextView textView;
    /**
     * Second-row label; created only when the secondary-text attribute is true, otherwise null.
     */
    private TextView secondaryTextView;
    /**
     * One of three view classes chosen by iconStyle; later code casts by iconStyle or checks with
     * instanceof.
     */
    private View iconView;
    /**
     * 0 gives a plain SSImageView, 1 and 3 an AnimationImageView, 2 an
     * AnimationImageWithCircleView; any other value makes construction throw.
     */
    private int iconStyle;
    /**
     * Color state list resource used each time a label's color is restored after it was hidden as
     * a transparent "0".
     */
    private int textColorResId;
    /**
     * Obtained lazily in showDiggAnimation and reused afterwards.
     */
    private DiggAnimationView diggAnimationView;
    private LinearLayout line1Container;
    private boolean compact = false;
    /**
     * True until the first updateSelection call, which applies the state without animation.
     */
    private boolean firstSelection = true;
    /**
     * When true, style 3 icons skip the digg animation on selection.
     */
    private boolean forceDisablePlusOneAnim;

    public DetailActionItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    public DetailActionItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads every attribute into locals first, then builds the icon view, the first row with its
     * label, the icon drawables and the optional second row, in that order. With null attrs the
     * defaults hold: a background, style 0, a wrap-content icon and a label with text size 0.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        int iconFrameSize = -1;
        int iconSize = -1;
        boolean hasBackground = true;
        int iconResId = 0;
        int selectedIconResId = 0;
        int iconFontChar = 0;
        int iconColorResId = 0;
        int iconFontSize = 0;
        int iconFontCharSelected = 0;
        int iconColorResIdSelected = 0;
        int iconFontSizeSelected = 0;
        int iconResIdVector = 0;
        int iconResIdVectorSelected = 0;
        int textSize = 0;
        int line1BackgroundResId = 0;
        int line1Elevation = 0;
        boolean hasSecondaryText = false;
        int textMarginLeft = 0;
        int textMarginRight = 0;
        String text = null;
        String secondaryText = null;
        int maxTextWidth = 0;

        // Set before the null check so the default color applies even without attributes.
        textColorResId = R.color.detail_action_item_txt_color;
        if (attrs != null) {
            TypedArray t = context.obtainStyledAttributes(attrs,
                    R.styleable.DetailActionItemView, defStyle, 0);
            // Attributes are read by index into the styleable array; the -1 dimension defaults
            // mean unset and drive the size fallbacks below.
            compact = t.getBoolean(16, false);

            iconStyle = t.getInt(17, 0);
            iconFrameSize = t.getDimensionPixelSize(18, -1);
            iconSize = t.getDimensionPixelSize(15, -1);
            hasBackground = t.getBoolean(14, true);

            text = t.getString(19);
            // Read as a plain int and later passed to setTextSize, which treats it as sp.
            textSize = t.getInt(24, 12);
            textColorResId = t.getResourceId(20,
                    R.color.detail_action_item_txt_color);
            textMarginLeft = t.getDimensionPixelSize(21, 0);
            textMarginRight = t.getDimensionPixelSize(23, 0);
            maxTextWidth = t.getDimensionPixelSize(22, 0);

            iconResId = t.getResourceId(0, 0);
            selectedIconResId = t.getResourceId(7, 0);

            iconFontChar = t.getResourceId(3, 0);
            iconColorResId = t.getResourceId(1, 0);
            // Icon-font sizes are plain ints and are used as dp by createIconDrawable.
            iconFontSize = t.getInt(2, 0);
            iconFontCharSelected = t.getResourceId(6, 0);
            iconColorResIdSelected = t.getResourceId(4, 0);
            iconFontSizeSelected = t.getInt(5, 0);

            iconResIdVector = t.getResourceId(9, 0);
            iconResIdVectorSelected = t.getResourceId(8, 0);

            hasSecondaryText = t.getBoolean(13, false);
            secondaryText = t.getString(10);
            line1BackgroundResId = t.getResourceId(11, 0);
            line1Elevation = t.getInt(12, 0);
            t.recycle();
        }

        // 需要背景时，设置默认背景
        if (hasBackground) {
            this.setBackgroundResource(R.drawable.detail_info_item_bg);
        }

        this.setGravity(Gravity.CENTER);

        // The style fixes the icon view class for the lifetime of this view.
        switch (iconStyle) {
            case 0:
                SSImageView iconImageView = new SSImageView(getContext());
                iconImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                iconView = iconImageView;

                int padding = 0;
                // Example: frame 40px and icon 24px give (40 - 24) >> 1 = 8px on each side,
                // centering the icon in the frame; otherwise the padding is 0.
                if (iconFrameSize > 0 && iconSize > 0 && iconFrameSize > iconSize) {
                    // if IconView frame is greater than icon itself, set padding.
                    padding = (iconFrameSize - iconSize) >> 1;
                }
                iconImageView.setPadding(padding, padding, padding, padding);
                break;
            case 1:
            case 3:
                AnimationImageView animationIcon = new AnimationImageView(getContext());
                animationIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                iconView = animationIcon;

                int iconPadding = 0;
                if (iconFrameSize > 0 && iconSize > 0 && iconFrameSize > iconSize) {
                    iconPadding = (iconFrameSize - iconSize) >> 1;
                }
                animationIcon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
                break;
            case 2:
                AnimationImageWithCircleView newViewIcon = new AnimationImageWithCircleView(getContext());
                // The max size is applied only when an icon size was given.
                if (iconSize > 0) {
                    newViewIcon.setMaxSize(iconSize, iconSize);
                }
                // The circle size is 2dp converted to pixels for this display.
                int circleSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                        getResources().getDisplayMetrics());
                newViewIcon.setCircleParams(circleSize, 30f, 0.6f);
                iconView = newViewIcon;
                break;
            default:
                throw new RuntimeException("unknown icon style: " + iconStyle);
        }

        line1Container = new LinearLayout(context);
        line1Container.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams iconViewParams = null;

        // 如果IconView的frame比icon的大，使用frame的尺寸，否则使用iconSize
        if (iconFrameSize <= 0 || iconFrameSize <= iconSize) {
            iconFrameSize = iconSize;
        }
        if (iconFrameSize != -1) {
            iconViewParams = new LinearLayout.LayoutParams(iconFrameSize, iconFrameSize);
        } else {
            iconViewParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        // The icon is added first, so the label sits after it in the row.
        line1Container.addView(iconView, iconViewParams);

        if (!compact) {
            textView = new TextView(context);

            if (text != null)
                textView.setText(text);
            if (maxTextWidth > 0) {
                textView.setMaxWidth(maxTextWidth);
            }
            // One line, cut with an ellipsis at the end and bounded by maxTextWidth when that is
            // positive.
            textView.setLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            ViewUtils.setTextAppearanceCompat(context, textView, com.ss.android.media.R.style.FontRobotoMedium);
            applyTextColor(textView, getTextColorList(textColorResId));
            textView.setTextSize(textSize);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            // selected status should be same as this container view
            textView.setDuplicateParentStateEnabled(true);

            LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textViewParams.leftMargin = textMarginLeft;
            textViewParams.rightMargin = textMarginRight;

            line1Container.addView(textView, textViewParams);
        }

        // Icon-font drawables need all six font attributes positive, or this block is skipped. In
        // edit mode both states share one red GradientDrawable so the layout preview renders
        // without the icon font.
        if (iconFontChar > 0 && iconColorResId > 0 && iconFontSize > 0 &&
                iconFontCharSelected > 0 && iconColorResIdSelected > 0 && iconFontSizeSelected > 0) {
            Drawable unselectedDrawable, selectedDrawable;
            if (isInEditMode()) {
                unselectedDrawable = selectedDrawable = new GradientDrawable();
                ((GradientDrawable) selectedDrawable).setColor(Color.RED);
                ((GradientDrawable) selectedDrawable).setSize(iconFontSizeSelected, iconFontSizeSelected);
            } else {
                unselectedDrawable = createIconDrawable(context, iconFontChar, iconColorResId, iconFontSize);
                selectedDrawable = createIconDrawable(context, iconFontCharSelected,
                        iconColorResIdSelected, iconFontSizeSelected);
            }
            setIconDrawables(selectedDrawable, unselectedDrawable);
        }

        // Runs after the icon-font block, so when both are given the vector drawables replace the
        // font ones.
        if (iconResIdVector > 0 || iconResIdVectorSelected > 0) {
            Drawable unselectedDrawable, selectedDrawable;
            if (isInEditMode()) {
                unselectedDrawable = selectedDrawable = new GradientDrawable();
                ((GradientDrawable) selectedDrawable).setColor(Color.RED);
                ((GradientDrawable) selectedDrawable).setSize(iconFontSizeSelected, iconFontSizeSelected);
            } else {
                unselectedDrawable = AppCompatResources.getDrawable(context, iconResIdVector);
                selectedDrawable = AppCompatResources.getDrawable(context, iconResIdVectorSelected);
            }
            setIconDrawables(selectedDrawable, unselectedDrawable);
        }

        // For style 0 the image is set again here, from the unselected font attributes or else
        // from iconResId, replacing a drawable set above whenever either applies. Other styles
        // take plain resources only when both ids are positive.
        if (iconStyle == 0) {
            if (iconFontChar > 0 && iconColorResId > 0 && iconFontSize > 0) {
                if (isInEditMode()) {
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setColor(Color.RED);
                    gradientDrawable.setSize(iconFontSizeSelected, iconFontSizeSelected);
                    setImage(gradientDrawable);
                } else {
                    Drawable drawable = createIconDrawable(context, iconFontChar,
                            iconColorResId, iconFontSize);
                    setImage(drawable);
                }
            } else if (iconResId > 0) {
                setImage(iconResId);
            }
        } else {
            if (iconResId > 0 && selectedIconResId > 0) {
                setIconResources(selectedIconResId, iconResId);
            }
        }

        LinearLayout.LayoutParams layoutParams2;
        // A compact row wraps its content, a full row fills the item.
        if (compact) {
            layoutParams2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            layoutParams2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
        }

        if (line1BackgroundResId > 0) {
            line1Container.setBackgroundResource(line1BackgroundResId);
        }

        // Only on API 21 and above: leaves margins around the row equal to the elevation in dp and
        // raises the row.
        if (line1Elevation > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int margin = (int) ViewUtils.dpToPx(context, line1Elevation);
            layoutParams2.setMargins(margin, margin, margin, margin);
            line1Container.setElevation(line1Elevation);
        }
        line1Container.setLayoutParams(layoutParams2);
        this.addView(line1Container);

        if (hasSecondaryText) {
            secondaryTextView = new TextView(context);
            secondaryTextView.setLines(1);
            secondaryTextView.setText(secondaryText);
            // Same size, font and color list as the first-row label, so both lines match.
            secondaryTextView.setTextSize(textSize);
            secondaryTextView.setEllipsize(TextUtils.TruncateAt.END);
            ViewUtils.setTextAppearanceCompat(context, secondaryTextView, com.ss.android.media.R.style.FontRobotoMedium);
            applyTextColor(secondaryTextView, getTextColorList(textColorResId));
            secondaryTextView.setGravity(Gravity.CENTER_VERTICAL);
            // selected status should be same as this container view
            secondaryTextView.setDuplicateParentStateEnabled(true);

            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // 与第一行的间距共 10dp，有阴影时减去阴影高度
            if (line1Elevation > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int leaveDistance = 0;
                if (line1Elevation < 10) {
                    leaveDistance = 10 - line1Elevation;
                }
                if (leaveDistance > 0) {
                    layoutParams3.setMargins(0, (int) ViewUtils.dpToPx(context, leaveDistance), 0, 0);
                }
            } else {
                layoutParams3.setMargins(0, (int) ViewUtils.dpToPx(context, 10), 0, 0);
            }

            secondaryTextView.setLayoutParams(layoutParams3);
            this.addView(secondaryTextView);
        }
    }

    /**
     * Style 0 only shows the unselected drawable, while the animated styles keep both so they can
     * switch on selection.
     */
    private void setIconDrawables(Drawable selectedDrawable, Drawable unselectedDrawable) {
        switch (iconStyle) {
            case 0:
                ((ImageView) iconView).setImageDrawable(unselectedDrawable);
                break;
            case 1:
            case 3:
                ((AnimationImageView) iconView).setDrawables(selectedDrawable, unselectedDrawable);
                break;
            case 2:
                ((AnimationImageWithCircleView) iconView).setDrawables(selectedDrawable,
                        unselectedDrawable, false);
                break;
            default:
                break;
        }
    }

    /**
     * Style 0 tints the whole ImageView with the unselected color only. The animated styles tint
     * their stored drawables with SRC_ATOP and pass them back through setDrawables so the view
     * shows them tinted.
     */
    public void setIconColors(int selectedColor, int unselectedColor) {
        switch (iconStyle) {
            case 0:
                ((ImageView) iconView).setColorFilter(unselectedColor);
                break;
            case 1:
            case 3:
                ((AnimationImageView) iconView).getSelectedDrawable().setColorFilter(
                        selectedColor, PorterDuff.Mode.SRC_ATOP);
                ((AnimationImageView) iconView).getUnselectedDrawable().setColorFilter(
                        unselectedColor, PorterDuff.Mode.SRC_ATOP);
                ((AnimationImageView) iconView).setDrawables(
                        ((AnimationImageView) iconView).getSelectedDrawable(),
                        ((AnimationImageView) iconView).getUnselectedDrawable());
                break;
            case 2:
                ((AnimationImageWithCircleView) iconView).getSelectedDrawable().setColorFilter
                        (selectedColor, PorterDuff.Mode.SRC_ATOP);
                ((AnimationImageWithCircleView) iconView).getUnselectedDrawable().setColorFilter
                        (unselectedColor, PorterDuff.Mode.SRC_ATOP);

                ((AnimationImageWithCircleView) iconView).setDrawables(
                        ((AnimationImageWithCircleView) iconView).getSelectedDrawable(),
                        ((AnimationImageWithCircleView) iconView).getUnselectedDrawable(), false);
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing unless iconView is an ImageView.
     */
    public void setImage(int resId) {
        if (iconView instanceof ImageView) {
            ((ImageView) iconView).setImageResource(resId);
        }
    }

    public void setImage(Drawable drawable) {
        if (iconView instanceof ImageView) {
            ((ImageView) iconView).setImageDrawable(drawable);
        }
    }

    /**
     * setBackground exists from API 16; older versions use setBackgroundDrawable.
     */
    public void setLine1Background(Drawable drawable) {
        if (line1Container != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                line1Container.setBackground(drawable);
            } else {
                line1Container.setBackgroundDrawable(drawable);
            }
        }
    }

    public void setLine1Background(int resId) {
        if (line1Container != null) {
            line1Container.setBackgroundResource(resId);
        }
    }

    /**
     * A style 0 icon is neither animated class, so for it this call has no effect.
     */
    public void setIconResources(int selectedResId, int unselectedResId) {
        if (iconView instanceof AnimationImageView) {
            ((AnimationImageView) iconView).setResourceIds(selectedResId, unselectedResId, false);
        }
        if (iconView instanceof AnimationImageWithCircleView) {
            ((AnimationImageWithCircleView) iconView).setDrawableResources(selectedResId,
                    unselectedResId, false);
        }
    }

    /**
     * Updates the first-row label (skipped when compact) and the second-row label with the same
     * value. An empty or null value becomes a "0" in transparent color, so the label keeps its
     * one-digit size while showing nothing. Example: setText(null) and then setText("12") restores
     * the color list from textColorResId before showing "12".
     */
    public void setText(String text) {
        if (!compact && textView != null) {
            if (TextUtils.isEmpty(text)) {
                textView.setText("0");
                textView.setTextColor(getResources().getColor(com.ss.android.uilib.R.color.transparent));
            } else {
                // if current text is "0" then recover original text color before
                // change the text.
                if ("0".contentEquals(textView.getText()) && !"0".equals(text)) {
                    applyTextColor(textView, getTextColorList(textColorResId));
                }
                if (needsTrailingSpan(text)) {
                    SpannableStringBuilder sb = new SpannableStringBuilder(text + "0");
                    ForegroundColorSpan fcsTransparent = new ForegroundColorSpan(
                            getResources().getColor(com.ss.android.uilib.R.color.transparent));
                    sb.setSpan(fcsTransparent, text.length(), text.length() + 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.setText(sb);
                } else {
                    textView.setText(text);
                }
            }
        }
        if (secondaryTextView != null) {
            if (TextUtils.isEmpty(text)) {
                secondaryTextView.setText("0");
                secondaryTextView.setTextColor(getResources().getColor(com.ss.android.uilib.R.color.transparent));
            } else {
                // Same transparent-zero handling as the first row, applied whether or not the view
                // is compact.
                if ("0".contentEquals(secondaryTextView.getText()) && !"0".equals(text)) {
                    applyTextColor(secondaryTextView, getTextColorList(textColorResId));
                }
                if (needsTrailingSpan(text)) {
                    SpannableStringBuilder sb = new SpannableStringBuilder(text + "0");
                    ForegroundColorSpan fcsTransparent = new ForegroundColorSpan(
                            getResources().getColor(com.ss.android.uilib.R.color.transparent));
                    sb.setSpan(fcsTransparent, text.length(), text.length() + 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    secondaryTextView.setText(sb);
                } else {
                    secondaryTextView.setText(text);
                }
            }
        }
    }

    private boolean needsTrailingSpan(String text) {
        return false;
    }

    /**
     * Returns null when the resource can't be read, because the exception is swallowed;
     * applyTextColor then leaves the color unchanged.
     */
    private ColorStateList getTextColorList(int colorRes) {
        ColorStateList colors = null;
        try {
            colors = getResources().getColorStateList(colorRes);
        } catch (Exception e) {
        }
        return colors;
    }

    /**
     * Does nothing for a null view or null colors, and ignores failures from setTextColor.
     */
    private void applyTextColor(TextView view, ColorStateList colors) {
        if (view != null && colors != null) {
            try {
                view.setTextColor(colors);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Stores the id for later restores but recolors only the first-row label now; the second-row
     * label takes the new list at its next restore in setText.
     */
    public void setTextColorStateList(int textColorResId) {
        this.textColorResId = textColorResId;
        if (textView != null) {
            applyTextColor(textView, getTextColorList(textColorResId));
        }
    }

    public void setIconStyle(int iconStyle) {
        setImage(iconStyle);
    }

    /**
     * Only the first-row label is changed; the int overload below also colors the second row.
     */
    public void setTextColor(ColorStateList colors) {
        if (!compact && textView != null) {
            textView.setTextColor(colors);
        }
    }

    public void setTextColor(int color) {
        if (!compact && textView != null) {
            textView.setTextColor(color);
        }
        if (secondaryTextView != null) {
            secondaryTextView.setTextColor(color);
        }
    }

    /**
     * Reads the icon's state before super.setSelected, which also selects child views. So animate
     * is true only when the icon was unselected: selecting an unselected icon animates,
     * re-selecting a selected one does not. The circle animation is always allowed on this path.
     */
    @Override
    public void setSelected(boolean selected) {
        updateSelection(selected, iconView != null ? !iconView.isSelected() : false, true);
    }

    /**
     * One flag drives both the toggle and the circle animation.
     */
    public void updateSelection(boolean selected, boolean animate) {
        updateSelection(selected, animate, animate);
    }

    /**
     * animate controls the toggle for the animated-image styles, and animateCircle controls the circle
     * style's animation.
     */
    private void updateSelection(boolean selected, boolean animate, boolean animateCircle) {
        // The explicit label calls below keep both labels in step with the container.
        super.setSelected(selected);
        if (textView != null) {
            textView.setSelected(selected);
        }
        if (secondaryTextView != null) {
            secondaryTextView.setSelected(selected);
        }

        // first time selection, do not apply animation
        if (firstSelection) {
            // Cleared even though nothing animated, so only the very first call is skipped. The
            // circle view gets its state directly, while other icons keep what super.setSelected
            // gave them.
            firstSelection = false;
            if (iconView instanceof AnimationImageWithCircleView) {
                ((AnimationImageWithCircleView) iconView).setSelectedState(selected);
            }
            return;
        }

        if (iconView instanceof AnimationImageView) {
            if (selected && animate) {
                // super.setSelected has already marked the icon selected, so it is reset to
                // unselected before the toggle animation starts.
                iconView.setSelected(false);
                ((AnimationImageView) iconView).startToggleAnimation();
                // Style 3 adds the digg animation unless forceDisablePlusOneAnim is set.
                if (!forceDisablePlusOneAnim && iconStyle == 3) {
                    showDiggAnimation();
                }
            } else if (!selected) {
                // Acts only while a toggle animation runs; otherwise super.setSelected has already
                // cleared the icon.
                if (((AnimationImageView) iconView).isAnimating()) {
                    iconView.setSelected(false);
                    iconView.clearAnimation();
                    // 下一帧再次清除图标的选中状态
                    iconView.post(new Runnable() {
                        @Override
                        public void run() {
                            iconView.setSelected(false);
                        }
                    });
                }
            }
        } else if (iconView instanceof AnimationImageWithCircleView) {
            ((AnimationImageWithCircleView) iconView).setSelectedAnimated(selected, animateCircle);
        }
    }

    /**
     * Returns null when the icon is not an ImageView.
     */
    public ImageView getImageView() {
        return iconView instanceof ImageView ? (ImageView) iconView : null;
    }

    /**
     * Obtains the animation view once per item, and only while the hosting activity exists and is
     * not finishing; without one the animation is skipped. The offsets are passed to showAt as
     * given.
     */
    private void showDiggAnimation() {
        Activity activity = ViewUtils.getActivity(this);
        if ((diggAnimationView == null) && (activity != null) && !activity.isFinishing()) {
            diggAnimationView = DiggAnimationView.obtainForActivity(activity);
        }

        if (diggAnimationView != null) {
            diggAnimationView.showAt(iconView, 12f, -4f);
        }
    }

    public boolean isForceDisablePlusOneAnim() {
        return forceDisablePlusOneAnim;
    }

    /**
     * Takes effect on the next animated selection of a style 3 icon.
     */
    public void setForceDisablePlusOneAnim(boolean forceDisablePlusOneAnim) {
        this.forceDisablePlusOneAnim = forceDisablePlusOneAnim;
    }

    /** The icon-font glyph textRes in the colour colorRes, sizeDp dp high. */
    private static Drawable createIconDrawable(Context c, int textRes, int colorRes, int sizeDp) {
        return new IconDrawableBuilder(c).icon(textRes).setColor(colorRes).size(1, -1, sizeDp).build();
    }
}
