/*
 * Shows the users who liked a comment, as a fragment pushed onto a named back stack entry over a
 * container. show builds it from a CommentItem's ids and counts. onCreate requests the first page
 * of 50 before any view exists. loadLikes runs each request on ThreadPool's scheduler and delivers
 * the parsed LikeListData to this fragment, acting as an rx Observer, on the main thread. The
 * adapter accumulates pages, asks for the next page when binding reaches the row 20 from the end,
 * and adds one trailing row for anonymous likes once paging stops. Closing goes through
 * LikeListDragWrapper: its callbacks ask canDrag and report dismissal, which pops the back stack
 * entry.
 */
package com.ss.android.application.article.detail.newdetail.commentdetail;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.event.AppEvents.CommentLikeListPageShowEvent;
import com.ss.android.application.app.glide.GlideImageLoader;
import com.ss.android.application.app.nativeprofile.navigation.NativeProfileNavigator;
import com.ss.android.application.article.article.ArticleCountFormatter;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.detail.newdetail.commentdetail.LikeListModel.DiggUser;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.BaseFragment;
import com.ss.android.framework.retrofit.ApiClient;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.network.threadpool.ThreadPool;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.utils.app.UrlBuilder;
import com.ss.android.utils.kit.string.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Like list dialog for comment detail, loads likes 50 at a time and requests more when scrolled
 * within 20 items of the end
 */
