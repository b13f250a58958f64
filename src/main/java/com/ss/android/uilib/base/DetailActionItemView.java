/*
 * Builds a compound action button: a LinearLayout holding a row container (line1Container) with an
 * icon view and an optional single-line count text, plus an optional label added after that row.
 * init reads the DetailActionItemView attributes once and picks the icon view class from
 * icon_style: a plain ImageView for 0, AnimationImageView for 1 and 3, and
 * AnimationImageWithCircleView for 2. It then loads icon drawables, text colours and layout
 * params. setText and the colour setters restyle textView and labelView from the shared
 * textColorRes. Selection goes through applySelected, whose first call only sets the icon state
 * and whose later calls may run the toggle animation and, for style 3, the plus-one animation.
 */
package com.ss.android.uilib.base;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bv.android.sdk.uilib.R;
import com.ss.android.iconfont.IconDrawableBuilder;
import com.ss.android.uilib.util.ViewUtils;

public class DetailActionItemView extends LinearLayout {

	private static final int INVALID_ID = -1;
	/**
	 * Chooses the icon view class in init and the branch in applyIconDrawables; the plus-one
	 * animation runs only when it is 3.
	 */
	private int iconStyle;
	private View iconView;
	private LinearLayout line1Container;
	private TextView textView;
	private TextView labelView;
	/**
	 * When true, init creates no textView and the text setters skip it.
	 */
	private boolean iconOnly = false;
	/**
	 * When false, setText hides textView for the exact text "0".
	 */
	private boolean showZero = true;
	private PlusOneAnimator plusOneAnimator;
	private int plusOneXOffset;
	private int plusOneYOffset;

	/**
	 * Selected and default image resources that applySelected swaps on a plain ImageView icon; a
	 * swap happens only while both are positive.
	 */
	private int selectedImageRes;
	private int imageRes;
	/**
	 * Colour resource that is resolved into a ColorStateList again each time text colour is
	 * restored, so setTextColorStateList also affects later setText calls.
	 */
	private int textColorRes;
	/**
	 * True until the first applySelected call, which sets the icon state directly without
	 * animation.
	 */
	private boolean initialSelection = true;

	private boolean forceDisablePlusOneAnim;

	/**
	 * When true, the text sits under the icon because line1Container is forced vertical.
	 */
	private boolean textBottomShow ;

	public DetailActionItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	public DetailActionItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Each local starts with the value used when attrs is null or the attribute is absent, and
	 * INVALID_ID (-1) marks an unset size. iconView must exist before any drawable is applied, and
	 * line1Container is added to this view before the label so the label comes after it.
	 */
	private void init(Context context, AttributeSet attrs, int defStyle) {
		int xOffset, yOffset;
		LinearLayout.LayoutParams iconLine1Params;
		boolean hasOvalFrame = true;
		String text = null;
		int textSize = 12;
		int defaultTextColor = R.color.detail_action_item_txt_color;
		int defaultLeftMargin = 0;
		int defaultRightMargin = 0;
		int defaultMaxWidth = 0;
		int iconFixSize = INVALID_ID;
		int iconViewSize = INVALID_ID;
		int defIcon = 0;
		int defIconColor = 0;
		int selectedIcon = 0;

		int defIconFont = 0;
		int defIconFontColor = 0;
		int defIconFontHeight = 0;
		int selectedIconFont = 0;
		int selectedIconFontColor = 0;
		int selectedIconFontHeight = 0;

		int defIconID = 0;
		int selectedIconID = 0;

		boolean showLabel = false;
		int line1Orientation = INVALID_ID;
		String labelContent = null;
		int line1Background = 0;
		int line1Elevation = 0;
		int textMarginTop = 0;
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DetailActionItemView, defStyle, 0);
			this.iconOnly = ta.getBoolean(R.styleable.DetailActionItemView_icon_only, false);
			this.iconStyle = ta.getInt(R.styleable.DetailActionItemView_icon_style, 0);
			iconViewSize = ta.getDimensionPixelSize(R.styleable.DetailActionItemView_icon_view_size, iconViewSize);
			iconFixSize = ta.getDimensionPixelSize(R.styleable.DetailActionItemView_icon_fix_size, iconFixSize);
			hasOvalFrame = ta.getBoolean(R.styleable.DetailActionItemView_has_oval_frame, hasOvalFrame);
			text = ta.getString(R.styleable.DetailActionItemView_text);
			// Read as a plain integer and later passed to setTextSize, which treats it as sp.
			textSize = ta.getInt(R.styleable.DetailActionItemView_text_size_in_sp, textSize);
			this.textColorRes = ta.getResourceId(R.styleable.DetailActionItemView_text_color, defaultTextColor);
			defaultLeftMargin = ta.getDimensionPixelSize(R.styleable.DetailActionItemView_text_left_margin,
					defaultLeftMargin);
			defaultRightMargin = ta.getDimensionPixelSize(R.styleable.DetailActionItemView_text_right_margin,
					defaultRightMargin);
			defaultMaxWidth = ta.getDimensionPixelSize(R.styleable.DetailActionItemView_text_maxWidth, defaultMaxWidth);
			defIcon = ta.getResourceId(R.styleable.DetailActionItemView_action_icon, defIcon);
			defIconColor = ta.getResourceId(R.styleable.DetailActionItemView_action_icon_color, defIconColor);
			selectedIcon = ta.getResourceId(R.styleable.DetailActionItemView_action_icon_selected, selectedIcon);

