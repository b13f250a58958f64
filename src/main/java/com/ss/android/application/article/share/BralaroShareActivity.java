/*
 * Hosts a single share. start() passes the summary as an intent extra and the event params through
 * a static soft reference. onCreate builds an ArticleShareHandler from both and runs the share,
 * and any activity result then finishes the activity.
 */
package com.ss.android.application.article.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.share.IShareSummary;

import java.lang.ref.SoftReference;

public class BralaroShareActivity extends AppCompatActivity {
    private IShareSummary summary;
    /**
     * Static so that start() can hand the event params, which are not put in the intent, to the
     * new instance. It is soft, so it may be cleared, and onCreate then finishes.
     */
    private static SoftReference<EventParams> eventHelperRef;
    private ArticleShareHandler shareHelper;

    public static void start(Context context, IShareSummary summary, EventParams eventHelper) {
        Intent intent = new Intent(context, BralaroShareActivity.class);
        intent.putExtra("article", summary);

        // Starting an activity from a non-Activity context requires a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);

        // Set after startActivity returns. The new activity's onCreate runs in a later main-thread
        // message, so it sees this value when start is called on the main thread.
        BralaroShareActivity.eventHelperRef = new SoftReference<>(eventHelper);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        summary = getIntent().getParcelableExtra("article");

        if (null == summary) {
            finish();
            return;
        }

        if (null == eventHelperRef || null == eventHelperRef.get()) {
            finish();
            return;
        }

        shareHelper = new ArticleShareHandler(eventHelperRef.get());
        // A null listener is passed. A false result means the share could not start, so the
        // activity closes right away.
        if (!shareHelper.share(this, summary, null)) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (shareHelper != null) {
            shareHelper.bindActivity(this);
        }

        // Any result, whatever its request code, closes the activity.
        finish();
    }
}