public class LikeListDialog extends BaseFragment implements View.OnClickListener,
        CommentRootView.CommentDragListener, LikeListDragWrapper.LikeDragListener, Observer<LikeListData> {

    /**
     * The same name is used when adding and when popping, so dismiss removes this entry and, being
     * inclusive, anything pushed above it.
     */
    private final static String backStackTag = LikeListDialog.class.getName();

    /**
     * These five values are copied from the arguments in onCreate; without arguments they stay 0
     * or false.
     */
    private long groupId;
    private long commentId;
    private int likeCount;
    private int unsignLikeCount;
    private boolean userDigg;

    /**
     * The adapter is created with the fragment rather than in onViewCreated, so a page that
     * arrives before the view exists is kept and shown once the list attaches.
     */
    private final LikeListAdapter adapter = new LikeListAdapter();
    private LikeListDragWrapper dragWrapper;
    private RecyclerView commentList;
    private LinearLayoutManager layoutManager;
    /**
     * When true, onCreateAnimation replaces the fragment transition with a zero-length one.
     */
    private boolean skipAnimation;

    /**
     * replace swaps out whatever the container holds. commitAllowingStateLoss avoids throwing if
     * state is already saved, but then the transaction may not survive a restore.
     */
    public static LikeListDialog show(CommentItem replyItem, FragmentManager manager, int containerId){
        LikeListDialog dialog = newInstance(replyItem);
        manager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right)
                .replace(containerId, dialog)
                .addToBackStack(backStackTag)
                .commitAllowingStateLoss();
        return dialog;
    }

    private static LikeListDialog newInstance(CommentItem replyItem) {
        LikeListDialog dialog = new LikeListDialog();
        Bundle args = new Bundle();
        args.putLong("group_id", replyItem.mGroupId);
        args.putLong("comment_id", replyItem.mId);
        args.putInt("like_count", replyItem.mDiggCount);
        args.putInt("unsign_like_count", replyItem.mAnonymousDiggCount);
        args.putBoolean("user_digg", replyItem.mUserDigg);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null){
            // Each read falls back to the field's current value, which is the type default on
            // first creation.
            groupId = args.getLong("group_id", groupId);
            commentId = args.getLong("comment_id", commentId);
            likeCount = args.getInt("like_count", likeCount);
            unsignLikeCount = args.getInt("unsign_like_count", unsignLikeCount);
            userDigg = args.getBoolean("user_digg", userDigg);
        }

        // Starting the first page (offset 0, 50 items) here lets the request run while the view
        // inflates.
        loadLikes(0, 50);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_like_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Header
        ((TextView)view.findViewById(R.id.title_text)).setText(getResources().getQuantityString(com.ss.android.ad.R.plurals.comment_detail_like_with_param, likeCount, ArticleCountFormatter.format(getContext(), likeCount)));
        // The close button goes through onClick, which slides the drag view out; the pop comes
        // later, when the wrapper reports dismissal.
        view.findViewById(R.id.btn_close).setOnClickListener(this);

        // Like list
        dragWrapper = (LikeListDragWrapper)view;
        commentList = (RecyclerView)view.findViewById(R.id.comment_list);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        commentList.setLayoutManager(layoutManager);
        commentList.setAdapter(adapter);
        // The drag listener is attached to the view found by the drag_wrapper id, held in a local
        // that shares the field's name. onClick instead calls dismissDragView on the field, which
        // is the root view cast.
        LikeListDragWrapper dragWrapper = (LikeListDragWrapper)view.findViewById(R.id.drag_wrapper);
        dragWrapper.setOnDragListener(this);

        // Cleared so that entering and returning through the back stack use the normal slide
        // animations.
        skipAnimation = false;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // An anonymous Animation with duration 0 ends at once, so the custom slide is skipped.
        if (skipAnimation) {
            Animation anim = new Animation() {
            };
            anim.setDuration(0);
            return anim;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onResume() {
        super.onResume();
        CommentLikeListPageShowEvent event = new CommentLikeListPageShowEvent();
        EventReporter.report(getContext(), event);
        skipAnimation = false;
    }

    /**
     * A new Observable is built for each call. Every failure ends in onError with a
     * LikeListException carrying a user-facing message: the no-connection text when offline, and
     * the server-error text otherwise.
     */
    private void loadLikes(final int offset, final int count){
        Observable<LikeListData> loader = Observable.create(new Observable.OnSubscribe<LikeListData>() {
            @Override
            public void call(Subscriber<? super LikeListData> subscriber) {
                Context context = getContext();
                boolean isError = false;

                if (!NetworkUtils.isNetworkAvailable(context)) {
                    subscriber.onError(new LikeListException(context.getString(com.ss.android.ad.R.string.ss_error_no_connections)));
                    subscriber.onCompleted();
                    return;
                }

                // digg_offset and digg_count select the page: offset 0 and count 50 first, then
                // offsets taken from LikeListData.getNextOffset.
                UrlBuilder params = new UrlBuilder(SocialAccountManager.COMMENT_LIKE_LIST_URL);
                params.addParam("group_id", String.valueOf(groupId));
                params.addParam("comment_id", String.valueOf(commentId));
                params.addParam("digg_offset", String.valueOf(offset));
                params.addParam("digg_count", String.valueOf(count));

                String responseText;
                try {
                    // Any exception from the call becomes a null response, which is reported below
                    // as a server error rather than reaching onError as itself.
                    responseText = ApiClient.getInstance().execute(params.build());
                } catch (Exception e){
                    responseText = null;
                }

                if (TextUtils.isEmpty(responseText)){
                    isError = true;
                } else {
                    try {
                        JSONObject responseJson = new JSONObject(responseText);
                        // Only a message field equal to "success" is accepted; a missing or
                        // different message counts as an error.
                        if (!"success".equals(responseJson.optString("message"))){
                            isError = true;
                        } else {
                            // getJSONObject throws JSONException when "data" is missing, and the
                            // catch below turns that into an error.
                            JSONObject dataJson = responseJson.getJSONObject("data");
                            isError = dataJson == null;
                            subscriber.onNext(LikeListData.parse(dataJson));
                            subscriber.onCompleted();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        isError = true;
                    }
                }

                if (isError){
                    subscriber.onError(new LikeListException(context.getString(com.ss.android.ad.R.string.ss_error_server_error)));
                    subscriber.onCompleted();
                }
            }
        });

        // Work is subscribed on the thread pool and observed on the main thread, so onNext and
        // onError may touch views and the adapter.
        loader.subscribeOn(ThreadPool.getScheduler()).observeOn(AndroidSchedulers.mainThread()).subscribe(this);
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable throwable) {
        // A LikeListException's message is meant for the user and is toasted. Any other throwable
        // is only logged to Crashlytics.
        if (throwable instanceof LikeListException){
            ToastUtil.show(throwable.getMessage(), Toast.LENGTH_SHORT);
        } else {
            Crashlytics.logException(throwable);
        }
    }

    @Override
    public void onNext(LikeListData likeListData) {
        appendLikes(likeListData);
    }

    /**
     * Pages that arrive after the fragment has been removed are dropped.
     */
    public void appendLikes(LikeListData data){
        if (isAdded()) {
            adapter.appendLikes(data);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks come only from the close button. They start the slide-out animation, and the
        // wrapper's dismissal callback then pops the fragment.
        if (isAdded()) {
            dragWrapper.dismissDragView();
        }
    }

    @Override
    public boolean canDrag(View target) {
        // This one method serves both drag listener interfaces. drag_view can always be dragged.
        // comment_drag_view can be dragged only when the list is empty or scrolled to the top:
        // first visible item 0, and first completely visible item 0 or -1 when none is fully
        // visible.
        switch (target.getId()){
            case R.id.drag_view:
                return true;
            case R.id.comment_drag_view:
                return commentList.getChildCount() == 0 ||
                        (layoutManager.findFirstCompletelyVisibleItemPosition() <= 0 &&
                        layoutManager.findFirstVisibleItemPosition() == 0);
        }
        return false;
    }

    @Override
    public void onDragDismissed(View target) {
        // By the time of this callback the view has already slid out, so dismiss(false) sets
        // skipAnimation and the pop exit animation does not play a second slide.
        dismiss(false);
    }

    /**
     * skipAnimation is the inverse of the argument, so false yields a zero-length exit animation.
     * Failures while popping, such as a missing fragment manager, are logged instead of thrown.
     */
    private void dismiss(boolean shouldSkipAnimation) {
        try {
            getFragmentManager().popBackStack(backStackTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            skipAnimation = !shouldSkipAnimation;
        } catch (Exception e) {
            Log.e("", "", e);
            Crashlytics.logException(e);
        }
    }

    /**
     * Marks errors whose message is meant to be shown to the user.
     */
    private static class LikeListException extends RuntimeException{
        public LikeListException(String msg){
            super(msg);
        }
    }

    /**
     * One holder class serves both row kinds. Only user rows install the click listener.
     */
    private static class LikeViewHolder extends RecyclerView.ViewHolder{
        Context context;
        EventParams eventParamHelper;
        final SSImageView avatarView;
        final TextView userNameView;
        DiggUser boundItem;
        /**
         * boundItem is read at click time, so a recycled holder opens the profile of the user it
         * is currently bound to.
         */
        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(boundItem);
            }
        };

        public LikeViewHolder(ViewGroup container, EventParams eventParamHelper){
            super(LayoutInflater.from(container.getContext()).inflate(R.layout.comm_like_list_item, container, false));
            context = container.getContext();
            avatarView = (SSImageView)itemView.findViewById(R.id.ss_avatar);
            userNameView = (TextView)itemView.findViewById(R.id.ss_user);
            this.eventParamHelper = eventParamHelper;
        }

        void bindUser(DiggUser likeItem, boolean showDivider){
            // A null item leaves the views and boundItem as they were.
            if (likeItem == null) {
                return;
            }
            boundItem = likeItem;
            GlideImageLoader.loadAvatar(itemView.getContext(), likeItem.avatarUrl, avatarView, R.drawable.headportrait_loading);
            userNameView.setText(likeItem.userName);
            itemView.setOnClickListener(itemClickListener);
        }

        void bindUnsignedCount(int count){
            GlideImageLoader.loadResource(avatarView.getContext(), R.drawable.headportrait_loading, avatarView);
            userNameView.setText(userNameView.getResources().getQuantityString(com.ss.android.ad.R.plurals.unsigned_like_count_with_param, count, ArticleCountFormatter.format(userNameView.getContext(), count)));
        }

        private void onItemClick(DiggUser item){
            // The source position comes from the event params and falls back to "detail" when it
            // is empty.
            String position = (String)eventParamHelper.get("position", 2);
            if (StringUtils.isEmpty(position)){
                position = "detail";
            }

            NativeProfileNavigator.getInstance().openProfile(
                    context,
                    item.userId,
                    item.avatarUrl,
                    item.userName,
                    "comment_detail_page_likes",
                    position,
                    eventParamHelper);
        }
    }

    /**
     * This is an inner class so it can read likeCount and call loadLikes and getEventParamHelper
     * on the fragment.
     */
    private class LikeListAdapter extends RecyclerView.Adapter{
        final LikeListData likeData = new LikeListData();
        /**
         * Remembers the offset of the last page requested, so rebinding rows near the trigger
         * point does not request the same page again.
         */
        private int lastRequestOffset;
        void appendLikes(LikeListData data){
            likeData.append(data);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Rows past the loaded users show the anonymous like count.
            return position < likeData.getItems().size() ? 1 : 2;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
            // Both view types share the same holder; onBindViewHolder decides what is shown.
            return new LikeViewHolder(container, getEventParamHelper());
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder hold, int position) {
            int type = getItemViewType(position);
            switch(type){
                case 1:
                    LikeViewHolder likeHolder = (LikeViewHolder)hold;
                    likeHolder.bindUser((DiggUser) likeData.getItems().get(position), position < likeData.getItems().size() -1);
                    break;
                // The anonymous row shows the likes not covered by loaded users: 120 likes with
                // 100 loaded users gives 20.
                case 2:
                    ((LikeViewHolder)hold).bindUnsignedCount(likeCount - likeData.getItems().size());
                    break;
                default:
                    break;
            }

            // The request fires only when the bound row is exactly 20 from the last one. With 50
            // loaded users and more pages there are 50 rows, so binding position 29 gives 50 - 29
            // - 1 = 20 and the next 50 are requested from getNextOffset.
            if (likeData.hasMore() && lastRequestOffset != likeData.getNextOffset() &&
                    getItemCount() - position -1 == 20){
                lastRequestOffset = likeData.getNextOffset();
                loadLikes(likeData.getNextOffset(), 50);
            }
        }

        @Override
        public int getItemCount() {
            // The extra anonymous row appears only after the last page and only while loaded users
            // are fewer than likeCount: 100 users, no more pages and 120 likes gives 101 rows.
            return likeData.getItems().size() + ((!likeData.hasMore() && likeData.getItems().size() < likeCount) ? 1 : 0);
        }
    }
}
