/*
 * A two-page horizontal pager: page 0 holds a login card and a share card, and page 1 holds the
 * comment list and its button. Pages are built lazily by the inner adapter. As each page is built,
 * the card holders or list views are exposed through public fields or getters, and the registered
 * callback is told, so outside code can fill them. `setLogin` switches page 0 between the login
 * card and the share card. A `tracking` flag, set by a user drag or by `scrollToComments(true)`,
 * makes the next page selection send one analytics event and then cleared.
 */
package com.alvabex.feature.fantasy.feature.comment;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvabex.feature.fantasy.R;
import com.alvabex.feature.fantasy.depend.DependManager;
import com.alvabex.feature.fantasy.feature.FantasyController;
import com.alvabex.feature.fantasy.utils.CommonParams;
import com.alvabex.feature.fantasy.utils.EventTracker;
import com.alvabex.feature.fantasy.widget.utils.SpeedyLinearLayoutManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * a wrapper of viewpager to hold login share and comment list
 */
public class CommentWrapper extends ViewPager {

    public static final String TAG = CommentWrapper.class.getSimpleName();

    /**
     * Assigned when page 0 is instantiated and null before then. `updateLoginState` reads it and
     * the share card.
     */
    public LoginCardHolder loginCard;
    public ShareCardHolder shareCard;
    private RecyclerView recyclerView;
    private View commentButton;
    public View loginShareView;
    private CommentAdapter commentAdapter;
    private Context context;
    private CommentPagerAdapter pagerAdapter;
    private CommentCallback callback;
    /**
     * Arms the analytics for the next page selection. It is cleared after each selection, so a
     * programmatic `setCurrentItem` does not log unless it is armed first.
     */
    private boolean tracking;

    public CommentWrapper(Context context) {
        super(context);
        initView(context);
    }

    public CommentWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        pagerAdapter = new CommentPagerAdapter();
        // The adapter must be set before `setCurrentItem`, which selects page 0 as the starting
        // page.
        setAdapter(pagerAdapter);
        setCurrentItem(0);
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (tracking) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("oppo", CommonParams.getOppo());
                    params.put("enter_from", CommonParams.getEnterFrom());
                    params.put("page", FantasyController.getInstance().isCountDownPage() ? "count_down_page" : "live_page");
                    // Landing on page 0 logs an exit from the comment area, and landing on page 1
                    // logs an entry. For example, dragging from page 0 to page 1 logs the entry
                    // event once.
                    EventTracker.onEvent(position == 0 ? "million_pound_exit_comment_area" : "million_pound_enter_comment_area", new JSONObject(params));
                }
                tracking = false;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Only a touch drag arms tracking. Settling and idle states leave the flag
                // unchanged.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    tracking = true;
                }
            }
        });
    }

    public void scrollToComments(boolean track) {
        // With `track` false, the animated jump to page 1 logs nothing. With `track` true, it logs
        // an entry event like a drag.
        tracking = track;
        setCurrentItem(1, true);
    }

    public void setLogin(boolean login) {
        // Goes through the adapter, so page 0 must already be instantiated for its card fields to
        // be set.
        pagerAdapter.updateLoginState(login);
    }

    public void setCallback(CommentCallback callback) {
        this.callback = callback;
    }

    public interface CommentCallback {
        void onCommentListCreated();

        void onLoginCardCreated();

        void onShareCardCreated();
    }

    private class CommentPagerAdapter extends PagerAdapter {

        private boolean loggedIn;

        @Override
        public int getCount() {
            // Exactly two pages: 0 for login and share, 1 for comments.
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object returned by `instantiateItem` is the page view itself, so identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                container.removeView((View)object);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = null;
            if (position == 0) {
                loginShareView = inflater.inflate(R.layout.fantasy_comment_pager_login_share, container, false);
                loginCard = new LoginCardHolder(loginShareView.findViewById(R.id.card));
                shareCard = new ShareCardHolder(loginShareView.findViewById(R.id.share_card));
                container.addView(loginShareView);
                // The callback runs after both holders are assigned and the page is attached, so
                // listeners can use them.
                if (callback != null) {
                    callback.onLoginCardCreated();
                    callback.onShareCardCreated();
                }
                // A missing account service is treated as logged out, which shows the login card.
                updateLoginState(DependManager.getAccountService() != null && DependManager.getAccountService().isLoggedIn());
                view = loginShareView;
            } else if (position == 1) {
                view = inflater.inflate(R.layout.fantasy_comment_pager_list, container, false);
                recyclerView = (RecyclerView) view.findViewById(R.id.comment_recycler_view);
                commentButton = view.findViewById(R.id.comment_btn);
                if (recyclerView != null) {
                    SpeedyLinearLayoutManager linearLayoutManager = new SpeedyLinearLayoutManager(context, SpeedyLinearLayoutManager.VERTICAL, false);
                    linearLayoutManager.setSpeed(300.0f);
                    recyclerView.setLayoutManager(linearLayoutManager);
                    // With no item animator, RecyclerView applies list changes without animation.
                    recyclerView.setItemAnimator(null);
                    commentAdapter = new CommentAdapter();
                    recyclerView.setAdapter(commentAdapter);
                }
                container.addView(view);
                if (callback != null) {
                    callback.onCommentListCreated();
                }
            }
            // Stays null for any position other than 0 or 1, which cannot happen while `getCount`
            // returns 2.
            return view;
        }

        public void updateLoginState(boolean loggedIn) {
            this.loggedIn = loggedIn;
            // The two layouts are exclusive: logged out shows the login layout and hides the share
            // layout, and logged in does the reverse.
            loginCard.loginLayout.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
            shareCard.shareLayout.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        }
    }

    public RecyclerView getRecyclerView() {
        // Returns null until page 1 has been instantiated. The same holds for `getListAdapter` and
        // `getCommentBtn` below.
        return recyclerView;
    }

    public CommentAdapter getListAdapter() {
        return commentAdapter;
    }

    public View getCommentBtn() {
        return commentButton;
    }
}
