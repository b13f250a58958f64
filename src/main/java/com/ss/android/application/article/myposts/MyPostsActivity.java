/*
 * Hosts a single MyPostsFragment inside a slide-back activity shell. During initViews it reads the
 * detail_source extra, wires the back button, sets the title and hides the right text view. It
 * then adds and shows the fragment with that source in its arguments. A back press finishes the
 * activity, and when the activity is the task root it also starts the launch intent built by
 * IntentHelper so the user lands in the main app.
 */
package com.ss.android.application.article.myposts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.social.account.business.view.AuthResultListener;
import com.ss.android.framework.IntentHelper;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;

public class MyPostsActivity extends AbsSlideBackActivity implements AuthResultListener {

    /**
     * Created lazily by showPostsFragment and null until initViews runs, so getCurrentFragment and
     * getPostsFragment can return null before then.
     */
    private MyPostsFragment postsFragment = null;
    private String detailSource;

    @Override
    protected int getLayoutId() {
        return R.layout.my_posts_activity;
    }

    @Override
    public Fragment getCurrentFragment() {
        return getPostsFragment();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Must run before setupViews, because showPostsFragment copies detailSource into the
        // fragment arguments and would pass null otherwise.
        readIntent();
        setupViews();
    }

    private void setupViews() {
        bindViews();
        showPostsFragment();
    }

    private void bindViews() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        titleView.setText(R.string.title_my_dashboard);

        rightTextView.setVisibility(View.GONE);
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            detailSource = intent.getStringExtra("detail_source");
        }
    }

    private void showPostsFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Only the first call creates and adds the fragment, so repeated calls do not stack
        // duplicate fragments in my_posts_article.
        if (postsFragment == null) {
            postsFragment = new MyPostsFragment();
            Bundle bundle = new Bundle();
            bundle.putString("detail_source", detailSource);
            postsFragment.setArguments(bundle);
            ft.add(R.id.my_posts_article, postsFragment);
        }
        ft.show(postsFragment);

        // Allowing state loss keeps the commit from throwing if it runs after the activity's state
        // has been saved.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onResult(boolean bindSucess, int accountType) {

    }

    @Override
    public void onBackPressed() {
        // Stops a second back press from finishing again and launching the main app twice.
        if (isFinishing()) {
            return;
        }
        // When this is the task root, go back to the main app after finishing
        Intent mainIntent = null;
        // A launch intent is built only when nothing sits below this activity in its task;
        // otherwise finishing simply reveals the previous screen.
        if (isTaskRoot()) {
            mainIntent = IntentHelper.getLaunchIntent(this, "com.ss.android.article.topbuzzvideo.india");
        }
        finish();
        if (mainIntent != null)
            startActivity(mainIntent);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public MyPostsFragment getPostsFragment() {
        return postsFragment;
    }
}
