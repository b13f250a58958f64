/*
 * Shows the users who liked a comment, loaded from the comment stats API 50 at a time. Each page
 * is fetched on an IO thread through an RxJava Observable and delivered to this fragment, which
 * acts as its Observer, on the main thread. The adapter merges each page into one LikeListData and
 * asks for the next page when a row 20 from the end is bound. Once no pages remain and fewer users
 * are named than the like count, a last row shows how many likes are left unnamed. The close
 * button slides the view away, and the finished slide pops this fragment's back stack entry with
 * no exit animation.
 */
package com.ss.android.application.article.comment.likelist;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.crashlytics.android.Crashlytics;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.BuzzApiUrls;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.application.app.nativeprofile.entry.ProfileLauncher;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.comment.CommentRootView;
import com.ss.android.application.article.comment.commentdetail.CommentDetailResponse;
import com.ss.android.buzz.likes.LikeListException;
import com.ss.android.uilib.base.page.AbsFragment;
import com.ss.android.framework.retrofit.NetApiClient;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.threadpool.ThreadPools;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.base.ShiningView;
import com.ss.android.uilib.base.page.SSLabelImageView;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.utils.ShiningViewUtils;
import com.ss.android.utils.app.UrlBuilder;
import com.ss.android.utils.kit.string.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class LikeListFragment extends AbsFragment implements View.OnClickListener, CommentRootView.DragListener,
        LikeListDragWrapper.DragListener, Observer<LikeListData> {
    /**
     * Serves as the back stack name in showInContainer and in popBackStack, so the inclusive pop
     * removes exactly this entry.
     */
    private static final String TAG = "com.ss.android.application.article.comment.likelist.b";
    private long groupId;
    private long commentId;
    private int likeCount;
    private int unsignLikeCount;
    private boolean userDigg;
    private LikeListDragWrapper dragWrapper;
    private RecyclerView recyclerView;
    private final LikeListAdapter adapter = new LikeListAdapter();
    private LinearLayoutManager layoutManager;
    /**
     * Set when a pop follows a drag dismissal. The view has already slid off, so the exit
     * animation is replaced by an empty one. onViewCreated and onResume clear it.
     */
    private boolean skipNextAnimation;

    /**
     * The same slide animations are used for enter, exit, pop-enter and pop-exit, so a back press
     * slides the list out to the right.
     */
    public static LikeListFragment showInContainer(CommentItem comment, FragmentManager fragmentManager, int containerId) {
        LikeListFragment fragment = newInstance(comment);
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right)
                .replace(containerId, fragment)
                .addToBackStack(TAG)
                .commitAllowingStateLoss();
        return fragment;
    }

    public static LikeListFragment newInstance(CommentItem comment) {
        LikeListFragment fragment = new LikeListFragment();
        Bundle args = new Bundle();
        args.putLong("group_id", comment.mGroupId);
        args.putLong("comment_id", comment.mId);
        args.putInt("like_count", comment.mDiggCount);
        args.putInt("unsign_like_count", comment.mAnonymousDiggCount);
        args.putBoolean("user_digg", comment.mUserDigg);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The current field values serve as defaults, so a missing key keeps the zero or false the
        // field already has.
        Bundle args = getArguments();
        if( args != null) {
            groupId = args.getLong("group_id", groupId);
            commentId = args.getLong("comment_id", commentId);
            likeCount = args.getInt("like_count", likeCount);
            unsignLikeCount = args.getInt("unsign_like_count", unsignLikeCount);
            userDigg = args.getBoolean("user_digg", userDigg);
        }

        // The first page is requested before the view exists. The adapter is a field, so users
        // that arrive early are shown once the list is attached.
        loadLikes(0, 50);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_like_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((TextView)view.findViewById(R.id.title_text)).setText(getResources()
                .getQuantityString(R.plurals.comment_detail_like_with_param, likeCount, ArticleUtils.formatCount(getContext(), likeCount)));
        view.findViewById(R.id.btn_close).setOnClickListener(this);

        // The root view is the wrapper that openDragView slides away when the close button is
        // clicked.
        dragWrapper = (LikeListDragWrapper)view;

        recyclerView = (RecyclerView)view.findViewById(R.id.comment_list);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        ((LikeListDragWrapper)view.findViewById(R.id.drag_wrapper)).setOnDragListener(this);
        skipNextAnimation = false;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // When skipping, an empty Animation with zero duration takes the place of the transaction
        // animation.
        if(!skipNextAnimation) {
            return super.onCreateAnimation(transit, enter, nextAnim);
        } else {
            Animation a = new Animation() {};
            a.setDuration(0);
            return a;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EventReporter.reportEvent(new AppEvents.CommentDiggDetail());
        skipNextAnimation = false;
    }

    /**
     * offset and limit become the digg_offset and digg_count query parameters. Every outcome ends
     * in either onNext or onError on this fragment.
     */
    private void loadLikes(final int offset, final int limit) {
        Observable
                .create(new Observable.OnSubscribe<LikeListData>() {
                    @Override
                    public void call(Subscriber<? super LikeListData> subscriber) {
                        Context ctx = getContext();
                        // Without a network the request is never made, and the no-connection
                        // message becomes the error.
                        if (!NetworkUtils.isNetworkAvailable(ctx)) {
                            subscriber.onError(new LikeListException(ctx.getString(R.string.ss_error_no_connections)));
                            subscriber.onCompleted();
                            return;
                        }
                        UrlBuilder builder = new UrlBuilder(BuzzApiUrls.commentStatsUrl);
                        builder.addLongParam("group_id", groupId);
                        builder.addLongParam("comment_id", commentId);
                        builder.addIntParam("digg_offset", offset);
                        builder.addIntParam("digg_count", limit);
                        String jsonStr = null;
                        boolean hasError = false;
                        try {
                            // Any exception from the request counts as an error, as does an empty
                            // body.
                            jsonStr = NetApiClient.getInstance().getPlain(builder.build());
                        } catch (Exception e) {
                            hasError = true;
                        }
                        if (!hasError) {
                            if (TextUtils.isEmpty(jsonStr)) {
                                hasError = true;
                            }
                        }

                        if (!hasError) {
                            try {
                                JSONObject obj = new JSONObject(jsonStr);
                                // Only a message of exactly "success" is accepted.
                                hasError = !"success".equals(obj.optString("message"));
                                if (!hasError) {
                                    JSONObject dataObj = obj.getJSONObject("data");
                                    if (dataObj == null) {
                                        hasError = true;
                                    }

                                    // A page with missing fields throws JSONException, which is
                                    // caught below and reported as a server error.
                                    subscriber.onNext(LikeListData.fromJson(dataObj));
                                    subscriber.onCompleted();
                                }
                            } catch (JSONException e) {
                                hasError = true;
                                e.printStackTrace();
                            }
                        }

                        // This one server-error path covers request exceptions, an empty body, a
                        // message other than "success" and JSON that fails to parse.
                        if (hasError) {
                            subscriber.onError(new LikeListException(ctx.getString(R.string.ss_error_server_error)));
                            subscriber.onCompleted();
                        }
                    }
                })
                .subscribeOn(ThreadPools.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this);
    }

    @Override
    public void onCompleted() { }

    @Override
    public void onError(Throwable e) {
        // LikeListException carries a message for the user and is shown as a toast. Any other
        // error is only logged to Crashlytics.
        if( e instanceof LikeListException) {
            ToastUtil.show(e.getMessage(), 0);
        } else {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onNext(LikeListData data) {
        showLikes(data);
    }

    public void showLikes(LikeListData data) {
        // Pages that arrive after the fragment is detached are dropped.
        if(isAdded()) {
            adapter.appendData(data);
        }
    }

    @Override
    public boolean canStartDrag(View dragView) {
        switch( dragView.getId()) {
            case R.id.comment_drag_view:
                // test if is first item completely visible:
                if( recyclerView.getChildCount() == 0) return true;
                int firstVisiblePos = layoutManager.findFirstCompletelyVisibleItemPosition();
                if( firstVisiblePos > 0 ) {
                    return false;
                }
                return layoutManager.findFirstVisibleItemPosition() == 0;
            case R.id.drag_view:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onDragDismissed(View dragView) {
        // The view has already slid off screen, so the pop runs without animation.
        popBackStack(false);
    }

    private void popBackStack(boolean withAnimation) {
        try {
            // popBackStack only queues the pop, so setting the flag right after still comes before
            // onCreateAnimation runs. Any exception is logged and the flag stays unchanged.
            getFragmentManager().popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            skipNextAnimation = !withAnimation;
        } catch (Exception ex) {
            Log.e("", "", ex);
            Crashlytics.logException(ex);
        }
    }

    @Override
    public void onClick(View v) {
        if( !isAdded() ) {
            return;
        }
        // Only the close button uses this listener. The slide it starts ends in onDragDismissed,
        // which pops the fragment.
        dragWrapper.openDragView();
    }

    /**
     * The same holder type serves both the user rows and the last count row.
     */
    private static class LikeViewHolder extends RecyclerView.ViewHolder {
        final SSLabelImageView avatarView;
        final TextView nameView;
        CommentDetailResponse.DiggUser item;
        Context context;
        ShiningView shiningView;
        EventParams eventParamHelper;

        public LikeViewHolder(ViewGroup parent, EventParams eventParams) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.comm_like_list_item, parent, false));
            context = parent.getContext();
            avatarView = itemView.findViewById(R.id.ss_avatar);
            nameView = itemView.findViewById(R.id.ss_user);
            shiningView = itemView.findViewById(R.id.shining_view);
            eventParamHelper = eventParams;
        }

        void bind(CommentDetailResponse.DiggUser diggUser, boolean showDivider) {
            // A null user leaves whatever the holder showed before.
            if( diggUser == null ) {
                return;
            }
            item = diggUser;
            VectorDrawableCompat placeHolder = VectorDrawableCompat.create(avatarView.getResources(), R.drawable.vector_pic_face, null);
            GlideImageLoader2.load(itemView.getContext(), diggUser.profileImageUrl, avatarView, placeHolder);

            nameView.setText(diggUser.userName);

            ShiningViewUtils.bindAuthJson(shiningView, diggUser.authInfo);
            itemView.setOnClickListener(itemClickListener);
        }

        /**
         * The count row shows the placeholder avatar and a plural text chosen by count.
         */
        void bindUnsignedCount(int count) {
            VectorDrawableCompat placeHolder = VectorDrawableCompat.create(avatarView.getResources(), R.drawable.vector_pic_face, null);
            GlideImageLoader2.load(avatarView.getContext(), placeHolder, avatarView);

            nameView.setText(nameView.getResources()
                    .getQuantityString(R.plurals.unsigned_like_count_with_param, count, ArticleUtils.formatCount(nameView.getContext(), count)));
        }

        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile(item);
            }
        };

        private void openProfile(CommentDetailResponse.DiggUser diggUser) {
            // enter_profile_position is read from the event parameters at scope 2, and "detail" is
            // used when it is empty.
            String enterProfilePosition = (String) eventParamHelper.getParamScoped("enter_profile_position", 2);
            if(StringUtils.isEmpty(enterProfilePosition)) {
                enterProfilePosition = "detail";
            }
            ProfileLauncher.getInstance().openProfile(
                    context,
                    diggUser.userId,
                    diggUser.profileImageUrl,
                    diggUser.userName,
                    "comment_detail_page_likes",
                    enterProfilePosition,
                    eventParamHelper
            );
        }
    }

    private class LikeListAdapter extends RecyclerView.Adapter {
        final LikeListData data = new LikeListData();
        /**
         * The cursor used by the last page request, so rebinding rows near the threshold does not
         * request the same page twice.
         */
        private int lastRequestedCursor;

        void appendData(LikeListData update) {
            // The range returned by merge is not used, and the whole list is refreshed.
            data.merge(update);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 is a user row and type 2 is the last count row.
            return position < data.getDiggs().size() ? 1 : 2;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LikeViewHolder(parent, getEventParamHelper());
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                case 1:
                    ((LikeViewHolder)holder).bind(data.getDiggs().get(position), position < data.getDiggs().size()-1);
                    break;
                case 2:
                    ((LikeViewHolder)holder).bindUnsignedCount(likeCount - data.getDiggs().size());
                    break;
                default:
                    break;
            }
            // A page is requested only when the row bound is exactly 20 from the end. For example,
            // with 50 rows, binding position 29 gives 50 - 29 - 1 = 20, which loads the page at
            // the current cursor.
            if( data.isHasMore() &&
                    lastRequestedCursor != data.getCursor() &&
                    getItemCount() - position -1 == 20) {
                lastRequestedCursor = data.getCursor();
                loadLikes(data.getCursor(), 50);
            }
        }

        @Override
        public int getItemCount() {
            // The count row is added only when no pages remain and the named users number fewer
            // than likeCount. For example, 115 users out of 120 likes gives 116 rows.
            return data.getDiggs().size() + ((!data.isHasMore() && data.getDiggs().size() < likeCount) ? 1 : 0);
        }
    }
}
