package com.ss.android.application.app.cycleviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner pager that turns by itself every delay and loops: with more than one banner the pages
 * are [last, first .. last, first], so page p shows banner p - 1 and the two ends jump to their
 * twins. A dot a banner shows which one is on screen.
 */
public abstract class BaseCycleViewPager extends FrameLayout {
    public interface OnItemClickListener {
        void onItemClick(CycleBanner info, int position, View view);
    }

    private final ViewPager pager;
    private final LinearLayout indicator;
    /**
     * Runs on the main looper, so each turn moves the pager on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<CycleBanner> banners = new ArrayList<>();
    private int selectedRes;
    private int unselectedRes;
    private int delay = 3000;
    private OnItemClickListener listener;

    /**
     * Re-posts itself only while looping. With one banner or none it stops after its first run.
     */
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (isLooping()) {
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                handler.postDelayed(this, delay);
            }
        }
    };

    public BaseCycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(bannerIndex(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Once a swipe settles on a twin page, it jumps without animation to the real
                // page. With 3 banners the pages show 2,0,1,2,0; page 0 goes to page 3 and page 4
                // goes to page 1.
                if (state == ViewPager.SCROLL_STATE_IDLE && isLooping()) {
                    int last = banners.size() + 1;
                    if (pager.getCurrentItem() == 0) {
                        pager.setCurrentItem(last - 1, false);
                    } else if (pager.getCurrentItem() == last) {
                        pager.setCurrentItem(1, false);
                    }
                }
            }
        });
    }

    /** Shows the picture of one banner in its page's view. */
    protected abstract void bindImage(ImageView view, CycleBanner banner);

    public void setIndicatorImages(int selected, int unselected) {
        selectedRes = selected;
        unselectedRes = unselected;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setItemOnClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public boolean isLooping() {
        return banners.size() > 1;
    }

    public void setBanners(List<CycleBanner> list, int showPosition) {
        // The old turn is removed first, so a second call does not leave two turns posting at
        // once.
        handler.removeCallbacks(turn);
        banners.clear();
        if (list != null) {
            banners.addAll(list);
        }
        indicator.removeAllViews();
        // Dots are added only when looping. A single banner shows no dot.
        for (int i = 0; isLooping() && i < banners.size(); i++) {
            indicator.addView(new ImageView(getContext()));
        }
        pager.setAdapter(new BannerAdapter());
        // showPosition is a banner index (0 to size - 1). Looping pages are shifted by one for the
        // leading twin.
        pager.setCurrentItem(isLooping() ? showPosition + 1 : showPosition, false);
        showIndicator(showPosition);
        if (isLooping()) {
            handler.postDelayed(turn, delay);
        }
    }

    private int bannerIndex(int page) {
        if (!isLooping()) {
            return page;
        }
        // Adding size before the modulo keeps page 0 at the last banner instead of a negative
        // index. With 3 banners: page 0 gives 2 and page 4 gives 0.
        return (page - 1 + banners.size()) % banners.size();
    }

    private void showIndicator(int index) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            int res = i == index ? selectedRes : unselectedRes;
            // A resource of 0 means the dot images were never set, so the dot is left as it is.
            if (res != 0) {
                ((ImageView) indicator.getChildAt(i)).setImageResource(res);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the turn, so the handler does not keep posting to a pager that is off screen.
        handler.removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Two extra pages hold the twins of the last and first banners.
            return isLooping() ? banners.size() + 2 : banners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final ImageView view = new ImageView(container.getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final CycleBanner banner = banners.get(bannerIndex(position));
            bindImage(view, banner);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position passed on is the pager page, not the banner index. When
                        // looping, it is the banner index + 1.
                        listener.onItemClick(banner, position, v);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
