package com.ss.android.application.app.debug.gcm;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.notify.MessageHandler;
import com.ss.android.application.app.notify.MessageShowHandler;
import com.ss.android.framework.page.BaseFragment;
import com.ss.android.framework.threadpool.ThreadPools;
import com.ss.android.utils.GsonHolder;

/**
 * The push debug page: a push of the typed title, text and link goes through the app's own push
 * display, as one from the push service would.
 */
public class GcmDebugFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.gcm_debug_fragment, container, false);
        view.findViewById(R.id.push_show).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PushMessage msg = new PushMessage();
                // a new id each time: the display drops a message id it showed before
                msg.id = (int) (System.currentTimeMillis() / 1000);
                // The fields are read here on the main thread at click time; only the display call
                // moves to the pool thread.
                msg.title = ((EditText) view.findViewById(R.id.push_title)).getText().toString();
                msg.content = ((EditText) view.findViewById(R.id.push_content)).getText().toString();
                msg.openUrl = ((EditText) view.findViewById(R.id.push_open_url)).getText().toString();
                msg.extra = new PushMessage.PushExtra();
                // The application context is captured, not the activity, so the queued task holds
                // no reference to the page after it closes.
                final Context context = v.getContext().getApplicationContext();
                ThreadPools.submit(new Runnable() {
                    @Override
                    public void run() {
                        // The message goes to the display as JSON, in the form a pushed message
                        // arrives.
                        MessageShowHandler.showMessage(context, GsonHolder.getGson().toJson(msg),
                                new MessageHandler.MessageExtras());
                    }
                });
            }
        });
        return view;
    }
}