			defIconFont = ta.getResourceId(R.styleable.DetailActionItemView_action_icon_font_src, defIconFont);
			defIconFontColor = ta.getResourceId(R.styleable.DetailActionItemView_action_icon_font_color, defIconFontColor);
			defIconFontHeight = ta.getInt(
					R.styleable.DetailActionItemView_action_icon_font_height, defIconFontHeight);
			selectedIconFont = ta.getResourceId(R.styleable.DetailActionItemView_action_icon_sel_font_src,
					selectedIconFont);
			selectedIconFontColor = ta.getResourceId(R.styleable.DetailActionItemView_action_icon_sel_font_color,
					selectedIconFontColor);
			selectedIconFontHeight = ta.getInt(
					R.styleable.DetailActionItemView_action_icon_sel_font_height, selectedIconFontHeight);
			defIconID = ta.getResourceId(R.styleable.DetailActionItemView_action_iconfont_style_id, defIconID);
			selectedIconID = ta.getResourceId(R.styleable.DetailActionItemView_action_iconfont_selected_style_id,
					selectedIconID);
			showLabel = ta.getBoolean(R.styleable.DetailActionItemView_action_show_lable, showLabel);
			labelContent = ta.getString(R.styleable.DetailActionItemView_action_lable_content);
			line1Background = ta.getResourceId(R.styleable.DetailActionItemView_action_line1_background, 0);
			line1Elevation = ta.getInt(R.styleable.DetailActionItemView_action_line1_elevation, 0);
			textMarginTop = ta.getDimensionPixelSize(R.styleable.DetailActionItemView_action_lable_margin_top, 0);
			textBottomShow = ta.getBoolean(R.styleable.DetailActionItemView_text_bottom_show, false);

