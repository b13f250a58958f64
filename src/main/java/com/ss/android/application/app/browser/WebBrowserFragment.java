/*
 * Browser fragment that keeps a page's follow state in step with the app's subscriptions. On
 * activity creation it binds to a BrowserFragmentHost activity, reads the category argument,
 * registers with SubscribeManager until onDestroy, and installs a JS bridge callback that toggles
 * a subscription when the page reports a follow. Subscription changes are sent back to the page as
 * events only for one category value. It also tracks whether it is resumed and always asks for
 * common params.
 */
package com.ss.android.application.app.browser;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.ss.android.application.app.schema.JsBridgeHandler;
import com.ss.android.application.article.subscribe.SubscribeManager;
import com.ss.android.application.subscribe.AbsSubscribeManager;
import com.ss.android.application.subscribe.SourceSubscription;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.HashMap;
import org.json.JSONObject;
import java.util.Map;

public class WebBrowserFragment extends BrowserFragment implements AbsSubscribeManager.OnSubscribeChangedListener {

    /**
     * True between onResume and onPause; a subclass can override canResume to stop it being set.
     */
    protected boolean resumed = false;
    protected String category;

    public boolean canResume() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.canResume()) {
            this.resumed = true;
        }
        // Runs on every resume, even when canResume returns false.
        applyBackground();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (resumed) {
            resumed = false;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity act = getActivity();
        if (act instanceof BrowserFragmentHost) {
            ((BrowserFragmentHost) act).bindFragment(this);
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            category = bundle.getString("category");
        }
        // Paired with removeListener in onDestroy, so callbacks stop once the fragment is
        // destroyed.
        SubscribeManager.getInstance().addListener(this);
        jsBridge.setCallback(new JsBridgeHandler.JsBridgeCallback() {
            @Override
            public void onJsBridgeRequestCallback(boolean result, Map<String, String> requests, String functionName) {
                if ("FollowDidUpdate".equals(functionName) && result) {
                    try {
                        // The page's "key" is the source id; when the map is null, an empty string
                        // is passed with 0L as the fallback. The call toggles the subscription:
                        // for id 12, the first report subscribes and the second unsubscribes. Any
                        // exception here is ignored.
                        long sourceId = StringUtils.string2Long(requests != null ? requests.get("key") : "", 0L);
                        if (!SubscribeManager.getInstance().isSubscribed(sourceId)) {
                            SourceSubscription sourceSubscription = new SourceSubscription();
                            sourceSubscription.setSourceId(sourceId);
                            SubscribeManager.getInstance().subscribe(sourceSubscription);
                        } else {
                            SubscribeManager.getInstance().unsubscribe(sourceId);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SubscribeManager.getInstance().removeListener(this);
    }

    @Override
    public void onSubscribeChanged(long sourceId, boolean subscribed) {
        // Only pages opened with this category get the event; the payload carries hasSubscribed as
        // 1 or 0 and the source id, for example {"hasSubscribed":1,"sourceId":12}.
        if ("72".equals(category)) {
            Map<String, Object> params = new HashMap<>();
            params.put("hasSubscribed", subscribed ? 1 : 0);
            params.put("sourceId", sourceId);
            jsBridge.sendEvent("SubscriptionDidUpdate", new JSONObject(params));
        }
    }

    @Override
    protected boolean shouldAddCommonParams() {
        return true;
    }

    /**
     * Implemented by an activity that wants a reference to this fragment; bindFragment is called
     * from onActivityCreated.
     */
    public interface BrowserFragmentHost {
        void bindFragment(WebBrowserFragment fragment);
    }
}
