/*
 * Builds the top bar of an article or answer detail screen from one inflated layout, and switches
 * which of three header areas is shown: a source title with icon, an address line holding only the
 * URL host, or a two-tab web/instant bar. bindArticle, bindSimpleArticle and bindAnswerData choose
 * the area and the button states from the data passed in, and the bound article is kept for later
 * refresh, dig and animation logic. Clicks and tab changes go to a single TitlebarCallback held
 * through a WeakReference, so events are dropped until setClickCallback runs or after the callback
 * is collected. applyTheme repaints icons and colors per style and caches each theme's icon
 * drawables.
 */
package com.ss.android.application.article.detail;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ss.android.application.app.display.DisplaySettings;
import com.ss.android.uilib.ThrottledClickListener;
import com.ss.android.application.app.iconfont.IconFontHelper;
import com.ss.android.application.article.article.Article;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.setting.AppSettings;
import com.ss.android.utils.app.UrlUtils;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.uilib.tab.NavigationTabBar;
import com.ss.android.utils.kit.string.StringUtils;
import com.ss.android.wenda.model.detail.AnswerDetailData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The view is its own click listener for the plain buttons; only the dig button uses a separate
 * throttled listener.
 */
public class DetailTitlebarView extends LinearLayout implements View.OnClickListener {
    private ImageView backButton;
    private ImageView closeButton;
    private TextView titleView;
    private ImageView smartButton;
    private ImageView moreButton;
    private View titleLayout;
    private View addressLayout;
    private TextView addressEdit;
    private View tabLayout;
    private NavigationTabBar tabBar;
    private View titleBackground;
    /**
     * Null until setClickCallback runs; every dispatch checks both the reference and its referent
     * before calling out.
     */
    private WeakReference<TitlebarCallback> callbackRef;
    private SSImageView iconView;
    /**
     * applyTheme treats 1 as the icon set named dark with the gallery background; 0 and every
     * other value select the light set.
     */
    private int style = 0;
    // 顶踩按钮
    private DetailActionItemView digButton;
    /**
     * Last article stored by bindArticle or bindSimpleArticle, read later by refreshArticle,
     * shouldShowSmartAddress, the dig listener, refreshDigState and setTitleVisible; transcoded
     * articles reach it only through bindSimpleArticle.
     */
    private Article article;
    private ProgressBar progressBar;
    // 收藏按钮
    private AnimationImageView favorButton;

    /**
     * Loaded lazily by applyTheme's style 1 branch on its first run and reused on later calls.
     */
    private Drawable backIconDark;
    private Drawable moreIconDark;
    private Drawable closeIconDark;

    /**
     * Loaded lazily by applyTheme's light branch on its first run and reused on later calls.
     */
    private Drawable backIconLight;
    private Drawable moreIconLight;
    private Drawable closeIconLight;

    /**
     * Only this constructor calls super, so the field initializers, including digClickListener,
     * have run before initViews wires the buttons.
     */
    public DetailTitlebarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public DetailTitlebarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailTitlebarView(Context context) {
        this(context, null);
    }

    /**
     * Read once in initViews; only applyTheme's style 1 branch uses it, to show or hide the dig
     * button.
     */
    private boolean digEnabled;

    /**
     * 是否支持收藏
     */
    private boolean favorEnabled;