			line1Orientation = ta.getInt(R.styleable.DetailActionItemView_line1_orientation, line1Orientation);
			// Custom offsets are used only when both attributes are set; if either is missing,
			// both fall back to +12dp and -12dp converted to pixels.
			if (ta.hasValue(R.styleable.DetailActionItemView_plusone_anim_xoffset)
					&& ta.hasValue(R.styleable.DetailActionItemView_plusone_anim_yoffset)) {
				xOffset = ta.getDimensionPixelSize(R.styleable.DetailActionItemView_plusone_anim_xoffset, 0);
				yOffset = ta.getDimensionPixelSize(R.styleable.DetailActionItemView_plusone_anim_yoffset, 0);
			} else {
				xOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
						context.getResources().getDisplayMetrics());
				yOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -12,
						context.getResources().getDisplayMetrics());
			}

			ta.recycle();
		} else {
			// Without attrs the text size becomes 0 rather than 12, and the colour and plus-one
			// offsets take their defaults.
			this.textColorRes = R.color.detail_action_item_txt_color;
			this.textBottomShow = false;
			textSize = 0;
			xOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources()
					.getDisplayMetrics());
			yOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -12, context.getResources()
					.getDisplayMetrics());
		}
		// has_oval_frame defaults to true, so the oval background is applied unless an attribute
		// sets it to false.
		if (hasOvalFrame) {
			this.setBackgroundResource(R.drawable.detail_info_item_bg);
		}
		this.setGravity(Gravity.CENTER);

		switch (iconStyle) {
		case 0:
			ImageView defaultIcon = new ImageView(getContext());
			defaultIcon.setScaleType(ScaleType.CENTER_INSIDE);
			int padding = 0;
			// Pads the icon box so a smaller icon stays centred: iconViewSize 40 px and
			// iconFixSize 24 px give (40 - 24) >> 1 = 8 px on every side. In all other cases the
			// padding stays 0.
			if (iconViewSize > 0 && iconFixSize > 0 && iconViewSize > iconFixSize) {
				padding = (iconViewSize - iconFixSize) >> 1;
			}
			defaultIcon.setPadding(padding, padding, padding, padding);
			iconView = defaultIcon;
			break;
		case 1:
		case 3:
			AnimationImageView imageIcon = new AnimationImageView(getContext());
			imageIcon.setScaleType(ScaleType.CENTER_INSIDE);
			int iconPadding = 0;
			// Same centring padding as style 0.
			if (iconViewSize > 0 && iconFixSize > 0 && iconViewSize > iconFixSize) {
				iconPadding = (iconViewSize - iconFixSize) >> 1;
			}
			imageIcon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
			iconView = imageIcon;
			break;
		case 2:
			AnimationImageWithCircleView circleImageIcon = new AnimationImageWithCircleView(getContext());
			// The circle view takes the fixed icon size directly instead of padding.
			if (iconFixSize > 0) {
				circleImageIcon.setIconSize(iconFixSize, iconFixSize);
			}
			circleImageIcon.setCircleParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
					getResources().getDisplayMetrics()), 30f, 0.6f);
			iconView = circleImageIcon;
			break;
		default:
			// Any icon_style outside 0 to 3 aborts inflation.
			throw new RuntimeException("unknown icon style: " + iconStyle);
		}

		line1Container = new LinearLayout(context);
		line1Container.setGravity(Gravity.CENTER);
		// An unset value (-1) and any value other than 0 or 1 leave the container at
		// LinearLayout's default orientation.
		if (line1Orientation >= 0) {
			if (line1Orientation == 0) {
				line1Container.setOrientation(LinearLayout.HORIZONTAL);
			} else if (line1Orientation == 1) {
				line1Container.setOrientation(LinearLayout.VERTICAL);
			}
		}

		// The box takes the larger of the two sizes, e.g. fix -1 and view 30 gives 30. Only when
		// both are unset (-1) does the icon wrap its content.
		int iconSize = iconFixSize;
		if (iconViewSize > 0 && iconViewSize > iconFixSize) {
			iconSize = iconViewSize;
		}

		if (iconSize == INVALID_ID) {
			iconLine1Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			iconLine1Params = new LinearLayout.LayoutParams(iconSize, iconSize);
		}
		line1Container.addView(iconView, iconLine1Params);

		if (!iconOnly) {
			TextView defaultText = new TextView(context);
			if (text != null) {
				defaultText.setText(text);
			}
			if (defaultMaxWidth > 0) {
				defaultText.setMaxWidth(defaultMaxWidth);
			}
			// 单行显示
			defaultText.setLines(1);
			defaultText.setEllipsize(TextUtils.TruncateAt.END);
			ViewUtils.setTextAppearanceCompat(context, defaultText, R.style.FontRobotoMedium);
			// A colour resource that fails to resolve yields null, which setTextColorList ignores,
			// so the colour from the text appearance stays.
			ColorStateList colorList = resolveColorStateList(textColorRes);
			setTextColorList(defaultText, colorList);
			defaultText.setTextSize(textSize);
			defaultText.setGravity(Gravity.CENTER_VERTICAL);
			// Takes its drawable state from line1Container, so state-based colours follow that
			// container.
			defaultText.setDuplicateParentStateEnabled(true);
			textView = defaultText;

			LinearLayout.LayoutParams tlayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			tlayout.leftMargin = defaultLeftMargin;
			tlayout.rightMargin = defaultRightMargin;

			if (textBottomShow) {
				tlayout.gravity = Gravity.CENTER_HORIZONTAL;
				// 当文字显示在底部时，line1Container 强制变成垂直的
				line1Container.setOrientation(LinearLayout.VERTICAL);
				line1Container.setGravity(Gravity.CENTER);
			}

			line1Container.addView(textView, tlayout);
		}
		// Font-based state icons need all six values to be positive. In the layout editor, a red
		// square sized by selectedIconFontHeight is used instead of building the font drawables.
		if (defIconFont > 0 && defIconFontColor > 0 && defIconFontHeight > 0 && selectedIconFont > 0
				&& selectedIconFontColor > 0 && selectedIconFontHeight > 0) {
			Drawable dIconDrawable;
			Drawable sIconDrawable;
			if (this.isInEditMode()) {
				GradientDrawable myGrad = new GradientDrawable();
				myGrad.setColor(Color.RED);
				myGrad.setSize(selectedIconFontHeight, selectedIconFontHeight);
				sIconDrawable = myGrad;
				dIconDrawable = sIconDrawable;
			} else {
				dIconDrawable = createIconDrawable(context, defIconFont, defIconFontColor, defIconFontHeight);
				sIconDrawable = createIconDrawable(context, selectedIconFont, selectedIconFontColor,
						selectedIconFontHeight);
			}
			applyIconDrawables(sIconDrawable, dIconDrawable);
		}

		// Either positive style id is enough to take this branch.
		if (defIconID > 0 || selectedIconID > 0) {
			Drawable dIconDrawable = null;
			Drawable sIconDrawable = null;

			if (this.isInEditMode()) {
				GradientDrawable myGrad = new GradientDrawable();
				dIconDrawable = sIconDrawable = myGrad;
				myGrad.setColor(Color.RED);
				myGrad.setSize(selectedIconFontHeight, selectedIconFontHeight);
			} else {
				sIconDrawable = IconDrawableBuilder.build(context, defIconID);
				dIconDrawable = IconDrawableBuilder.build(context, selectedIconID);
			}
			applyIconDrawables(dIconDrawable, sIconDrawable);
		}

		// For style 0, a default icon font takes precedence over action_icon. This runs after the
		// blocks above, so its setImage replaces whatever they put in the ImageView.
		if (iconStyle == 0) {
			if (defIconFont > 0 && defIconFontColor > 0 && defIconFontHeight > 0) {
				if (this.isInEditMode()) {
					GradientDrawable myGrad = new GradientDrawable();
					myGrad.setColor(Color.RED);
					myGrad.setSize(selectedIconFontHeight, selectedIconFontHeight);
					setImage(myGrad);
				} else {
					Drawable dIcon = createIconDrawable(context, defIconFont, defIconFontColor, defIconFontHeight);
					setImage(dIcon);
				}
			} else if (defIcon > 0) {
				// Recording both resources lets applySelected swap the image on selection; a
				// selectedIcon of 0 disables the swap.
				selectedImageRes = selectedIcon;
				imageRes = defIcon;
				setImage(defIcon);
				if (defIconColor > 0) {
					// The tint is applied as a colour filter over the whole image.
					setTintColor(getResources().getColor(defIconColor));
				}
			}
		} else {
			// Animated styles need both frames; if either is missing, the icon keeps only what the
			// blocks above applied.
			if (defIcon > 0 && selectedIcon > 0) {
				selectedImageRes = selectedIcon;
				imageRes = defIcon;
				this.setIconFrames(selectedIcon, defIcon);
			}
		}

		// With text the row fills this view, while an icon-only row wraps the icon.
		LinearLayout.LayoutParams line1Params = iconOnly ? new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
				: new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
		if (line1Background > 0) {
			line1Container.setBackgroundResource(line1Background);
		}

		// The elevation is read as a plain number. It is converted from dp for the margins, which
		// leave space around the container for its shadow, and is passed unconverted to
		// setElevation.
		if (line1Elevation > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			int margin = (int) ViewUtils.dpToPx(context, line1Elevation);

			line1Params.setMargins(margin, margin, margin, margin);

			line1Container.setElevation(line1Elevation);
		}
		// Turning off clipping lets children draw outside the container bounds.
		line1Container.setClipChildren(false);
		line1Container.setClipToPadding(false);
		line1Container.setLayoutParams(line1Params);
		this.addView(line1Container);

		// The label reuses textSize, the text appearance and textColorRes, so it restyles together
		// with textView.
		if (showLabel) {
			labelView = new TextView(context);
			labelView.setLines(1);
			labelView.setText(labelContent);
			labelView.setTextSize(textSize);
			labelView.setEllipsize(TextUtils.TruncateAt.END);
			ViewUtils.setTextAppearanceCompat(context, labelView, R.style.FontRobotoMedium);

			ColorStateList colorList = resolveColorStateList(textColorRes);
			setTextColorList(labelView, colorList);
			labelView.setGravity(Gravity.CENTER_VERTICAL);
			labelView.setDuplicateParentStateEnabled(true);

			LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			// The label's top margin makes up the difference between the elevation and 10:
			// elevation 4 gives a 6 dp margin, and 10 or more gives none. Without elevation,
			// textMarginTop is used.
			if (line1Elevation > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				int diff = 0;
				if (line1Elevation < 10) {
					diff = (int) (10 - line1Elevation);
				}
				if (diff > 0) {
					labelParams.setMargins(0, (int) ViewUtils.dpToPx(context, diff), 0, 0);
				}
			} else {
				labelParams.setMargins(0, textMarginTop, 0, 0);
			}

			labelView.setLayoutParams(labelParams);
			this.addView(labelView);
		}
		// The offsets computed above are kept for each plus-one run in applySelected.
		plusOneAnimator = new PlusOneAnimator(context);
		this.plusOneXOffset = xOffset;
		this.plusOneYOffset = yOffset;
	}

	/**
	 * Places a pair of state drawables according to iconStyle: style 0 shows only sIcon, styles 1
	 * and 3 hand both to AnimationImageView, and style 2 hands both to
	 * AnimationImageWithCircleView with false. The casts throw unless iconStyle matches the class
	 * built in init.
	 */
	private void applyIconDrawables(Drawable dIcon, Drawable sIcon) {
		switch (iconStyle) {
		case 0:
			((ImageView) iconView).setImageDrawable(sIcon);
			break;
		case 1:
		case 3:
			((AnimationImageView) iconView).setDrawables(dIcon, sIcon);
			break;
		case 2:
			((AnimationImageWithCircleView) iconView).setDrawables(dIcon, sIcon, false);
			break;
		}
	}

	/**
	 * Does nothing when iconView is not an ImageView, as with the other image setters below.
	 */
	public void setImage(int imageRes) {
		if (iconView instanceof ImageView) {
			((ImageView) iconView).setImageResource(imageRes);
		}
	}

	/**
	 * Tints with a colour filter; the call is ignored for icons that are not ImageViews.
	 */
	public void setTintColor(int color) {
		if (iconView instanceof ImageView) {
			((ImageView) iconView).setColorFilter(color);
		}
	}

	@SuppressWarnings("deprecation")
	public void setImage(Drawable d) {
		if (iconView instanceof ImageView) {
			((ImageView) iconView).setImageDrawable(d);
		}
	}

	@SuppressWarnings("deprecation")
	public void setLine1Background(Drawable d) {
		if (line1Container != null) {
			if (Build.VERSION.SDK_INT >= 16) {
				line1Container.setBackground(d);
			} else {
				line1Container.setBackgroundDrawable(d);
			}
		}
	}

	public void setLine1Background(int res) {
		if (line1Container != null) {
			line1Container.setBackgroundResource(res);
		}
	}

	/**
	 * @param selectedId
	 *            resource for the selected state
	 * @param unSelectedId
	 *            resource for the unselected state
	 */
	public void setIconFrames(int selectedId, int unSelectedId) {
		// Hands the resource ids to whichever animated icon class is in use, with false as the
		// last argument; a plain ImageView ignores the call.
		if (iconView instanceof AnimationImageView) {
			((AnimationImageView) iconView).setResIds(selectedId, unSelectedId, false);
		}
		if (iconView instanceof AnimationImageWithCircleView) {
			((AnimationImageWithCircleView) iconView).setDrawableResources(selectedId, unSelectedId, false);
		}
	}

	/**
	 * Argument order is (unselected, selected), the same order applyIconDrawables passes on.
	 */
	public void setIconStateDrawables(Drawable unSelectedDr, Drawable selectedDr) {
		if (iconView instanceof AnimationImageView) {
			((AnimationImageView) iconView).setDrawables(unSelectedDr, selectedDr);
		}
		if (iconView instanceof AnimationImageWithCircleView) {
			((AnimationImageWithCircleView) iconView).setDrawables(unSelectedDr, selectedDr, false);
		}
	}

	public void setShowZero(boolean show) {
		showZero = show;
	}

	public void setText(String text) {
		// Visibility is decided first: with showZero false, the text "0" sets textView to GONE,
		// and any other text, including empty or null, makes it visible.
		setTextVisible(showZero || !"0".equals(text));
		if (!iconOnly && textView != null) {
			// Empty text is shown as a transparent "0"
			if (TextUtils.isEmpty(text)) {
				textView.setText("0");
				textView.setTextColor(getResources().getColor(R.color.transparent));
			} else {
				// The colour list is restored only when the view currently shows "0", for example
				// the transparent placeholder, and the new text differs. Otherwise the current
				// colour is kept.
				if ("0".contentEquals(textView.getText())) {
					if (!"0".equals(text)) {
						ColorStateList colorList = resolveColorStateList(textColorRes);
						setTextColorList(textView, colorList);
					}
				}
				if (isSpanNeeded(text)) {
					SpannableStringBuilder builder = new SpannableStringBuilder(text + "0");
					builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.transparent)), text.length(),
							text.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					textView.setText(builder);
				} else {
					textView.setText(text);
				}
			}
		}
		// The label gets the same placeholder and colour handling as textView, but without the
		// showZero check.
		if (labelView != null) {
			if (TextUtils.isEmpty(text)) {
				labelView.setText("0");
				labelView.setTextColor(getResources().getColor(R.color.transparent));
			} else {
				if ("0".contentEquals(labelView.getText())) {
					if (!"0".equals(text)) {
						ColorStateList colorList = resolveColorStateList(textColorRes);
						setTextColorList(labelView, colorList);
					}
				}
				if (isSpanNeeded(text)) {
					SpannableStringBuilder builder = new SpannableStringBuilder(text + "0");
					builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.transparent)), text.length(),
							text.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					labelView.setText(builder);
				} else {
					labelView.setText(text);
				}
			}
		}
	}

	private boolean isSpanNeeded(String text) {
		return false;
	}

	/**
	 * Any lookup failure, such as a missing resource, returns null instead of throwing.
	 */
	private ColorStateList resolveColorStateList(int color) {
		try {
			return getResources().getColorStateList(color);
		} catch (Exception e) {
			return null;
		}
	}

	private void setTextColorList(TextView view, ColorStateList color) {
		// A null view or a null colour list leaves the current colour unchanged.
		if (view != null && color != null) {
			try {
				view.setTextColor(color);
			} catch (Exception e) {
				return;
			}
		}
	}

	public void setTextColorStateList(int col) {
		// Stores the resource so that later setText calls restore it; labelView is not recoloured
		// here.
		this.textColorRes = col;
		if (textView != null) {
			ColorStateList colorList = resolveColorStateList(col);
			setTextColorList(textView, colorList);
		}
	}

	public void setIconStyle(int id) {
		// Sets an image resource through setImage, so it only affects ImageView icons.
		this.setImage(id);
	}

	public void setTextColor(ColorStateList color) {
		// Unlike setTextColor(int), this leaves labelView unchanged.
		if (iconOnly || textView == null) {
			return;
		}
		textView.setTextColor(color);
	}

	public void setTextColor(int color) {
		if (!iconOnly && textView != null) {
			textView.setTextColor(color);
		}
		if (labelView != null) {
			labelView.setTextColor(color);
		}
	}

	@Override
	public void setSelected(boolean selected) {
		// changed is true when the icon is not currently selected, and this path always animates.
		this.applySelected(selected, iconView == null ? false : !iconView.isSelected(), true);
	}

	public void setSelectedAnimated(boolean selected, boolean animated) {
		// animated drives both changed and animated, so passing false sets the state without the
		// toggle or plus-one animation.
		this.applySelected(selected, animated, animated);
	}

	private void applySelected(boolean selected, boolean changed, boolean animated) {
		super.setSelected(selected);
		if (textView != null) {
			textView.setSelected(selected);
		}
		if (labelView != null) {
			labelView.setSelected(selected);
		}
		// The first call sets the icon state directly without animation, so the initial binding
		// does not play the toggle.
		if (initialSelection) {
			initialSelection = false;
			if (iconView instanceof AnimationImageWithCircleView) {
				((AnimationImageWithCircleView) iconView).setSelectedState(selected);
			} else if (iconView instanceof ImageView && selectedImageRes > 0 && imageRes > 0) {
				((ImageView) iconView).setImageResource(selected ? selectedImageRes : imageRes);
			}
		} else {
			if (iconView instanceof AnimationImageView) {
				// Clears the icon's selected flag, then starts the toggle animation. Plus-one runs
				// only for style 3 and only when it is not forced off.
				if (selected && changed) {
					iconView.setSelected(false);
					((AnimationImageView) iconView).startToggleAnimation();
					if (!forceDisablePlusOneAnim && iconStyle == 3) {
						plusOneAnimator.show(iconView, Gravity.CENTER, plusOneXOffset, plusOneYOffset);
					}
				} else {
					// Deselecting during an animation clears it and posts another
					// setSelected(false), so the state is applied again after messages already
					// queued on the UI thread.
					if (!selected && ((AnimationImageView) iconView).isAnimating()) {
						iconView.setSelected(false);
						iconView.clearAnimation();
						iconView.post(new Runnable() {
							@Override
							public void run() {
								iconView.setSelected(false);
							}
						});
					}
				}
			} else if (iconView instanceof AnimationImageWithCircleView) {
				((AnimationImageWithCircleView) iconView).setSelectedAnimated(selected, animated);
			} else if (iconView instanceof ImageView && selectedImageRes > 0 && imageRes > 0) {
				((ImageView) iconView).setImageResource(selected ? selectedImageRes : imageRes);
			}
		}
	}

	/**
	 * Returns null when the icon is not an ImageView.
	 */
	public ImageView getImageView() {
		if (iconView instanceof ImageView) {
			return (ImageView) iconView;
		}
		return null;
	}

	public boolean isForceDisablePlusOneAnim() {
		return forceDisablePlusOneAnim;
	}

	public void setForceDisablePlusOneAnim(boolean forceDisablePlusOneAnim) {
		this.forceDisablePlusOneAnim = forceDisablePlusOneAnim;
	}

	/**
	 * Builds an icon-font drawable from the glyph resource, the colour resource and the integer
	 * height read from the font-height attribute.
	 */
	private static Drawable createIconDrawable(final Context c, int textRes, int colorRes, int dimenRes) {
		IconDrawableBuilder drawableBuilder = new IconDrawableBuilder(c).icon(textRes)
				.color(colorRes)
				.size(1, -1, dimenRes);
		return drawableBuilder.build();
	}

	public void setTextVisible(boolean visible) {
		if (textView != null) {
			textView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
