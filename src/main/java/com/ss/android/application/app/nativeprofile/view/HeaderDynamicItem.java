/*
 * Compound counter view that shows a number together with a description label. It inflates its own
 * layout and then styles both texts from the profile_dynamic_item styleable attributes:
 * appearance, text, color, size, centering, and the gap between the two labels. After that, setNum
 * and setDesc update the texts and ignore empty input.
 */
package com.ss.android.application.app.nativeprofile.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvabex.buzzvideo.R;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

public class HeaderDynamicItem extends LinearLayout {
  private TextView numView;
  private TextView descView;

  public HeaderDynamicItem(Context context) {
    this(context, null);
  }

  public HeaderDynamicItem(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public HeaderDynamicItem(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // Must run before applyAttributes, which styles the child views found here.
    initViews(context);
    applyAttributes(context, attrs, defStyleAttr);
  }

  private void initViews(Context context) {
    inflate(context, R.layout.native_profile_header_dynamic_item, this);
    numView = findViewById(R.id.num);
    descView = findViewById(R.id.desc_text);
    // Caps the label at a third of the screen width, so on a 1080 px wide screen the description
    // wraps or clips beyond 360 px.
    descView.setMaxWidth(ViewUtils.getScreenWidth(context) / 3);
  }

  private void applyAttributes(Context context, AttributeSet attrs, int defStyle) {
    if (context == null) {
      return;
    }

    // The numeric reads below are indices into the profile_dynamic_item styleable array.
    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.profile_dynamic_item,
        defStyle, 0);

    if (ta != null) {

      int num_text_appearance = ta.getResourceId(10, 0);
      // The appearance is applied first, so the color and size set afterwards always replace it,
      // because defaults are used whenever those attributes are absent.
      if (num_text_appearance > 0) {
        ViewUtils.setTextAppearanceCompat(getContext(), numView, num_text_appearance);
      }
      String num_text = ta.getString(6);
      // A missing or empty number attribute shows "0".
      num_text = StringUtils.isEmpty(num_text) ? "0" : num_text;
      numView.setText(num_text);
      int num_colorRes = ta.getColor(7, getResources().getColor(R.color.channels_text_color));
      numView.setTextColor(num_colorRes);
      // The 14dp default is converted to pixels and applied with COMPLEX_UNIT_PX, so density is
      // not applied twice.
      int defaultNumTextSize = (int) ViewUtils.dpToPx(getContext(), 14);
      int num_text_size = ta.getDimensionPixelSize(9, defaultNumTextSize);
      numView.setTextSize(TypedValue.COMPLEX_UNIT_PX, num_text_size);

      boolean numCenterHorizontal = ta.getBoolean(8, false);
      if (numCenterHorizontal) {
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) numView.getLayoutParams();
        param.gravity = Gravity.CENTER_HORIZONTAL;
        numView.setLayoutParams(param);
      }

      int desc_text_appearance = ta.getResourceId(4, 0);
      if (desc_text_appearance > 0) {
        ViewUtils.setTextAppearanceCompat(getContext(), descView, desc_text_appearance);
      }
      String desc_text = ta.getString(0);
      descView.setText(desc_text);
      int desc_colorRes = ta.getColor(1, getContext().getResources().getColor(R.color.c3));
      descView.setTextColor(desc_colorRes);
      int defaultDescTextSize = (int) ViewUtils.dpToPx(getContext(), 12);
      int desc_text_size = ta.getDimensionPixelSize(3, defaultDescTextSize);
      descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, desc_text_size);
      int num_desc_margin = ta.getDimensionPixelSize(5, 0);
      LayoutParams layoutParams = (LayoutParams) descView.getLayoutParams();
      // Creates wrap-content params when the description has none yet, so the margin can still be
      // set.
      if (layoutParams == null) {
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      }
      // The gap goes on the side facing the number: a left margin in horizontal orientation, a top
      // margin otherwise.
      if (this.getOrientation() == HORIZONTAL) {
        layoutParams.leftMargin = num_desc_margin;
      } else {
        layoutParams.topMargin = num_desc_margin;

      }
      descView.setLayoutParams(layoutParams);
      // Recycling happens only inside the non-null branch, after every attribute has been read.
      ta.recycle();
    }
  }

  /**
   * set num
   */
  public void setNum(String numText) {
    // Empty input is ignored, so the previous text (initially "0" or the XML value) stays visible.
    if (!StringUtils.isEmpty(numText) && numView != null) {
      numView.setText(numText);
    }
  }

  public void setDesc(String descText) {
    if (!StringUtils.isEmpty(descText) && descView != null) {
      descView.setText(descText);
    }
  }
}
