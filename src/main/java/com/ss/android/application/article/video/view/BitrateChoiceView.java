/*
 * Builds a vertical menu of tappable text labels, one per Choice, set between two spacer views,
 * and hands taps to a single listener. setChoices does all of the layout work. It styles the
 * container, adds a top spacer, adds one TextView per choice tagged with that choice's tag, then
 * adds a bottom spacer. The view registers itself as every label's click handler, and onClick
 * forwards the tapped TextView, so the listener can read the chosen value from its tag.
 */
package com.ss.android.application.article.video.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvabex.buzzvideo.R;
import com.ss.android.uilib.util.ViewUtils;

import java.util.List;

public class BitrateChoiceView extends LinearLayout implements View.OnClickListener {
    private OnClickListener clickListener =null;
    public BitrateChoiceView(Context context) {
        super(context);
    }

    public BitrateChoiceView(Context context,AttributeSet attrs,int defStypeAttr){
        super(context,attrs,defStypeAttr);
    }

    /**
     * Children are appended, not replaced, so each call adds another full set. With
     * makeContentDirSpace true, sizes are fixed: 20 dp spacers and 120 x 36 dp labels. Otherwise
     * heights are 0 and the space is split by weight. Two labels give 20 + 32 + 32 + 20 = 104, so
     * each label gets 32/104 of the height. A defaultSelect outside 0..size-1 selects nothing, and
     * an empty list leaves only the two spacers.
     */
    public void setChoices(boolean makeContentDirSpace, List<Choice>choiceList, int defaultSelect){
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.B1_test));
        setGravity(Gravity.CENTER_HORIZONTAL);
        View space = new View(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,makeContentDirSpace? (int) ViewUtils.dpToPx(getContext(), 20.0f) : 0);
        if (!makeContentDirSpace){
            params.weight = 20;
        }
        addView(space,params);
        for (int i = 0;i < choiceList.size();i++){
            String text = choiceList.get(i).label;
            TextView choice = new TextView(getContext());
            choice.setTextAppearance(getContext(), R.style.TextBigbtn);
            choice.setText(text);
            choice.setSelected(defaultSelect == i);
            if (defaultSelect == i){
                // setFlags replaces the whole flag set. The selected label's paint therefore holds
                // only the underline flag, and every other label's paint is reset to 0.
                choice.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            }
            else {
                choice.getPaint().setFlags(0);
            }
            choice.setGravity(Gravity.CENTER);
            choice.setTag(choiceList.get(i).tag);
            choice.setOnClickListener(this);
            LayoutParams choiceParam;
            if (makeContentDirSpace) {
                choiceParam = new LayoutParams((int) ViewUtils.dpToPx(getContext(), 120.0f), (int) ViewUtils.dpToPx(getContext(), 36.0f));
            } else {
                choiceParam = new LayoutParams((int) ViewUtils.dpToPx(getContext(), 120.0f), 0);
                choiceParam.weight = 32;
            }
            addView(choice,choiceParam);
        }
        space = new View(getContext());
        params = new LayoutParams(LayoutParams.MATCH_PARENT,makeContentDirSpace? (int) ViewUtils.dpToPx(getContext(), 20.0f) : 0);
        if (!makeContentDirSpace){
            params.weight = 20;
        }
        addView(space,params);
    }

    public void setClickListener(OnClickListener listener){
        this.clickListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null){
            clickListener.onClick(view);
        }
    }

    public static class Choice{
        String label;
        Object tag;
        public Choice(String label,Object tag){
            this.label = label;
            this.tag = tag;
        }
    }
}
