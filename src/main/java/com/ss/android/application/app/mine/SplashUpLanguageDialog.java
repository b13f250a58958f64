/*
 * Shows a full-width dialog anchored to the bottom with a list of languages. When a row is tapped,
 * the dialog matches that row's title against the supported languages, switches the app locale,
 * logs the change and closes. The list must be set before the dialog is first shown, because
 * onCreate hands the current list to a new adapter. showDialog shows the dialog, slides the
 * content in and reports a show event. A caller's dismiss listener is stored here and relayed by
 * the one listener that onCreate registers.
 */
package com.ss.android.application.app.mine;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ss.android.application.app.core.AppData;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.locale.EventRegistry;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.Events;
import com.ss.android.framework.statistic.event.AppLogEvent;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.uilib.dialog.SafeDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SplashUpLanguageDialog extends SafeDialog implements LanguageAdapter.OnLanguageClickListener {


    private RecyclerView languageList;

    // 滑入/滑出动画
    private ObjectAnimator slideAnimator;

    /**
     * The adapter built in bindViews receives this list, and onLanguageClick indexes into it by
     * click position.
     */
    private List<LanguageItem> languages = new ArrayList<>();

    /**
     * 缓存布局，避免重复inflate
     */
    private View contentView;

    private String dismissTag = "dimiss";

    /**
     * The caller's listener, called from the wrapper installed in onCreate, so it only fires for a
     * dialog that has been created.
     */
    private DialogInterface.OnDismissListener dismissListener;

    private Resources resources;

    private LanguageAdapter adapter;

    private EventParams eventParamsBuilder;

    private AppLogEvent statisticParams;

    private Activity activity;

    /**
     * Uses the full-screen dialog style and records the activity as owner; the same activity later
     * supplies the inflater, the resources and the context for the adapter and layout manager.
     */
    public SplashUpLanguageDialog(Activity activity, EventParams eventParamsBuilder, AppLogEvent statisticParams) {
        super(activity, R.style.full_screen_dialog);
        this.activity = activity;
        resources = activity.getResources();
        setOwnerActivity(activity);
        this.eventParamsBuilder = eventParamsBuilder;
        this.statisticParams = statisticParams;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (contentView == null) {
            contentView = LayoutInflater.from(activity)
                    .inflate(R.layout.language_setting_dialog, null);
        }
        // Runs on every onCreate, so a new adapter is built each time over whatever list the
        // languages field holds at that moment.
        bindViews(contentView);
        setupListeners();
        setContentView(contentView);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (null != window) {
            // Full width with content height and bottom gravity, so the list sits like a bottom
            // sheet that animateSlide moves along the Y axis.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        // Registers on super directly, because the overridden setOnDismissListener only stores its
        // argument; reading dismissListener at dismissal time means a listener set after creation
        // still takes effect.
        super.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (null != dismissListener) {
                    dismissListener.onDismiss(dialog);
                }
            }
        });
    }

    /**
     * Stores instead of registering, so the wrapper from onCreate stays the only listener the
     * platform dialog calls.
     */
    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }


    private void setupListeners() {

    }

    /**
     * @param toShow true to show, false to dismiss
     */
    private void animateSlide(final boolean toShow) {
        // Before onCreate has inflated the layout there is nothing to move.
        if (null == contentView) {
            return;
        }
        // Posted so the height is read after layout; if it is still 0, an offset of 2000 px is
        // used so the sheet starts or ends off screen.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                int top = contentView.getHeight();
                if (top == 0) {
                    top = 2000;
                }

                // For a sheet 600 px tall, showing animates translationY from 600 to 0, and hiding
                // animates it from 0 to 600, each over 250 ms.
                if (toShow) {
                    slideAnimator = ObjectAnimator.ofPropertyValuesHolder(contentView,
                            PropertyValuesHolder.ofFloat("translationY", top, 0));
                } else {
                    slideAnimator = ObjectAnimator.ofPropertyValuesHolder(contentView,
                            PropertyValuesHolder.ofFloat("translationY", 0, top));
                }
                slideAnimator.setDuration(250);
                slideAnimator.start();
            }
        });
    }

    private void bindViews(View v) {
        languageList = v.findViewById(R.id.recycler_list);
        adapter = new LanguageAdapter(activity, languages);
        adapter.setOnLanguageClickListener(this);
        // The custom manager below is used to size the list inside the wrap-content window.
        languageList.setLayoutManager(new WrapHeightLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // Tells RecyclerView that adapter changes do not alter its own size, so item updates skip
        // a full relayout of the list.
        languageList.setHasFixedSize(true);
        languageList.setAdapter(adapter);

    }

    /**
     * Replaces only the field; an adapter already created in bindViews keeps the list it was
     * given, so call this before the dialog is first shown.
     */
    public void setLanguages(List<LanguageItem> languages) {
        this.languages = languages;
    }

    /**
     * Reports one LanguageDialogShowEvent per call; calling showWithAnimation alone shows the
     * dialog without reporting.
     */
    public void showDialog() {
        showWithAnimation();
        recordShown();
    }

    // 记录弹出界面的次数
    private void recordShown() {
        // 弹框事件数据上报
        sendShowStatistics();
    }

    private void sendShowStatistics() {
        Events.LanguageDialogShowEvent event = new Events.LanguageDialogShowEvent();

        EventReporter.reportEvent(event);
    }

    /**
     * show() is skipped if the dialog is already visible, but the slide-in still replays, so each
     * call restarts the animation from the bottom edge.
     */
    public void showWithAnimation() {
        if (!isShowing()) {
            show();
        }
        animateSlide(true);
    }

    /**
     * The row title is a localized name rather than a tag, so it is mapped back to a supported tag
     * by name. fromLanguage is captured before changeLocale so that the logged change records the
     * previous locale.
     */
    @Override
    public void onLanguageClick(LanguageItem language, int position) {
        String fromLanguage = com.ss.android.utils.app.LocaleUtils.localeToKey(
                AppData.getInstance().getCurrentLocale());

        // A value of -1 means no match; in that case the locale is left unchanged and the dialog
        // simply closes.
        int referIndex = -1;
        String[] canUseLanguage = EventRegistry.getSupportedLanguages();
        // Reads from the dialog's own list by position and ignores the language argument.
        String clickTitle = languages.get(position).getTitle();
        //这里的判断 因为不同语言的选项和英文的选项会不一样 注意一下
        for (int i = 0; i < canUseLanguage.length; i++) {
            // An empty or null title matches nothing, so every pass is skipped and referIndex
            // stays -1.
            if (TextUtils.isEmpty(clickTitle)) {
                continue;
            }
            // Tries the registry's display name first and then the name resource, ignoring case in
            // both; a row titled "FRANÇAIS" matches a tag whose display name is "Français".
            if (clickTitle.equalsIgnoreCase(EventRegistry.getDisplayName(canUseLanguage[i]))) {
                referIndex = i;
                break;
            }
            int nameResId = EventRegistry.getNameResId(canUseLanguage[i]);
            // A resource id of 0 or less is treated as absent, so getString is never called with
            // it.
            if (nameResId > 0 && clickTitle.equalsIgnoreCase(
                    activity.getResources().getString(nameResId))) {
                referIndex = i;
                break;
            }
        }

        if(referIndex >= 0){
            String languageTag = canUseLanguage[referIndex];
            Locale locale = com.ss.android.utils.app.LocaleUtils.parseLocale(languageTag);

            // The locale is switched before the change is logged with the source "first_active";
            // dismiss follows whether or not a match was found.
            ActivityInitHelper.changeLocale(activity, locale);
            EventRegistry.logLanguageChange(activity, languageTag, fromLanguage, "first_active");
        }
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    public class WrapHeightLinearLayoutManager extends LinearLayoutManager{

        //存储子View的measuredHeight
        private int[] measuredSize = new int[1];
        public WrapHeightLinearLayoutManager(Context context, int orientation, boolean revers) {
            super(context, orientation, revers);
        }

        @Override
        public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {

            int count = Math.min(getItemCount(), 0);
            // With no items to measure, sizing is left entirely to LinearLayoutManager.
            if(count < 1){
                super.onMeasure(recycler, state, widthSpec, heightSpec);
                return;
            }

            final int widthMode = View.MeasureSpec.getMode(widthSpec);
            final int heightMode = View.MeasureSpec.getMode(heightSpec);

            int width = View.MeasureSpec.getSize(widthSpec);
            int height = View.MeasureSpec.getSize(heightSpec);

            int measuredHeight = 0;
            //measure all child
            for(int i = 0; i< count; i++){
                measureChild(recycler, i , View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), measuredSize);
                measuredHeight = measuredSize[0];
            }

            switch (widthMode){
                case View.MeasureSpec.EXACTLY:
                case View.MeasureSpec.AT_MOST:
                    break;
                case View.MeasureSpec.UNSPECIFIED:
                default:
                    width = getMinimumWidth();
            }

            switch (heightMode){
                case View.MeasureSpec.EXACTLY:
                    measuredHeight = height;
                    break;
                case View.MeasureSpec.AT_MOST:
                case View.MeasureSpec.UNSPECIFIED:
                    break;
            }

            setMeasuredDimension(width, measuredHeight);

        }

        /**
         * Borrows the view for this position from the recycler and measures it against the parent
         * specs minus padding, honoring the child's own layout size. It then writes the measured
         * height plus the top and bottom margins into measuredSize[0]; a child 48 px tall with 8
         * px margins writes 64.
         */
        private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredSize){

            View child = recycler.getViewForPosition(position);
            if(child == null){
                return;
            }

            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams)child.getLayoutParams();

            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), lp.width);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), lp.height);

            child.measure(childWidthSpec, childHeightSpec);

            measuredSize[0] = child.getMeasuredHeight() + lp.bottomMargin + lp.topMargin;
            // Hands the borrowed view back so the real layout pass can reuse it instead of
            // creating another.
            recycler.recycleView(child);
        }
    }
}