    /**
     * Runs once from the constructor while style is still 0, so the applyTheme call at its end
     * always takes the light branch.
     */
    private void initViews() {
        inflate(getContext(), R.layout.new_detail_title_bar, this);

        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        titleLayout = findViewById(R.id.title_layout);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setOnClickListener(this);

        closeButton = (ImageView) findViewById(R.id.close_all_webpage);
        closeButton.setOnClickListener(this);

        digButton = (DetailActionItemView) findViewById(R.id.title_dig_img);
        digButton.setOnClickListener(digClickListener);

        addressLayout = findViewById(R.id.address_layout);
        addressEdit = (TextView) findViewById(R.id.address_edit);
        addressEdit.setOnClickListener(this);

        smartButton = (ImageView) findViewById(R.id.smart_btn);
        smartButton.setOnClickListener(this);
        // Kept hidden until bindArticle shows it for a smart-view article shown in address mode.
        smartButton.setVisibility(View.GONE);

        moreButton = (ImageView) findViewById(R.id.top_more_title);
        moreButton.setOnClickListener(this);

        titleBackground = findViewById(R.id.title_bg);
        progressBar = (ProgressBar) this.findViewById(R.id.progessbar);
        // Tints the spinner's indeterminate drawable; a failure there is logged and setup
        // continues.
        setProgressBarColor(progressBar, R.color.c6);

        iconView = (SSImageView) findViewById(R.id.icon);
        iconView.setOnClickListener(this);

        tabLayout = findViewById(R.id.tab_layout);
        tabBar = (NavigationTabBar) findViewById(R.id.navigation_tab);

        favorButton = (AnimationImageView) findViewById(R.id.action_favor);
        favorButton.setOnClickListener(this);
        favorButton.setDrawables(
                IconFontHelper.getIconDrawable(getContext(), R.style.FontIcon_FavIconPressed),
                IconFontHelper.getIconDrawable(getContext(), R.style.FontIcon_FavIconLightTitleUnPressed));

        // Both flags are read only here, so a later change to these settings does not reach this
        // view.
        digEnabled = DisplaySettings.getInstance().detailDigEnabled.getValue();
        favorEnabled = DisplaySettings.getInstance().detailFavorEnabled.getValue();

        // Tab order is fixed: index 0 is the web tab and index 1 is the instant tab, and every
        // caller of setModelIndex in this class relies on that order.
        List<NavigationTabBar.Model> tabModels = new ArrayList<>();

        NavigationTabBar.Model webTab = new NavigationTabBar.Model.Builder(null, getResources().getColor(R.color.bg_titlebar))
                .title(getResources().getString(R.string.title_bar_tab_button_web)).build();
        tabModels.add(webTab);

        NavigationTabBar.Model instantTab = new NavigationTabBar.Model.Builder(null, getResources().getColor(R.color.bg_titlebar))
                .title(getResources().getString(R.string.title_bar_tab_button_instant))
                .type(7).build();
        tabModels.add(instantTab);

        tabBar.setModels(tabModels);
        // Starts on the web tab until a bind call picks another index.
        tabBar.setModelIndex(0);
        tabBar.setOnTabBarSelectedIndexListener(new NavigationTabBar.OnTabBarSelectedIndexListener() {
            // The first onEndTabSelected seen while a callback is set is swallowed without
            // dispatch; events that arrive with no callback do not use up this flag.
            boolean firstSelection = true;
            @Override
            public void onStartTabSelected(NavigationTabBar.Model model, int index) {
            }

            @Override
            public void onEndTabSelected(NavigationTabBar.Model model, int index) {
                TitlebarCallback callback = null;
                if (callbackRef != null) {
                    callback = callbackRef.get();
                }
                if (callback != null) {
                    if(firstSelection) {
                        firstSelection = false;
                        return;
                    }
                    // Index 0 goes to onWebTabSelected; any other index is treated as the instant
                    // tab.
                    if (index == 0) {
                        callback.onWebTabSelected();
                    } else {
                        callback.onInstantTabSelected();
                    }
                }
            }
        });

        applyTheme();
    }

    public void setClickCallback(TitlebarCallback callback) {
        // Replaces any earlier callback; because only a weak reference is kept, the caller must
        // hold the callback strongly for events to keep arriving.
        callbackRef = new WeakReference<>(callback);
    }

    /**
     * applyTheme runs at once; with style 1 it also forces the close, dig and favor visibility and
     * hides back and address views, so visibility calls meant to win should come after this.
     */
    public void setStyle(int style) {
        this.style = style;

        applyTheme();
    }

