/*
 * Hosts the sign-in fragment in a bottom-sheet activity and tells a caller when that screen
 * returns. launch() needs an ActivityResultHost. It registers a one-shot listener for its request
 * code, packs the event params plus "login_from" into the intent extras and starts the activity
 * for result. onCreate passes those extras unchanged to a new SignInFragment.
 */
package com.ss.android.application.social;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.crashlytics.android.Crashlytics;
import com.alvabex.buzzvideo.R;
import com.ss.android.framework.page.BaseActivity;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.uilib.base.page.ActivityResultHost;
import com.ss.android.uilib.util.StatusBarUtils;

public class TopBuzzSignInActivity extends BaseActivity {

    public static void launch(Context context, EventParams params, String loginFrom, SignInCallback callback) {
        // Without a host the call only logs, and the callback is never invoked.
        if (!(context instanceof ActivityResultHost)) {
            Crashlytics.logException(new Exception("context is not instanceof ActivityLauncher!"));
            return;
        }

        ActivityResultHost host = (ActivityResultHost) context;
        // Notifies the caller once the sign-in screen returns, then unregisters itself.
        host.addActivityResultListener(new ActivityResultHost.ActivityResultListener() {
            @Override
            public boolean onActivityResult(int resultId, int resultCode, Intent data) {
                // onSignedIn runs for any result code on this request, including when the user
                // backs out, and the listener then removes itself.
                if (256 == resultId) {
                    if (callback != null) {
                        callback.onSignedIn();
                    }

                    ((ActivityResultHost) context).removeActivityResultListener(this);
                    return true;
                }
                return false;
            }
        });
        final Intent intent = new Intent(context, TopBuzzSignInActivity.class);
        // Extends the caller's params with this activity's class and the login source, then puts
        // them into the extras as a bundle.
        final EventParams p = new EventParams(params, TopBuzzSignInActivity.class);
        p.putString("login_from", loginFrom);
        intent.putExtras(p.attachToBundle((Bundle) null));
        host.startActivityForResult(intent, 256);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.topbuzz_signin_activity;
    }

    SignInFragment signInFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SignInState.setActive(false);
        StatusBarUtils.setupStatusBar(this);

        overridePendingTransition(R.anim.card_slide_in_from_bottom, 0);

        // Adds the fragment only on first creation. After recreation the field stays null, so Back
        // is then not tracked.
        if (savedInstanceState == null) {
            final SignInFragment fragment = new SignInFragment();
            fragment.setArguments(getIntent().getExtras());
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_container, fragment);
            ft.setCustomAnimations(0, 0);
            ft.commit();
            signInFragment = fragment;
        }
    }

    @Override
    public void onBackPressed() {
        if(signInFragment !=null){
            // Tracks the Back event before the default back handling closes the screen.
            signInFragment.trackEvent("Back");
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // Sets the exit slide after finishing; the entry slide-in is set in onCreate.
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }

    public interface SignInCallback {
        void onSignedIn();
    }
}