    /**
     * A null detail is ignored. Otherwise dig is hidden and the more button's left margin is
     * zeroed, then wenda_detail_type picks the header: 0 shows the title with the author's name
     * and avatar, 2 shows the tabs, 1 shows the generic label with no icon, and any other value
     * changes nothing further. Example: type 2 with smart_type 1 selects index 1 and shows the
     * author; smart_type 0 selects index 0 and shows the generic label without an icon.
     */
    public void bindAnswerData(AnswerDetailData detailData) {
        if (detailData != null) {
            digButton.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = moreButton.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
                marginParams.leftMargin = 0;
            }
            // Setting the params again makes the edited margin take effect on the next layout
            // pass.
            moreButton.setLayoutParams(params);
            if (detailData.wenda_detail_type == 0) {
                showTitleLayout();
                if (detailData.answer != null && detailData.answer.user != null) {
                    setTitleAndIcon(detailData.answer.user.uname, detailData.answer.user.avatar_url);
                }
            } else if (detailData.wenda_detail_type == 2) {
                showTabLayout();
                boolean smart = detailData.smart_type == 1;
                int index = 0;
                //interface中约定0表示web，1表示instant
                if (smart) {
                    index = 1;
                }
                tabBar.setModelIndex(index);
                if (detailData.answer != null && detailData.answer.user != null) {
                    String uname = smart ? detailData.answer.user.uname : getResources().getString(R.string.view_answer);
                    // An empty URL makes setTitleAndIcon hide the icon.
                    String avatarUrl = smart ? detailData.answer.user.avatar_url : "";
                    setTitleAndIcon(uname, avatarUrl);
                }
            } else if (detailData.wenda_detail_type == 1) {
                showTitleLayout();
                setTitleAndIcon(getResources().getString(R.string.view_answer), "");
            }
        }
    }

    /**
     * Rebinds the stored article so its current digg, repin and display fields are shown again;
     * nothing happens before the first bind.
     */
    public void refreshArticle() {
        if (this.article != null) {
            bindArticle(article);
        }
    }

    /**
     * Articles that use transcoding go to bindSimpleArticle, which does not change which header
     * area is shown. Other articles are stored first, then checked in order: web or smart view,
     * then video or static/quote, then subscription or source title. Every non-delegated article
     * then updates the more, dig and favor buttons.
     */
    public void bindArticle(Article article) {
        if (article != null) {
            if (article.shouldUseTransCode()) {
                bindSimpleArticle(article);
                return;//use bindSimpleArticle in which bind operation on article is done .
            } else {
                // Stored before shouldShowSmartAddress below, which reads the field rather than
                // the parameter.
                this.article = article;
            }
            if (article.isWebArticle() || article.isSmartView()) {
                // A web article that is already transcoded shows neither the address line nor the
                // tabs.
                if (article.isWebArticle() && article.isTranscodeArticle()) {
                    ViewUtils.setVisibility(addressLayout, View.GONE);
                    ViewUtils.setVisibility(tabLayout, View.GONE);
                } else if (shouldShowSmartAddress()) {
                    showTabLayout();
                    // Example: a transcoded smart article, or any smart article with the
                    // default-instant setting on, gets index 1 (instant); otherwise index 0 (web).
                    int index = (article.isTranscodeArticle() || AppSettings.getInstance().isDefaultInstantView()) ? 1 : 0;
                    tabBar.setModelIndex(index);
                } else {
                    showAddressLayout();
                    ViewUtils.setVisibility(titleLayout, View.GONE);
                    // Only the host of the display URL is shown, or an empty line when there is no
                    // display URL.
                    String displayUrl = TextUtils.isEmpty(article.mDisplayUrl) ? "" : UrlUtils.getHost(article.mDisplayUrl);
                    addressEdit.setText(displayUrl);
                    if (article.isSmartView()) {
                        smartButton.setVisibility(View.VISIBLE);
                        // With the default-instant setting on, the smart button starts unselected
                        // whatever the transcoding state; otherwise its selection mirrors
                        // isTranscodeArticle.
                        if (AppSettings.getInstance().isDefaultInstantView()) {
                            smartButton.setSelected(false);
                        } else {
                            smartButton.setSelected(article.isTranscodeArticle());
                        }
                    }
                }
            } else if (article.mVideo.isValid() || article.mVideo.playable || article.isStaticOrQuote()) {
                // Video and static/quote articles keep the address area's space but hide it, and
                // leave the title layout as it was.
                ViewUtils.setVisibility(addressLayout, View.INVISIBLE);
            } else if ((article.mSubscribeItem != null || !TextUtils.isEmpty(article.mSource))) {
                titleLayout.setVisibility(View.VISIBLE);
                // A subscription item wins over the plain source string, and only it supplies an
                // icon; the source-only case hides the icon.
                if (article.mSubscribeItem != null) {
                    titleView.setText(article.mSubscribeItem.getSourceName());
                    iconView.setVisibility(View.VISIBLE);
                    Glide.with(getContext()).load(article.mSubscribeItem.getIconUrl()).into(iconView);
                } else {
                    titleView.setText(article.mSource);
                    iconView.setVisibility(View.GONE);
                }
            }
            // A positive option flag shows the more button; zero or negative hides it while
            // keeping its space.
            int visibility = article.mShowDetailOptionButton > 0 ? View.VISIBLE : View.INVISIBLE;
            ViewUtils.setVisibility(moreButton, visibility);
            digButton.updateSelection(this.article.mUserDigg, false);
            favorButton.setSelected(this.article.mUserRepin);
        }
    }

    /**
     * Stores the article and refreshes the tab index, address text, more button and dig state, but
     * leaves the visible header area and the favor button unchanged. Example: mArticleType 0
     * selects index 1 (instant); any other type selects index 0 (web).
     */
    public void bindSimpleArticle(Article article) {
        if (article != null) {
            this.article = article;
            int index = this.article.mArticleType == 0 ? 1 : 0;
            tabBar.setModelIndex(index);
            String displayUrl = TextUtils.isEmpty(article.mDisplayUrl) ? "" : UrlUtils.getHost(article.mDisplayUrl);
            addressEdit.setText(displayUrl);
            int visibility = article.mShowDetailOptionButton > 0 ? View.VISIBLE : View.INVISIBLE;
            ViewUtils.setVisibility(moreButton, visibility);
            digButton.updateSelection(this.article.mUserDigg, false);
        }
    }

    /**
     * False before any article is bound; true only for a smart-view article when the
     * smartAddressMode setting equals 1. It decides whether the tab bar stands in for the address
     * line in bindArticle, setSmartSelected and setTitleVisible.
     */
    public boolean shouldShowSmartAddress() {
        return article != null && article.isSmartView() &&
                DisplaySettings.getInstance().smartAddressMode.getValue() == 1;
    }

    /**
     * The address line becomes INVISIBLE rather than GONE, so it keeps its space under the tabs;
     * the other two show methods hide with GONE.
     */
    public void showTabLayout() {
        ViewUtils.setVisibility(tabLayout, View.VISIBLE);
        ViewUtils.setVisibility(titleLayout, View.GONE);
        ViewUtils.setVisibility(addressLayout, View.INVISIBLE);
    }

    private void showAddressLayout() {
        ViewUtils.setVisibility(tabLayout, View.GONE);
        ViewUtils.setVisibility(titleLayout, View.GONE);
        ViewUtils.setVisibility(addressLayout, View.VISIBLE);
    }

    public void showTitleLayout() {
        ViewUtils.setVisibility(tabLayout, View.GONE);
        ViewUtils.setVisibility(titleLayout, View.VISIBLE);
        ViewUtils.setVisibility(addressLayout, View.GONE);
    }

    /**
     * Same effect as setMoreButtonVisible; hiding keeps the button's space.
     */
    public void setRightIconVisibility(boolean visible) {
        ViewUtils.setVisibility(moreButton, visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Unlike most setters here, hiding uses GONE, so the address line gives up its space.
     */
    public void setAddressLayoutVisibility(boolean visible) {
        ViewUtils.setVisibility(addressLayout, visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Dispatches by view id and drops the click when no live callback exists. Title and icon both
     * map to onTitleClick. The smart button flips its own selection before notifying, and only
     * when a callback is present. The boolean results of onBackClick and onCloseClick are not
     * used.
     */
    @Override
    public void onClick(View v) {
        TitlebarCallback callback = null;
        if (callbackRef != null) {
            callback = callbackRef.get();
        }

        if (callback != null) {
            if (v.getId() == R.id.back) {
                callback.onBackClick();
            } else if (v.getId() == R.id.close_all_webpage) {
                callback.onCloseClick();
            } else if (v.getId() == R.id.address_edit) {
                callback.onAddressEditClick();
            } else if (v.getId() == R.id.smart_btn) {
                smartButton.setSelected(!smartButton.isSelected());
                callback.onSmartClick();
            } else if (v.getId() == R.id.top_more_title) {
                callback.onMoreClick();
            } else if (v.getId() == R.id.icon || v.getId() == R.id.title) {
                callback.onTitleClick();
            } else if (v.getId() == R.id.action_favor) {
                callback.onTitlebarFavorClick();

            }
        }
    }

    /**
     * Ignored unless the favor button is VISIBLE, so a state set while it is hidden is not kept.
     */
    public void setFavorSelected(Boolean selected) {
        if (favorButton != null && favorButton.getVisibility() == View.VISIBLE) {
            favorButton.setSelected(selected);
        }
    }

    /**
     * Visibility is checked when the call is made, not when the runnable runs 300 ms later, so
     * repeated calls within that window each post their own runnable.
     */
    public void showCloseButtonDelayed() {
        if (closeButton != null && closeButton.getVisibility() != View.VISIBLE) {
            closeButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.setVisibility(closeButton, View.VISIBLE);
                }
            }, 300L);
        }
    }

    /**
     * Mirrors showCloseButtonDelayed: the check happens now and the hide happens 300 ms later.
     */
    public void hideCloseButtonDelayed() {
        if (closeButton != null && closeButton.getVisibility() == View.VISIBLE) {
            closeButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.setVisibility(closeButton, View.GONE);
                }
            }, 300L);
        }
    }

    /**
     * Starts the fade-out and sets GONE at once; a bar that is not VISIBLE is left alone.
     */
    public void hideProgressBar() {
        if (progressBar.getVisibility() == VISIBLE) {
            Animation fadeOut = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
            progressBar.startAnimation(fadeOut);
            progressBar.setVisibility(GONE);
        }
    }

    /**
     * The value only acts as a threshold: 100 or more hides the bar and anything lower, negatives
     * included, shows it; the bar's own progress is not set here.
     */
    public void setProgress(int newProgress) {
        if (newProgress >= 100) {
            progressBar.setVisibility(GONE);
        } else {
            progressBar.setVisibility(VISIBLE);
        }
    }

    /**
     * 顶踩按钮点击
     */
    private ThrottledClickListener digClickListener = new ThrottledClickListener() {
        @Override
        public void onSafeClick(View v) {
            TitlebarCallback callback = null;
            if (DetailTitlebarView.this.callbackRef != null) {
                callback = callbackRef.get();
            }

            if (callback != null && article != null) {
                digButton.setSelected(!article.mUserDigg);
                callback.onActionReport("detail_top");
            }
        }
    };

    public void setDigVisible(boolean visible) {
        // Hiding keeps the button's space.
        ViewUtils.setVisibility(digButton, visible ? VISIBLE : INVISIBLE);
    }

    /**
     * 设置收藏按钮是否显示
     */
    public void setFavorVisible(boolean visible) {
        ViewUtils.setVisibility(favorButton, visible ? VISIBLE : INVISIBLE);
    }

    /**
     * 刷新顶踩状态
     */
    public void refreshDigState() {
        // Requires an article to have been bound first, since it reads the stored article without
        // checking it.
        digButton.updateSelection(article.mUserDigg, false);
    }

    /**
     * The style 1 branch also changes visibility of several views; the light branch only changes
     * drawables and colors, so visibility set by an earlier style 1 call stays as it was.
     */
    public void applyTheme() {
        if (style == 1) {
            if (backIconDark == null) {
                backIconDark = IconFontHelper.getBackIconDark(getContext());
            }

            if (moreIconDark == null) {
                moreIconDark = IconFontHelper.getMoreIconDark(getContext());
            }

            if (closeIconDark == null) {
                closeIconDark = IconFontHelper.getCloseIconDark(getContext());
            }

            titleBackground.setBackgroundResource(R.drawable.gallery_titlebar_bg);
            moreButton.setImageDrawable(moreIconDark);

            backButton.setImageDrawable(backIconDark);
            closeButton.setImageDrawable(closeIconDark);

            titleView.setTextColor(Color.WHITE);

            ViewUtils.setVisibility(closeButton, VISIBLE);
            ViewUtils.setVisibility(digButton, VISIBLE);
            ViewUtils.setVisibility(backButton, GONE);
            ViewUtils.setVisibility(addressLayout, GONE);
            ViewUtils.setVisibility(addressEdit, GONE);
            // This later call decides dig visibility from the settings flag; hiding keeps its
            // space.
            ViewUtils.setVisibility(digButton, digEnabled ? VISIBLE : INVISIBLE);

            digButton.setIconColors(
                    getResources().getColor(R.color.c8),
                    getResources().getColor(R.color.c0));
            ViewUtils.setVisibility(favorButton, favorEnabled ? VISIBLE : INVISIBLE);

            // Uses the same pressed and light-title unpressed drawables that initViews sets; the
            // light branch below swaps in the dark-title unpressed variant.
            favorButton.setDrawables(
                    IconFontHelper.getIconDrawable(getContext(), R.style.FontIcon_FavIconPressed),
                    IconFontHelper.getIconDrawable(getContext(), R.style.FontIcon_FavIconLightTitleUnPressed));
        } else {
            if (backIconLight == null) {
                backIconLight = IconFontHelper.getBackIconLight(getContext());
            }

            if (moreIconLight == null) {
                moreIconLight = IconFontHelper.getMoreIconLight(getContext());
            }

            if (closeIconLight == null) {
                closeIconLight = IconFontHelper.getCloseIconLight(getContext());
            }

            titleBackground.setBackgroundResource(R.color.bg_titlebar);
            moreButton.setImageDrawable(moreIconLight);

            backButton.setImageDrawable(backIconLight);
            closeButton.setImageDrawable(closeIconLight);

            titleView.setTextColor(getResources().getColor(R.color.c1));
            addressEdit.setTextColor(getResources().getColor(R.color.c1));
            digButton.setIconColors(
                    getResources().getColor(R.color.c8),
                    getResources().getColor(R.color.black_icon));
            favorButton.setDrawables(
                    IconFontHelper.getIconDrawable(getContext(), R.style.FontIcon_FavIconPressed),
                    IconFontHelper.getIconDrawable(getContext(), R.style.FontIcon_FavIconDarkTitleUnPressed));
        }

    }

    /**
     * In smart address mode the selection drives the tab bar; otherwise it only sets the smart
     * button's selected state.
     */
    public void setSmartSelected(boolean selected) {
        if (shouldShowSmartAddress()) {
            // Index 1 is the instant tab, so true selects index 1 and false index 0.
            int index = selected ? 1 : 0;
            tabBar.setModelIndex(index);
        } else {
            smartButton.setSelected(selected);
        }
    }

    public void setTabIndex(int index) {
        // Uses the same order as initViews: 0 for web, 1 for instant.
        tabBar.setModelIndex(index);
    }

    public void setMoreButtonVisible(boolean visible) {
        ViewUtils.setVisibility(moreButton, visible ? VISIBLE : INVISIBLE);
    }

    /**
     * Without animation, show toggles VISIBLE and GONE and the address area is untouched. With
     * animation, hidden becomes INVISIBLE and, for a smart-view article, the address area (tab bar
     * in smart address mode, else the address line) slides the opposite way. Visibility is set
     * right after the animations start, not when they end.
     */
    public void setTitleVisible(boolean show, boolean animate) {
        if (titleLayout != null) {
            if (!animate) {
                titleLayout.setVisibility(show ? View.VISIBLE : View.GONE);
            } else {
                Animation titleAnimation;
                Animation addressAnimation;
                if (show) {
                    titleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.detail_title_slide_in);
                    addressAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.detail_address_slide_out);
                } else {
                    titleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.detail_title_slide_out);
                    addressAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.detail_address_slide_in);
                }
                titleLayout.startAnimation(titleAnimation);
                ViewUtils.setVisibility(titleLayout, show ? View.VISIBLE : View.INVISIBLE);
                if (article != null && article.isSmartView()) {
                    // 地址栏区域：智能地址时为标签栏，否则为地址输入栏
                    View addressView = shouldShowSmartAddress() ? tabLayout : addressLayout;
                    addressView.startAnimation(addressAnimation);
                    ViewUtils.setVisibility(addressView, show ? View.INVISIBLE : View.VISIBLE);
                }
            }
        }
    }

    /**
     * Unlike setTitleVisible, final visibility is applied in the animation end listeners, so views
     * keep their old visibility while sliding. Type 2 also slides the tab bar the opposite way;
     * any other type animates only the title. Example: show true with type 2 ends with the title
     * VISIBLE and the tab bar INVISIBLE.
     */
    public void animateTitleSwitch(final boolean show, int type) {
        Animation titleAnimation;
        final Animation addressAnimation;
        if (show) {
            titleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.detail_title_slide_in);
            addressAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.detail_address_slide_out);
        } else {
            titleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.detail_title_slide_out);
            addressAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.detail_address_slide_in);
        }
        titleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation anim) {
                ViewUtils.setVisibility(titleLayout, show ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        titleLayout.startAnimation(titleAnimation);
        if (type == 2) {
            addressAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation anim) {
                    ViewUtils.setVisibility(tabLayout, show ? View.INVISIBLE : View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            tabLayout.startAnimation(addressAnimation);
        }
    }

    /**
     * Returns the title text even when the title view is hidden.
     */
    public String getLastTitle() {
        return titleView.getText().toString();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Title and icon are handled separately: an empty or null title hides the title view, and an
     * empty or null URL hides the icon.
     */
    public void setTitleAndIcon(String title, String url) {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(url)) {
            Glide.with(getContext()).load(url).into(iconView);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike setTitleAndIcon, an empty URL leaves the icon as it was.
     */
    public void setIconUrl(String url) {
        if (!StringUtils.isEmpty(url)) {
            Glide.with(getContext()).load(url).into(iconView);
            iconView.setVisibility(View.VISIBLE);
        }
    }

    public void showIcon() {
        iconView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true only when the icon was visible and has now been hidden.
     */
    public boolean hideIconIfShown() {
        if (iconView != null && iconView.getVisibility() == View.VISIBLE) {
            iconView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    public interface TitlebarCallback {
        boolean onBackClick();

        boolean onCloseClick();

        void onAddressEditClick();

        void onSmartClick();

        void onMoreClick();

        void onWebTabSelected();

        void onInstantTabSelected();

        void onTitleClick();

        void onActionReport(String reportTag);

        void onTitlebarFavorClick();
    }

    /**
     * Every method does nothing; the two boolean methods return false.
     */
    public static class NoOpTitlebarCallback implements TitlebarCallback {

        @Override
        public boolean onBackClick() {
            return false;
        }

        @Override
        public boolean onCloseClick() {
            return false;
        }

        @Override
        public void onAddressEditClick() {

        }

        @Override
        public void onSmartClick() {

        }

        @Override
        public void onMoreClick() {

        }

        @Override
        public void onWebTabSelected() {

        }

        @Override
        public void onInstantTabSelected() {

        }

        @Override
        public void onTitleClick() {

        }

        @Override
        public void onActionReport(String reportTag) {

        }

        @Override
        public void onTitlebarFavorClick() {

        }

    }

    /**
     * Tints the indeterminate drawable with the given color resource in SRC_IN mode, which keeps
     * the drawable's shape and alpha but replaces its color. Any throwable is logged to
     * CrashReporter rather than thrown, so view setup continues without the tint.
     */
    private void setProgressBarColor(ProgressBar progressBar, int color) {
        if (progressBar != null) {
            Drawable indeterminateDrawable = this.progressBar.getIndeterminateDrawable();
            Resources resources = getResources();

            if (indeterminateDrawable != null && resources != null) {
                try {
                    indeterminateDrawable.setColorFilter(resources.getColor(color), PorterDuff.Mode.SRC_IN);
                } catch (Throwable throwable) {
                    CrashReporter.logException(throwable);
                }
            }
        }
    }
}
